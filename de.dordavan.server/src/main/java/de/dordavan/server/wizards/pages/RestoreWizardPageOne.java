package de.dordavan.server.wizards.pages;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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
 * The first WizardPage in the Restore Database Wizard
 *
 */
public class RestoreWizardPageOne extends WizardPage {

	/**
	 * These patterns only filter what the file dialog lists; validateDestination accepts a ".zip"
	 * suffix in any case.
	 */
	private final String[] zipExtensions = new String[] { "*.zip", "*.ZIP" };

	private Text destinationText;
	private Button overwriteCheck;
	private FileDialog fileDialog;
	private Shell shell;	

	/**
	 * The constructor
	 */
	public RestoreWizardPageOne() {
		super(Messages.RestoreWizardPageOne_2);
		setTitle(Messages.RestoreWizardPageOne_3);
		setDescription(Messages.RestoreWizardPageOne_4);
	}

	public void createControl(Composite parent) {
		// create parent shell for FileDialog
		shell = parent.getShell();
		
		// create FileDialog for the zip file
		fileDialog = new FileDialog(shell, SWT.OPEN | SWT.SINGLE);
		fileDialog.setFilterExtensions(zipExtensions);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		Composite destContainer = new Composite(container, SWT.NONE); 
		destContainer.setLayout(new GridLayout(3, false));
		destContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label destinationLabel = new Label(destContainer, SWT.NONE);
		destinationLabel.setText(Messages.RestoreWizardPageOne_5);
		destinationText = new Text(destContainer, SWT.BORDER | SWT.SINGLE);
		// Validation runs on every change of the text, whether typed, pasted or dropped.
		destinationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateDestination(destinationText.getText());
			}
		});

		destinationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button destinationButton = new Button(destContainer, SWT.PUSH);
		destinationButton.setText(Messages.RestoreWizardPageOne_6);
		destinationButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Starts the dialog at the location already typed into the field, if any.
				fileDialog.setFilterPath(destinationText.getText());
				String path = fileDialog.open();
				// null if the dialog was cancelled
				if (path != null) {
					// setText notifies the modify listener, which validates the path.
					destinationText.setText(path);
				}
			}
		});

		Composite checkContainer = new Composite(container, SWT.NONE);
		checkContainer.setLayout(new GridLayout(1, false));

		overwriteCheck = new Button(checkContainer, SWT.CHECK);
		overwriteCheck.setText(Messages.RestoreWizardPageOne_7);
		overwriteCheck.setToolTipText(Messages.RestoreWizardPageOne_8);
		// Overwriting is on by default; the wizard reads the choice through overwriteImages().
		overwriteCheck.setSelection(true);

		// Initial check on the empty field: "" lacks the ".zip" suffix, so the page opens showing
		// RestoreWizardPageOne_17 with Next disabled.
		validateDestination(destinationText.getText());

		// JFace requires createControl to register the page's top-level control here.
		setControl(container);
		
	}

	/**
	 * gets the path entered in the text field
	 * @return the path entered in the text field
	 */
	public String getDestinationPath() {
		return destinationText.getText();
	}

	/**
	 * tells whether existing images should be overwritten
	 * @return true if existing files should be overwritten
	 */
	public boolean overwriteImages() {
		// Reads the checkbox widget itself, so this only works while the page's controls are not
		// disposed.
		return overwriteCheck.getSelection();
	}

	/**
	 * checks if the path points to an existing zip file
	 * @param path the path to check
	 */
	private void validateDestination(String path) {

		// check the given path and derive a possible error message
		Status status = new Status(IStatus.OK, "not_used", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		File testFile = new File(path);
		
		// The match ignores case: "b.zip" or "b.ZIP" goes on to the existence check
		// (RestoreWizardPageOne_13 if the file is absent), while "b" fails with
		// RestoreWizardPageOne_17.
		if (testFile.getPath().toLowerCase().endsWith(".zip")) { //$NON-NLS-1$
			if (!testFile.exists()) {
				status = new Status(IStatus.ERROR, "not_used", 0, Messages.RestoreWizardPageOne_13, null); //$NON-NLS-1$
			} else {
				status = new Status(IStatus.OK, "not_used", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			status = new Status(IStatus.ERROR, "not_used", 0, Messages.RestoreWizardPageOne_17, null); //$NON-NLS-1$
		}
		
		// enable next Button if path is okay
		if (status.isOK()) {
			setErrorMessage(null);
			setMessage(null);
			setPageComplete(true);
		// print message and disable next button if path is not okay
		} else {
			// Cleared so that no earlier error message hides the regular message, which carries
			// the error text with type ERROR.
			setErrorMessage(null);
			setMessage(status.getMessage(), WizardPage.ERROR);
			setPageComplete(false);
		}
	}

}
