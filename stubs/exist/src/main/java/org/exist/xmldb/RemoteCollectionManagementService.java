/*
 * Stand-in for eXist 1.4's collection management (eXist 1.4 is not served): makes and removes
 * folders of the store, relative to the service's collection.
 */
package org.exist.xmldb;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;

public class RemoteCollectionManagementService implements CollectionManagementService {

	private RemoteCollection collection;

	public RemoteCollectionManagementService(RemoteCollection collection) {
		this.collection = collection;
	}

	public String getName() {
		return "CollectionManagementService";
	}

	public String getVersion() {
		return "1.0";
	}

	public void setCollection(Collection collection) {
		this.collection = (RemoteCollection) collection;
	}

	public String getProperty(String name) {
		return null;
	}

	public void setProperty(String name, String value) {
	}

	public Collection createCollection(String name) throws XMLDBException {
		new File(collection.getFolder(), name).mkdirs();
		return new RemoteCollection(collection.getBroker(), collection.getName() + "/" + name);
	}

	public void removeCollection(String name) throws XMLDBException {
		try {
			FileUtils.deleteDirectory(new File(collection.getFolder(), name));
		} catch (IOException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.getMessage(), e);
		}
	}
}
