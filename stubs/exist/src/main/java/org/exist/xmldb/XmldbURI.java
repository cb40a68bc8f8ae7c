/*
 * Stand-in for eXist 1.4's XmldbURI (eXist 1.4 is not served): a path in the database.
 */
package org.exist.xmldb;

public class XmldbURI {

	public static final XmldbURI ROOT_COLLECTION_URI = new XmldbURI("/db");
	public static final XmldbURI SYSTEM_COLLECTION_URI = ROOT_COLLECTION_URI.append("system");

	private final String path;

	private XmldbURI(String path) {
		this.path = path;
	}

	public static XmldbURI create(String path) {
		return new XmldbURI(path);
	}

	public XmldbURI append(String segment) {
		return new XmldbURI(path + "/" + segment);
	}

	public XmldbURI removeLastSegment() {
		return new XmldbURI(path.substring(0, Math.max(0, path.lastIndexOf('/'))));
	}

	public XmldbURI lastSegment() {
		return new XmldbURI(path.substring(path.lastIndexOf('/') + 1));
	}

	public String toString() {
		return path;
	}
}
