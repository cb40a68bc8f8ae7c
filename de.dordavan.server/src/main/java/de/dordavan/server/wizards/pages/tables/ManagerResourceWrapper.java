package de.dordavan.server.wizards.pages.tables;

import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

/**
 * One document of a table: the values shown for it, its resource and, in the database manager,
 * the operation pending on it; in the export table, whether it is checked.
 */
public class ManagerResourceWrapper {

	private final String type;
	private final String title;
	private final String author;
	private final String work;
	private final String signature;
	private final XMLResource resource;
	/**
	 * State 0 with an empty id means no operation is pending.
	 */
	private int operation = 0;
	private String operationID = "";
	private boolean selected = false;

	public ManagerResourceWrapper(String type, String title, String author, String work, String signature,
			XMLResource resource) {
		this.type = type;
		this.title = title;
		this.author = author;
		this.work = work;
		this.signature = signature;
		this.resource = resource;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getWork() {
		return work;
	}

	public String getSignature() {
		return signature;
	}

	public XMLResource getResource() {
		return resource;
	}

	/** The values in the order of the table's columns: title, type, author, work, signature. */
	public String getValue(int index) {
		String[] values = { title, type, author, work, signature };
		// An index of 5 or more gives "", while a negative index throws.
		return index < values.length ? values[index] : "";
	}

	/**
	 * Marks the row with an operation state (0 none, 1 deleted, 2 moved away, 3 moved here,
	 * 4 copied away, 5 copied here) and the id of that operation.
	 */
	public void setOperation(int operation, String operationID) {
		// operationID must not be null, because equals calls its equals method.
		this.operation = operation;
		this.operationID = operationID;
	}

	public int getOperation() {
		return operation;
	}

	public String getOperationID() {
		return operationID;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private String getDocumentPath() {
		try {
			return resource.getDocumentId();
		} catch (XMLDBException e) {
			// Gives null when the id cannot be read. equals and hashCode then use the string
			// "null".
			return null;
		}
	}

	/** Rows are equal when they show the same document with the same pending operation. */
	public boolean equals(Object o) {
		if (!(o instanceof ManagerResourceWrapper))
			return false;
		ManagerResourceWrapper other = (ManagerResourceWrapper) o;
		// Two rows whose ids both fail to read compare equal if their operation ids match.
		return String.valueOf(getDocumentPath()).equals(String.valueOf(other.getDocumentPath()))
				&& operationID.equals(other.operationID);
	}

	public int hashCode() {
		// Uses only the document path. Rows for one document with different operations share a
		// hash but are not equal.
		return String.valueOf(getDocumentPath()).hashCode();
	}
}
