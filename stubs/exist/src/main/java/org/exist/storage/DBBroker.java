/*
 * Stand-in for eXist 1.4's DBBroker (eXist 1.4 is not served): one database kept as folders and
 * files below a data folder, "/db" being the folder "db". Every store and remove calls the
 * triggers named in /db/system/config/db/collection.xconf. XQuery is handed on to Saxon-HE, with
 * collection() and doc() reading this store and eXist's request:get-parameter offered.
 */
package org.exist.storage;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.functions.URIQueryParameters;
import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.resource.DirectoryCollection;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

import org.exist.collections.triggers.FilteringTrigger;
import org.exist.dom.DocumentImpl;
import org.exist.storage.txn.Txn;
import org.exist.xmldb.XmldbURI;
import org.exist.xquery.XQuery;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.XMLDBException;

public class DBBroker {

	private static final String REQUEST_NS = "http://exist-db.org/xquery/request";
	private static final String CONFIG = "/db/system/config/db/collection.xconf";

	/** The request parameters of the query running on this thread, for request:get-parameter. */
	private static final ThreadLocal<Map<String, String[]>> PARAMETERS = new ThreadLocal<Map<String, String[]>>();

	private final File dataDir;
	private final Processor processor = new Processor(false);
	private final Map<String, FilteringTrigger> triggers = new LinkedHashMap<String, FilteringTrigger>();

	public DBBroker(File dataDir) {
		this.dataDir = dataDir;
		new File(dataDir, "db").mkdirs();
		processor.getUnderlyingConfiguration().setCollectionFinder((context, uri) -> {
			try {
				return new DirectoryCollection(processor.getUnderlyingConfiguration(), uri, getFile(dbPath(uri)),
						new URIQueryParameters("recurse=yes;select=*.xml", processor.getUnderlyingConfiguration()));
			} catch (XMLDBException e) {
				throw new XPathException(e.getMessage());
			}
		});
		processor.registerExtensionFunction(new GetParameter());
	}

	public XQuery getXQueryService() {
		return new XQuery(this);
	}

	/** The file or folder of a database path such as "/db/contents"; a path leaving the store is refused. */
	public File getFile(String path) throws XMLDBException {
		if (path == null || !(path.equals("/db") || path.startsWith("/db/")) || path.contains(".."))
			throw new XMLDBException(ErrorCodes.INVALID_URI, "Not a database path: " + path);
		return new File(dataDir, path.substring(1));
	}

