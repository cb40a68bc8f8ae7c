/*
 * Stand-in for eXist 1.4's Item (eXist 1.4 is not served): one item of a query result.
 */
package org.exist.xquery.value;

public class Item {

	private final String value;

	public Item(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}
}
