package de.dordavan.server.tests;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.XMLDBException;

import de.dordavan.editor.Activator;
import de.dordavan.editor.ServerWrapper;

/** What the tests share: the UI thread, HTTP, dialogs, the local database and log capture. */
public class Support {

	public static Display display() {
		return org.eclipse.ui.PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs on the UI thread and returns its result; an exception there fails the caller. */
	public static <T> T ui(Callable<T> task) throws Exception {
		// A checked exception cannot leave the Runnable, so it is carried out and rethrown on the
		// calling thread.
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		display().syncExec(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	public static String serverUrl() {
		return Activator.getDefault().getActiveServerData().getUrl();
	}

	/** The status code and body of a GET. */
	public static String[] get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		int code = connection.getResponseCode();
		// getInputStream throws for 4xx and 5xx codes, so the error stream is read instead. It can
		// be null when there is no body.
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null)
			in.transferTo(out);
		// The code is returned as text, so tests compare it with "200".
		return new String[] { String.valueOf(code), out.toString(StandardCharsets.UTF_8) };
	}

	/** Waits until the server answers. */
	public static void waitForServer() throws Exception {
		// Up to 100 tries 200 ms apart, about 20 s plus request time. A refused connection while
		// the server starts is an IOException and is retried.
		for (int i = 0; i < 100; i++) {
			try {
				if (get(serverUrl() + "/logger/?level=none&module=&message=")[0].equals("200"))
					return;
			} catch (java.io.IOException e) {
			}
			Thread.sleep(200);
		}
		throw new AssertionError("server did not start");
	}

	public static Collection root() throws XMLDBException {
		ServerWrapper server = Activator.getDefault().getActiveServerData();
		return DatabaseManager.getCollection(Activator.getDefault().getDBRootURI(server), "admin", "");
	}

	/** Stores a document at a path below /db, such as "contents/works/w1.xml". */
	public static void store(String path, String content) throws XMLDBException {
		Collection collection = root();
		// Every part but the last names an existing child collection; none is created here. For
		// example, "contents/works/w1.xml" goes into contents, then works, and stores w1.xml.
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length - 1; i++)
			collection = collection.getChildCollection(parts[i]);
		Resource resource = collection.createResource(parts[parts.length - 1], "XMLResource");
		resource.setContent(content);
		collection.storeResource(resource);
	}

