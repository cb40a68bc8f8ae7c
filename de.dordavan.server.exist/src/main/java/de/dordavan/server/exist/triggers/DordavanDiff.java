/*
 * Compares two versions of a stored document by their source titles. diff acts only when the old
 * document's root element is in the MEI namespace. It then reads the title of each version with an
 * XQuery run through the broker given at construction, and prints whether the two titles match.
 * For each URI, checkSourceName binds the URI to the query's $document variable, and executeQuery
 * borrows, runs and returns the compiled query.
 */
package de.dordavan.server.exist.triggers;

import java.io.IOException;
import java.util.HashMap;

import org.exist.dom.DocumentImpl;
import org.exist.dom.ElementImpl;
import org.exist.security.xacml.AccessContext;
import org.exist.source.StringSource;
import org.exist.storage.DBBroker;
import org.exist.storage.XQueryPool;
import org.exist.xmldb.XmldbURI;
import org.exist.xquery.CompiledXQuery;
import org.exist.xquery.XPathException;
import org.exist.xquery.XQuery;
import org.exist.xquery.XQueryContext;
import org.exist.xquery.value.Sequence;

public class DordavanDiff {

	/* QUERY CONSTANTS */
	private static final StringSource GET_SOURCE_NAME = new StringSource(
			"declare namespace mei=\"http://www.dordavan.de/ns/mei\";\n" +
					"declare variable $document external;\n" +
					"doc($document)//mei:source/mei:titlestmt/data(mei:title)");
	
	private static final StringSource GET_SIGLUM = new StringSource(
			"declare namespace mei=\"http://www.dordavan.de/ns/mei\";\n" +
					"declare variable $document external;\n" +
					"doc($document)//mei:source/mei:titlestmt/data(mei:title)");

	private final DBBroker broker;

	public DordavanDiff(DBBroker broker) {
		this.broker = broker;
	}

	public void diff(DocumentImpl oldDoc, DocumentImpl newDoc) {
		// The root element is taken, as a comment may come first; only documents in the MEI
		// namespace are compared, and a root without a namespace is skipped.
		ElementImpl oldNode = oldDoc.getDocumentElement();
		
		if("http://www.dordavan.de/ns/mei".equals(oldNode.getNamespaceURI())) {
			checkMEI(oldDoc.getURI(), newDoc.getURI());
		}
	}
	
	private void checkMEI(XmldbURI oldURI, XmldbURI newURI) {
		try {
			String oldName = checkSourceName(oldURI);
			String newName = checkSourceName(newURI);
			// The result is only printed. An empty query result comes back as the empty string, so
			// equals never meets a null here. If either query throws, only the stack trace is
			// printed.
			System.out.println(oldName + " == " + newName + "? " + oldName.equals(newName));
		} catch (XPathException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private String checkSourceName(XmldbURI uri) throws XPathException, IOException {
		HashMap<String, String> map = new HashMap<>();
		map.put("document", uri.toString());
		return executeQuery(GET_SOURCE_NAME, map);
	}

	private String executeQuery(StringSource query, HashMap<String, String> variables) throws XPathException, IOException {
		XQuery xquery = broker.getXQueryService();
		XQueryPool pool = xquery.getXQueryPool();
		CompiledXQuery compiled = pool.borrowCompiledXQuery(broker, query);
		XQueryContext context;
		// If the pool has a compiled query, its context is reused. Otherwise a new context is made
		// with trigger access, and the query is compiled below only after the variables are
		// declared on it.
		if (compiled == null)
			context = xquery.newContext(AccessContext.TRIGGER);
		else
			context = compiled.getContext();

		for (String key : variables.keySet())
			context.declareVariable(key, variables.get(key));
		if (compiled == null)
			compiled = xquery.compile(context, query);
		try {
			Sequence s = xquery.execute(compiled, Sequence.EMPTY_SEQUENCE);
			// Only the first item's string value is returned, so a document with several titles
			// yields just the first.
			if (s.isEmpty())
				return "";
			else
				return s.itemAt(0).getStringValue();
		} finally {
			// The compiled query is handed back to the pool even when execution throws.
			pool.returnCompiledXQuery(query, compiled);
		}
	}

}
