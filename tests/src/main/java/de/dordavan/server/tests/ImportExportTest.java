/*
 * Drives the export and import wizards started by the server commands and checks the zip they
 * exchange: version.txt, database documents under exist/db/ and images under images/. Each test
 * starts a command, takes the wizard shell from Support.wizard, fills it through Support.type and
 * Support.press, and waits on the command's future after Finish or Cancel. Import tests build
 * archives by hand with archive() or a ZipOutputStream to reach the version, path, encoding and
 * error cases.
 */
package de.dordavan.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Database;

import de.dordavan.editor.utils.Configuration;

/** The export and import wizards, opened from the server menu. */
public class ImportExportTest {

	@org.junit.Rule
	public org.junit.rules.Timeout timeout = org.junit.rules.Timeout.seconds(60);

	/**
	 * The zip entry must equal this text exactly, and the re-import must give it back unchanged.
	 */
	private static final String WORK = "<mei:work xmlns:mei='http://www.dordavan.de/ns/mei'><mei:title>Zeta</mei:title><mei:author>Ann</mei:author></mei:work>";
	/**
	 * Names page1.jpg, the image written in the round-trip test, so that the export carries the
	 * file along.
	 */
	private static final String IMAGE = "<img:image xmlns:img='http://www.dordavan.de/ns/image' file='page1.jpg' source='s1'/>";

	@BeforeClass
	public static void server() throws Exception {
		Support.waitForServer();
	}

	@org.junit.After
	public void closeDialogs() throws Exception {
		Support.closeDialogs();
	}

	/**
	 * Each call makes a new temporary directory, so names never clash between calls.
	 */
	private static File temp(String name) throws Exception {
		return new File(Files.createTempDirectory("wizard").toFile(), name);
	}

	private static Collection collection(String name) throws Exception {
		return Support.root().getChildCollection("contents").getChildCollection(name);
	}

	private static List<String> rows(Shell shell) throws Exception {
		return Support.ui(() -> {
			List<String> rows = new ArrayList<String>();
			for (TableItem item : Support.all(shell, Table.class).get(0).getItems())
				rows.add(item.getText(0) + item.getText(1));
			return rows;
		});
	}

