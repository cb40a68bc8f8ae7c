/*
 * Stand-in for eXist 1.4's CompiledXQuery (eXist 1.4 is not served): a query with its context.
 */
package org.exist.xquery;

import org.exist.source.StringSource;

public class CompiledXQuery {

	private final XQueryContext context;
	private final StringSource source;

	public CompiledXQuery(XQueryContext context, StringSource source) {
		this.context = context;
		this.source = source;
	}

	public XQueryContext getContext() {
		return context;
	}

	public StringSource getSource() {
		return source;
	}
}
