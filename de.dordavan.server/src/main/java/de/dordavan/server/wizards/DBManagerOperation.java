package de.dordavan.server.wizards;

import de.dordavan.editor.Activator;
import de.dordavan.editor.ServerWrapper;
import de.dordavan.server.wizards.pages.tables.ManagerResourceWrapper;

import java.util.UUID;

import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.CollectionManagementService;
import org.xmldb.api.modules.XMLResource;

/**
 * An operation of the database manager on one document: 11 copy, 12 move, 13 delete (14 marks one
 * being reverted).
 */
public class DBManagerOperation {

	private final ServerWrapper sourceServer;
	private final ServerWrapper targetServer;
	private final ManagerResourceWrapper sourceWrapper;
	private final ManagerResourceWrapper targetWrapper;
	/**
	 * Each operation gets its own random ID, so two operations on the same document can be told
	 * apart.
	 */
	private final String operationID = UUID.randomUUID().toString();
	private int operationType;

	public DBManagerOperation(ServerWrapper sourceServer, ServerWrapper targetServer,
			ManagerResourceWrapper sourceWrapper, ManagerResourceWrapper targetWrapper, int operationType) {
		this.sourceServer = sourceServer;
		this.targetServer = targetServer;
		this.sourceWrapper = sourceWrapper;
		this.targetWrapper = targetWrapper;
		this.operationType = operationType;
	}

	public int getOperationType() {
		return operationType;
	}

	/**
	 * The type may change after construction, for instance to 14 while the operation is being
	 * reverted.
	 */
	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public String getOperationID() {
		return operationID;
	}

	public ServerWrapper getSourceServer() {
		return sourceServer;
	}

	public ServerWrapper getTargetServer() {
		return targetServer;
	}

	public ManagerResourceWrapper getSourceWrapper() {
		return sourceWrapper;
	}

	public ManagerResourceWrapper getTargetWrapper() {
		return targetWrapper;
	}

	/**
	 * Carries the operation out: a copy stores the document under the same collection path on the
	 * target server, making missing collections; a move does that and removes it from the source;
	 * a delete removes it from the source.
	 */
	public void execute() throws XMLDBException {
		XMLResource resource = sourceWrapper.getResource();
		// 11 and 12 store a copy, 12 and 13 remove the source; a move thus copies first, and a
		// failing store throws before the source is removed.
		if (operationType == 11 || operationType == 12) {
			String path = resource.getDocumentId();
			// The target is opened at its root and the source's collection path below "/db" is
			// rebuilt under it.
			Collection target = DatabaseManager.getCollection(Activator.getDefault().getDBRootURI(targetServer),
					targetServer.getLogin(), targetServer.getPassword());
			String[] split = path.split("/");
			// "/db/a/b.xml" splits into "", "db", "a", "b.xml": the collections below the root are walked.
			for (int i = 2; i < split.length - 1; i++) {
				Collection child = target.getChildCollection(split[i]);
				if (child == null)
					child = ((CollectionManagementService) target.getService("CollectionManagementService", "1.0"))
							.createCollection(split[i]);
				target = child;
			}
			Resource copy = target.createResource(split[split.length - 1], XMLResource.RESOURCE_TYPE);
			copy.setContent(resource.getContent());
			target.storeResource(copy);
		}
		if (operationType == 12 || operationType == 13)
			resource.getParentCollection().removeResource(resource);
	}
}
