/*
 * Exports selected works from the active server into a local folder the user picks, when the
 * embedded browser sends a command whose text starts with exportWorks. executeCommand parses the
 * command's attributes, and exportWorks may clear the folder before choosing one of two layouts
 * based on the exportApp attribute. Both layouts stream XML from server XQuery endpoints straight
 * into files. When images are wanted, the server returns lines naming image files, which are
 * copied from the local digilib images directory. The online layout writes under contents and
 * images/<edition id>; the viewer layout writes one edition file, numbered work-NN image folders
 * and bundled schema files. The static chars map is the only shared state and is only read after
 * class initialisation.
 */
package de.dordavan.server.work.command;

import de.dordavan.editor.Activator;
import de.dordavan.editor.ServerWrapper;
import de.dordavan.editor.command.IJavascriptHandler;
import de.dordavan.editor.command.JavascriptCommand;
import de.dordavan.editor.ui.browser.DordavanBrowser;
import de.dordavan.editor.utils.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.swt.widgets.DirectoryDialog;

public class JavascriptHandler implements IJavascriptHandler{
	
	/**
	 * getAttributes parses the whole command text into Properties. Commands whose text does not
	 * start with exportWorks are ignored.
	 */
	public void executeCommand(JavascriptCommand cmd) {
		
		if (cmd.getJavascriptCmd().startsWith("exportWorks")){
			Properties attributes = JavascriptCommand.getAttributes(cmd.getJavascriptCmd());
			exportWorks(cmd.getBrowser(), attributes);
		}

	}
	
