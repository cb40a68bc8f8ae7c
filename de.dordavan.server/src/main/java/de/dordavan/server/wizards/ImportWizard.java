package de.dordavan.server.wizards;

import de.dordavan.editor.Activator;
import de.dordavan.editor.ServerWrapper;
import de.dordavan.editor.utils.Configuration;
import de.dordavan.server.utils.DordavanFileUtils;
import de.dordavan.server.wizards.pages.ImportWizardPageOne;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;

/**
 * A Wizard to handle the Dordavan import path. Unzips information from a ZIP file and put
 * the data inside its rightful place.
 */
public class ImportWizard extends Wizard {
	
	/** Our data saving page for the destination path */
	private ImportWizardPageOne pageOne;
	
	/** The destination path */
	private String path;
	
	/**
	 * Constructor, makes sure we have a progress monitor.
	 */
	public ImportWizard(){
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Adds and instanciates the Pages for Wizard. 
	 */
	@Override
	public void addPages() {
		pageOne= new ImportWizardPageOne();
		addPage(pageOne);
	}
	
	/**
	 * This actually performs the operation(s) we want to perform, once
	 * the user has finished the Wizard. Actions performed are: Unzipping
	 * the content of a given ZIP file, check the version number of
	 * the exported files and put them inside their rightful place 
	 * (either to the eXist server or into a subdirectory called "images_1.0").
	 */
	@Override
	public boolean performFinish() {
		ProgressMonitorDialog progressDialog= new ProgressMonitorDialog(getShell());
		IProgressMonitor monitor= progressDialog.getProgressMonitor();
		progressDialog.open();
		path= pageOne.getDestinationPath();
		
		Collection rootCollection= null;
		String imagesPath= null;
		
		File importFile= null;
		try {
			monitor.beginTask(Messages.ImportWizard_0, 100);
			
			ServerWrapper wrapper= Activator.getDefault().getActiveServerData();		
			rootCollection= DatabaseManager.getCollection(Activator.getDefault().getDBRootURI(wrapper), 
					wrapper.getLogin(), wrapper.getPassword());
			
			imagesPath= Configuration.getConfigPath("digilib") + File.separator + "images_1.0"; //$NON-NLS-1$ //$NON-NLS-2$
			
			importFile= new File(path);
			
			// Unzip the directory wherever it belongs
			// -----------------------------------------------------------------------------------------------------
			// The archive is closed on every way out of this block.
			try (ZipFile zipFile= new ZipFile(importFile)) {
				ZipEntry versionEntry= zipFile.getEntry("version.txt"); //$NON-NLS-1$
				Version version= readVersion(zipFile, versionEntry);
				Version actVersion= Platform.getBundle("de.dordavan.editor").getVersion(); //$NON-NLS-1$
				
				// An archive older than the running bundle in major or minor version only aborts
				// if the user answers yes; answering no imports it anyway. The minor version counts
				// only when the major versions are equal, so 1.5 against 2.0 counts as older and
				// 2.0 against 1.5 as newer.
				if(version.getMajor() < actVersion.getMajor() || version.getMajor() == actVersion.getMajor() && version.getMinor() < actVersion.getMinor()){
					if(MessageDialog.openQuestion(progressDialog.getShell(), Messages.ImportWizard_11, Messages.ImportWizard_12 + version + Messages.ImportWizard_13)){
						monitor.done();
						progressDialog.close();
						return false;
					}
				} else if((version.getMajor() > actVersion.getMajor() || version.getMajor() == actVersion.getMajor() && version.getMinor() > actVersion.getMinor()) 
						  && MessageDialog.openQuestion(progressDialog.getShell(), Messages.ImportWizard_14, Messages.ImportWizard_15 + version + Messages.ImportWizard_16)){
					monitor.done();
					progressDialog.close();
					return false;
				} 
				
				Enumeration<? extends ZipEntry> entries= zipFile.entries();
				// Each entry is worth 100 / entry count units of the 100-unit task; with 400
				// entries inc is 0.25.
				float inc= (float)100.0 / zipFile.size();
				float incAdd= 0;
				ZipEntry zipEntry;
				while(entries.hasMoreElements()){
					zipEntry= entries.nextElement();
					
					monitor.setTaskName(Messages.ImportWizard_17 + zipEntry.getName());
	
					// Entries are routed by name prefix only; anything not starting with "exist"
					// or "images" is skipped but still counts towards progress.
					if(zipEntry.getName().startsWith("exist")){  //$NON-NLS-1$
						try {
							importXMLFile(rootCollection, zipFile, zipEntry, zipEntry.getName().substring("exist".length()));  //$NON-NLS-1$
						}catch(XMLDBException | IOException e){
							e.printStackTrace();
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.ImportWizard_1, Messages.ImportWizard_2 + e.getMessage());
						}
					} else if (zipEntry.getName().startsWith("images")){  //$NON-NLS-1$
						try {
							// The name is cut after "images/" and appended below imagesPath, so
							// "images/a/b.jpg" lands at imagesPath/a/b.jpg.
							File destImage= new File(imagesPath + File.separatorChar + zipEntry.getName().substring("images/".length())); //$NON-NLS-1$
							// Canonical paths resolve ".." and links, so an entry name that climbs
							// out of imagesPath is refused with an IOException that names the
							// entry.
							if(!isInsideDirectory(new File(imagesPath), destImage)){
								throw new IOException(zipEntry.getName());
							}
							// Entries may sit in subfolders that do not exist yet under
							// imagesPath.
							destImage.getParentFile().mkdirs();
							extractImage(zipFile, zipEntry, destImage);
						} catch (FileNotFoundException e) {
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.ImportWizard_4, Messages.ImportWizard_5 + e.getMessage());
						} catch (IOException e) {
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.ImportWizard_6, Messages.ImportWizard_9 + e.getMessage());
						}
					} 
					
					incAdd += inc;
					// monitor.worked takes whole units, so fractions are summed and reported once
					// they pass 1. With inc 0.25 the sum reaches 1.25 after five entries and
					// reports 1, and the rounded-off 0.25 is lost, so the bar can finish below
					// 100.
					if(incAdd > 1){
						monitor.worked(Math.round(incAdd));
						incAdd= 0;
					}//end if
				}//end while
			}catch(IOException e){
				e.printStackTrace();
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.ImportWizard_10, Messages.ImportWizard_18 + e.getMessage());
				monitor.done();
				progressDialog.close();
				return false;
			}
			monitor.done();
			
			// Runs only after all entries are processed; a failure on a single entry is shown and
			// the loop goes on.
			DordavanFileUtils.segmentAllImages();
		
		}catch(XMLDBException e){
			// Every database error is shown, and the wizard stays open as nothing was imported.
			MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.ImportWizard_7, Messages.ImportWizard_8 + e.getMessage());
			progressDialog.close();
			return false;
		}//end catch

		
		progressDialog.close();
		return true;
	}// end performFinish()
	
	
	/**
	 * Extracts an Image file from a given zipped file.
	 * @param zipFile The zip file from which to extract
	 * @param zipEntry The zip entry, i.e. the filename
	 * @param dest The destination path of the extracted file
	 * @throws FileNotFoundException if the destination file cannot be opened for writing
	 * @throws IOException if somehow the copying process produces an Exception
	 */
	private void extractImage(ZipFile zipFile, ZipEntry zipEntry, File dest) throws FileNotFoundException, IOException {
		DordavanFileUtils.copyInputStream(zipFile.getInputStream(zipEntry), new BufferedOutputStream(new FileOutputStream(dest)));
		
	}// end extractImage()
	
	/**
	 * Checks whether a file lies within the given directory.
	 * @param dir The base directory
	 * @param file The file to check
	 * @return true if the file is the directory itself or located below it
	 * @throws IOException if the canonical paths cannot be determined
	 */
	private boolean isInsideDirectory(File dir, File file) throws IOException {
		String base= dir.getCanonicalPath();
		String target= file.getCanonicalPath();
		// Adding the separator stops a sibling such as "images_1.0x" from passing as inside
		// "images_1.0".
		String prefix= base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}// end isInsideDirectory()
	
	/**
	 * Imports an XML file into eXist, given a Collection and its path.
	 * @param rootCollection The root collection
	 * @param zipFile The file which contains the actual file
	 * @param zipEntry The file's name
	 * @param path Representing the path 
	 * @throws XMLDBException If accessing the database fails
	 * @throws IOException If the entry cannot be read
	 */
	private void importXMLFile(Collection rootCollection, ZipFile zipFile, ZipEntry zipEntry, String path) throws XMLDBException, IOException{
		Collection coll= rootCollection;
		// The first two split parts are skipped: a name like "exist/db/a/b.xml" becomes
		// "/db/a/b.xml", which splits into "", "db", "a", "b.xml", so only "a" is walked below the
		// root collection.
		String[] split= path.split("/"); //$NON-NLS-1$
		String fileName= split[split.length-1];
		
		for(int i= 2; i < split.length-1; i++){
			// A collection that does not exist on the server yet is created.
			Collection child= coll.getChildCollection(split[i]);
			if(child == null)
				child= ((CollectionManagementService) coll.getService("CollectionManagementService", "1.0")).createCollection(split[i]); //$NON-NLS-1$ //$NON-NLS-2$
			coll= child;
		}
		
		Resource resource= coll.getResource(fileName);
		
		// An existing resource of the same name is overwritten, a missing one is created.
		if(resource == null){
			resource= coll.createResource(fileName, "XMLResource"); //$NON-NLS-1$
		}
		resource.setContent(readZipFile(zipFile, zipEntry));
		coll.storeResource(resource);
		
	}// importXMLFile()
	
	/**
	 * Function to read in the version.txt file
	 * @param zipFile The file from which to extract the contents
	 * @param zipEntry A ZipEntry, i.e. the file name which content should be read
	 * @return The Version number
	 * @throws IOException If the version file cannot be read
	 */
	private Version readVersion(ZipFile zipFile, ZipEntry zipEntry) throws IOException{
		// An archive without a version file, or with an empty one, gives version 0.0.0; a line
		// break after the number is trimmed off.
		String content= zipEntry == null ? "" : readZipFile(zipFile, zipEntry); //$NON-NLS-1$
		
		return Version.parseVersion(content.trim());
	}// end readVersion()
	
	
	/**
	 * Extract a ZipEntry, i.e. a file and gives its contents in a String
	 * @param zipFile The file from which to extract the contents
	 * @param zipEntry A ZipEntry, i.e. the file name which content should be read
	 * @return The contents of the file
	 * @throws IOException If the entry cannot be read to its end
	 */
	private String readZipFile(ZipFile zipFile, ZipEntry zipEntry) throws IOException{
		BufferedInputStream bis= null;
		byte[] buffer=  new byte[1024];
		int read= 0;
		ByteArrayOutputStream content= new ByteArrayOutputStream();
		
		try {
			bis= new BufferedInputStream(zipFile.getInputStream(zipEntry));
		
			while((read= bis.read(buffer)) != -1){
				// The bytes are gathered first and decoded once, as UTF-8 like the export writes
				// them, so a character split at a 1024-byte boundary stays whole.
				content.write(buffer, 0, read);
			}
			
		} finally {
			try {
				if(bis != null)
					bis.close();
			} catch (Exception e) {
			}
		}
		
		return content.toString("UTF-8"); //$NON-NLS-1$
	}// end readZipFile()
	
}// end ImportWizard
