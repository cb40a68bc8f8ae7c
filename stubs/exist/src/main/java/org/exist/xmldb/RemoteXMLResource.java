/*
 * Stand-in for eXist 1.4's XML resource (eXist 1.4 is not served): a stored document, one not
 * yet stored, or one item of a query result (then it has no id).
 */
package org.exist.xmldb;

import java.io.File;
import java.io.IOException;

import org.exist.storage.DBBroker;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

public class RemoteXMLResource implements XMLResource {

	private final RemoteCollection parent;
	private final String id;
	private Object content;

	public RemoteXMLResource(RemoteCollection parent, String id, Object content) {
		this.parent = parent;
		this.id = id;
		this.content = content;
	}

	public Collection getParentCollection() {
		return parent;
	}

	public String getId() {
		return id;
	}

	/** The path of the document in the database, such as "/db/contents/works/w1.xml". */
	public String getDocumentId() {
		return id == null ? null : parent.getName() + "/" + id;
	}

	public String getResourceType() {
		return XMLResource.RESOURCE_TYPE;
	}

	public Object getContent() throws XMLDBException {
		if (content == null && id != null) {
			try {
				return DBBroker.read(new File(parent.getFolder(), id));
			} catch (IOException e) {
				throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, e.getMessage(), e);
			}
		}
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public Node getContentAsDOM() throws XMLDBException {
		return DBBroker.parse(String.valueOf(getContent()));
	}

	/**
	 * This stub throws for DOM input and for SAX in both directions; eXist's resource supports
	 * them.
	 */
	public void setContentAsDOM(Node node) throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}

	public void getContentAsSAX(ContentHandler handler) throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}

	public ContentHandler setContentAsSAX() throws XMLDBException {
		throw new XMLDBException(ErrorCodes.NOT_IMPLEMENTED);
	}

	public void setSAXFeature(String feature, boolean value) {
	}

	public boolean getSAXFeature(String feature) {
		return false;
	}
}
