/*
 * Collects the export destination: a ZIP file path and whether images are included. The path is
 * typed or filled by a save dialog, and every change runs validateDestination, which sets the page
 * message and completion. getDestinationPath and getExportImages hand the choices back. Picking an
 * existing ZIP file asks for overwrite confirmation, and refusing leaves the page incomplete. The
 * page description stays in the message area, with any error appended on a new line.
 */
package de.dordavan.server.wizards.pages;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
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
 * Wizard page for choosing the export destination.
 *
 */
public class ExportWizardPageDest extends WizardPage {

	private FileDialog fileDialog;
	private final String[] zipExtensions = {"*.zip", "*.ZIP"}; 
	private Text destinationText;
	private Shell shell;
	private Button imageCheck;
	
	public ExportWizardPageDest(){
		super(Messages.ExportWizardPageDest_2);
		
		setTitle(Messages.ExportWizardPageDest_3);
		setDescription(Messages.ExportWizardPageDest_4);
	}
	
	@Override
	public void createControl(Composite parent) {

		shell = parent.getShell();

		// SWT.SAVE lets the user name a file that does not exist yet.
		fileDialog = new FileDialog(shell, SWT.SAVE | SWT.SINGLE);
		fileDialog.setFilterExtensions(zipExtensions);
		
		Composite container = new Composite(parent, SWT.NONE);
		// One column stacks the image check box above a three-column row of label, text field and
		// browse button.
		container.setLayout(new GridLayout(1, false));

		Composite checkContainer = new Composite(container, SWT.NONE);
		checkContainer.setLayout(new GridLayout(1, false));
		imageCheck = new Button(checkContainer, SWT.CHECK);
		imageCheck.setText(Messages.ExportWizardPageDest_0);
		imageCheck.setToolTipText(Messages.ExportWizardPageDest_1);
		// Images are included unless the user clears this box.
		imageCheck.setSelection(true);		
		
		Composite destinationContainer = new Composite(container, SWT.NONE);
		destinationContainer.setLayout(new GridLayout(3, false));
		destinationContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Label destinationLabel = new Label(destinationContainer, SWT.NONE);
		destinationLabel.setText(Messages.ExportWizardPageDest_5);

		destinationText = new Text(destinationContainer, SWT.SINGLE | SWT.BORDER);
		destinationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Validation runs on every change of the text, whether typed, pasted or dropped.
		destinationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateDestination(destinationText.getText());
			}
		});
		
		Button destinationButton = new Button(destinationContainer, SWT.PUSH);
		destinationButton.setText(Messages.ExportWizardPageDest_6);
		destinationButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				fileDialog.setFilterPath(destinationText.getText());
				String path = fileDialog.open();
				// the dialog returns null when it was cancelled
				if(path != null) {
					// setText notifies the modify listener, which validates the path.
					destinationText.setText(path);
				}
			}
		});
		
		// Runs on the empty field, so the page starts incomplete with the extension error.
		validateDestination(destinationText.getText());
		
		setControl(container);

	}

	public String getDestinationPath() {
		return destinationText.getText();
	}
	
	/**
	 * Returns true in every case; no control on this page changes it.
	 */
	public boolean exportToZip(){
		return true;
	}

	/**
	 * A path ending in ".zip", in any case, is accepted, and an existing file only if the user
	 * confirms overwriting. The question is asked again on each change while the path names
	 * an existing file.
	 */
	private void validateDestination(String path) {
		IStatus status = new Status(IStatus.OK, "not_used", 0, "", null);
		
		File testFile = new File(path);
		
		// Example: typing "out.zip" letter by letter fails the check until the final "p", then
		// passes. If out.zip exists, the overwrite question appears at that point and again on
		// each further edit that still names an existing file.
		if(testFile.getPath().toLowerCase().endsWith(".zip")) {
			if(testFile.exists()) {
				// Declining marks the page incomplete but keeps the path in the field for editing.
				if(MessageDialog.openQuestion(shell, Messages.ExportWizardPageDest_12, Messages.ExportWizardPageDest_13 + testFile.getPath() + Messages.ExportWizardPageDest_14)) {
					status = new Status(IStatus.OK, "not_used", 0, "", null);
				}
				else {
					status = new Status(IStatus.ERROR, "not_used", 0, Messages.ExportWizardPageDest_18, null); 
				}
			}
			else {
				status = new Status(IStatus.OK, "not_used", 0, "", null);
			}
		}
		else {
			status = new Status(IStatus.ERROR, "not_used", 0, Messages.ExportWizardPageDest_22, null);
		}
		
		if(status.isOK()) {
			setErrorMessage(null);
			// On success the description replaces any earlier error text as the message.
			setMessage(Messages.ExportWizardPageDest_4);
			
			setPageComplete(true);
		}
		else {
			setErrorMessage(null);
			// Example: with description D and error E, the message area shows D, a line break,
			// then E at ERROR level.
			setMessage(Messages.ExportWizardPageDest_4 + "\n" + status.getMessage(), IMessageProvider.ERROR);
			
			setPageComplete(false);
		}
		
	}

	public boolean getExportImages() {
		return imageCheck.getSelection();
	}
	
}
