/*
 * Loads localized message strings: when the class is first used, the static block has NLS fill
 * each public static String field from the bundle entry whose key equals the field's name;
 * DordavanFileUtils uses four of them as progress-monitor titles and subtask prefixes.
 */
package de.dordavan.server.utils;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	/**
	 * Base name of the properties bundle in this package that the fields are read from.
	 */
	private static final String BUNDLE_NAME = "de.dordavan.server.utils.messages"; //$NON-NLS-1$
	
	public static String DordavanFileUtils_0;
	
	public static String DordavanFileUtils_1;
	
	public static String DordavanFileUtils_2;
	
	public static String DordavanFileUtils_3;

	public static String ServerUtils_0;
	
	public static String ServerUtils_1;

	public static String ServerUtils_10;

	public static String ServerUtils_11;

	public static String ServerUtils_12;

	public static String ServerUtils_2;

	public static String ServerUtils_3;

	public static String ServerUtils_4;

	public static String ServerUtils_5;

	public static String ServerUtils_6;

	public static String ServerUtils_7;

	public static String ServerUtils_8;

	public static String ServerUtils_9;
  
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Private so the class is never instantiated; all access goes through the static fields.
	 */
	private Messages(){
		
	}
}
