/*
 * Holds the wizards' message texts in public static String fields, which the static block fills
 * from a properties bundle through NLS when the class is first loaded.
 */
package de.dordavan.server.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * NLS uses this class to make things more prettier. :)
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, looked up like a package path, so the texts sit in the
	 * same package under the name messages.
	 */
	private static final String BUNDLE_NAME = "de.dordavan.server.wizards.messages"; //$NON-NLS-1$
	
	/**
	 * Private Constructor
	 */
	private Messages() {
	}
	
	// BackupWizard
	public static String BackupWizard_0;
	/**
	 * NLS sets each field from the bundle key with exactly the same name, so renaming a field
	 * needs the same change in the bundle.
	 */
	public static String BackupWizard_5;
	public static String BackupWizard_8;
	public static String BackupWizard_9;
	public static String BackupWizard_10;
	public static String BackupWizard_13;
	public static String BackupWizard_16;
	public static String BackupWizard_17;
	public static String BackupWizard_22;
	public static String BackupWizard_25;
	public static String BackupWizard_29;

	// ExportWizard 
	public static String ExportWizard_0;
	public static String ExportWizard_1;
	public static String ExportWizard_2;
	public static String ExportWizard_3;
	public static String ExportWizard_4;
	public static String ExportWizard_5;
	public static String ExportWizard_6;
	public static String ExportWizard_7;
	public static String ExportWizard_8;
	public static String ExportWizard_9;
	public static String ExportWizard_10;

	// ImportWizard
	public static String ImportWizard_0;
	/**
	 * ImportWizard uses these as dialog titles and as text pieces joined around version numbers,
	 * entry names and exception messages.
	 */
	public static String ImportWizard_1;
	public static String ImportWizard_10;
	public static String ImportWizard_11;
	public static String ImportWizard_12;
	public static String ImportWizard_13;
	public static String ImportWizard_14;
	public static String ImportWizard_15;
	public static String ImportWizard_16;
	public static String ImportWizard_17;
	public static String ImportWizard_18;
	public static String ImportWizard_2;
	public static String ImportWizard_4;
	public static String ImportWizard_5;
	public static String ImportWizard_6;
	public static String ImportWizard_7;
	public static String ImportWizard_8;
	public static String ImportWizard_9;

	// RestoreWizard
	public static String RestoreWizard_0;
	public static String RestoreWizard_1;
	public static String RestoreWizard_2;
	public static String RestoreWizard_3;
	public static String RestoreWizard_4;
	public static String RestoreWizard_5;
	public static String RestoreWizard_6;
	public static String RestoreWizard_7;
	
	// Initializing of the Strings
	static {
		// Runs once when the class loads, before any field can be read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	
}
