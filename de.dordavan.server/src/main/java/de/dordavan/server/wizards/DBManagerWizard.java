package de.dordavan.server.wizards;

import de.dordavan.server.wizards.pages.DBManagerWizardPageOne;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.xmldb.api.base.XMLDBException;

/**
 * The database manager: copies, moves and deletes documents of two servers.
 */
public class DBManagerWizard extends Wizard {

	private DBManagerWizardPageOne pageOne;

	public DBManagerWizard() {
		setWindowTitle(de.dordavan.server.wizards.pages.Messages.DBManagerWizardPageOne_19);
	}

	@Override
	public void addPages() {
		pageOne = new DBManagerWizardPageOne();
		addPage(pageOne);
	}

	/**
	 * Carries out the operations of the page, copies and moves first, deletes last.
	 */
	@Override
	public boolean performFinish() {
		// Operations run in the page's order; a failing one is reported and the rest still run.
		for (DBManagerOperation operation : pageOne.getOperations()) {
			try {
				operation.execute();
			} catch (XMLDBException e) {
				e.printStackTrace();
				MessageDialog.openError(getShell(), de.dordavan.server.wizards.pages.Messages.DBManagerWizardPageOne_15,
						e.getMessage());
			}
		}
		// The wizard closes even when operations failed.
		return true;
	}
}
