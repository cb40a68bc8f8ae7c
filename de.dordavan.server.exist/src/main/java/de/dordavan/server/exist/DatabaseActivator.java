package de.dordavan.server.exist;

import de.dordavan.editor.utils.Configuration;
import de.dordavan.server.exist.triggers.CometTrigger;

import java.io.File;

import org.eclipse.core.runtime.Plugin;
import org.exist.xmldb.DatabaseImpl;
import org.mortbay.jetty.Server;
import org.osgi.framework.BundleContext;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;

/**
 * The activator of the database plug-in: sets the database up for the server.
 */
public class DatabaseActivator extends Plugin {

	/**
	 * All collections below are opened through this XML-RPC URI, and the paths in init are
	 * relative to its /db root.
	 */
	private static final String ROOT_URI = "xmldb:exist://localhost/exist/xmlrpc/db";

	private static DatabaseActivator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static DatabaseActivator getDefault() {
		return plugin;
	}

	/**
	 * Points the database at the folder "exist" of the workspace, registers its XML:DB driver,
	 * makes the collections the program reads when they are missing and names the comet trigger
	 * in /db/system/config/db/collection.xconf.
	 */
	public void init(Server server) throws XMLDBException {
		// Registration has to come before getCollection, which picks the driver for the
		// xmldb:exist scheme from the registered databases.
		DatabaseManager.registerDatabase(new DatabaseImpl(new File(Configuration.getConfigPath("exist"))));
		Collection root = DatabaseManager.getCollection(ROOT_URI, "admin", "");
		CollectionManagementService service = (CollectionManagementService) root.getService("CollectionManagementService", "1.0");
		// Paths are relative to /db, so the trigger configuration lands in /db/system/config/db.
		for (String path : new String[] { "contents/images", "contents/works", "contents/sources", "system/config/db" })
			service.createCollection(path);
		// Fetched again after the loop, because system/config/db may only exist once the loop has
		// made it.
		Collection config = DatabaseManager.getCollection(ROOT_URI + "/system/config/db", "admin", "");
		Resource xconf = config.createResource("collection.xconf", "XMLResource");
		// The trigger is named by its class name, so moving or renaming CometTrigger changes the
		// stored configuration; init rewrites it each time.
		xconf.setContent("<collection xmlns=\"http://exist-db.org/collection-config/1.0\"><triggers>"
				+ "<trigger event=\"store,update,remove\" class=\"" + CometTrigger.class.getName() + "\"/>"
				+ "</triggers></collection>");
		config.storeResource(xconf);
	}
}
