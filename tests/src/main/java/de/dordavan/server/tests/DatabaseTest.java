/*
 * Exercises server-side features through HTTP and the XML:DB API against the running server: the
 * /comet long poll, the /logger servlet, the refusal of malformed XML, the XQuery servlet and the
 * DordavanDiff class. The comet tests start a request on a background thread with comet(), give it
 * a second to reach the server, then store or remove a document in contents/works and check the
 * event line the request returns.
 */
package de.dordavan.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.exist.dom.DocumentImpl;
import org.exist.storage.DBBroker;
import org.exist.xmldb.RemoteCollection;
import org.exist.xmldb.XmldbURI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;

import de.dordavan.server.exist.triggers.DordavanDiff;
import de.dordavan.server.servlets.LoggerServlet;

/** The database jobs through the running server: comet events, the logger, XQuery and the diff. */
public class DatabaseTest {

	@org.junit.Rule
	public org.junit.rules.Timeout timeout = org.junit.rules.Timeout.seconds(60);

	@BeforeClass
	public static void server() throws Exception {
		Support.waitForServer();
	}

	/**
	 * Support.get gives the status at index 0 and the body at index 1. An exception comes back as
	 * its text, so an assertion shows it rather than the future failing.
	 */
	private static CompletableFuture<String> comet(String query) throws InterruptedException {
		CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
			try {
				return Support.get(Support.serverUrl() + "/comet/" + query)[1].trim();
			} catch (Exception e) {
				return e.toString();
			}
		});
		// Waits a second so the request is already waiting on the server before the caller changes
		// the database.
		Thread.sleep(1000);
		return answer;
	}

	/** A request that also gets an event stored before it reached the server. */
	private static CompletableFuture<String> cometFromNow() throws InterruptedException {
		CompletableFuture<String> answer = comet("?lastEvent=" + System.currentTimeMillis());
		Thread.sleep(2);
		return answer;
	}

	@Test
	public void cometAnswersStoreReplaceAndRemove() throws Exception {
		CompletableFuture<String> added = cometFromNow();
		// No event has happened yet, so the long poll has not answered.
		assertTrue("the request waits", !added.isDone());
		Support.store("contents/works/comet.xml", "<work/>");
		// The answer has the form lastEvent:<number>:added:comet.xml.
		assertTrue(added.get(10, TimeUnit.SECONDS), added.get().matches("lastEvent:\\d+:added:comet.xml"));

		CompletableFuture<String> modified = cometFromNow();
		// Storing over an existing document reports modified rather than added.
		Support.store("contents/works/comet.xml", "<work n='2'/>");
		assertTrue(modified.get(10, TimeUnit.SECONDS).endsWith(":modified:comet.xml"));

		CompletableFuture<String> removed = cometFromNow();
		Collection works = Support.root().getChildCollection("contents").getChildCollection("works");
		works.removeResource(works.getResource("comet.xml"));
		assertTrue(removed.get(10, TimeUnit.SECONDS).endsWith(":removed:comet.xml"));
	}

	@Test
	public void cometReplaysTheFirstEventAfterLastEventAndIgnoresANonNumber() throws Exception {
		// before lies strictly earlier than both stores, and the 5 ms sleeps give the two events
		// distinct times. The request should therefore replay first.xml, the first event after
		// lastEvent, rather than second.xml.
		long before = System.currentTimeMillis() - 1;
		Thread.sleep(5);
		Support.store("contents/works/first.xml", "<work/>");
		Thread.sleep(5);
		Support.store("contents/works/second.xml", "<work/>");
		String replayed = comet("?lastEvent=" + before).get(10, TimeUnit.SECONDS);
		assertTrue(replayed, replayed.endsWith(":added:first.xml"));

		// A lastEvent that is not a number replays nothing, so this request waits until third.xml
		// is stored.
		CompletableFuture<String> ignored = comet("?lastEvent=abc");
		assertTrue("no event is replayed", !ignored.isDone());
		Support.store("contents/works/third.xml", "<work/>");
		assertTrue(ignored.get(), ignored.get(10, TimeUnit.SECONDS).endsWith(":added:third.xml"));
	}

	@Test
	public void loggerLogsTheSixLevelsAndNothingElse() throws Exception {
		List<String> log = Support.capture(LoggerServlet.class);
		// "loud" is not a level. It is still answered with 200 but logs nothing, so the captured
		// log holds six entries of the form "LEVEL module: message".
		for (String level : new String[] { "trace", "debug", "info", "warn", "error", "fatal", "loud" })
			assertEquals("200", Support.get(Support.serverUrl() + "/logger/?level=" + level + "&module=m&message=x")[0]);
		assertEquals("[TRACE m: x, DEBUG m: x, INFO m: x, WARN m: x, ERROR m: x, FATAL m: x]", log.toString());
	}

	@Test
	public void storingTextThatIsNotWellFormedIsRefusedWith301() throws Exception {
		try {
			Support.store("contents/works/bad.xml", "<work>");
			fail();
		} catch (XMLDBException e) {
			// The XML:DB error code for content that is not well formed. The check below shows
			// that no resource was kept.
			assertEquals(301, e.errorCode);
		}
		assertEquals(null, Support.root().getChildCollection("contents").getChildCollection("works").getResource("bad.xml"));
	}

	@Test
	public void xqueryServletRunsTheFileWithTheRequestParameters() throws Exception {
		Support.store("contents/works/xq.xml", "<mei:work xmlns:mei='http://www.dordavan.de/ns/mei'><mei:title>T</mei:title></mei:work>");
		// The work parameter "xq" names the stored xq.xml without its extension.
		String[] answer = Support.get(Support.serverUrl() + "/work/xql/exportToDordavanOnline_Work.xql?work=xq");
		assertEquals("200", answer[0]);
		assertTrue(answer[1], answer[1].contains("<mei:title>T</mei:title>"));
	}

	@Test
	public void diffComparesTheSourceTitlesOfMeiDocumentsAndSkipsOthers() throws Exception {
		String mei = "<mei:mei xmlns:mei='http://www.dordavan.de/ns/mei'><mei:source><mei:titlestmt><mei:title>%s</mei:title></mei:titlestmt></mei:source></mei:mei>";
		Support.store("contents/sources/a.xml", String.format(mei, "A"));
		Support.store("contents/sources/b.xml", String.format(mei, "B"));
		Support.store("contents/works/plain.xml", "<work/>");
		DBBroker broker = ((RemoteCollection) Support.root()).getBroker();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// DordavanDiff prints to System.out, so its output goes to a buffer. System.out is
		// restored in finally, even when a diff throws.
		System.setOut(new PrintStream(printed, true));
		try {
			DordavanDiff diff = new DordavanDiff(broker);
			diff.diff(document(broker, "/db/contents/sources/a.xml"), document(broker, "/db/contents/sources/b.xml"));
			diff.diff(document(broker, "/db/contents/sources/a.xml"), document(broker, "/db/contents/sources/a.xml"));
			// A document that is not MEI prints nothing, so only two lines are expected.
			diff.diff(document(broker, "/db/contents/works/plain.xml"), document(broker, "/db/contents/works/plain.xml"));
		} finally {
			System.setOut(out);
		}
		assertEquals("A == B? false\nA == A? true\n", printed.toString());
	}

	private static DocumentImpl document(DBBroker broker, String path) throws Exception {
		// Reads the stored file through the broker and parses it into a DocumentImpl carrying the
		// given path as its URI.
		return new DocumentImpl(XmldbURI.create(path), DBBroker.parse(DBBroker.read(broker.getFile(path))));
	}
}
