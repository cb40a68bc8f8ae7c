/*
 * Stand-in for eXist 1.4's stored element (eXist 1.4 is not served).
 */
package org.exist.dom;

import org.w3c.dom.Element;

public class ElementImpl {

	private final Element element;

	public ElementImpl(Element element) {
		this.element = element;
	}

	public String getNamespaceURI() {
		return element.getNamespaceURI();
	}
}
