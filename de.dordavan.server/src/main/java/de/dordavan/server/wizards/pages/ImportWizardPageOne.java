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
 * A WizardPage to set the zip file which should be imported (if selected,
 * this page creates a DialogBox to choose the file)
 *
 */
public class ImportWizardPageOne extends WizardPage {

	
	/**
	 * These patterns only filter what the file dialog lists; validateDestination applies its own
	 * check, which accepts a ".zip" suffix in any case.
	 */
	private final String[] zipExtensions = new String[] { "*.zip", "*.ZIP" };
	
	private Text destinationText;
	private FileDialog fileDialog;
	private Shell shell;


	/**
	 * The constructor
	 */
	public ImportWizardPageOne(){
		super(Messages.ImportWizardPageOne_4);
		setTitle(Messages.ImportWizardPageOne_5);
		setDescription(Messages.ImportWizardPageOne_6);
	}

	public void createControl(Composite parent) {

		// create parent shell for FileDialog
		shell = parent.getShell();

		// create UI
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		Composite destContainer = new Composite(container, SWT.NONE); 
		destContainer.setLayout(new GridLayout(3, false));
		destContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// create FileDialog for the zip file
		fileDialog = new FileDialog(shell, SWT.OPEN | SWT.SINGLE);
		fileDialog.setFilterExtensions(zipExtensions);

		Composite checkContainer = new Composite(container, SWT.NONE);
		checkContainer.setLayout(new GridLayout(1, false));

		// create destination box
		Label destinationLabel = new Label(destContainer, SWT.NONE);
		destinationLabel.setText(Messages.ImportWizardPageOne_0);
		destinationText = new Text(destContainer, SWT.BORDER | SWT.SINGLE);
		destinationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Validation runs on every change of the text, whether typed, pasted or dropped.
		destinationText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateDestination(destinationText.getText());
			}
		});
		Button destinationButton = new Button(destContainer, SWT.PUSH);
		destinationButton.setText(Messages.ImportWizardPageOne_8);
		destinationButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Opens the dialog at the location already typed into the field, if any.
				fileDialog.setFilterPath(destinationText.getText());
				String path = fileDialog.open();
				// null if the dialog was cancelled
				if (path != null) {
					// setText notifies the modify listener, which validates the path.
					destinationText.setText(path);
				}
			}
		});

		// Runs once on the empty field: "" has no ".zip" suffix, so the page opens showing
		// ImportWizardPageOne_21 with Next disabled.
		validateDestination(destinationText.getText());

		// JFace requires createControl to register the page's top-level control here.
		setControl(container);
	}

	/**
	 * gets the destination path entered in the text field
	 * @return the destination path entered
	 */
	public String getDestinationPath() {
		return destinationText.getText();
	}

	/**
	 * checks if the path points to an existing zip file
	 * @param path the path to check
	 */
	private void validateDestination(String path) {

		// check the given path and derive a possible error message
		Status status = new Status(IStatus.OK, "not_used", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		File testFile = new File(path);

		// The match ignores case: "a.zip" or "a.ZIP" goes on to the existence check, while "a"
		// fails with ImportWizardPageOne_21.
		if (testFile.getPath().toLowerCase().endsWith(".zip")) { //$NON-NLS-1$
			if (!testFile.exists()) {
				status = new Status(IStatus.ERROR, "not_used", 0, Messages.ImportWizardPageOne_17, null); //$NON-NLS-1$
			} else {
				status = new Status(IStatus.OK, "not_used", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			status = new Status(IStatus.ERROR, "not_used", 0, Messages.ImportWizardPageOne_21, null); //$NON-NLS-1$
		}

		// enable next Button if path is okay
		if (status.isOK()) {
			setErrorMessage(null);
			setMessage(null);
			// Page completeness decides whether the wizard enables Next and Finish.
			setPageComplete(true);
		// print message and disable next button if path is not okay
		} else {
			// Cleared first because a set error message would hide the regular message, which
			// carries the error text with type ERROR.
			setErrorMessage(null);
			setMessage(status.getMessage(), WizardPage.ERROR);
			setPageComplete(false);
		}
	}

}
