/*
 * Stand-in for eXist 1.4's TriggerException (eXist 1.4 is not served).
 */
package org.exist.collections.triggers;

public class TriggerException extends Exception {

	private static final long serialVersionUID = 1L;

	public TriggerException(String message) {
		super(message);
	}
}
