/*
 * Stand-in for the host editor (not served by any registry): where the plug-ins keep their data.
 */
package de.dordavan.editor.utils;

import java.io.File;

import org.eclipse.core.runtime.Platform;

public class Configuration {

	/** The folder {@code name} in the workspace, made when missing. */
	public static String getConfigPath(String name) {
		File dir = new File(Platform.getInstanceLocation().getURL().getPath(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
