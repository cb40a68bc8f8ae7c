package de.dordavan.server.servlets;

import de.dordavan.server.exist.triggers.CometEvent;
import de.dordavan.server.exist.triggers.CometListener;
import de.dordavan.server.exist.triggers.CometTrigger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Servlet waits for changes in the database
 */
public class CometServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Maps each waiting request thread to the event that woke it. Written from listener threads
	 * while request threads read and remove their entries, so the map is a concurrent one.
	 */
	private Map<Thread, CometEvent> events;

	/**
	 * Standardconstructor.
	 */
	public CometServlet() {
		events = new ConcurrentHashMap<Thread, CometEvent>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		final Thread t = Thread.currentThread();
		// The listener stores the first event for this request thread and then interrupts it to end
		// the wait; a later event reaches the client's next request by its lastEvent time.
		CometListener listener = new CometListener() {
			public void objectModified(CometEvent e) {
				events.putIfAbsent(t, e);
				t.interrupt();
			}
		};

		if (request.getParameter("lastEvent") != null) {
			String time = request.getParameter("lastEvent");
			try {
				// An unparsable lastEvent value is ignored and the listener keeps its default
				// time.
				listener.setLastEventTime(Long.parseLong(time));
			} catch (NumberFormatException e) {
			}

		}

		CometTrigger.addCometListener(listener);
		boolean interrupted = false;
		// wait until a listener interrupts this thread
		while (!interrupted) {
			try {
				// Sleeps in five-minute steps (1000 * 60 * 5 ms); only an interrupt ends the loop,
				// so a request can wait indefinitely.
				Thread.sleep(1000 * 60 * 5);
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		// The listener is removed first, so no event arrives after its entry is taken; then the
		// interrupt of an event that came after the wait ended is cleared from this pooled thread.
		CometTrigger.removeCometListener(listener);
		CometEvent evt = events.remove(t);
		Thread.interrupted();
		// An interrupt without a stored event ends the request with an empty response.
		if (evt == null) {
			return;
		}
		ServletOutputStream sout = null;
		PrintWriter output = null;
		try {
			sout = response.getOutputStream();
			output = new PrintWriter(new OutputStreamWriter(sout, "UTF-8"));
			response.setContentType("text/html; charset=UTF-8");
			response.addHeader("pragma", "no-cache");
			response.addHeader("Cache-Control", "no-cache");
			// Response line format is lastEvent:time:type:id, for example
			// lastEvent:123:modified:x.
			output.println("lastEvent:" + evt.getTime() + ":"+ cometEventToString(evt.getType()) + ":" + evt.getId());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (output != null) {
				output.flush();
			}
		}
	}

	/**
	 * Maps the event types added, changed and removed to "added", "modified" and "removed"; any
	 * other type becomes an empty string.
	 */
	private static String cometEventToString(int event) {
		switch (event) {
		case CometEvent.OBJECT_ADDED:
			return "added";
		case CometEvent.OBJECT_CHANGED:
			return "modified";
		case CometEvent.OBJECT_REMOVED:
			return "removed";
		default:
			return "";
		}
	}
}
