/*
 * Stand-in for the host editor (not served by any registry): one command that a page sent with
 * dordavanCommand(cmd), written "name?key=value&key=value".
 */
package de.dordavan.editor.command;

import java.util.Properties;

import de.dordavan.editor.ui.browser.DordavanBrowser;

public class JavascriptCommand {

	private final String javascriptCmd;
	private final DordavanBrowser browser;

	public JavascriptCommand(String javascriptCmd, DordavanBrowser browser) {
		this.javascriptCmd = javascriptCmd;
		this.browser = browser;
	}

	public String getJavascriptCmd() {
		return javascriptCmd;
	}

	public DordavanBrowser getBrowser() {
		return browser;
	}

	/** The key=value pairs after the '?', values as given (still URL-encoded). */
	public static Properties getAttributes(String cmd) {
		Properties attributes = new Properties();
		int query = cmd.indexOf('?');
		if (query < 0)
			return attributes;
		for (String pair : cmd.substring(query + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				attributes.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return attributes;
	}
}
