/*
 * Stand-in for eXist 1.4's XQuery service (eXist 1.4 is not served): runs queries of a broker
 * with Saxon-HE.
 */
package org.exist.xquery;

import java.util.ArrayList;
import java.util.List;

import org.exist.security.xacml.AccessContext;
import org.exist.source.StringSource;
import org.exist.storage.DBBroker;
import org.exist.storage.XQueryPool;
import org.exist.xquery.value.Item;
import org.exist.xquery.value.Sequence;

public class XQuery {

	private final DBBroker broker;
	private final XQueryPool pool = new XQueryPool();

	public XQuery(DBBroker broker) {
		this.broker = broker;
	}

	public XQueryPool getXQueryPool() {
		return pool;
	}

	public XQueryContext newContext(AccessContext accessContext) {
		return new XQueryContext();
	}

	/**
	 * This stub does no parsing, unlike eXist, where compile throws XPathException on a syntax
	 * error; here such errors surface only from execute.
	 */
	public CompiledXQuery compile(XQueryContext context, StringSource source) {
		return new CompiledXQuery(context, source);
	}

	/**
	 * This stub ignores contextSequence.
	 */
	public Sequence execute(CompiledXQuery compiled, Sequence contextSequence) throws XPathException {
		List<Item> items = new ArrayList<Item>();
		for (String value : broker.query(compiled.getSource().getContent(), compiled.getContext().getVariables(), null))
			items.add(new Item(value));
		return new Sequence(items);
	}
}
