/*
 * Drives the server's backup and restore wizards through their commands, then checks the zip's
 * entries and the state of the database and image folder afterwards. Each test stores documents
 * and images, backs up with backup(), changes that state, and then restores with restore() or
 * works the restore wizard step by step. The helpers start a command, fill in the wizard's fields
 * and wait up to 30 seconds for the command's future to finish. Documents are read through the
 * XML:DB collection under Support.root(), and images are read from images_1.0 under the digilib
 * configuration path. The server is awaited once for the class, and dialogs are closed after every
 * test.
 */
package de.dordavan.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.xmldb.api.base.Collection;

import de.dordavan.editor.utils.Configuration;

/** The backup and restore wizards, opened from the server menu. */
public class BackupRestoreTest {

	/**
	 * Each test is limited to 60 seconds, so a wizard that never finishes fails its test instead
	 * of holding up the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void server() throws Exception {
		Support.waitForServer();
	}

	@After
	public void closeDialogs() throws Exception {
		Support.closeDialogs();
	}

	/**
	 * The collection is fetched anew on each call, so every check reads the store as it is after
	 * the last wizard ran.
	 */
	private static Collection works() throws Exception {
		return Support.root().getChildCollection("contents").getChildCollection("works");
	}

	private static File image(String name) {
		return new File(Configuration.getConfigPath("digilib") + "/images_1.0", name);
	}

	/**
	 * Names are sorted so that the lists shown in failure messages come in a stable order.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip)) {
			file.stream().forEach(entry -> names.add(entry.getName()));
		}
		Collections.sort(names);
		return names;
	}

	/** Backs up from the menu: kind is the label of page one's choice. */
	private static void backup(String kind, String zip) throws Exception {
		// The command's future is taken before the wizard is driven, and done.get waits after
		// Finish, so the zip is complete before the caller reads it.
		CompletableFuture<Object> done = Support.runCommand("de.dordavan.server.backup");
		Shell wizard = Support.wizard();
		Support.ui(() -> {
			// Only radio buttons are touched: the one whose label equals kind is selected and
			// every other one is cleared, so "Partial backup" leaves "Complete backup" unselected.
			for (Button radio : Support.all(wizard, Button.class))
				if ((radio.getStyle() & org.eclipse.swt.SWT.RADIO) != 0)
					radio.setSelection(radio.getText().equals(kind));
			return null;
		});
		Support.press(wizard, "Next");
		// Field 0 of page two receives the zip path.
		Support.type(wizard, 0, zip);
		Support.press(wizard, "Finish");
		done.get(30, TimeUnit.SECONDS);
	}

	private static void restore(String zip, boolean overwriteImages) throws Exception {
		CompletableFuture<Object> done = Support.runCommand("de.dordavan.server.restore");
		Shell wizard = Support.wizard();
		// The restore wizard has no Next step: the zip path and the "Overwrite images" check box
		// are set on its one page before Finish.
		Support.type(wizard, 0, zip);
		Support.ui(() -> {
			Support.find(wizard, "Overwrite images").setSelection(overwriteImages);
			return null;
		});
		Support.press(wizard, "Finish");
		done.get(30, TimeUnit.SECONDS);
	}

