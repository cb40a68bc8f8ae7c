package de.dordavan.server.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XMLResource;

/**
 * Backs a database up into folders in eXist's backup layout and loads it back: each collection is
 * a folder whose "__contents__.xml" names its resources and subcollections. The collection
 * /db/system, which holds the trigger configuration, is neither backed up nor removed.
 */
public class ServerUtils {

	private static final Logger logger = Logger.getLogger(ServerUtils.class);

	private static final String CONTENTS = "__contents__.xml";
	private static final String NS = "http://exist.sourceforge.net/NS/exist";

	/**
	 * Removes the documents and collections below the given root collection, except /db/system.
	 */
	public static void deleteRecourcesFromCollection(Collection collection) throws XMLDBException {
		// Documents go first, then each subcollection is emptied recursively and removed by name
		// through this collection's service.
		for (String name : collection.listResources()) {
			logger.debug(Messages.ServerUtils_0 + collection.getName() + "/" + name);
			collection.removeResource(collection.getResource(name));
		}
		CollectionManagementService service = (CollectionManagementService) collection.getService("CollectionManagementService", "1.0");
		for (String child : collection.listChildCollections()) {
			// Only "system" directly below "/db" is kept; a collection named "system" deeper down
			// is removed like any other.
			if (collection.getName().equals("/db") && child.equals("system"))
				continue;
			deleteRecourcesFromCollection(collection.getChildCollection(child));
			logger.debug(Messages.ServerUtils_1 + collection.getName() + "/" + child);
			service.removeCollection(child);
		}
	}

	/**
	 * Writes the collection, its documents and its subcollections into the folder.
	 */
	public static void backupCollection(Collection collection, File dir) throws XMLDBException, IOException {
		// An existing folder makes mkdirs return false, which is ignored; a folder that could not
		// be made shows up as an IOException on the first write.
		dir.mkdirs();
		logger.debug(Messages.ServerUtils_2 + collection.getName());
		StringBuilder contents = new StringBuilder("<collection xmlns=\"" + NS + "\" name=\"" + escape(collection.getName()) + "\">\n");
		for (String name : collection.listResources()) {
			Files.write(new File(dir, name).toPath(), String.valueOf(collection.getResource(name).getContent())
					.getBytes(StandardCharsets.UTF_8));
			contents.append("  <resource type=\"XMLResource\" name=\"" + escape(name) + "\" filename=\"" + escape(name) + "\"/>\n");
		}
		for (String child : collection.listChildCollections()) {
			if (collection.getName().equals("/db") && child.equals("system"))
				continue;
			backupCollection(collection.getChildCollection(child), new File(dir, child));
			contents.append("  <subcollection name=\"" + escape(child) + "\" filename=\"" + escape(child) + "\"/>\n");
		}
		contents.append("</collection>\n");
		Files.write(new File(dir, CONTENTS).toPath(), contents.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Escapes what would break a double-quoted attribute; "&" goes first so the entities added
	 * after it are not escaped twice. A&"<b becomes A&amp;&quot;&lt;b.
	 */
	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/**
	 * Stores the collections and documents that the backup's contents file names, and those of its
	 * subcollections, into the database at dbUri. The stand-in database has no users, so the new
	 * admin password is not set.
	 */
	public static void loadCollectionFromFile(String user, String password, String newAdminPassword,
			String contentsFile, String dbUri) throws XMLDBException, IOException, SAXException, URISyntaxException {
		File file = new File(contentsFile);
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness getLocalName returns null and the element name checks
			// below would throw.
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(file).getDocumentElement();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		if (!root.getLocalName().equals("collection"))
			throw new SAXException(Messages.ServerUtils_3 + contentsFile);
		String name = root.getAttribute("name");
		// A name that makes no valid URI is refused before anything is stored.
		new URI(dbUri + name);
		Collection collection = getOrCreateCollection(dbUri, name, user, password);
		logger.debug(Messages.ServerUtils_4 + name);
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element))
				continue;
			Element element = (Element) node;
			File child = new File(file.getParentFile(), element.getAttribute("filename"));
			if (element.getLocalName().equals("resource")) {
				Resource resource = collection.createResource(element.getAttribute("name"), XMLResource.RESOURCE_TYPE);
				resource.setContent(new String(Files.readAllBytes(child.toPath()), StandardCharsets.UTF_8));
				collection.storeResource(resource);
			} else if (element.getLocalName().equals("subcollection")) {
				// Each subcollection folder holds its own contents file, and the name in that
				// file, not the folder, decides where its documents land.
				loadCollectionFromFile(user, password, newAdminPassword, new File(child, CONTENTS).getPath(), dbUri);
			}
		}
	}

	private static Collection getOrCreateCollection(String dbUri, String path, String user, String password)
			throws XMLDBException {
		// getCollection gives null for a collection that does not exist; the parent is then
		// fetched or made and the last path step created in it.
		Collection collection = DatabaseManager.getCollection(dbUri + path, user, password);
		if (collection != null)
			return collection;
		int slash = path.lastIndexOf('/');
		// A path like "/db" has its last slash at 0 and no parent to create it in; a path without
		// any slash gives -1.
		if (slash <= 0)
			throw new XMLDBException(ErrorCodes.NO_SUCH_COLLECTION, Messages.ServerUtils_5 + path);
		Collection parent = getOrCreateCollection(dbUri, path.substring(0, slash), user, password);
		return ((CollectionManagementService) parent.getService("CollectionManagementService", "1.0"))
				.createCollection(path.substring(slash + 1));
	}
}
