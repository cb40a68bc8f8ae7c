/*
 * Opens a wizard chosen by configuration. The platform first calls setInitializationData, which
 * stores the class name given as the extension's data. Each execute then builds a new instance of
 * that class through its no-argument constructor and shows it in a dialog on the active shell.
 */
package de.dordavan.server.command;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the wizard whose class is named in the handler's executable-extension data.
 */
public class OpenWizard extends AbstractHandler implements IExecutableExtension {

	private String wizardClass;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		// The data is cast to String, so the extension must supply the class name as plain string
		// data.
		wizardClass = (String) data;
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Class.forName resolves the name through this class's loader, so the wizard class
			// must be visible to this bundle.
			IWizard wizard = (IWizard) Class.forName(wizardClass).getDeclaredConstructor().newInstance();
			new WizardDialog(HandlerUtil.getActiveShell(event), wizard).open();
		} catch (ReflectiveOperationException e) {
			// A missing class, a missing no-argument constructor or a failing constructor is
			// reported as an ExecutionException carrying the class name.
			throw new ExecutionException(wizardClass, e);
		}
		return null;
	}
}
