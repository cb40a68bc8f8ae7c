/*
 * Exposes localized strings from the messages bundle as static fields, which Eclipse NLS fills
 * when the class loads.
 */
package de.dordavan.server.work.command;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "de.dordavan.server.work.command.messages";
	/**
	 * The field name must match a key in the bundle to receive its text.
	 */
	public static String JavascriptHandler_1;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
