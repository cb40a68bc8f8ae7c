/*
 * Stand-in for the host editor (not served by any registry): its plug-in activator with the
 * server data that the server plug-ins read.
 */
package de.dordavan.editor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "de.dordavan.editor";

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

	/** The local server, at the port that the server plug-in stored as preference "port". */
	public ServerWrapper getActiveServerData() {
		String port = InstanceScope.INSTANCE.getNode("de.dordavan.server").get("port", "8080");
		return new ServerWrapper("local", "http://localhost:" + port, "admin", "");
	}

	/** The local server, then one server per line "description|url|login|password" of preference "servers". */
	public List<ServerWrapper> getServersPreference() {
		List<ServerWrapper> servers = new ArrayList<ServerWrapper>();
		servers.add(getActiveServerData());
		String lines = InstanceScope.INSTANCE.getNode(PLUGIN_ID).get("servers", "");
		for (String line : lines.split("\n")) {
			String[] parts = line.trim().split("\\|", -1);
			if (parts.length == 4)
				servers.add(new ServerWrapper(parts[0], parts[1], parts[2], parts[3]));
		}
		return servers;
	}

	public String getDBURI(ServerWrapper server) {
		try {
			URL url = new URL(server.getUrl());
			int port = url.getPort() < 0 ? 80 : url.getPort();
			return "xmldb:exist://" + url.getHost() + ":" + port + "/exist/xmlrpc";
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public String getDBRootURI(ServerWrapper server) {
		String uri = getDBURI(server);
		return uri == null ? null : uri + "/db";
	}
}
