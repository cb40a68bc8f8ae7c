package de.dordavan.server.exist.triggers;

/**
 * Listener that gets informed about changes in the database.
 * 
 */
public abstract class CometListener {

	/**
	 * A negative value marks a listener that has seen no event yet; addCometListener then replays
	 * no earlier event when it is registered.
	 */
	private long lastEventTime = -1;

	/**
	 * Get the timestamp of the last event this listener was informed about.
	 * 
	 * @return The time in milliseconds.
	 */
	public long getLastEventTime() {
		return lastEventTime;
	}

	/**
	 * Set the timestamp of the last event this listener was informed about.
	 * 
	 * @param lastEventTime
	 *            The time in milliseconds.
	 */
	public void setLastEventTime(long lastEventTime) {
		this.lastEventTime = lastEventTime;
	};
	
	/**
	 * Notfies the listener that a document or collection has changed, been
	 * added or removed.
	 */
	public void objectModified(CometEvent e) {
	}

}
