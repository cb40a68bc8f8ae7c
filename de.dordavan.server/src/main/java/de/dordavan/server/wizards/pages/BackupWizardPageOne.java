/*
 * Lets the user pick one of three backup kinds with radio buttons, then routes the wizard to the
 * next page based on that choice. The complete option starts selected and the page is complete
 * from creation, so the user can move on at once. getNextPage reaches into the owning
 * BackupWizard's pageCreate and pageSync fields. It marks the page it skips as complete, so that
 * page's own validation cannot hold back finishing.
 */
package de.dordavan.server.wizards.pages;

import de.dordavan.server.wizards.BackupWizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BackupWizardPageOne extends WizardPage {

	private Button completeBackupButton;
	private Button partialBackupButton;
	private Button syncronizeBackupButton;
	
	public static final int BACKUP_COMPLETE = 1;
	public static final int BACKUP_PARTIAL = 2;
	public static final int BACKUP_SYNCRONIZE = 3;
	
	public BackupWizardPageOne(){
		super(Messages.BackupWizardPageOne_0);
		setTitle(Messages.BackupWizardPageOne_1);
		setDescription(Messages.BackupWizardPageOne_2);
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		completeBackupButton = new Button(container, SWT.RADIO);
		completeBackupButton.setText(Messages.BackupWizardPageOne_3);
		completeBackupButton.setToolTipText(Messages.BackupWizardPageOne_4);
		
		partialBackupButton = new Button(container, SWT.RADIO);
		partialBackupButton.setText(Messages.BackupWizardPageOne_5);
		partialBackupButton.setToolTipText(Messages.BackupWizardPageOne_6);
		
		syncronizeBackupButton = new Button(container, SWT.RADIO);
		syncronizeBackupButton.setText(Messages.BackupWizardPageOne_7);
		syncronizeBackupButton.setToolTipText(Messages.BackupWizardPageOne_8);
		
		completeBackupButton.setSelection(true);
		
		setControl(container);
		
		setPageComplete(true);
	}
	
	/**
	 * Reads the radio buttons, so createControl must have run first. Any state in which neither
	 * complete nor partial is selected yields BACKUP_SYNCRONIZE.
	 */
	public int getBackupType() {
		if(completeBackupButton.getSelection())
			return BACKUP_COMPLETE;
		if(partialBackupButton.getSelection())
			return BACKUP_PARTIAL;
		return BACKUP_SYNCRONIZE;
	}

	@Override
	public IWizardPage getNextPage() {
		// Complete and partial both lead to the create page. The sync page is set complete here
		// because it stays unvisited, and its empty path field would otherwise leave it
		// incomplete.
		if(getBackupType() == BACKUP_COMPLETE||getBackupType() == BACKUP_PARTIAL){
			((BackupWizard)getWizard()).pageSync.setPageComplete(true);
			return ((BackupWizard)getWizard()).pageCreate;
		}
		if(getBackupType() == BACKUP_SYNCRONIZE){
			((BackupWizard)getWizard()).pageCreate.setPageComplete(true);
			return ((BackupWizard)getWizard()).pageSync;
			
		}
		else {
			return null;
		}
	}
	
	
}
