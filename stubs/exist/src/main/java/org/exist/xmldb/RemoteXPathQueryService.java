/*
 * Stand-in for eXist 1.4's query service (eXist 1.4 is not served): runs XQuery over the
 * collection's store; each item of the result is one resource.
 */
package org.exist.xmldb;

import java.util.HashMap;
import java.util.Map;

import org.exist.xquery.XPathException;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XPathQueryService;

public class RemoteXPathQueryService implements XPathQueryService {

	private RemoteCollection collection;
	private final Map<String, String> properties = new HashMap<String, String>();
	private final Map<String, String> namespaces = new HashMap<String, String>();

	public RemoteXPathQueryService(RemoteCollection collection) {
		this.collection = collection;
	}

	public String getName() {
		return "XPathQueryService";
	}

	public String getVersion() {
		return "1.0";
	}

	public void setCollection(Collection collection) {
		this.collection = (RemoteCollection) collection;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public void setNamespace(String prefix, String uri) {
		namespaces.put(prefix, uri);
	}

	public String getNamespace(String prefix) {
		return namespaces.get(prefix);
	}

	public void removeNamespace(String prefix) {
		namespaces.remove(prefix);
	}

	public void clearNamespaces() {
		namespaces.clear();
	}

	/**
	 * This stub never uses the properties stored on the service, and it passes the query no
	 * external variables.
	 */
	public ResourceSet query(String query) throws XMLDBException {
		StringBuilder prolog = new StringBuilder();
		for (Map.Entry<String, String> ns : namespaces.entrySet())
			prolog.append("declare namespace ").append(ns.getKey()).append("=\"").append(ns.getValue()).append("\";\n");
		RemoteResourceSet set = new RemoteResourceSet();
		try {
			for (String item : collection.getBroker().query(prolog + query, new HashMap<String, Object>(), null))
				set.addResource(new RemoteXMLResource(collection, null, item));
		} catch (XPathException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.getMessage(), e);
		}
		return set;
	}

	/**
	 * This stub always throws NOT_IMPLEMENTED, while the XML:DB API runs the query against the one
	 * named document of the collection.
	 */
	public ResourceSet queryResource(String id, String query) throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}
}