	/**
	 * 
	 * @param browser
	 * 	DordavanBrowser 
	 * @param attributes
	 * 	Properties with following entries:
	 * 		works 			= ids of works
	 * 		editionName  	= name of the edition
	 * 		publisherName   = name of publisher
	 * 		lang 			= language
	 * 		sources			= ids of sources per work
	 * 		exportImages 	= true or false
	 * 		clearDirectory	= true or false
	 * 		exportApp		= "DordavanOnline" or anything else for the Dordavan Viewer
	 */
	private void exportWorks(DordavanBrowser browser, Properties attributes) {
		
		// Get folder for export
		DirectoryDialog dd = new DirectoryDialog( browser.getShell() );
		dd.setText(Messages.JavascriptHandler_1);
		// open returns null when the dialog is cancelled, and then nothing is exported or cleared.
		String selected = dd.open();
		
		if (selected != null){
			
			try {
				// Clear export folder
				if (attributes.getProperty("clearDirectory")  != null && attributes.getProperty("clearDirectory").equals("true")){
					// Clearing runs before any file is written, so it cannot delete output from
					// this export. It removes files only; subdirectories stay in place, emptied.
					clearDirectory(selected);					
				}

				// Copy the images and create edition file
				if (attributes.getProperty("exportApp")  != null && attributes.getProperty("exportApp").equals("DordavanOnline")){
					exportToDordavanOnline(attributes, selected);
				} else {
					exportToDordavanViewer(attributes, selected);
				}
			} catch (IOException e) {
				// Either failure ends the export where it happened and is printed to standard
				// error. executeCommand returns normally in every case.
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	private void exportToDordavanOnline(Properties attributes, String selected) {
		// The id comes from the URL-decoded edition name with each whitespace character turned
		// into an underscore, so "My%20Edition" gives "edition-My_Edition". It names the edition
		// file, goes to the server with each source, and names the image folder.
		String id = "edition-" + URLDecoder.decode(attributes.getProperty("editionName"), java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\s", "_");
		try {
			// A failure here is printed and the works and sources are still exported.
			writeEditionXMLFile(selected, attributes, id);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (CoreException e1) {
			e1.printStackTrace();
		}

		
		String works = attributes.getProperty("works");
		// split drops trailing empty strings, so "w1__xx__w2__xx__" yields just w1 and w2. Each
		// one becomes contents/works/<work>.xml.
		String[] worksList = works.split("__xx__");
		for (String work : worksList){
			try {
				writeWorkXMLFile(selected, work);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		
		
		
		// In sources, per-work tokens are separated by __00__, and each token is a prefix, then
		// __$$__, then source ids joined by __xx__. Each marker becomes a single "%" because
		// StringTokenizer splits on characters, and runs of delimiters give no empty tokens.
		// Example: "w1__$$__s1__xx__s2__00__w2__$$__s3" gives "w1__$$__s1__xx__s2" and
		// "w2__$$__s3".
		StringTokenizer workIds = new StringTokenizer(attributes.getProperty("sources").replace("__00__", "%"), "%", false);
		// The list is shared across all work tokens and keeps the order in which ids are first
		// seen, without duplicates.
		ArrayList<String> sourceIds = new ArrayList<String>();
		while (workIds.hasMoreTokens()){
			String workToken = workIds.nextToken();

			// Keeps the text after the first __$$__. If the marker is absent, indexOf gives -1, so
			// the substring starts at index 5.
			String sourceIdsStr = workToken.substring(workToken.indexOf("__$$__")+"__$$__".length());

			// Removes one trailing separator, so the split below cannot end with it.
			if (sourceIdsStr.endsWith("__xx__")) sourceIdsStr = sourceIdsStr.substring(0, sourceIdsStr.lastIndexOf("__xx__"));
			
			StringTokenizer sourceIdsT = new StringTokenizer(sourceIdsStr.replace("__xx__", "%"), "%", false);
			while (sourceIdsT.hasMoreTokens()){
				String sourceId = sourceIdsT.nextToken();
				if (!sourceIds.contains(sourceId)){
					sourceIds.add(sourceId);
			
				}
			}
			// This loop sits inside the token loop and walks the whole list gathered so far. A
			// source from the first token is therefore written again, and its images copied again,
			// on each later token; each pass goes to the same paths.
			for (String source : sourceIds){
				try {
					writeSourceXMLFile(selected, source, id);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (CoreException e) {
					e.printStackTrace();
				}

				if (attributes.getProperty("exportImages") != null && attributes.getProperty("exportImages").equals("true")){
					try {
						// Each image line from the server is copied to images/<edition
						// id>/<source>/<export path> inside the chosen folder.
						String imagePaths = getImagePathOnline(source);
						exportImages(selected, imagePaths, "images" + File.separator + id);
					} catch (CoreException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		}

	}
	/**
	 * Query values are appended as they stand. lang must be present, and an empty lang leaves the
	 * parameter out of the URL.
	 */
	private void writeEditionXMLFile(String selected,
			Properties attributes, 
			String id) throws IOException, CoreException {
		InputStream is = null;
		OutputStream os = null;
		// The server is read from the plugin on every call, so each request goes to whichever
		// server is active at that moment.
		ServerWrapper server = Activator.getDefault().getActiveServerData();
		try {
			URL url =
				new URL(server.getUrl() + "/work/xql/exportToDordavanOnline_Edition.xql?" +
						"works=" + attributes.getProperty("works") + "&" +
						"editionName=" + attributes.getProperty("editionName") + "&" +
						"publisherName=" + attributes.getProperty("publisherName") + "&" +
						"editionId=" + id + 
						(attributes.getProperty("lang").equals("") ? "" : "&lang=" + attributes.getProperty("lang")));
			is = url.openStream();
			
			IFileSystem fileSystem = EFS.getLocalFileSystem();
			// The file is named after the edition id, so an id containing separators or ".." could
			// point elsewhere; the check below catches that.
			String targetPath = selected + File.separator + "contents" + File.separator + id + ".xml";
			// The check runs after the stream is opened. Throwing here still closes that stream in
			// finally, and nothing is written.
			if (!isWithin(selected, targetPath)) {
				throw new IOException("Target path outside of export folder: " + targetPath);
			}
			// The path is turned into an EMF file URI string and then into a java.net.URI, which
			// is the form EFS getStore accepts.
			String filePath = URI.createFileURI(targetPath).toString();
			IFileStore xml = fileSystem.getStore(java.net.URI.create(filePath));
			// EFS.NONE, unlike SHALLOW, also creates missing ancestors, so contents appears on
			// first use.
			xml.getParent().mkdir(EFS.NONE, null);
			os = xml.openOutputStream(EFS.NONE, null);

			byte[] buffer = new byte[65535];
			int len;
			// read returns -1 at end of stream, and only the len bytes actually read are written
			// each round.
			while ((len = is.read(buffer))!=-1){
				os.write(buffer, 0, len);
			}
			
		}
		finally {
			// The output is closed first. Close errors are swallowed so they cannot replace an
			// exception thrown in the try block.
			if (os != null){
				try{os.close();} catch(IOException e){}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Follows the same steps as the edition file, but writes contents/works/<work>.xml for one
	 * work id.
	 */
	private void writeWorkXMLFile(String selected,
			String work) throws IOException, CoreException {
		InputStream is = null;
		OutputStream os = null;
		ServerWrapper server = Activator.getDefault().getActiveServerData();
		try {
			URL url =
				new URL(server.getUrl() + "/work/xql/exportToDordavanOnline_Work.xql?" +
						"work=" + work);
			
			is = url.openStream();
			
			IFileSystem fileSystem = EFS.getLocalFileSystem();
			String targetPath = selected + File.separator + "contents" + File.separator + "works" + File.separator + work + ".xml";
			if (!isWithin(selected, targetPath)) {
				throw new IOException("Target path outside of export folder: " + targetPath);
			}
			String filePath = URI.createFileURI(targetPath).toString();
			IFileStore xml = fileSystem.getStore(java.net.URI.create(filePath));
			xml.getParent().mkdir(EFS.NONE, null);
			os = xml.openOutputStream(EFS.NONE, null);

			byte[] buffer = new byte[65535];
			int len;
			while ((len = is.read(buffer))!=-1){
				os.write(buffer, 0, len);
			}
			
		}
		finally {
			if (os != null){
				try{os.close();} catch(IOException e){}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
	}

	
	
	/**
	 * Follows the same steps for one source, passing the edition id so the server can refer to it.
	 * Writes contents/sources/<source>.xml.
	 */
	private void writeSourceXMLFile(String selected,
			String source, String editionId) throws IOException, CoreException {
		InputStream is = null;
		OutputStream os = null;
		ServerWrapper server = Activator.getDefault().getActiveServerData();
		try {
			URL url =
				new URL(server.getUrl() + "/work/xql/exportToDordavanOnline_Source.xql?" +
						"source=" + source  + "&" +
						"editionId=" + editionId);
			
			is = url.openStream();
			
			IFileSystem fileSystem = EFS.getLocalFileSystem();
			String targetPath = selected + File.separator + "contents" + File.separator + "sources" + File.separator + source + ".xml";
			if (!isWithin(selected, targetPath)) {
				throw new IOException("Target path outside of export folder: " + targetPath);
			}
			String filePath = URI.createFileURI(targetPath).toString();
			IFileStore xml = fileSystem.getStore(java.net.URI.create(filePath));
			xml.getParent().mkdir(EFS.NONE, null);
			os = xml.openOutputStream(EFS.NONE, null);

			byte[] buffer = new byte[65535];
			int len;
			while ((len = is.read(buffer))!=-1){
				os.write(buffer, 0, len);
			}
			
		}
		finally {
			if (os != null){
				try{os.close();} catch(IOException e){}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Reads the whole response as text, one line plus "\n" per server line, using the platform
	 * default charset. exportImages later splits this text into entries. A failed request
	 * propagates as IOException rather than returning the empty default.
	 */
	private String getImagePathOnline(
			String source) throws IOException {
		InputStream is = null;
		String imagePaths = "";
		ServerWrapper server = Activator.getDefault().getActiveServerData();
		try {
			URL url =
				new URL(server.getUrl() + "/work/xql/exportToDordavanOnline_Images.xql?" +
						"source=" + source);
			
			is = url.openStream();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
			  sb.append(line + "\n");
			}
			imagePaths = sb.toString();
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		return imagePaths;
	}


	/**
	 * The order is edition file, then images, then schemata. Nothing is caught here, so an
	 * exception in one step skips the later ones and reaches exportWorks.
	 */
	private void exportToDordavanViewer(Properties attributes, String selected)
			throws IOException, CoreException {
		writeXMLFile(selected, attributes);

		if (attributes.getProperty("exportImages") != null && attributes.getProperty("exportImages").equals("true")){
			StringTokenizer workIds = new StringTokenizer(attributes.getProperty("sources").replace("__00__", "%"), "%", false);
			
			// Counts work tokens from 1, so the second token's images land in work-02 whether or
			// not the first had any.
			int i=1;
			while (workIds.hasMoreTokens()){
				String workToken = workIds.nextToken();
				
				String sourceIds = workToken.substring(workToken.indexOf("__$$__")+"__$$__".length());
				
				if (sourceIds.endsWith("__xx__")) sourceIds = sourceIds.substring(0, sourceIds.lastIndexOf("__xx__"));
				
				// Two digits at least, so i = 3 gives "03" and directories are work-01, work-02, and
				// so on. From 100 on the number simply grows wider.
				String twoDigitI = String.format("%02d", i);
				
				// The source ids go to the server still joined by __xx__, together with the padded
				// index.
				String imagePaths = getImagePath(sourceIds, twoDigitI);
				
				exportImages(selected, imagePaths, "work-" + twoDigitI);
				i++;
			}
		}
		
		// The schema files go to the root of the export folder, next to the edition file.
		copySchemata(selected);
		
	}


	/**
	 * Wraps the chosen path as an EFS store so clearing can recurse through child stores.
	 */
	private void clearDirectory(String selected) throws CoreException {
		IFileSystem fileSystem = EFS.getLocalFileSystem();
		String filePath = URI.createFileURI(selected).toString();
		IFileStore directory = fileSystem.getStore(java.net.URI.create(filePath));
		clearDirectory(directory);
	}
	
	/**
	 * Depth-first: each file is deleted and each subdirectory is entered. Directories themselves
	 * are never deleted, and an empty folder is left as is.
	 */
	private void clearDirectory(IFileStore directory) throws CoreException {
		IFileStore[] children = directory.childStores(EFS.NONE, null);
		
		for (IFileStore child : children){
			if (!child.fetchInfo().isDirectory()){
				child.delete(EFS.NONE, null);
			} else {
				clearDirectory(child);
			}
		}
	}


	/**
	 * Each line must split on __xx__ into exactly three fields: export path, digilib-relative path
	 * and source folder. Lines with any other count are skipped. Example:
	 * "p/1.jpg__xx__a/b.jpg__xx__src1" copies images_1.0/a/b.jpg to
	 * <selected>/<workDir>/src1/p/1.jpg.
	 */
	private void exportImages(String selected, String imagePaths, String workDir) throws CoreException {
		
		StringTokenizer st = new StringTokenizer(imagePaths, "\n", false);
		while (st.hasMoreTokens()){
			String line = st.nextToken();
			String[] entry = line.split("__xx__");
			if (entry.length == 3){
				String export = entry[0];
				String digi = entry[1];
				String source = entry[2];
				
				exportImage(selected, export, digi, source, workDir);
			}
		}
	}

	/**
	 * Returns without copying if the target lies outside the chosen folder, if the source lies
	 * outside the images_1.0 directory, or if the source image does not exist.
	 */
	private void exportImage(String selected, String export, String digi, String source, String workDir)
			throws CoreException {
    	IFileSystem fileSystem = EFS.getLocalFileSystem();                
    	String digilibPath = Configuration.getConfigPath("digilib");
    	String imagesPath = new File(digilibPath, "images_1.0").getPath();
    	// An empty workDir adds no directory level.
    	String targetPath = selected + File.separator + (workDir.length()>0? workDir + File.separator : "") + source + File.separator + export;
    	// Both ends are checked, so a digi value holding ".." cannot read files outside
    	// images_1.0.
    	if (!isWithin(selected, targetPath) || !isWithin(imagesPath, imagesPath + File.separator + digi)) {
    		return;
    	}
    	String confPath = URI.createFileURI(digilibPath).toString();
    	IFileStore digilibDir = fileSystem.getStore(java.net.URI.create(confPath));
    	String filePath = URI.createFileURI(targetPath).toString();
    	IFileStore digiImage = digilibDir.getChild("images_1.0").getChild(digi);
    	
    	IFileStore exportImage = fileSystem.getStore(java.net.URI.create(filePath));
    	
    	// A missing source image is skipped silently. Otherwise the parent folders are created and
    	// any existing target is replaced because of OVERWRITE.
    	if (digiImage.fetchInfo().exists()){
    		exportImage.getParent().mkdir(EFS.NONE, null);
    		digiImage.copy(exportImage, EFS.OVERWRITE, null);
    	}
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. The added separator stops base
	 * /tmp/out from accepting /tmp/out2. Example: "/tmp/out/../x.xml" becomes "/tmp/x.xml", which
	 * is rejected. A path equal to the base counts as inside, and any IOException counts as
	 * outside.
	 */
	private static boolean isWithin(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Fetches the image line list for all of one work's sources at once, tagged with the work's
	 * two-digit index. The result is read the same way as in getImagePathOnline.
	 */
	private String getImagePath(
			String sources, String workIndex) throws IOException {
		InputStream is = null;
		String imagePaths = "";
		ServerWrapper server = Activator.getDefault().getActiveServerData();
		try {
			URL url =
				new URL(server.getUrl() + "/source/xql/exportImages.xql?" +
						"sources=" + sources + "&" + 
						"workIndex=" + workIndex);
			
			is = url.openStream();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
			  sb.append(line + "\n");
			}
			imagePaths = sb.toString();
		}
		finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		return imagePaths;
	}

	private void copySchemata(String selected) throws IOException, CoreException {
		
		IFileSystem fileSystem = EFS.getLocalFileSystem();                
		// The schemata folder is looked up in the source server plugin's bundle, and toFileURL
		// yields a plain file URL that EFS can address as a path.
		URL url = FileLocator.toFileURL(
				FileLocator.find(
						de.dordavan.server.source.Activator.getDefault().getBundle(), 
						new Path("schemata"), Collections.EMPTY_MAP));
		
		IFileStore schemataDir = fileSystem.getStore(new Path(url.getPath()));
		
		String path = URI.createFileURI(selected).toString();
		IFileStore exportDir = fileSystem.getStore(java.net.URI.create(path));
		
		// The four named files are copied to the export root, each replacing any existing file.
		schemataDir.getChild("dordavan_edition.xsd").copy(exportDir.getChild("dordavan_edition.xsd"), EFS.OVERWRITE, null);
		schemataDir.getChild("dordavan.sch").copy(exportDir.getChild("dordavan.sch"), EFS.OVERWRITE, null);
		schemataDir.getChild("dordavanTEI.xsd").copy(exportDir.getChild("dordavanTEI.xsd"), EFS.OVERWRITE, null);
		schemataDir.getChild("xml.xsd").copy(exportDir.getChild("xml.xsd"), EFS.OVERWRITE, null);
	}

	private void writeXMLFile(String selected, Properties attributes) throws IOException, CoreException {

		// The id uses the last eight digits of the current milliseconds, so 1234567890123 gives
		// "edition-67890123".
		String time = String.valueOf(System.currentTimeMillis());
		String editionId = "edition-" + time.substring(time.length()-8);
		
		InputStream is = null;
		OutputStream os = null;
		ServerWrapper server = Activator.getDefault().getActiveServerData();
		try {
			URL url =
				new URL(server.getUrl() + "/work/xql/exportToDordavanViewer.xql?" +
						"works=" + attributes.getProperty("works") + "&" +
						"editionName=" + attributes.getProperty("editionName") + "&" +
						"publisherName=" + attributes.getProperty("publisherName") + "&" +
						"editionId=" + editionId + 
						(attributes.getProperty("lang").equals("") ? "" : "&lang=" + attributes.getProperty("lang")));
			is = url.openStream();
			
			IFileSystem fileSystem = EFS.getLocalFileSystem();
			// The file goes straight into the chosen folder, named <cleaned edition
			// name>__<edition id>.xml. That folder came from the dialog, so no directories are
			// created here.
			String filePath = URI.createFileURI(selected + File.separator + getEditonFileName(attributes)  + "__" + editionId +".xml").toString();
			IFileStore xml = fileSystem.getStore(java.net.URI.create(filePath));
			os = xml.openOutputStream(EFS.NONE, null);

			byte[] buffer = new byte[65535];
			int len;
			while ((len = is.read(buffer))!=-1){
				os.write(buffer, 0, len);
			}
			
		}
		finally {
			if (os != null){
				try{os.close();} catch(IOException e){}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		
		
	}

	/**
	 * Maps single characters to replacements for file names. Spaces become underscores, path and
	 * punctuation characters become hyphens, accented Latin letters become base letters, umlauts
	 * and ß become two letters, and a few characters become nothing. Filled once by the static
	 * block and only read afterwards.
	 */
	private static HashMap<String, String> chars = new HashMap<String, String>();
	static {
		chars.put(" ", "_");
		chars.put("/", "-");
		chars.put("\\", "-");
		chars.put(":", "-");
		chars.put("?", "-");
		chars.put("'", "-");
		chars.put("À", "A");
		chars.put("Á", "A");
		chars.put("Â", "A");
		chars.put("Ã", "A");
		chars.put("Ä", "Ae");
		chars.put("Å", "A");
		chars.put("Æ", "A");
		chars.put("Ç", "C");
		chars.put("È", "E");
		chars.put("É", "E");
		chars.put("Ê", "E");
		chars.put("Ë", "E");
		chars.put("Ì", "I");
		chars.put("Í", "I");
		chars.put("Î", "I");
		chars.put("Ï", "I");
		chars.put("Ð", "D");
		chars.put("Ñ", "N");
		chars.put("Ò", "O");
		chars.put("Ó", "O");
		chars.put("Ô", "O");
		chars.put("Õ", "O");
		chars.put("Ö", "Oe");
		chars.put("×", "");
		chars.put("Ø", "O");
		chars.put("Ù", "U");
		chars.put("Ú", "U");
		chars.put("Û", "U");
		chars.put("Ü", "Ue");
		chars.put("Ý", "Y");
		chars.put("Þ", "");
		chars.put("ß", "ss");
		chars.put("à", "a");
		chars.put("á", "a");
		chars.put("â", "a");
		chars.put("ã", "a");
		chars.put("ä", "ae");
		chars.put("å", "a");
		chars.put("æ", "a");
		chars.put("ç", "c");
		chars.put("è", "e");
		chars.put("é", "e");
		chars.put("ê", "e");
		chars.put("ë", "e");
		chars.put("ì", "i");
		chars.put("í", "i");
		chars.put("î", "i");
		chars.put("ï", "i");
		chars.put("ð", "d");
		chars.put("ñ", "n");
		chars.put("ò", "o");
		chars.put("ó", "o");
		chars.put("ô", "o");
		chars.put("õ", "o");
		chars.put("ö", "oe");
		chars.put("÷", "");
		chars.put("ø", "o");
		chars.put("ù", "u");
		chars.put("ú", "u");
		chars.put("û", "u");
		chars.put("ü", "ue");
		chars.put("ý", "y");
		chars.put("þ", "");
		chars.put("ÿ", "y");
		chars.put("Ā", "A");
		chars.put("ā", "a");
		chars.put("Ă", "A");
		chars.put("ă", "a");
		chars.put("Ą", "A");
		chars.put("ą", "a");
		chars.put("Ć", "C");
		chars.put("ć", "c");
		chars.put("Ĉ", "C");
		chars.put("ĉ", "c");
		chars.put("Ċ", "C");
		chars.put("ċ", "c");
		chars.put("Č", "C");
		chars.put("č", "c");
		chars.put("Ď", "D");
		chars.put("ď", "d");
		chars.put("Đ", "D");
		chars.put("đ", "d");
		chars.put("Ē", "E");
		chars.put("ē", "e");
		chars.put("Ĕ", "E");
		chars.put("ĕ", "e");
		chars.put("Ė", "E");
		chars.put("ė", "e");
		chars.put("Ę", "E");
		chars.put("ę", "e");
		chars.put("Ě", "E");
		chars.put("ě", "e");
		chars.put("Ĝ", "G");
		chars.put("ĝ", "g");
		chars.put("Ğ", "G");
		chars.put("ğ", "g");
		chars.put("Ġ", "G");
		chars.put("ġ", "g");
		chars.put("Ģ", "G");
		chars.put("ģ", "g");
		chars.put("Ĥ", "H");
		chars.put("ĥ", "h");
		chars.put("Ħ", "H");
		chars.put("ħ", "h");
		chars.put("Ĩ", "I");
		chars.put("ĩ", "i");
		chars.put("Ī", "I");
		chars.put("ī", "i");
		chars.put("Ĭ", "I");
		chars.put("ĭ", "i");
		chars.put("Į", "I");
		chars.put("į", "i");
		chars.put("İ", "I");
		chars.put("ı", "i");
		chars.put("\u0132", "IJ");
		chars.put("\u0133", "ij");
		chars.put("Ĵ", "J");
		chars.put("ĵ", "j");
		chars.put("Ķ", "K");
		chars.put("ķ", "k");
		chars.put("\u0138", "K");
		chars.put("Ĺ", "L");
		chars.put("ĺ", "l");
		chars.put("Ļ", "L");
		chars.put("ļ", "l");
		chars.put("Ľ", "L");
		chars.put("ľ", "l");
		chars.put("Ŀ", "L");
		chars.put("ŀ", "l");
		chars.put("Ł", "L");
		chars.put("ł", "l");
		chars.put("Ń", "N");
		chars.put("ń", "n");
		chars.put("Ņ", "N");
		chars.put("ņ", "n");
		chars.put("Ň", "N");
		chars.put("ň", "n");
		chars.put("\u0149", "n");
		chars.put("Ŋ", "N");
		chars.put("ŋ", "n");
		chars.put("Ō", "O");
		chars.put("ō", "o");
		chars.put("Ŏ", "O");
		chars.put("ŏ", "o");
		chars.put("Ő", "O");
		chars.put("ő", "o");
		chars.put("Œ", "OE");
		chars.put("œ", "oe");
		chars.put("Ŕ", "R");
		chars.put("ŕ", "r");
		chars.put("Ŗ", "R");
		chars.put("ŗ", "r");
		chars.put("Ř", "R");
		chars.put("ř", "r");
		chars.put("Ś", "S");
		chars.put("ś", "s");
		chars.put("Ŝ", "S");
		chars.put("ŝ", "s");
		chars.put("Ş", "S");
		chars.put("ş", "s");
		chars.put("Š", "S");
		chars.put("š", "s");
		chars.put("Ţ", "T");
		chars.put("ţ", "t");
		chars.put("Ť", "T");
		chars.put("ť", "t");
		chars.put("Ŧ", "T");
		chars.put("ŧ", "t");
		chars.put("Ũ", "U");
		chars.put("ũ", "u");
		chars.put("Ū", "U");
		chars.put("ū", "u");
		chars.put("Ŭ", "U");
		chars.put("ŭ", "u");
		chars.put("Ů", "U");
		chars.put("ů", "u");
		chars.put("Ű", "U");
		chars.put("ű", "u");
		chars.put("Ų", "U");
		chars.put("ų", "u");
		chars.put("Ŵ", "W");
		chars.put("ŵ", "w");
		chars.put("Ŷ", "Y");
		chars.put("ŷ", "y");
		chars.put("Ÿ", "Y");
		chars.put("Ź", "Z");
		chars.put("ź", "z");
		chars.put("Ż", "Z");
		chars.put("ż", "z");
		chars.put("Ž", "Z");
		chars.put("ž", "z");
		chars.put("ſ", "s");
	}
	
	private String getEditonFileName(Properties attributes) throws UnsupportedEncodingException  {
		// Trimming and the ten-character cut happen before mapping, so the result can be longer
		// than ten characters when a letter expands. Example: "Büch: Neu" becomes "Buech-_Neu".
		String name = URLDecoder.decode(attributes.getProperty("editionName"), "UTF-8").trim();
		
		if (name.length()>10) name = name.substring(0, 10);
		
		for (int i=0; i<name.length(); i++){
			if (chars.containsKey(String.valueOf(name.charAt(i)))){
				String mapped = chars.get(String.valueOf(name.charAt(i)));
				// The index skips the inserted text, so after ß turns into "ss" the scan resumes
				// past both letters rather than rescanning them. Characters not in the map, such
				// as "*", are kept.
				name = name.substring(0, i) + mapped + name.substring(i+1);
				// The scan goes on after the replacement, so a character that follows one mapped
				// to nothing is still looked at.
				i += mapped.length() - 1;
			}
		}
		
		return name;
	}
	
}
