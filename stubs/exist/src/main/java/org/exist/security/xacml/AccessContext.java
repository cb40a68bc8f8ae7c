/*
 * Stand-in for eXist 1.4's AccessContext (eXist 1.4 is not served): where a query comes from.
 */
package org.exist.security.xacml;

/**
 * Only TRIGGER here; eXist's enum also names other origins, such as XMLDB and REST.
 */
public enum AccessContext {
	TRIGGER
}
