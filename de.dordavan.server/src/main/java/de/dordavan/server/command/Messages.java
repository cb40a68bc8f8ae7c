package de.dordavan.server.command;

import org.eclipse.osgi.util.NLS;

/**
 * Class mapping Strings in command to messages
 */
public class Messages extends NLS {
	/**
	 * The four ImageCleanup fields are filled by NLS from this bundle, matched by field name.
	 */
	private static final String BUNDLE_NAME = "de.dordavan.server.command.messages"; //$NON-NLS-1$
	public static String ImageCleanup_0;
	public static String ImageCleanup_1;
	public static String ImageCleanup_2;
	public static String ImageCleanup_3;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static message fields.
	 */
	private Messages() {
	}
}
