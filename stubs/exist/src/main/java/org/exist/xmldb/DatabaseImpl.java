/*
 * Stand-in for eXist 1.4's XML:DB driver (eXist 1.4 is not served) for URIs
 * "xmldb:exist://host:port/exist/xmlrpc/db/...". The host localhost (or 127.0.0.1) is the local
 * store in the data folder; any other host is a stand-in server with a folder of its own,
 * "hosts/<host>_<port>" in the data folder. Nothing is contacted over the network.
 */
package org.exist.xmldb;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.exist.storage.DBBroker;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;

public class DatabaseImpl implements Database {

	private final File dataDir;
	private final Map<String, DBBroker> brokers = new HashMap<String, DBBroker>();
	private final Map<String, String> properties = new HashMap<String, String>();

	/**
	 * Unlike eXist's, this needs its data folder, so it cannot be made through Class.forName and
	 * must be registered as an instance.
	 */
	public DatabaseImpl(File dataDir) {
		this.dataDir = dataDir;
	}

	public String getName() {
		return "exist";
	}

	/** Takes "xmldb:exist://..." or, as DatabaseManager hands it on, "exist://...". */
	public boolean acceptsURI(String uri) {
		return uri.startsWith("xmldb:exist://") || uri.startsWith("exist://");
	}

	public String getConformanceLevel() {
		return "0";
	}

	/** The collection at the URI, or null when it does not exist. */
	public Collection getCollection(String uri, String user, String password) throws XMLDBException {
		if (!acceptsURI(uri))
			throw new XMLDBException(ErrorCodes.INVALID_URI, uri);
		URI parsed = URI.create(uri.startsWith("xmldb:") ? uri.substring("xmldb:".length()) : uri);
		String path = parsed.getPath();
		int db = path.indexOf("/db");
		if (db < 0)
			throw new XMLDBException(ErrorCodes.INVALID_URI, uri);
		path = path.substring(db).replaceAll("/+$", "");
		DBBroker broker = getBroker(parsed.getHost(), parsed.getPort());
		return broker.getFile(path).isDirectory() ? new RemoteCollection(broker, path) : null;
	}

	private synchronized DBBroker getBroker(String host, int port) {
		boolean local = host == null || host.equals("localhost") || host.equals("127.0.0.1");
		String key = local ? "" : host + "_" + port;
		if (!brokers.containsKey(key))
			brokers.put(key, new DBBroker(local ? dataDir : new File(dataDir, "hosts/" + key)));
		return brokers.get(key);
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
}
