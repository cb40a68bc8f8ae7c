/*
 * Holds one database change: its kind (one of the three constants below), the collection path, the
 * document name and the time it was created in milliseconds.
 */
package de.dordavan.server.exist.triggers;

public class CometEvent {

	public static final int OBJECT_ADDED = 1;
	public static final int OBJECT_CHANGED = 2;
	public static final int OBJECT_REMOVED = 3;

	private Object id;
	private String collection;
	private int type;
	private long time;
	
	public CometEvent(int type, String collection, String id) {
		this.type = type;
		this.collection = collection;
		this.id = id;
		// CometTrigger compares this construction time with a listener's last event time to find
		// an event the listener missed.
		this.time = System.currentTimeMillis();
	}

	public String getCollection() {
		return collection;
	}

	public Object getId() {
		return id;
	}
	
	public long getTime() {
		return this.time;
	}

	public int getType() {
		return type;
	}

}
