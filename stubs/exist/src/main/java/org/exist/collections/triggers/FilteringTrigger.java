/*
 * Stand-in for eXist 1.4's document trigger (eXist 1.4 is not served). The store calls finish of
 * each trigger named in /db/system/config/db/collection.xconf with eXist's event numbers:
 * 0 a new document, 1 a replaced one, 2 a removed one.
 */
package org.exist.collections.triggers;

import org.exist.dom.DocumentImpl;
import org.exist.storage.DBBroker;
import org.exist.storage.txn.Txn;
import org.exist.xmldb.XmldbURI;

public abstract class FilteringTrigger {

	public static final int STORE_DOCUMENT_EVENT = 0;
	public static final int UPDATE_DOCUMENT_EVENT = 1;
	public static final int REMOVE_DOCUMENT_EVENT = 2;

	public abstract void prepare(int event, DBBroker broker, Txn transaction, XmldbURI documentPath,
			DocumentImpl document) throws TriggerException;

	public abstract void finish(int event, DBBroker broker, Txn transaction, XmldbURI documentPath,
			DocumentImpl document);
}