	@Test
	public void completeBackupRestoresTheFirstState() throws Exception {
		Support.store("contents/works/kept.xml", "<work n='1'/>");
		Support.store("contents/works/removed.xml", "<work/>");
		Support.image("images_1.0", "backed.jpg", 8, 8);
		File zip = new File(Files.createTempDirectory("backup").toFile(), "complete.zip");
		backup("Complete backup", zip.getPath());
		List<String> names = entries(zip);
		// The entries are checked against the layout backup/db/... for documents and
		// backup/images_1.0/... for images.
		assertTrue(names.toString(), names.contains("backup/db/__contents__.xml"));
		assertTrue(names.contains("backup/db/contents/works/kept.xml"));
		assertTrue(names.contains("backup/images_1.0/backed.jpg"));
		// The system collection is left out of the backup, yet it is expected to still exist after
		// the restore below.
		assertFalse(names.toString().contains("/system/"));

		// Each kind of change is made after the backup: one document edited, one removed and one
		// added, one image deleted and one added.
		Support.store("contents/works/kept.xml", "<work n='2'/>");
		works().removeResource(works().getResource("removed.xml"));
		Support.store("contents/works/added.xml", "<work/>");
		image("backed.jpg").delete();
		Support.image("images_1.0", "later.jpg", 8, 8);
		restore(zip.getPath(), true);

		// The restore returns the database to the backed-up state: kept.xml has n='1' again,
		// removed.xml is back and added.xml is gone. With overwriting on, the image folder matches
		// the zip as well, so later.jpg is deleted.
		assertEquals("<work n='1'/>", works().getResource("kept.xml").getContent());
		assertEquals("<work/>", works().getResource("removed.xml").getContent());
		assertNull(works().getResource("added.xml"));
		assertTrue(image("backed.jpg").exists());
		assertFalse(image("later.jpg").exists());
		assertTrue("the trigger configuration stays", Support.root().getChildCollection("system") != null);
	}

	@Test
	public void partialBackupLeavesTheImagesOutAndSynchronizingBringsItUpToDate() throws Exception {
		Support.image("images_1.0", "synced.jpg", 8, 8);
		// The file dialogs offer "*.ZIP" as well.
		File zip = new File(Files.createTempDirectory("backup").toFile(), "PARTIAL.ZIP");
		backup("Partial backup", zip.getPath());
		// A partial backup holds no entry under images_1.0.
		assertFalse(entries(zip).toString().contains("images_1.0"));

		Support.store("contents/works/newer.xml", "<work/>");
		// Synchronizing rewrites the same zip, and afterwards it holds both the document added
		// since and the image that the partial backup left out.
		backup("Synchronize a backup", zip.getPath());
		List<String> names = entries(zip);
		assertTrue(names.toString(), names.contains("backup/db/contents/works/newer.xml"));
		assertTrue(names.contains("backup/images_1.0/synced.jpg"));
	}

	@Test
	public void restoreWithoutOverwritingKeepsTheImagesAndAZipWithoutDatabaseFailsAndDeletesNothing() throws Exception {
		Support.image("images_1.0", "mine.jpg", 8, 8);
		File zip = new File(Files.createTempDirectory("backup").toFile(), "complete.zip");
		backup("Complete backup", zip.getPath());
		image("mine.jpg").delete();
		Support.image("images_1.0", "newer.jpg", 8, 8);
		// With overwriting off, the image folder is left as it is: mine.jpg, deleted after the
		// backup, is not brought back, and newer.jpg stays.
		restore(zip.getPath(), false);
		assertFalse(image("mine.jpg").exists());
		assertTrue(image("newer.jpg").exists());

		Support.store("contents/works/stays.xml", "<work/>");
		// This zip holds only an image entry and no backup/db part.
		File empty = new File(zip.getParentFile(), "nodb.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(empty))) {
			out.putNextEntry(new ZipEntry("backup/images_1.0/x.jpg"));
			out.write(1);
		}
		CompletableFuture<Object> done = Support.runCommand("de.dordavan.server.restore");
		Shell wizard = Support.wizard();
		Support.type(wizard, 0, empty.getPath());
		// The dialog is expected before Finish, which brings it up, and the assertion below
		// expects error to hold one element once the dialog has been answered with OK.
		List<String> error = Support.answer("Restore failed", "OK");
		Support.press(wizard, "Finish");
		assertEquals("the failure is shown and the wizard stays open", 1, error.size());
		// The wizard stays open after the failure, so Cancel is what lets the command's future
		// complete.
		Support.press(wizard, "Cancel");
		done.get(30, TimeUnit.SECONDS);
		// The failed restore changed nothing: the document stored before it and the image are both
		// still there.
		assertEquals("<work/>", works().getResource("stays.xml").getContent());
		assertTrue(image("newer.jpg").exists());
	}
}
