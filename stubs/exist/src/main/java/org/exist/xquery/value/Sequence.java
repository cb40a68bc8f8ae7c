/*
 * Stand-in for eXist 1.4's Sequence (eXist 1.4 is not served): a query result.
 */
package org.exist.xquery.value;

import java.util.ArrayList;
import java.util.List;

public class Sequence {

	public static final Sequence EMPTY_SEQUENCE = new Sequence(new ArrayList<Item>());

	private final List<Item> items;

	public Sequence(List<Item> items) {
		this.items = items;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public Item itemAt(int index) {
		return items.get(index);
	}
}
