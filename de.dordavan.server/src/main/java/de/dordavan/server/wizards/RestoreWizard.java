package de.dordavan.server.wizards;

import de.dordavan.editor.Activator;
import de.dordavan.editor.ServerWrapper;
import de.dordavan.editor.utils.Configuration;
import de.dordavan.server.utils.DordavanFileUtils;
import de.dordavan.server.utils.ServerUtils;
import de.dordavan.server.wizards.pages.RestoreWizardPageOne;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.xml.sax.SAXException;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;

/**
 * Restore wizard. Loads a backup, deletes the current data and copies the images.
 */
public class RestoreWizard extends Wizard {
	
	private static final Logger logger= Logger.getLogger(RestoreWizard.class);
	
	/** Page one */
	private RestoreWizardPageOne pageOne;
	
	/**
	 * Constructor. Sets the needed ProgressMonitor
	 */
	public RestoreWizard(){
		setNeedsProgressMonitor(true);	
	}
	
	/**
	 * Adds and instanciates the Pages for Wizard. 
	 */
	@Override
	public void addPages() {
		pageOne= new RestoreWizardPageOne();
		addPage(pageOne);
	}
	
	@Override
	public boolean performFinish() {
		
		// progress monitor
		ProgressMonitorDialog progressDialog= new ProgressMonitorDialog(getShell());
		IProgressMonitor monitor= progressDialog.getProgressMonitor();
		progressDialog.open();
		ServerWrapper server= Activator.getDefault().getActiveServerData();
		String dbUri= Activator.getDefault().getDBURI(server);
		
		String path= pageOne.getDestinationPath();
		File restoreTmpDir= null;
		try {
			monitor.beginTask(Messages.RestoreWizard_0, 100);
			// connection
			Collection rootCollection= DatabaseManager.getCollection(Activator.getDefault().getDBRootURI(server), 
					server.getLogin(), server.getPassword());
			// zip file
			File restoreZipFile= new File(path);
			restoreTmpDir= new File(System.getProperty("java.io.tmpdir")+"/restore_0"); //$NON-NLS-1$ //$NON-NLS-2$
			
			int i= 1;
			// Counts up from restore_0 to the first free name so an earlier restore's leftovers
			// are never reused.
			while(restoreTmpDir.exists()){
				restoreTmpDir= new File(System.getProperty("java.io.tmpdir")+"/restore_"+i); //$NON-NLS-1$ //$NON-NLS-2$
				i++;
			}
			restoreTmpDir.mkdirs();
		
			monitor.worked(10);
			monitor.subTask(Messages.RestoreWizard_1);
			// unzip files
			File unzipDir= DordavanFileUtils.unzipFiles(restoreZipFile.getAbsolutePath(), restoreTmpDir.getAbsolutePath(), monitor);
			logger.debug("Temp dir: "+unzipDir.getAbsolutePath()); //$NON-NLS-1$
			// The unzip result may point at the db or images folder itself; stepping up one level
			// keeps the paths below relative to the archive root.
			if(unzipDir.getAbsolutePath().endsWith("/db") || unzipDir.getAbsolutePath().endsWith("/images_1.0")) //$NON-NLS-1$ //$NON-NLS-2$
				unzipDir= unzipDir.getParentFile();
			
			// Images
			File imgDir= new File(unzipDir.getAbsolutePath()+"/images_1.0"); //$NON-NLS-1$
			
			// datestore file
			File dbFile= new File(unzipDir.getAbsolutePath()+"/db/__contents__.xml"); //$NON-NLS-1$
			
			// Deletion only happens once the backup is known to contain a database file, so an
			// unusable archive leaves current data untouched.
			if(dbFile.exists()){
				// remove contente of the database first
				ServerUtils.deleteRecourcesFromCollection(rootCollection);
				
				monitor.worked(20);
				monitor.subTask(Messages.RestoreWizard_2);
				// restore database, with the account of the server the backup is restored to
				ServerUtils.loadCollectionFromFile(server.getLogin(), server.getPassword(), "", dbFile.getAbsolutePath(), dbUri); //$NON-NLS-1$
				monitor.worked(30);
				
				monitor.subTask(Messages.RestoreWizard_3);
				// restore images
				if(imgDir.exists()){
					// Without the overwrite option, images from the backup are not copied at all,
					// not even new ones.
					if(pageOne.overwriteImages()){
						// remove old images
						DordavanFileUtils.deleteImages();
						
				 		String digilibPath= Configuration.getConfigPath("digilib");   //$NON-NLS-1$
				 		File digilibImgDir= new File(digilibPath+"/images_1.0"); //$NON-NLS-1$
				 		if(!digilibImgDir.exists()){
				 			digilibImgDir.mkdirs();
				 		}
						
						DordavanFileUtils.copyFile(imgDir, digilibImgDir, true);
					}
				}
				monitor.worked(40);
				
				monitor.done();
				
				// clean up temp dir
				DordavanFileUtils.deleteDir(restoreTmpDir);
				
				// pre renderer images
				DordavanFileUtils.segmentAllImages();
				
			}else{
				// Caught by the generic handler below, which shows it, removes the temporary
				// folder and keeps the wizard open.
				throw new Exception(Messages.RestoreWizard_4+restoreZipFile.getAbsolutePath()+Messages.RestoreWizard_5);
			}
		}catch (XMLDBException e) {
			return restoreFailed(progressDialog, restoreTmpDir, e);
		}catch (IOException e) {
			return restoreFailed(progressDialog, restoreTmpDir, e);
		}catch (SAXException e) {
			return restoreFailed(progressDialog, restoreTmpDir, e);
		}catch (URISyntaxException e) {
			return restoreFailed(progressDialog, restoreTmpDir, e);
		}catch (Exception e) {
			return restoreFailed(progressDialog, restoreTmpDir, e);
		}	
		
		progressDialog.close();
		
		return true;
	}
	
	/**
	 * Shows why the restore failed and removes its temporary folder.
	 * @return false, so the wizard stays open
	 */
	private boolean restoreFailed(ProgressMonitorDialog progressDialog, File restoreTmpDir, Exception e){
		e.printStackTrace();
		try {
			if(restoreTmpDir != null)
				DordavanFileUtils.deleteDir(restoreTmpDir);
		} catch (InterruptedException e1) {
		}
		progressDialog.close();
		MessageDialog.openError(getShell(), Messages.RestoreWizard_6, Messages.RestoreWizard_7 + e.getMessage());
		return false;
	}
	
}
