/*
 * Opens a browser window of the editor, has its page call dordavanCommand with commands written as
 * name?key=value&key=value, and then checks the window, the editor pane and the log. Each test
 * gets its own browser from Support.browser(), and every call on it runs through Support.ui. send
 * executes the call and then evaluates a script, which waits until the page has run it. The window
 * is closed after each test unless the test has already closed it.
 */
package de.dordavan.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import de.dordavan.editor.ui.browser.DordavanBrowser;
import de.dordavan.server.command.JavascriptHandler;

/** Commands that a page in the editor's browser sends with dordavanCommand(cmd). */
public class BrowserCommandsTest {

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private DordavanBrowser browser;

	@BeforeClass
	public static void server() throws Exception {
		Support.waitForServer();
	}

	@After
	public void close() throws Exception {
		// The check on isDisposed skips a window that closeWindow has already closed.
		Support.ui(() -> {
			if (!browser.getShell().isDisposed())
				browser.getShell().close();
			return null;
		});
	}

	private Object evaluate(String script) throws Exception {
		return Support.ui(() -> browser.getBrowser().evaluate(script));
	}

	/** The page sends the command; the evaluation after it waits until the page has run it. */
	private void send(String command) throws Exception {
		Support.ui(() -> browser.getBrowser().execute("dordavanCommand(\"" + command + "\")"));
		evaluate("return 1");
	}

	@Test
	public void setWindowSizeResizesAndCloseWindowCloses() throws Exception {
		browser = Support.browser();
		send("setWindowSize?width=640&height=480");
		assertEquals("Point {640, 480}", Support.ui(() -> browser.getShell().getSize().toString()));
		// A width that is not a number, or a missing width, leaves the size at 640 by 480.
		send("setWindowSize?width=wide&height=300");
		send("setWindowSize?height=300");
		assertEquals("Point {640, 480}", Support.ui(() -> browser.getShell().getSize().toString()));
		// The window may close only after execute returns, so the loop polls up to 50 times at 100
		// ms, about five seconds in all.
		Support.ui(() -> browser.getBrowser().execute("dordavanCommand('closeWindow')"));
		for (int i = 0; i < 50 && !Support.ui(() -> browser.getShell().isDisposed()); i++)
			Thread.sleep(100);
		assertTrue(Support.ui(() -> browser.getShell().isDisposed()));
	}

	@Test
	public void editorPaneOpensHidesAndClosesRunningTheCommand() throws Exception {
		browser = Support.browser();
		// openEditor loads uri into the editor pane and makes height the pane's heightHint, 200
		// here; the pane's text is then checked for "Export works".
		send("openEditor?uri=" + Support.serverUrl() + "/work/index.html&height=200&elementId=e1");
		assertTrue(Support.ui(() -> browser.getEditor().isVisible()));
		assertTrue(Support.ui(() -> browser.getEditor().getText().contains("Export works")));
		assertEquals(200, (int) Support.ui(() -> ((org.eclipse.swt.layout.GridData) browser.getEditor().getLayoutData()).heightHint));
		send("hideEditor");
		assertFalse(Support.ui(() -> browser.getEditor().isVisible()));
		send("openEditor?uri=" + Support.serverUrl() + "/work/index.html&height=100&elementId=e1");
		// closeEditor hides the pane and runs its command in the page, which here sets the page's
		// title to "closed".
		send("closeEditor?command=document.title='closed'");
		assertFalse(Support.ui(() -> browser.getEditor().isVisible()));
		assertEquals("closed", evaluate("return document.title"));
	}

	@Test
	public void logLogsTheMessageAtTheLevelAndNothingForAnUnknownLevel() throws Exception {
		// Capturing starts before the browser opens, so both commands are recorded; the unknown
		// level "loud" logs nothing, which leaves only "WARN hello".
		List<String> log = Support.capture(JavascriptHandler.class);
		browser = Support.browser();
		send("log?level=warn&message=hello");
		send("log?level=loud&message=ignored");
		assertEquals("[WARN hello]", log.toString());
	}
}
