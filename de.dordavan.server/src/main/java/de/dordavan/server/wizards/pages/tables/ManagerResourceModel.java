package de.dordavan.server.wizards.pages.tables;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

/**
 * The rows of a table: one per document below /db/contents of a database. The type is the name of
 * the collection below /db/contents; title, author and signature are the text of the first
 * element of that local name; work is the first attribute "work" in the document.
 */
public class ManagerResourceModel {

	private final List<ManagerResourceWrapper> data = new ArrayList<ManagerResourceWrapper>();

	public ManagerResourceModel(Collection rootCollection) {
		try {
			// A null root or a missing "contents" collection leaves the table empty.
			Collection contents = rootCollection == null ? null : rootCollection.getChildCollection("contents");
			if (contents != null)
				for (String type : contents.listChildCollections())
					addRows(contents.getChildCollection(type), type);
		} catch (XMLDBException e) {
			// On a database error, the rows added so far stay and the rest are skipped.
			e.printStackTrace();
		}
	}

	/**
	 * Nested collections keep the type of their top collection below contents, e.g.
	 * contents/letters/x/a.xml gets the type "letters".
	 */
	private void addRows(Collection collection, String type) throws XMLDBException {
		for (String name : collection.listResources()) {
			XMLResource resource = (XMLResource) collection.getResource(name);
			// The cast requires every resource to be XML.
			Element root = ((org.w3c.dom.Document) resource.getContentAsDOM()).getDocumentElement();
			String title = firstText(root, "title");
			// A document with no title, or only a blank one, is listed under its resource name.
			data.add(new ManagerResourceWrapper(type, title.length() > 0 ? title : name, firstText(root, "author"),
					firstAttribute(root, "work"), firstText(root, "signature"), resource));
		}
		for (String child : collection.listChildCollections())
			addRows(collection.getChildCollection(child), type);
	}

	private static String firstText(Element root, String localName) {
		// "*" matches the element in any namespace or in none.
		NodeList list = root.getElementsByTagNameNS("*", localName);
		return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
	}

	private static String firstAttribute(Element element, String name) {
		if (element.hasAttribute(name))
			return element.getAttribute(name);
		// Searches depth-first in document order. An empty attribute counts as absent and the
		// search goes on.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				String value = firstAttribute((Element) child, name);
				if (value.length() > 0)
					return value;
			}
		}
		return "";
	}

	public List<ManagerResourceWrapper> getDataForTable() {
		return data;
	}
}
