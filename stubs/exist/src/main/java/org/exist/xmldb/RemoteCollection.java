/*
 * Stand-in for eXist 1.4's collection (eXist 1.4 is not served): a folder of the store.
 */
package org.exist.xmldb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.exist.storage.DBBroker;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.Service;
import org.xmldb.api.base.XMLDBException;

public class RemoteCollection implements Collection {

	private final DBBroker broker;
	private final String path;
	private final Map<String, String> properties = new HashMap<String, String>();

	public RemoteCollection(DBBroker broker, String path) {
		this.broker = broker;
		this.path = path;
	}

	public DBBroker getBroker() {
		return broker;
	}

	File getFolder() throws XMLDBException {
		return broker.getFile(path);
	}

	public String getName() {
		return path;
	}

	public Service[] getServices() {
		return new Service[] { new RemoteXPathQueryService(this), new RemoteCollectionManagementService(this) };
	}

	public Service getService(String name, String version) {
		if (name.equals("XPathQueryService"))
			return new RemoteXPathQueryService(this);
		if (name.equals("CollectionManagementService"))
			return new RemoteCollectionManagementService(this);
		return null;
	}

	public Collection getParentCollection() {
		return path.equals("/db") ? null : new RemoteCollection(broker, path.substring(0, path.lastIndexOf('/')));
	}

	public int getChildCollectionCount() throws XMLDBException {
		return listChildCollections().length;
	}

	public String[] listChildCollections() throws XMLDBException {
		return list(true);
	}

	public Collection getChildCollection(String name) throws XMLDBException {
		return new File(getFolder(), name).isDirectory() ? new RemoteCollection(broker, path + "/" + name) : null;
	}

	public int getResourceCount() throws XMLDBException {
		return listResources().length;
	}

	public String[] listResources() throws XMLDBException {
		return list(false);
	}

	private String[] list(boolean folders) throws XMLDBException {
		List<String> names = new ArrayList<String>();
		File[] files = getFolder().listFiles();
		if (files != null)
			for (File file : files)
				if (file.isDirectory() == folders)
					names.add(file.getName());
		java.util.Collections.sort(names);
		return names.toArray(new String[0]);
	}

	/**
	 * The type argument is ignored in this stub: every resource it creates is an XML resource with
	 * no content, while eXist makes a binary resource when the type is "BinaryResource".
	 */
	public Resource createResource(String id, String type) {
		return new RemoteXMLResource(this, id == null ? createId() : id, null);
	}

	public void removeResource(Resource resource) throws XMLDBException {
		broker.remove(path, resource.getId());
	}

	public void storeResource(Resource resource) throws XMLDBException {
		Object content = resource.getContent();
		broker.store(path, resource.getId(), content instanceof byte[] ? new String((byte[]) content,
				java.nio.charset.StandardCharsets.UTF_8) : String.valueOf(content));
	}

	public Resource getResource(String id) throws XMLDBException {
		return new File(getFolder(), id).isFile() ? new RemoteXMLResource(this, id, null) : null;
	}

	public String createId() {
		return UUID.randomUUID().toString() + ".xml";
	}

	public boolean isOpen() {
		return true;
	}

	public void close() {
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}
}
