package de.dordavan.server.exist.triggers;

import java.util.ArrayList;

import org.exist.collections.triggers.FilteringTrigger;
import org.exist.collections.triggers.TriggerException;
import org.exist.dom.DocumentImpl;
import org.exist.storage.DBBroker;
import org.exist.storage.txn.Txn;
import org.exist.xmldb.XmldbURI;

/**
 * Server side trigger that notifies the Cometservlet about changes in the
 * database.
 * 
 */
public class CometTrigger extends FilteringTrigger {

	private static ArrayList<CometListener> listeners = new ArrayList<CometListener>();

	/**
	 * List of the latest events, at most MAX_EVENTS. It is used to deliver an event
	 * that a listener missed between its last update and its registration.
	 */
	private static ArrayList<CometEvent> events = new ArrayList<CometEvent>();

	private static final int MAX_EVENTS = 1000;

	// The listener and event lists are shared by request threads and database threads, so all
	// access to them goes through these synchronized methods.
	public static synchronized void addCometListener(CometListener l) {
		CometTrigger.listeners.add(l);

		// A new listener, marked by a negative time, gets no replayed events.
		if (l.getLastEventTime() < 0)
			return;

		// If there are any events that occured between the last update of this
		// listener and now
		if (events.size() > 0
				&& events.get(events.size() - 1).getTime() > l
						.getLastEventTime()) {

			// then search from the back of the list to the front for the
			// earliest event that is earlier than the time of the last update
			// of this listener.
			for (int i = events.size() - 1; i >= 0; i--) {
				// At most one missed event is replayed: the first one newer than the listener's
				// last event time. With event times 10, 20, 30 and last time 20, the event at 30
				// is delivered.
				// If an event earlier than the last update of the listener is found, then notify
				// the listener of the event that followed it.
				if (events.get(i).getTime() <= l.getLastEventTime()) {
					if (i < events.size() - 1) {
						l.objectModified(events.get(i + 1));
					}
					// Stops the scan, so older events are never replayed.
					return;
				} else if (i == 0) {
					// If there are only events newer than the last update of this listener, then
					// notify it of the earliest one.
					l.objectModified(events.get(i));
				}

			}
		}
	}

	public static synchronized void removeCometListener(CometListener l) {
		if (CometTrigger.listeners.contains(l))
			CometTrigger.listeners.remove(l);
	}

	private static synchronized void notifyListeners(int eventType, String collection,
			String id) {
		CometEvent e = new CometEvent(eventType, collection, id);
		// The latest events are kept so that listeners registered later can catch up on one they
		// missed; the oldest is dropped once there are more than MAX_EVENTS.
		events.add(e);
		if (events.size() > MAX_EVENTS)
			events.remove(0);

		// iterate over a copy, so listeners may be removed from the list
		// while they are notified
		ArrayList<CometListener> listenerClone = (ArrayList<CometListener>) listeners
				.clone();

		for (CometListener l : listenerClone) {
			l.objectModified(e);
		}
	}

	/**
	 * The store, update and remove events map to added, changed and removed; every other event
	 * yields -1.
	 */
	private static int eventToCometEvent(int event) {
		switch (event) {
		case STORE_DOCUMENT_EVENT:
			return CometEvent.OBJECT_ADDED;
		case UPDATE_DOCUMENT_EVENT:
			return CometEvent.OBJECT_CHANGED;
		case REMOVE_DOCUMENT_EVENT:
			return CometEvent.OBJECT_REMOVED;
		case 3:
			return -1;
		case 4:
			return -1;
		case 5:
			return -1;
		default:
			return -1;
		}
	}

	public void prepare(int event, DBBroker broker, Txn transaction,
			XmldbURI documentPath, DocumentImpl document)
			throws TriggerException {
		// Currently not used
	}

	public void finish(int event, DBBroker broker, Txn transaction,
			XmldbURI documentPath, DocumentImpl document) {
		// The collection is the path without its last segment and the id is that segment, so
		// /db/a/b.xml gives collection /db/a and id b.xml.
		notifyListeners(eventToCometEvent(event), documentPath
				.removeLastSegment().toString(), documentPath.lastSegment()
				.toString());
	}

	/**
	 * Temporary collection below the system collection.
	 */
	public static final XmldbURI TMP_COLLECTION = XmldbURI.SYSTEM_COLLECTION_URI
			.append("tmp");

}
