/*
 * Tests the exportWorks command by filling the export form of the /work webapp in the editor's
 * browser and submitting it by script. A native folder dialog follows, which a background thread
 * answers through xdotool, either with a temporary folder or with Escape. The test then waits for
 * the expected number of files and compares their sorted relative paths. Class setup stores two
 * works, two sources and two image documents, with each source naming its work and each image its
 * source, and writes the matching JPEGs.
 */
package de.dordavan.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import de.dordavan.editor.ui.browser.DordavanBrowser;

/** The exportWorks command, sent from the export page of the /work webapp. */
public class ExportWorksTest {

	private static final String MEI = "xmlns:mei='http://www.dordavan.de/ns/mei'";
	private static final String IMG = "xmlns:img='http://www.dordavan.de/ns/image'";

	@Rule
	public Timeout timeout = Timeout.seconds(90);

	/**
	 * Set by export(). The After method closes its shell, so every test must have called export().
	 */
	private DordavanBrowser browser;

	@BeforeClass
	public static void works() throws Exception {
		Support.waitForServer();
		// i = 1 and 2 give the chains ew1, es1, i1, p1.jpg and ew2, es2, i2, p2.jpg.
		for (int i = 1; i <= 2; i++) {
			Support.store("contents/works/ew" + i + ".xml", "<mei:work " + MEI + "><mei:title>Work " + i + "</mei:title></mei:work>");
			Support.store("contents/sources/es" + i + ".xml", "<mei:mei " + MEI + "><mei:source work='ew" + i
					+ "'><mei:titlestmt><mei:title>Source " + i + "</mei:title></mei:titlestmt></mei:source></mei:mei>");
			Support.store("contents/images/i" + i + ".xml", "<img:image " + IMG + " file='p" + i + ".jpg' source='es" + i + "'/>");
			Support.image("images_1.0", "p" + i + ".jpg", 10, 10);
		}
	}

	@After
	public void close() throws Exception {
		Support.ui(() -> {
			browser.getShell().close();
			return null;
		});
	}

	/** Answers the folder dialog with the folder, or cancels it when null. */
	private static void chooseFolder(File folder) {
		// Polls on its own thread so the test can go on to submit the form that opens the dialog.
		new Thread(() -> {
			try {
				// Up to 100 tries, 200 ms apart, about 20 seconds in all. xdotool search prints a
				// window id and exits with 0 when a visible window has this title.
				for (int i = 0; i < 100; i++) {
					Process search = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--name", "Choose the folder to export to").start();
					String id = new String(search.getInputStream().readAllBytes()).trim();
					if (search.waitFor() == 0 && id.length() > 0) {
						Thread.sleep(1000);
						xdotool("windowfocus", "--sync", id);
						if (folder == null)
							xdotool("key", "Escape");
						else {
							// Leaves the recent files for the home folder (the dialog sits at the
							// screen's corner), then the location field takes the path: Return
							// opens the folder, alt+o chooses it.
							xdotool("mousemove", "56", "59", "click", "1");
							Thread.sleep(500);
							xdotool("key", "ctrl+l");
							xdotool("type", folder.getPath() + "/");
							Thread.sleep(500);
							xdotool("key", "Return");
							Thread.sleep(1000);
							xdotool("key", "alt+o");
						}
						return;
					}
					Thread.sleep(200);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	private static void xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add("xdotool");
		Collections.addAll(command, args);
		// Waits for each xdotool step to end before the next one starts.
		new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	/** Fills in the export page and sends it; waits until the folder holds files or the time is up. */
	private List<String> export(File folder, boolean answer, String app, String name, boolean clear, int expected) throws Exception {
		browser = Support.browser();
		// Started before the form is sent, so it is already polling when the dialog opens.
		chooseFolder(answer ? folder : null);
		// The Java "\\n" becomes \n inside the script's string literal, which puts each work and
		// source pair on its own line.
		String form = "var f = document.forms.export; f.works.value = 'ew1 ew2'; f.sources.value = 'ew1 es1\\new2 es2';"
				+ "f.editionName.value = '" + name + "'; f.publisherName.value = 'Pub'; f.clearDirectory.checked = " + clear + ";"
				+ "f.exportApp.value = '" + app + "'; document.getElementById('export').click();";
		Support.ui(() -> browser.getBrowser().execute(form));
		// Gives the export a 4 s head start, then polls up to 300 × 100 ms = 30 s for the expected
		// count. With an expected count of 0 the loop never runs.
		Thread.sleep(4000);
		for (int i = 0; i < 300 && files(folder).size() < expected; i++)
			Thread.sleep(100);
		return files(folder);
	}

	private static List<String> files(File folder) throws Exception {
		try (Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
			List<String> names = new ArrayList<String>();
			// Paths relative to the folder, sorted, so the lists compare as fixed strings.
			files.filter(Files::isRegularFile).forEach(p -> names.add(folder.toPath().relativize(p).toString()));
			Collections.sort(names);
			return names;
		}
	}

	@Test
	public void onlineExportWritesEditionWorksSourcesAndImages() throws Exception {
		File folder = Files.createTempDirectory("online").toFile();
		// Seven files: the edition, two works, two sources and two images. The name "Op 1" appears
		// as "Op_1" in the file name and the id.
		List<String> files = export(folder, true, "DordavanOnline", "Op 1", false, 7);
		assertEquals("[contents/edition-Op_1.xml, contents/sources/es1.xml, contents/sources/es2.xml, contents/works/ew1.xml, "
				+ "contents/works/ew2.xml, images/edition-Op_1/es1/p1.jpg, images/edition-Op_1/es2/p2.jpg]", files.toString());
		String edition = Files.readString(new File(folder, "contents/edition-Op_1.xml").toPath());
		assertTrue(edition, edition.contains("<ed:work ref=\"ew2\">Work 2</ed:work>"));
		assertTrue(edition, edition.contains("xml:id=\"edition-Op_1\""));
		assertTrue(Files.readString(new File(folder, "contents/sources/es1.xml").toPath()).contains("edition=\"edition-Op_1\""));
	}

	@Test
	public void viewerExportWritesTheEditionImagesPerWorkAndTheSchemata() throws Exception {
		File folder = Files.createTempDirectory("viewer").toFile();
		// With clearDirectory set, this file must be gone, which is why the count stays at 7.
		Files.writeString(new File(folder, "stale.txt").toPath(), "old");
		List<String> files = export(folder, true, "DordavanViewer", "Ed", true, 7);
		assertEquals(7, files.size());
		// An upper-case "E" sorts before every lower-case name, so the edition file is first. Its
		// name ends in eight digits.
		assertTrue(files.get(0), files.get(0).matches("Ed__edition-\\d{8}\\.xml"));
		assertEquals("[dordavan.sch, dordavanTEI.xsd, dordavan_edition.xsd, work-01/es1/p1.jpg, work-02/es2/p2.jpg, xml.xsd]",
				files.subList(1, 7).toString());
	}

	@Test
	public void cancellingTheFolderDialogWritesNothing() throws Exception {
		File folder = Files.createTempDirectory("cancel").toFile();
		assertEquals("[]", export(folder, false, "DordavanOnline", "Ed", false, 0).toString());
		// A cancelled dialog creates no contents folder.
		assertFalse(new File(folder, "contents").exists());
	}
}
