package de.dordavan.server.source;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the sources plug-in, which holds the schemata and the /source webapp.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "de.dordavan.server.source";

	/**
	 * Set in start and cleared in stop; copySchemata reads this bundle through getDefault, so the
	 * plug-in must be started before a viewer export.
	 */
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
}
