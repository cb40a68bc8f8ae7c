package de.dordavan.server.digilib;

import de.dordavan.editor.utils.Configuration;

import java.io.File;

import org.eclipse.core.runtime.Plugin;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;
import org.osgi.framework.BundleContext;

import digilib.servlet.Scaler;

/**
 * The activator of the Digilib plug-in: keeps the image folders and mounts the image servlet.
 */
public class DigilibActivator extends Plugin {

	/** The image folders, one per scale. */
	private static final String[] IMAGE_DIRS = { "images_1.0", "images_0.5", "images_0.25", "images_0.125", "images_0.0625" };

	/**
	 * Set in start and cleared in stop, so getDefault returns null while the bundle is not active.
	 */
	private static DigilibActivator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static DigilibActivator getDefault() {
		return plugin;
	}

	/**
	 * Makes the image folders that are missing.
	 */
	public void init() {
		// mkdirs keeps folders that already exist and also creates a missing digilib folder, so
		// init can run on every start.
		String digilibPath = Configuration.getConfigPath("digilib");
		for (String dir : IMAGE_DIRS)
			new File(digilibPath, dir).mkdirs();
	}

	/**
	 * Mounts the image servlet, which serves the images of the digilib folders.
	 */
	public void addDigilibServlets(Context context) {
		context.addServlet(new ServletHolder(new Scaler(new File(Configuration.getConfigPath("digilib")))), "/*");
	}
}
