/*
 * Stand-in for the host editor (not served by any registry): its browser window. A page calls
 * dordavanCommand(cmd); every handler registered at "de.dordavan.editor.javascriptHandlers" gets
 * the command. Below the page an editing pane can be shown.
 */
package de.dordavan.editor.ui.browser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import de.dordavan.editor.command.IJavascriptHandler;
import de.dordavan.editor.command.JavascriptCommand;

public class DordavanBrowser {

	private final Shell shell;
	private final Browser browser;
	private final Text editor;
	private final List<IJavascriptHandler> handlers = new ArrayList<IJavascriptHandler>();

	public DordavanBrowser(Display display, String url) {
		shell = new Shell(display);
		shell.setText(url);
		shell.setLayout(new GridLayout(1, false));
		browser = new Browser(shell, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		editor = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		editor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		showEditor(false);
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("de.dordavan.editor.javascriptHandlers")) {
			try {
				handlers.add((IJavascriptHandler) element.createExecutableExtension("class"));
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		new BrowserFunction(browser, "dordavanCommand") {
			public Object function(Object[] arguments) {
				execute(String.valueOf(arguments[0]));
				return null;
			}
		};
		shell.setSize(800, 600);
		shell.open();
		browser.setUrl(url);
	}

	/** Hands the command to every registered handler. */
	public void execute(String cmd) {
		for (IJavascriptHandler handler : handlers)
			handler.executeCommand(new JavascriptCommand(cmd, this));
	}

	public Shell getShell() {
		return shell;
	}

	public Browser getBrowser() {
		return browser;
	}

	public Text getEditor() {
		return editor;
	}

	public void setWindowSize(int width, int height) {
		shell.setSize(width, height);
	}

	/** Closes the window once the page's call has returned: the page waits for it meanwhile. */
	public void closeWindow() {
		shell.getDisplay().asyncExec(shell::close);
	}

	/** Shows the editing pane, {@code height} pixels high, holding the text found at {@code uri}. */
	public void openEclipseEditor(String uri, String height, String elementId) {
		try (InputStream in = new URL(uri).openStream()) {
			editor.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			editor.setText(e.toString());
		}
		editor.setData("elementId", elementId);
		((GridData) editor.getLayoutData()).heightHint = Integer.parseInt(height);
		showEditor(true);
	}

	public void hideEclipseEditor() {
		showEditor(false);
	}

	/** Closes the editing pane and runs {@code command}, when given, as JavaScript in the page. */
	public void closeEclipseEditor(String command) {
		editor.setText("");
		showEditor(false);
		// Run after the page's call has returned: the page waits for it meanwhile.
		if (command != null && command.length() > 0)
			shell.getDisplay().asyncExec(() -> browser.execute(command));
	}

	private void showEditor(boolean visible) {
		editor.setVisible(visible);
		((GridData) editor.getLayoutData()).exclude = !visible;
		shell.layout(true, true);
	}
}
