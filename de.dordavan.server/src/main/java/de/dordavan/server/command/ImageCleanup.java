/*
 * Command handler that, after the user confirms, connects to the root collection of the active
 * server data with its login and password. It cleans the image folder against that collection and
 * then segments all images, showing progress in a dialog.
 */
package de.dordavan.server.command;

import de.dordavan.editor.Activator;
import de.dordavan.editor.ServerWrapper;
import de.dordavan.server.utils.DordavanFileUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;

/**
 * an action to clean up image directory
 */
public class ImageCleanup extends AbstractHandler implements IHandler {

	/**
	 * Standardconstructor.
	 */
	public ImageCleanup() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.
	 * ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		// Declining the question does nothing; execute returns null in every case.
		if (MessageDialog.openQuestion(shell,
				Messages.ImageCleanup_0,
				Messages.ImageCleanup_1)) {
			ServerWrapper wrapper = Activator.getDefault().getActiveServerData();
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
			IProgressMonitor monitor = progressDialog.getProgressMonitor();
			// The monitor is taken from the dialog before it opens and is passed to the cleanup.
			progressDialog.open();
			try {
				Collection rootCollection = DatabaseManager.getCollection(
						Activator.getDefault().getDBRootURI(wrapper),
						wrapper.getLogin(), wrapper.getPassword());
				DordavanFileUtils.cleanUpImageFolder(rootCollection, monitor);
				DordavanFileUtils.segmentAllImages();
			} catch (XMLDBException e) {
				// An XML:DB failure in either the connection or the cleanup is shown in an error
				// dialog with the exception message, and segmentation is then skipped.
				e.printStackTrace();
				MessageDialog.openError(shell,
						Messages.ImageCleanup_2,
						Messages.ImageCleanup_3 + e.getMessage());
			} finally {
				// Runs on every path, runtime exceptions included, so the progress dialog is
				// always closed.
				monitor.done();
				progressDialog.close();
			}
		}
		return null;
	}

	/**
	 * Always enabled and handled, whatever the current selection or server state.
	 */
	public boolean isEnabled() {
		return true;
	}

	public boolean isHandled() {
		return true;
	}
}