	/**
	 * Answers the next dialog titled {@code title} that opens by pressing its button whose label
	 * holds {@code button}; returns at once. The answer's text is kept in the returned list.
	 */
	public static List<String> answer(String title, String button) {
		List<String> seen = new ArrayList<String>();
		// asyncExec lets the caller go on and trigger the dialog. This check then runs again from
		// the modal dialog's event loop.
		display().asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display().getShells()) {
					if (shell.isVisible() && title.equals(shell.getText())) {
						Button target = find(shell, button);
						if (target != null) {
							// The list stays empty until the button is pressed, so callers can
							// tell whether the dialog was answered.
							seen.add(shell.getText());
							target.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				}
				// Polls every 100 ms on the UI thread, with no limit, until such a dialog appears.
				display().timerExec(100, this);
			}
		});
		return seen;
	}

	/** Runs a command of the workbench as its menu entry does; completes when the command returns. */
	public static java.util.concurrent.CompletableFuture<Object> runCommand(String id) {
		java.util.concurrent.CompletableFuture<Object> done = new java.util.concurrent.CompletableFuture<Object>();
		// asyncExec rather than syncExec, so the test thread is not blocked while the command
		// shows a modal dialog.
		display().asyncExec(() -> {
			try {
				org.eclipse.ui.handlers.IHandlerService service = org.eclipse.ui.PlatformUI.getWorkbench()
						.getService(org.eclipse.ui.handlers.IHandlerService.class);
				done.complete(service.executeCommand(id, null));
			} catch (Exception e) {
				done.completeExceptionally(e);
			}
		});
		return done;
	}

	/** A JPEG of the given size in a digilib folder such as "images_1.0". */
	public static java.io.File image(String folder, String name, int width, int height) throws java.io.IOException {
		// The folder must already exist. For example, ("images_1.0", "a.jpg", 400, 300) writes a
		// black 400×300 JPEG there.
		java.io.File file = new java.io.File(de.dordavan.editor.utils.Configuration.getConfigPath("digilib") + "/" + folder, name);
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpeg", file);
		return file;
	}

	/** Opens the editor's browser on the export page and waits until the page can send commands. */
	public static de.dordavan.editor.ui.browser.DordavanBrowser browser() throws Exception {
		de.dordavan.editor.ui.browser.DordavanBrowser browser = ui(
				() -> new de.dordavan.editor.ui.browser.DordavanBrowser(display(), serverUrl() + "/work/index.html"));
		String ready = "return document.readyState + typeof dordavanCommand";
		// The check is "complete" plus "function": the page has loaded and dordavanCommand is
		// defined. It tries 100 times 100 ms apart and does not fail if that never happens.
		for (int i = 0; i < 100 && !"completefunction".equals(ui(() -> browser.getBrowser().evaluate(ready))); i++)
			Thread.sleep(100);
		Thread.sleep(500);
		return browser;
	}

	/** Waits for the wizard dialog that a menu command opens. */
	public static Shell wizard() throws Exception {
		// Up to 100 tries 100 ms apart. JFace sets a window as its shell's data, which identifies
		// the wizard.
		for (int i = 0; i < 100; i++) {
			Shell found = ui(() -> {
				for (Shell shell : display().getShells())
					if (shell.isVisible() && shell.getData() instanceof org.eclipse.jface.wizard.WizardDialog)
						return shell;
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no wizard");
	}

	/** Closes the dialogs a failed test left open. */
	public static void closeDialogs() throws Exception {
		ui(() -> {
			for (Shell shell : display().getShells())
				if (shell.getData() instanceof org.eclipse.jface.dialogs.Dialog)
					((org.eclipse.jface.dialogs.Dialog) shell.getData()).close();
			return null;
		});
	}

	/** The controls of a type below a control, in order. */
	public static <T> List<T> all(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Only visible controls are counted, in depth-first order. The index in type() follows
		// this order.
		if (type.isInstance(control) && control.isVisible())
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(all(child, type));
		return found;
	}

	/** Presses the enabled button whose label holds the text. */
	public static void press(Shell shell, String label) throws Exception {
		ui(() -> {
			Button button = find(shell, label);
			if (button == null || !button.isEnabled())
				throw new AssertionError("no enabled button " + label);
			button.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	public static boolean enabled(Shell shell, String label) throws Exception {
		// The button must exist; find returns null otherwise.
		return ui(() -> find(shell, label).isEnabled());
	}

	/** Types into the n-th text field as a user does: the text changes, then a key is released. */
	public static void type(Shell shell, int n, String text) throws Exception {
		ui(() -> {
			org.eclipse.swt.widgets.Text field = all(shell, org.eclipse.swt.widgets.Text.class).get(n);
			field.setText(text);
			// Listeners that react to key releases see the new text only after setText.
			field.notifyListeners(SWT.KeyUp, new Event());
			return null;
		});
	}

	/** The button below a control whose label holds the text. */
	public static Button find(Control control, String label) {
		// Mnemonic ampersands are removed, so "Finish" matches "&Finish". A substring match means
		// the first match in depth-first order wins.
		if (control instanceof Button && control.isVisible() && ((Button) control).getText().replace("&", "").contains(label))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = find(child, label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Collects what a logger writes, as "LEVEL message". */
	public static List<String> capture(Class<?> loggerClass) {
		List<String> lines = new ArrayList<String>();
		// Each call adds an appender that is never removed. Earlier lists keep collecting for the
		// rest of the run.
		Logger.getLogger(loggerClass).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				lines.add(event.getLevel() + " " + event.getMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		return lines;
	}
}
