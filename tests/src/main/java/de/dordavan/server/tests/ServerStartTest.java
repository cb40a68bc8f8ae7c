/*
 * Checks that the server, once it answers, has stored a port above 8080 in its preferences, and
 * that requests to its logger, work, source and digilib paths get the expected status codes.
 */
package de.dordavan.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;

import de.dordavan.server.servlets.LoggerServlet;

/** The server start job, run from the editor application with port 8080 held. */
public class ServerStartTest {

	@Test
	public void serverStartsOnTheNextFreePortWithItsContexts() throws Exception {
		Support.waitForServer();
		String port = InstanceScope.INSTANCE.getNode("de.dordavan.server").get("port", "");
		// The empty default makes parseInt throw, so a missing port preference fails here too.
		assertTrue("port " + port, Integer.parseInt(port) > 8080);
		assertEquals("http://localhost:" + port, Support.serverUrl());

		List<String> log = Support.capture(LoggerServlet.class);
		assertEquals("200", Support.get(Support.serverUrl() + "/logger/?level=info&module=m&message=hello")[0]);
		// Each captured line is "LEVEL message", so the servlet logs "m: hello" from the module
		// and message parameters.
		assertEquals("[INFO m: hello]", log.toString());
		assertEquals("200", Support.get(Support.serverUrl() + "/work/index.html")[0]);
		assertEquals("200", Support.get(Support.serverUrl() + "/source/xql/exportImages.xql?sources=none")[0]);
		assertEquals("404", Support.get(Support.serverUrl() + "/digilib/images_1.0/none.jpg")[0]);
	}
}