	@Test
	public void exportedDocumentsAndImagesImportAgain() throws Exception {
		Support.store("contents/works/export-work.xml", WORK);
		Support.store("contents/images/export-image.xml", IMAGE);
		// A 30×20 JPEG. Its byte length is compared with the zip entry and with the restored file.
		byte[] jpeg = Files.readAllBytes(Support.image("images_1.0", "page1.jpg", 30, 20).toPath());
		File zip = temp("export.zip");

		CompletableFuture<Object> export = Support.runCommand("de.dordavan.server.export");
		Shell wizard = Support.wizard();
		assertTrue(rows(wizard).contains("\u2610Zeta"));
		Support.press(wizard, "Select all");
		assertFalse(rows(wizard).toString(), rows(wizard).toString().contains("\u2610"));
		Support.press(wizard, "Next");
		// On the second page, Finish stays disabled until a destination is typed.
		assertFalse(Support.enabled(wizard, "Finish"));
		Support.type(wizard, 0, zip.getPath());
		Support.press(wizard, "Finish");
		export.get(30, TimeUnit.SECONDS);

		try (ZipFile file = new ZipFile(zip)) {
			// version.txt holds exactly "1.0.0" with no newline. Documents sit under exist/db plus
			// their database path, and images under images/ by file name.
			assertEquals("1.0.0", new String(file.getInputStream(file.getEntry("version.txt")).readAllBytes()));
			assertEquals(WORK, new String(file.getInputStream(file.getEntry("exist/db/contents/works/export-work.xml")).readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(file.getEntry("exist/db/contents/images/export-image.xml") != null);
			assertEquals(jpeg.length, file.getEntry("images/page1.jpg").getSize());
		}

		// Removes both the document and the image, so the import has to restore each of them.
		collection("works").removeResource(collection("works").getResource("export-work.xml"));
		new File(Configuration.getConfigPath("digilib") + "/images_1.0/page1.jpg").delete();
		CompletableFuture<Object> importing = Support.runCommand("de.dordavan.server.import");
		wizard = Support.wizard();
		Support.type(wizard, 0, zip.getPath());
		Support.press(wizard, "Finish");
		importing.get(30, TimeUnit.SECONDS);
		assertEquals(WORK, collection("works").getResource("export-work.xml").getContent());
		assertEquals(jpeg.length, new File(Configuration.getConfigPath("digilib") + "/images_1.0/page1.jpg").length());
	}

	@Test
	public void exportTableSortsByTheClickedHeaderAndTogglesTheCheckColumn() throws Exception {
		Support.store("contents/works/sort-a.xml", "<work><title>Aaa</title></work>");
		Support.store("contents/works/sort-b.xml", "<work><title>Bbb</title></work>");
		CompletableFuture<Object> export = Support.runCommand("de.dordavan.server.export");
		Shell wizard = Support.wizard();
		Support.ui(() -> {
			Table table = Support.all(wizard, Table.class).get(0);
			// The first click on the title header sorts Aaa before Bbb, and the second click below
			// reverses the order.
			table.getColumn(1).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		List<String> down = rows(wizard);
		assertTrue(down.toString(), down.indexOf("\u2610Aaa") < down.indexOf("\u2610Bbb"));
		Support.ui(() -> {
			Support.all(wizard, Table.class).get(0).getColumn(1).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		List<String> up = rows(wizard);
		assertTrue(up.toString(), up.indexOf("\u2610Aaa") > up.indexOf("\u2610Bbb"));

		Support.ui(() -> {
			Table table = Support.all(wizard, Table.class).get(0);
			for (TableItem item : table.getItems())
				if (item.getText(1).equals("Aaa")) {
					// A left-button press at the centre of the row's column 0 cell, where the
					// check mark is.
					org.eclipse.swt.graphics.Rectangle cell = item.getBounds(0);
					Event click = new Event();
					click.button = 1;
					click.x = cell.x + cell.width / 2;
					click.y = cell.y + cell.height / 2;
					// The viewer edits a cell of a row that a click has selected.
					table.setSelection(item);
					table.notifyListeners(SWT.MouseDown, click);
				}
			return null;
		});
		// Only the clicked row is checked.
		assertTrue(rows(wizard).toString(), rows(wizard).contains("\u2611Aaa"));
		assertTrue(rows(wizard).toString(), rows(wizard).contains("\u2610Bbb"));

		Support.press(wizard, "Cancel");
		export.get(30, TimeUnit.SECONDS);
	}

	@Test
	public void exportDestinationRefusesANonZipAndAsksBeforeOverwriting() throws Exception {
		File existing = temp("existing.zip");
		Files.write(existing.toPath(), new byte[] { 1 });
		CompletableFuture<Object> export = Support.runCommand("de.dordavan.server.export");
		Shell wizard = Support.wizard();
		Support.press(wizard, "Next");
		// A path not ending in .zip keeps Finish disabled.
		Support.type(wizard, 0, temp("export.txt").getPath());
		assertFalse(Support.enabled(wizard, "Finish"));
		// A path pasted or dropped in changes the text without a key event.
		Support.ui(() -> {
			Support.all(wizard, Text.class).get(0).setText(temp("pasted.zip").getPath());
			return null;
		});
		assertTrue(Support.enabled(wizard, "Finish"));
		// Typing the path of an existing zip asks once. Answering No disables Finish, and after
		// Cancel the one-byte file is unchanged.
		List<String> asked = Support.answer("Overwrite file", "No");
		Support.type(wizard, 0, existing.getPath());
		assertEquals(1, asked.size());
		assertFalse(Support.enabled(wizard, "Finish"));
		Support.press(wizard, "Cancel");
		export.get(30, TimeUnit.SECONDS);
		assertEquals(1, existing.length());
	}

	@Test
	public void importEnablesFinishOnlyForAnExistingZipInAnyCase() throws Exception {
		File upper = temp("ARCHIVE.ZIP");
		Files.write(upper.toPath(), new byte[] { 1 });
		CompletableFuture<Object> importing = Support.runCommand("de.dordavan.server.import");
		Shell wizard = Support.wizard();
		Support.type(wizard, 0, temp("missing.zip").getPath());
		assertFalse(Support.enabled(wizard, "Finish"));
		// The shell's data is the wizard dialog, whose current page carries the message.
		assertEquals("The file does not exist.", Support.ui(() -> ((org.eclipse.jface.wizard.WizardDialog) wizard.getData()).getCurrentPage().getMessage()));
		// The upper-case .ZIP suffix is accepted too, while the empty path disables Finish again.
		Support.type(wizard, 0, upper.getPath());
		assertTrue(Support.enabled(wizard, "Finish"));
		Support.type(wizard, 0, "");
		assertFalse(Support.enabled(wizard, "Finish"));
		Support.press(wizard, "Cancel");
		importing.get(30, TimeUnit.SECONDS);
	}

	/**
	 * Writes version.txt first, then each entry. Entries ending in .xml get "<work/>" and others a
	 * single byte, 7, enough to check presence.
	 */
	private static File archive(String version, String... entries) throws Exception {
		File zip = temp("import.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("version.txt"));
			out.write(version.getBytes());
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.endsWith(".xml") ? "<work/>".getBytes() : new byte[] { 7 });
			}
		}
		return zip;
	}

	@Test
	public void importTakesAVersionLineCreatesMissingCollectionsAndKeepsMultibyteText() throws Exception {
		// Over 1024 bytes, so characters cross the reader's chunks.
		String text = "<work>" + "\u00e4\u20ac".repeat(600) + "</work>";
		// "ä" takes 2 bytes and "€" 3 bytes in UTF-8, so 600 pairs make 3000 bytes plus the tags,
		// which is well over 1024.
		File zip = temp("import.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("version.txt"));
			// The version line ends in a newline, which the import must accept.
			out.write("1.0.0\n".getBytes());
			// contents/letters does not exist beforehand. The import has to create it.
			out.putNextEntry(new ZipEntry("exist/db/contents/letters/umlauts.xml"));
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		CompletableFuture<Object> importing = Support.runCommand("de.dordavan.server.import");
		Shell wizard = Support.wizard();
		Support.type(wizard, 0, zip.getPath());
		Support.press(wizard, "Finish");
		importing.get(30, TimeUnit.SECONDS);
		assertEquals(text, collection("letters").getResource("umlauts.xml").getContent());
	}

	@Test
	public void importShowsTheErrorAndStaysOpenWhenTheDatabaseCannotBeReached() throws Exception {
		File zip = archive("1.0.0", "exist/db/contents/works/unreached.xml");
		CompletableFuture<Object> importing = Support.runCommand("de.dordavan.server.import");
		Shell wizard = Support.wizard();
		Support.type(wizard, 0, zip.getPath());
		Database database = DatabaseManager.getDatabases()[0];
		// Deregistered after the path is typed, so the page accepted the file before the database
		// goes away.
		DatabaseManager.deregisterDatabase(database);
		try {
			List<String> error = Support.answer("Database error", "OK");
			// Finish shows the error once and the wizard stays open, so Cancel below is needed to
			// close it.
			Support.press(wizard, "Finish");
			assertEquals(1, error.size());
		} finally {
			DatabaseManager.registerDatabase(database);
		}
		Support.press(wizard, "Cancel");
		importing.get(30, TimeUnit.SECONDS);
		assertNull(collection("works").getResource("unreached.xml"));
	}

	@Test
	public void importOfAnOlderArchiveIsCancelledWhenTheUserSaysSo() throws Exception {
		// 0.9.0 is older than the 1.0.0 that export writes, which brings up the "Older archive"
		// question. Answering Yes cancels the import, the wizard stays open, and Cancel then
		// closes it.
		File zip = archive("0.9.0", "exist/db/contents/works/old.xml");
		CompletableFuture<Object> importing = Support.runCommand("de.dordavan.server.import");
		Shell wizard = Support.wizard();
		Support.type(wizard, 0, zip.getPath());
		List<String> asked = Support.answer("Older archive", "Yes");
		Support.press(wizard, "Finish");
		Support.press(wizard, "Cancel");
		importing.get(30, TimeUnit.SECONDS);
		assertEquals(1, asked.size());
		assertNull(collection("works").getResource("old.xml"));
	}

	@Test
	public void importRefusesAnImageEntryLeavingTheImageFolderAndImportsTheOthers() throws Exception {
		// The first entry would resolve outside the image folder. It is refused with one "Image
		// error", while kept.jpg lands in images_1.0 and the document after it is still imported.
		File zip = archive("1.0.0", "images/../escaped.jpg", "images/kept.jpg", "exist/db/contents/works/after.xml");
		CompletableFuture<Object> importing = Support.runCommand("de.dordavan.server.import");
		Shell wizard = Support.wizard();
		Support.type(wizard, 0, zip.getPath());
		List<String> error = Support.answer("Image error", "OK");
		Support.press(wizard, "Finish");
		importing.get(30, TimeUnit.SECONDS);
		assertEquals(1, error.size());
		String digilib = Configuration.getConfigPath("digilib");
		assertFalse(new File(digilib, "escaped.jpg").exists());
		assertTrue(new File(digilib, "images_1.0/kept.jpg").exists());
		assertEquals("<work/>", collection("works").getResource("after.xml").getContent());
	}
}
