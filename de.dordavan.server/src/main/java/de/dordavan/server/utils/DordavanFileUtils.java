package de.dordavan.server.utils;

import com.sun.media.jai.codec.JPEGEncodeParam;

import de.dordavan.editor.utils.Configuration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.FileStoreDescriptor;
import javax.media.jai.operator.ScaleDescriptor;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XPathQueryService;

public class DordavanFileUtils {

	/**
	 * cleans up all the images which are no longer needed
	 * @param rootDBCollection
	 * @param monitor 
	 * @throws XMLDBException 
	 */
	public static void cleanUpImageFolder(Collection rootDBCollection, IProgressMonitor monitor) throws XMLDBException{
		
		 	// set total progressbar number/title:
		    monitor.beginTask(Messages.DordavanFileUtils_2, 100);
		    
		 	//get collection service
		    XPathQueryService service = (XPathQueryService) rootDBCollection.getService("XPathQueryService", "1.0");
	        service.setProperty("indent", "yes");
	        service.setProperty("encoding", "UTF-8");
		  
			// get all the images present in the images collection:
			ResourceSet imagesResources = service.query("declare namespace img=\"http://www.dordavan.de/ns/image\";" +
					"collection(\"/db/contents/images\")/img:image/string(@file)");
			ResourceIterator images = imagesResources.getIterator();
			    
			    // Holds the file names referenced in the database; any JPEG in a scale folder
			    // whose name is missing here is deleted below.
			    ArrayList<String> imageFiles = new ArrayList<String>();
			    // The query returns one string per image, so each step adds 100 divided by the
			    // result count; with 200 images each adds 0.5. With no images the divisor is zero
			    // and the float division yields Infinity instead of throwing.
			    float inc = (float)100/imagesResources.getSize();
				float incAdd = 0;
			    
			    while (images.hasMoreResources()) {
					Resource r = images.nextResource();
					imageFiles.add((String) r.getContent());
					
					// update progressbar:
					incAdd += inc;
					// Progress is reported only once the accumulated share passes one whole unit,
					// rounded to the nearest int, and the remainder is then dropped, so the
					// reported total can drift from 100.
					if(incAdd > 1){
						monitor.worked((incAdd%1)>=0.5 ? (int)incAdd + 1:(int)incAdd);
						incAdd = 0;
					}
				}
			    
			    // set progressbar title:
			    monitor.beginTask(Messages.DordavanFileUtils_3, 100);
			    
			    // get the path to the images folder:
			    String digilibPath = Configuration.getConfigPath("digilib");
			    
			    // iterate the image folders and delete all unused files:
				for(int exp=4; exp>=0; exp--){
					File imgFolder = new File(digilibPath + File.separator + getImageDir(exp));
					// listFiles returns null when the folder does not exist or cannot be read; such
					// a folder is skipped and the others are still cleaned.
					File[] jpgFiles = imgFolder.listFiles((FileFilter) new JPGFilter());
					if (jpgFiles == null)
						continue;
					List<File> files = Arrays.asList(jpgFiles);
					 // The integer expression 100*1/4 evaluates to 25, so each folder contributes
					 // a quarter of the progress; 25 over 50 files gives 0.5 per file.
					 inc = (float)(100*1/4)/files.size();
					 incAdd = 0;
					for (int i=0; i<files.size(); i++){
		    			if(!imageFiles.contains(files.get(i).getName())){
		    				files.get(i).delete();
		    			}
						// update progressbar:
						incAdd += inc;
						if(incAdd > 1){
							monitor.worked((incAdd%1)>=0.5 ? (int)incAdd + 1:(int)incAdd);
							incAdd = 0;
						}
		    		}
				}
	}
	
	
	/**
	 * copy files within the filesystem
	 * 
	 * @param sourceLocation
	 * @param targetLocation
	 * @param overwrite
	 */
	public static void copyFile(File sourceLocation , File targetLocation, boolean overwrite)
    throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) {
            	copyFile(new File(sourceLocation , children[i]),
                        new File(targetLocation, children[i]),
                        overwrite);
            }
        } else {
            
        	// Parent directories are created first so that the FileOutputStream below can open the
        	// target.
        	if(!targetLocation.getParentFile().exists()) targetLocation.getParentFile().mkdirs();
        	
        	// An existing target is deleted and rewritten only when overwrite is set; otherwise it
        	// is left untouched.
        	if(targetLocation.exists() && overwrite){
        		targetLocation.delete();
        		// Both streams are closed even when reading or writing fails.
        		try (InputStream in = new FileInputStream(sourceLocation);
                        OutputStream out = new FileOutputStream(targetLocation)) {
                
	                // Copy the bits from instream to outstream
	                byte[] buf = new byte[1024];
	                int len;
	                while ((len = in.read(buf)) > 0) {
	                    out.write(buf, 0, len);
	                }
        		}
        	}else if(!targetLocation.exists()){
	            try (InputStream in = new FileInputStream(sourceLocation);
	                    OutputStream out = new FileOutputStream(targetLocation)) {
	            
		            // Copy the bits from instream to outstream
		            byte[] buf = new byte[1024];
		            int len;
		            while ((len = in.read(buf)) > 0) {
		                out.write(buf, 0, len);
		            }
	            }
        	}
        }
    }    
	

	/**
	 * deleteDir()
	 * 
	 * deletes a dir specified. After a failed attempt, waits 1/2 sec before every retry. If the dir could not be deleted after
	 * 10 attempts, the method returns false.
	 * 
	 * 
	 * @return boolean - true if the dir was deleted
	 * @throws InterruptedException 
	 * 
	 * 
	 */
	public static boolean deleteDir(File dir) throws InterruptedException{
	
			boolean success = false;
			int count = 0;
		    
			// Tries at most ten times, sleeping 500 ms after each IOException, so a stubborn
			// directory costs about five seconds before false is returned.
			while(!success && count < 10){
				try{
					
					// delete directory
					FileUtils.deleteDirectory(dir);
					
					
					// set as true
					success = true;
					
				}catch(IOException e){
					// wait a half second
					Thread.sleep(500);
					
					// set flag for next while
					success = false;
					
					// increment count
					count++;
				}
			}
			
			return success;
	}
	

	/**
	 * deletes all images from the digilib image folders
	 * 
	 */
	public static void deleteImages(){
		// Get the digilib image path
		String digilibPath = Configuration.getConfigPath("digilib");
		File imageDir = new File(digilibPath);
		File[] children;
		if(imageDir.exists()){
			children = imageDir.listFiles();
			if(children != null){
		    for (int i=0; i<children.length; i++) {
		        // Get filename of file or directory
		        if((children[i].getName().equals("images_1.0"))||
		        	(children[i].getName().equals("images_0.0625"))||
		        	(children[i].getName().equals("images_0.125"))||
		        	(children[i].getName().equals("images_0.25"))||
		        	(children[i].getName().equals("images_0.5"))){
		        	File[] images = children[i].listFiles();
			        if(images != null){
			        for(int j=0; j<images.length; j++){
			        	images[j].delete();
			        }
			        }
		        }
		    }
		    }
		}
	}
	
	
	/**
	 * segments all images in the image folder
	 */
	public static void segmentAllImages(){
		Job job = new Job("segment images"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Get the digilib image path
				String digilibPath = Configuration.getConfigPath("digilib");
				File imgDir_10 = new File(digilibPath + "/images_1.0");
				File imgDir_05 = new File(digilibPath + "/images_0.5");
				
				List<File> imgFiles_10 = Arrays.asList(imgDir_10.listFiles((FileFilter) new JPGFilter()));
				List<String> imgFileNames_05 = Arrays.asList(imgDir_05.list(new JPGFilter()));
				
				for(int i=0; i<imgFiles_10.size(); i++){
					
					// if the job should be cancelled
					if(monitor.isCanceled()) return Status.CANCEL_STATUS;
					
					// An image whose name already exists in images_0.5 is taken as segmented and
					// skipped; the smaller scales are not checked.
					if(!imgFileNames_05.contains(imgFiles_10.get(i).getName())){
						DordavanFileUtils.segmentImage(imgFiles_10.get(i).getName());
					}
				}
				return Status.OK_STATUS;
			}
			
		};
		job.setPriority(Job.LONG);
		// Delayed by 30 000 ms, thirty seconds, before the job first runs.
		job.schedule(30000);
	}
	
	
	/**
	 * scales the image to different sizes
	 * @param imageName the name of the image to segment
	 */
	public static void segmentImage(String imageName) {
		// Get the digilib image path
		String digilibPath = Configuration.getConfigPath("digilib");
		File digilibImgDir = new File(digilibPath + "/images_1.0");
		
		File image = new File(digilibImgDir.getAbsolutePath() + "/" + imageName);
		if(image.exists()){
			RenderedOp img100 = JAI.create("fileload", image.getAbsolutePath());
			
			// iterate the scale sizes
			for(int exp = 1; exp<=4; exp++){
				
				// Halves the size per step: exp 1 gives 0.5, exp 4 gives 0.0625, matching the
				// folder names returned by getImageDir.
				float scale = (float)(1/Math.pow(2, exp));
				// resize image
				RenderedOp img = ScaleDescriptor.create(img100, scale, scale, 0f, 0f, Interpolation.getInstance(Interpolation.INTERP_BILINEAR), null);
				JPEGEncodeParam param = new JPEGEncodeParam();
				param.setQuality(1);
	
				// save JPEG-file to disk
				String targetPath = new File(digilibPath + "/" + getImageDir(exp) + "/" + imageName).getAbsolutePath();
				
				FileStoreDescriptor.create(img, targetPath, "jpeg", param, false, null);
				// Each scale is always computed from the full-size image. The loop stops after the
				// first scale whose result fits within 512 pixels on both sides, so a
				// 4000-pixel-wide image gets 0.5, 0.25 and 0.125 but no 0.0625.
				if(img.getHeight() > 512 || img.getWidth() > 512)
					continue;
				else
					break;
			}
			}
		}		
		

	
	/**
     * reconstructs the zipped files
     * @param filepath
     * @param destinationPath
     * @param monitor
     * @return 
     * @throws IOException
     */
	
	public static File unzipFiles(String zipFilepath, String destDirPath, IProgressMonitor monitor) throws IOException {
		File returnFile = null;
		// The archive is closed even when an entry is refused or cannot be extracted.
		try (ZipFile zipFile = new ZipFile(zipFilepath)) {
	        Enumeration<? extends ZipEntry> entries = zipFile.entries();
	        while(entries.hasMoreElements()) {

	            ZipEntry entry = entries.nextElement();

	            // The returned file is the destination joined with the top-level path component of the
	            // first entry, assuming all entries share one root folder.
	            if(returnFile == null){
	            	File tmp = new File(entry.getName());
	            	while(tmp.getParentFile() != null)
	            		tmp = tmp.getParentFile();
	            	returnFile = new File(destDirPath + "/" + tmp.getName());
	            }
            
	            if(entry.isDirectory()) {
	            	// Each entry is passed through resolveZipEntry, so a name containing ".." that
	            	// would land outside the destination aborts the extraction with an IOException.
	            	File file = resolveZipEntry(destDirPath, entry.getName());
	                file.mkdir();
	            } else {
	            	File target = resolveZipEntry(destDirPath, entry.getName());
	            	File file = target.getParentFile();
	            	file.mkdirs();
	            	if(monitor != null)	monitor.subTask(Messages.DordavanFileUtils_0 + file.getName());
	            	// copyInputStream closes both streams, so every entry's file is flushed and closed
	            	// before the next entry is read.
	            	DordavanFileUtils.copyInputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(target)));
	            }
	        }
		}

        return returnFile;
	}
	
	
	
	/**
	 * zips all the files in a given location
	 * 
	 * @param sourceDir the location where all the files are stored, which shell be zipped
	 * @param targetFile the filepath of the target zip-file
	 * @param monitor the IProgressMonitor to watch the progress
	 * @throws IOException 
	 */
	public static void zipFiles(String sourceDir, String targetFile, IProgressMonitor monitor) throws IOException{
		
		// make the needed Directories, if they do not exist
		File tmpFile = new File(targetFile);
		if(!tmpFile.getParentFile().exists())
			tmpFile.getParentFile().mkdirs();
		
		// create the new zip-file, closed even when adding a file fails
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetFile))) {
		
			// zip the files
			DordavanFileUtils.zipFiles(sourceDir, new File(sourceDir).getParent(), zos, monitor);
		
		}
	}	
	

	/**
	 * convenience method for copying the content of an {@link InputStream} into an {@link OutputStream}
	 * @param in the stream containing the data to read
	 * @param out the stream to write the data into 
	 * @throws IOException
	 */
	public static void copyInputStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len;

		// Loops until read returns -1; a read of 0 bytes keeps the loop going instead of ending
		// it.
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
	}

	
	/**
	 * resolves a zip entry name against the destination directory and makes sure
	 * the resulting file lies within that directory
	 * @param destDirPath the destination directory
	 * @param entryName the name of the zip entry
	 * @return the file for the entry
	 * @throws IOException if the entry points outside of the destination directory
	 */
	private static File resolveZipEntry(String destDirPath, String entryName) throws IOException {
		String destPath = new File(destDirPath).getCanonicalPath();
		File target = new File(destDirPath + "/" + entryName);
		String targetPath = target.getCanonicalPath();
		// A trailing separator is added so that a sibling such as "/dest2" does not pass the
		// prefix check for "/dest".
		String prefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
		// Both paths are canonical, so ".." segments and symbolic links are resolved before the
		// comparison.
		if(!targetPath.equals(destPath) && !targetPath.startsWith(prefix))
			throw new IOException("Zip entry outside of target directory: " + entryName);
		return target;
	}
	
	
	/**
	 * get the folder name for an image
	 * @param exp
	 * @return
	 */
	private static String getImageDir(int exp) {
		// An exp outside 0 to 4 yields the empty string, which makes callers point at the digilib
		// folder itself.
		String path = "";
		switch(exp){
		case 0: path = "images_1.0"; break;
		case 1: path = "images_0.5"; break;
		case 2: path = "images_0.25"; break;
		case 3: path = "images_0.125"; break;
		case 4: path = "images_0.0625"; break;
		}
		return path;
	}
	
	
	
	
	
	/**
	 * zips all the files in a specific directory
	 * 
	 * @param sourceDir
	 * @param sourceParent
	 * @param zos
	 * @param monitor the monitor to show the progress
	 * @throws IOException
	 */
	private static void zipFiles(String sourceDir, String sourceParent, ZipOutputStream zos, IProgressMonitor monitor) throws IOException{

		File zipDir = new File(sourceDir);
		String[] dirList = zipDir.list();
		byte[] readBuffer = new byte[2156];
		int bytesIn = 0;
		
		// for all the files
		for(int i=0; i<dirList.length; i++){
			File f = new File(zipDir, dirList[i]);
			if(!f.isDirectory()){
				if(monitor != null) monitor.subTask(Messages.DordavanFileUtils_1 + f.getName());
				try (FileInputStream fis = new FileInputStream(f)) {
					// The entry name is the absolute path with backslashes turned into forward slashes
					// and the parent folder plus one separator removed, so entries begin with the
					// source folder's own name, for example "project/file.xml".
					ZipEntry anEntry = new ZipEntry(f.getAbsolutePath().replace("\\", "/").substring(sourceParent.length() + 1));
					zos.putNextEntry(anEntry);
					while((bytesIn = fis.read(readBuffer)) != -1){
						zos.write(readBuffer, 0, bytesIn);
					}
				}
			}else{
				String filePath = f.getPath().replace("\\", "/");
				// Directories are not written as entries of their own; only their files are, so
				// empty folders are missing from the archive.
				DordavanFileUtils.zipFiles(filePath, sourceParent, zos, monitor);
			}
		}
	}
}
