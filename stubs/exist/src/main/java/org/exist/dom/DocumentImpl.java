/*
 * Stand-in for eXist 1.4's stored document (eXist 1.4 is not served): a parsed document with its
 * path in the database.
 */
package org.exist.dom;

import org.exist.xmldb.XmldbURI;
import org.w3c.dom.Document;

public class DocumentImpl {

	private final XmldbURI uri;
	private final Document document;

	public DocumentImpl(XmldbURI uri, Document document) {
		this.uri = uri;
		this.document = document;
	}

	public XmldbURI getURI() {
		return uri;
	}

	public ElementImpl getDocumentElement() {
		return new ElementImpl(document.getDocumentElement());
	}
}
