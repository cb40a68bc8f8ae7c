package de.dordavan.server.wizards.pages;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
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
 * Wizard page for creating the backup package.
 *
 */
public class BackupWizardPageCreate extends WizardPage {

	/**
	 * Configured once in createControl and reused, so the filter extensions set there apply to
	 * every browse.
	 */
	private FileDialog fileDialog;
	private final String[] zipExtensions = {"*.zip", "*.ZIP"}; 
	private Text destinationText;
	private Shell shell;
	
	public BackupWizardPageCreate(){
		super(Messages.BackupWizardPageCreate_2);
		
		setTitle(Messages.BackupWizardPageCreate_3);
		setDescription(Messages.BackupWizardPageCreate_4);
	}
	
	@Override
	public void createControl(Composite parent) {

		shell = parent.getShell();

		// SWT.SAVE lets the user name a file that does not exist yet, since the backup package is
		// created here.
		fileDialog = new FileDialog(shell, SWT.SAVE | SWT.SINGLE);
		fileDialog.setFilterExtensions(zipExtensions);
		
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));

		Label destinationLabel = new Label(container, SWT.NONE);
		destinationLabel.setText(Messages.BackupWizardPageCreate_5);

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
		destinationButton.setText(Messages.BackupWizardPageCreate_6);
		destinationButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Opening the dialog at the typed path starts browsing near the current entry.
				fileDialog.setFilterPath(destinationText.getText());
				String path = fileDialog.open();
				// the dialog returns null when it was cancelled
				if(path != null) {
					// setText notifies the modify listener, which validates the path.
					destinationText.setText(path);
				}
			}
		});
		
		// Validating the initially empty field marks the page incomplete until a path ending in
		// ".zip" is entered.
		validateDestination(destinationText.getText());
		
		setControl(container);
		
	}

	public String getDestinationPath() {
		return destinationText.getText();
	}

	/**
	 * Sets the page message and completion from the path: a name ending in ".zip" is accepted, and
	 * an existing file only if the user agrees to overwrite it. The check ignores case, so
	 * "BACKUP.ZIP", which the dialog filter offers, passes as well.
	 */
	private void validateDestination(String path) {
		IStatus status = new Status(IStatus.OK, "not_used", 0, "", null);
		
		File testFile = new File(path);
		
		if(testFile.getPath().toLowerCase().endsWith(".zip")) {
			// The overwrite question is asked on every change or browse while the path names
			// an existing file.
			if(testFile.exists()) {
				if(MessageDialog.openQuestion(shell, Messages.BackupWizardPageCreate_10, Messages.BackupWizardPageCreate_11 + testFile.getPath() + Messages.BackupWizardPageCreate_12)) {
					status = new Status(IStatus.OK, "not_used", 0, "", null);
				}
				else {
					status = new Status(IStatus.ERROR, "not_used", 0, Messages.BackupWizardPageCreate_16, null); 
				}
			}
			else {
				status = new Status(IStatus.OK, "not_used", 0, "", null);
			}
		}
		else {
			status = new Status(IStatus.ERROR, "not_used", 0, Messages.BackupWizardPageCreate_20, null);
		}
		
		if(status.isOK()) {
			setErrorMessage(null);
			setMessage(null);
			
			setPageComplete(true);
		}
		else {
			setErrorMessage(null);
			setMessage(status.getMessage(), IMessageProvider.ERROR);
			
			setPageComplete(false);
		}
		
	}

	@Override
	public IWizardPage getNextPage() {
		// Returning null makes this the final page of the wizard.
		return null;
	}	
	
}
