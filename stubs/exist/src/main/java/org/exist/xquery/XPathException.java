/*
 * Stand-in for eXist 1.4's XPathException (eXist 1.4 is not served).
 */
package org.exist.xquery;

public class XPathException extends Exception {

	private static final long serialVersionUID = 1L;

	public XPathException(String message, Throwable cause) {
		super(message, cause);
	}
}
