package de.dordavan.server.tests;

import java.net.ServerSocket;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import de.dordavan.editor.ApplicationWorkbenchAdvisor;

/**
 * Starts the workbench as the editor's application does (so the server starts), runs the test
 * classes inside it and prints "N passed, N failed". Port 8080 is held meanwhile, so the server
 * has to take the next free port.
 */
public class TestApplication implements IApplication {

	/**
	 * Run in this order. ServerStartTest comes first and waits until the server answers.
	 */
	private static final Class<?>[] TESTS = { ServerStartTest.class, DatabaseTest.class, ImagesTest.class, ImportExportTest.class, BackupRestoreTest.class, DBManagerTest.class, BrowserCommandsTest.class, ExportWorksTest.class };

	public Object start(IApplicationContext context) throws Exception {
		ServerSocket held = null;
		try {
			// If 8080 is already taken, the server is still forced onto another port.
			held = new ServerSocket(8080);
		} catch (java.io.IOException e) {
			System.out.println("port 8080 is already taken");
		}
		Display display = PlatformUI.createDisplay();
		final Result[] result = new Result[1];
		PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
			public void postStartup() {
				super.postStartup();
				// The tests block and use syncExec on the UI thread, so they run on a thread of
				// their own.
				new Thread(() -> {
					try {
						result[0] = JUnitCore.runClasses(TESTS);
					} finally {
						// Closing the workbench even when the run throws lets
						// createAndRunWorkbench return.
						display.asyncExec(() -> PlatformUI.getWorkbench().close());
					}
				}, "tests").start();
			}
		});
		display.dispose();
		// Released only after the workbench has closed.
		if (held != null)
			held.close();
		// No result means the run threw, which is counted as one failure.
		if (result[0] == null) {
			System.out.println("0 passed, 1 failed");
			System.exit(1);
		}
		for (Failure failure : result[0].getFailures()) {
			System.out.println("FAILED: " + failure.getTestHeader());
			System.out.println(failure.getTrace());
		}
		int failed = result[0].getFailureCount();
		System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
		// The framework outlives the application when started with "java -jar", so the process
		// ends here with the tests' result.
		System.exit(failed == 0 ? 0 : 1);
		return null;
	}

	public void stop() {
	}
}
