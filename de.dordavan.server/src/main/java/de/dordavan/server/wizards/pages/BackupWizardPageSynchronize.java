/*
 * Lets the user choose an existing ZIP archive to synchronize a backup with, and keeps the page
 * complete only while the path in the text field passes validateDestination. The text field holds
 * the single copy of the path: the browse button writes into it, its modify listener validates
 * each change, and getDestinationPath reads it back. Validation also runs once at creation and
 * again whenever the page is shown or hidden. An empty field leaves the page incomplete with an
 * error message.
 */
package de.dordavan.server.wizards.pages;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Wizard page for choosing an existing backup package to synchronize with.
 *
 */
public class BackupWizardPageSynchronize extends WizardPage {

	private FileDialog fileDialog;
	private final String[] zipExtensions = {"*.zip", "*.ZIP"}; 
	private Text destinationText;
	private Shell shell;
	
	public BackupWizardPageSynchronize(){
		super(Messages.BackupWizardPageSynchronize_2);
		
		setTitle(Messages.BackupWizardPageSynchronize_3);
		setDescription(Messages.BackupWizardPageSynchronize_4);
	}
	
	@Override
	public void createControl(Composite parent) {

		shell = parent.getShell();

		// SWT.OPEN makes the dialog pick an existing file rather than name a new one.
		fileDialog = new FileDialog(shell, SWT.OPEN | SWT.SINGLE);
		fileDialog.setFilterExtensions(zipExtensions);
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));

		Label destinationLabel = new Label(container, SWT.NONE);
		destinationLabel.setText(Messages.BackupWizardPageSynchronize_5);

		destinationText = new Text(container, SWT.SINGLE | SWT.BORDER);
		destinationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Validation runs on every change of the text, whether typed, pasted or dropped.
		destinationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateDestination(destinationText.getText());
			}
		});
		
		Button destinationButton = new Button(container, SWT.PUSH);
		destinationButton.setText(Messages.BackupWizardPageSynchronize_6);
		destinationButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Browsing starts from whatever the field currently holds.
				fileDialog.setFilterPath(destinationText.getText());
				String path = fileDialog.open();
				// the dialog returns null when it was cancelled
				if(path != null) {
					// setText notifies the modify listener, which validates the path.
					destinationText.setText(path);
				}
			}
		});
		
		// Checks the still-empty field, so the page starts incomplete with its error instead of
		// the default complete state.
		validateDestination(destinationText.getText());
		
		setControl(container);
		
	}

	@Override
	public void setVisible(boolean visible) {
		// Re-validates on each visibility change, because the page can be marked complete from
		// outside while it was skipped. Showing it again restores the state that matches the
		// field.
		validateDestination(destinationText.getText());
		super.setVisible(visible);
	}
	
	public String getDestinationPath() {
		return destinationText.getText();
	}

	/**
	 * Accepts only a path ending in ".zip", in any case, that names an existing file; any other
	 * path leaves the page incomplete with an error message.
	 */
	private void validateDestination(String path) {
		IStatus status = new Status(IStatus.OK, "not_used", 0, "", null);
		
		File testFile = new File(path);
		
		// Example: "C:\data\Backup.ZIP" lowercases to end in ".zip" and goes on to the existence
		// check. "backup.tar" goes straight to the error branch.
		if(testFile.getPath().toLowerCase().endsWith(".zip")) {
			if(!testFile.exists()) {
				status = new Status(IStatus.ERROR, "not_used", 0, Messages.BackupWizardPageSynchronize_11 , null); 
			}
			else {
				status = new Status(IStatus.OK, "not_used", 0, "", null);
			}
		}
		else {
			status = new Status(IStatus.ERROR, "not_used", 0, Messages.BackupWizardPageSynchronize_15, null);
		}
		
		if(status.isOK()) {
			setErrorMessage(null);
			setMessage(null);
			
			setPageComplete(true);
		}
		else {
			// The error is shown through setMessage at ERROR level while setErrorMessage stays
			// cleared. Only setPageComplete(false) blocks progress.
			setErrorMessage(null);
			setMessage(status.getMessage(), IMessageProvider.ERROR);
			
			setPageComplete(false);
		}
		
	}

	@Override
	public IWizardPage getNextPage() {
		// No page follows this one in the wizard.
		return null;
	}	
}
