/*
 * Stand-in for eXist 1.4's XQueryPool (eXist 1.4 is not served): keeps no compiled queries, so
 * every query is compiled afresh.
 */
package org.exist.storage;

import org.exist.source.StringSource;
import org.exist.xquery.CompiledXQuery;

public class XQueryPool {

	public CompiledXQuery borrowCompiledXQuery(DBBroker broker, StringSource source) {
		return null;
	}

	public void returnCompiledXQuery(StringSource source, CompiledXQuery compiled) {
	}
}
