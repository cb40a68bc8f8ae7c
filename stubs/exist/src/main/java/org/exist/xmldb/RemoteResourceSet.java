/*
 * Stand-in for eXist 1.4's result set (eXist 1.4 is not served).
 */
package org.exist.xmldb;

import java.util.ArrayList;
import java.util.List;

import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

public class RemoteResourceSet implements ResourceSet {

	private final List<Resource> resources = new ArrayList<Resource>();

	public Resource getResource(long index) {
		return resources.get((int) index);
	}

	public void addResource(Resource resource) {
		resources.add(resource);
	}

	public void removeResource(long index) {
		resources.remove((int) index);
	}

	public ResourceIterator getIterator() {
		final java.util.Iterator<Resource> iterator = resources.iterator();
		return new ResourceIterator() {
			public boolean hasMoreResources() {
				return iterator.hasNext();
			}

			public Resource nextResource() {
				return iterator.next();
			}
		};
	}

	/**
	 * This stub always throws NOT_IMPLEMENTED, while the XML:DB API returns one resource holding
	 * an XML form of all the set's members.
	 */
	public Resource getMembersAsResource() throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}

	public long getSize() {
		return resources.size();
	}

	public void clear() {
		resources.clear();
	}
}
