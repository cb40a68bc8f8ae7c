/*
 * Stand-in for eXist 1.4's StringSource (eXist 1.4 is not served): a query given as text.
 */
package org.exist.source;

public class StringSource {

	private final String content;

	public StringSource(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