	/** Stores a document, replacing one of the same name, and calls the triggers (0 new, 1 replaced). */
	public void store(String collection, String name, String content) throws XMLDBException {
		String path = collection + "/" + name;
		Document document = parse(content);
		try {
			File file = getFile(path);
			boolean existed = file.exists();
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
			fireTriggers(existed ? FilteringTrigger.UPDATE_DOCUMENT_EVENT : FilteringTrigger.STORE_DOCUMENT_EVENT, path, document);
		} catch (IOException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.getMessage(), e);
		}
	}

	/** Removes a document and calls the triggers (2 removed). */
	public void remove(String collection, String name) throws XMLDBException {
		String path = collection + "/" + name;
		try {
			File file = getFile(path);
			if (!file.isFile())
				throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, "No such resource: " + path);
			Document document = parse(read(file));
			file.delete();
			fireTriggers(FilteringTrigger.REMOVE_DOCUMENT_EVENT, path, document);
		} catch (IOException e) {
			throw new XMLDBException(ErrorCodes.VENDOR_ERROR, e.getMessage(), e);
		}
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Parses XML text; text that is not well-formed gives error 301, as eXist answers. */
	public static Document parse(String content) throws XMLDBException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(content)));
		} catch (Exception e) {
			throw new XMLDBException(ErrorCodes.INVALID_RESOURCE, "Not well-formed XML: " + e.getMessage(), e);
		}
	}

	/**
	 * This stub calls only finish, after the file has already been written or deleted, and never
	 * calls prepare. eXist calls a document trigger's prepare before the change, and a
	 * TriggerException thrown there stops the change.
	 */
	private void fireTriggers(int event, String path, Document document) throws XMLDBException, IOException {
		DocumentImpl doc = new DocumentImpl(XmldbURI.create(path), document);
		for (FilteringTrigger trigger : getTriggers())
			trigger.finish(event, this, new Txn(), XmldbURI.create(path), doc);
	}

	/**
	 * Only the root collection.xconf is read here, and its triggers fire for documents in every
	 * collection. eXist also reads the collection.xconf under /db/system/config that follows a
	 * collection's own path.
	 */
	private synchronized List<FilteringTrigger> getTriggers() throws XMLDBException, IOException {
		List<FilteringTrigger> list = new ArrayList<FilteringTrigger>();
		File config = new File(dataDir, CONFIG.substring(1));
		if (!config.isFile())
			return list;
		NodeList elements = parse(read(config)).getElementsByTagNameNS("*", "trigger");
		for (int i = 0; i < elements.getLength(); i++) {
			String className = ((Element) elements.item(i)).getAttribute("class");
			try {
				if (!triggers.containsKey(className))
					triggers.put(className, (FilteringTrigger) Class.forName(className).getDeclaredConstructor().newInstance());
				list.add(triggers.get(className));
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Runs an XQuery over this store with the given external variables and request parameters.
	 * Nodes come back serialized, atomic values as their string value.
	 */
	public List<String> query(String query, Map<String, Object> variables, Map<String, String[]> parameters)
			throws org.exist.xquery.XPathException {
		List<String> result = new ArrayList<String>();
		PARAMETERS.set(parameters);
		try {
			XQueryCompiler compiler = processor.newXQueryCompiler();
			compiler.setBaseURI(new java.net.URI("file:///"));
			compiler.declareNamespace("request", REQUEST_NS);
			XQueryEvaluator evaluator = compiler.compile(query).load();
			evaluator.setURIResolver((href, base) -> {
				try {
					return new StreamSource(getFile(dbPath(href)));
				} catch (XMLDBException e) {
					return null;
				}
			});
			for (Map.Entry<String, Object> variable : variables.entrySet())
				evaluator.setExternalVariable(new QName(variable.getKey()), new XdmAtomicValue(String.valueOf(variable.getValue())));
			for (XdmItem item : evaluator.evaluate()) {
				if (item instanceof XdmNode) {
					StringWriter writer = new StringWriter();
					Serializer serializer = processor.newSerializer(writer);
					serializer.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
					serializer.serializeXdmValue(item);
					result.add(writer.toString());
				} else {
					result.add(item.getStringValue());
				}
			}
		} catch (SaxonApiException | java.net.URISyntaxException e) {
			throw new org.exist.xquery.XPathException(e.getMessage(), e);
		} finally {
			PARAMETERS.remove();
		}
		return result;
	}

	/** The database path in a URI such as "file:/db/contents" or "xmldb:exist:///db/contents". */
	private static String dbPath(String uri) {
		int db = uri.indexOf("/db");
		return db < 0 ? null : uri.substring(db);
	}

	/** eXist's request:get-parameter($name, $default). */
	private static class GetParameter extends ExtensionFunctionDefinition {

		public StructuredQName getFunctionQName() {
			return new StructuredQName("request", REQUEST_NS, "get-parameter");
		}

		public int getMinimumNumberOfArguments() {
			return 1;
		}

		public int getMaximumNumberOfArguments() {
			return 2;
		}

		public SequenceType[] getArgumentTypes() {
			return new SequenceType[] { SequenceType.SINGLE_STRING, SequenceType.ANY_SEQUENCE };
		}

		public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
			return SequenceType.ANY_SEQUENCE;
		}

		public ExtensionFunctionCall makeCallExpression() {
			return new ExtensionFunctionCall() {
				public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
					Map<String, String[]> parameters = PARAMETERS.get();
					String name = arguments[0].head().getStringValue();
					// Only the first value of a repeated parameter comes back in this stub, unlike
					// eXist's request:get-parameter, which returns all of them as a sequence.
					if (parameters != null && parameters.get(name) != null)
						return new StringValue(parameters.get(name)[0]);
					return arguments.length > 1 ? arguments[1].materialize() : EmptySequence.getInstance();
				}
			};
		}
	}
}
