package de.dordavan.server.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Accepts JPEG files: names ending in ".jpg" or ".jpeg", in any case.
 */
public class JPGFilter implements FileFilter, FilenameFilter {

	public boolean accept(File file) {
		// Directories are refused even when their name ends in ".jpg"; the name check itself never
		// looks at the disk.
		return file.isFile() && accept(file.getParentFile(), file.getName());
	}

	public boolean accept(File dir, String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
	}
}
