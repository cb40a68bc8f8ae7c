/*
 * Runs the backup chosen on the first page inside a progress dialog, working in a temporary folder
 * that the finally block deletes whatever the outcome. A new backup builds the folder "backup"
 * there. A synchronized backup unzips the chosen zip and drops its "db". Both then write the
 * active server's database into "db", add the images unless the backup is partial, and zip the
 * folder to the destination path. Progress is split 40, 30 and 30 over the task's 100 units.
 */
package de.dordavan.server.wizards;

import de.dordavan.editor.Activator;
import de.dordavan.editor.ServerWrapper;
import de.dordavan.editor.utils.Configuration;
import de.dordavan.server.utils.DordavanFileUtils;
import de.dordavan.server.utils.ServerUtils;
import de.dordavan.server.wizards.pages.BackupWizardPageCreate;
import de.dordavan.server.wizards.pages.BackupWizardPageOne;
import de.dordavan.server.wizards.pages.BackupWizardPageSynchronize;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;

/**
 * Writes a backup zip that the RestoreWizard reads: one root folder holding "db" in eXist's backup
 * layout and, for a complete backup, "images_1.0". A synchronized backup gets the current
 * database in place of its own and the images it lacks.
 */
public class BackupWizard extends Wizard {

	public BackupWizardPageOne pageOne;
	public BackupWizardPageCreate pageCreate;
	public BackupWizardPageSynchronize pageSync;

	public BackupWizard() {
		setWindowTitle(Messages.BackupWizard_0);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		pageOne = new BackupWizardPageOne();
		pageCreate = new BackupWizardPageCreate();
		pageSync = new BackupWizardPageSynchronize();
		addPage(pageOne);
		addPage(pageCreate);
		addPage(pageSync);
	}

	@Override
	public boolean performFinish() {
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
		IProgressMonitor monitor = progressDialog.getProgressMonitor();
		progressDialog.open();
		int type = pageOne.getBackupType();
		File imagesDir = new File(Configuration.getConfigPath("digilib"), "images_1.0"); //$NON-NLS-1$
		File tmpDir = null;
		try {
			// The whole tree is assembled here, so the zip is written from one folder.
			tmpDir = Files.createTempDirectory("backup").toFile(); //$NON-NLS-1$
			ServerWrapper wrapper = Activator.getDefault().getActiveServerData();
			Collection rootCollection = DatabaseManager.getCollection(Activator.getDefault().getDBRootURI(wrapper),
					wrapper.getLogin(), wrapper.getPassword());
			String zipPath;
			File backupDir;
			if (type == BackupWizardPageOne.BACKUP_SYNCRONIZE) {
				monitor.beginTask(Messages.BackupWizard_13, 100);
				zipPath = pageSync.getDestinationPath();
				monitor.subTask(Messages.BackupWizard_16);
				backupDir = DordavanFileUtils.unzipFiles(zipPath, tmpDir.getAbsolutePath(), monitor);
				// When the returned folder is "db" or "images_1.0" itself, its parent is taken
				// instead, so backupDir is the folder that holds both.
				if (backupDir.getName().equals("db") || backupDir.getName().equals("images_1.0")) //$NON-NLS-1$ //$NON-NLS-2$
					backupDir = backupDir.getParentFile();
				// The old database copy is removed so that backupCollection writes into an empty
				// "db" and documents deleted since the last backup do not remain.
				DordavanFileUtils.deleteDir(new File(backupDir, "db")); //$NON-NLS-1$
			} else {
				monitor.beginTask(Messages.BackupWizard_5, 100);
				zipPath = pageCreate.getDestinationPath();
				backupDir = new File(tmpDir, "backup"); //$NON-NLS-1$
			}
			monitor.subTask(Messages.BackupWizard_8);
			// backupCollection skips /db/system, so the trigger configuration is not part of the
			// backup.
			ServerUtils.backupCollection(rootCollection, new File(backupDir, "db")); //$NON-NLS-1$
			monitor.worked(40);
			// BACKUP_PARTIAL leaves the images out, and a missing images folder is skipped rather
			// than treated as an error.
			if (type != BackupWizardPageOne.BACKUP_PARTIAL && imagesDir.isDirectory()) {
				monitor.subTask(Messages.BackupWizard_9);
				// A synchronized backup keeps the images it has and gets those it lacks.
				DordavanFileUtils.copyFile(imagesDir, new File(backupDir, "images_1.0"), false); //$NON-NLS-1$
			}
			monitor.worked(30);
			monitor.subTask(Messages.BackupWizard_10);
			// The destination is deleted so zipFiles starts from no existing archive. For a
			// synchronized backup this is the zip just read, whose contents are already unpacked
			// into tmpDir.
			new File(zipPath).delete();
			DordavanFileUtils.zipFiles(backupDir.getAbsolutePath(), zipPath, monitor);
			monitor.worked(30);
		} catch (XMLDBException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages.BackupWizard_25, Messages.BackupWizard_29 + e.getMessage());
			// Returning false keeps the wizard open after the error dialog.
			return false;
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages.BackupWizard_17, Messages.BackupWizard_22 + e.getMessage());
			return false;
		} finally {
			try {
				if (tmpDir != null)
					DordavanFileUtils.deleteDir(tmpDir);
			} catch (InterruptedException e) {
			}
			monitor.done();
			progressDialog.close();
		}
		return true;
	}
}
