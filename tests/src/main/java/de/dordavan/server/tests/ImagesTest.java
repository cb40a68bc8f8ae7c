/*
 * Covers the image side of the server: scaling images into the digilib scale folders, the
 * imageCleanup command with its confirmation and error dialogs, and serving files through
 * /digilib. Support.image writes images into folders under the digilib config path. file() and
 * width() read them back, with "-" for a scale that has no file.
 */
package de.dordavan.server.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Database;

import de.dordavan.editor.utils.Configuration;
import de.dordavan.server.utils.DordavanFileUtils;

/** Segmentation, the image cleanup command and the image servlet. */
public class ImagesTest {

	@org.junit.Rule
	public org.junit.rules.Timeout timeout = org.junit.rules.Timeout.seconds(60);

	/**
	 * Each folder is half the scale of the previous one, from full size down to 1/16.
	 */
	private static final String[] FOLDERS = { "images_1.0", "images_0.5", "images_0.25", "images_0.125", "images_0.0625" };

	@BeforeClass
	public static void server() throws Exception {
		Support.waitForServer();
	}

	private static File file(String folder, String name) {
		return new File(Configuration.getConfigPath("digilib") + "/" + folder, name);
	}

	private static String width(String folder, String name) throws Exception {
		File file = file(folder, name);
		return file.exists() ? String.valueOf(ImageIO.read(file).getWidth()) : "-";
	}

	@Test
	public void segmentationScalesUntilTheImageFitsWithin512Pixels() throws Exception {
		Support.image("images_1.0", "wide.jpg", 4000, 2000);
		Support.image("images_1.0", "small.jpg", 600, 400);
		Support.image("images_1.0", "done.jpg", 600, 400);
		Support.image("images_0.5", "done.jpg", 10, 10);
		DordavanFileUtils.segmentAllImages();
		// The segmentation runs as a job named "segment images". wakeUp starts it if it is
		// sleeping and join waits for it to finish, so the widths are read afterwards.
		for (Job job : Job.getJobManager().find(null))
			if (job.getName().equals("segment images")) {
				job.wakeUp();
				job.join();
			}
		String widths = "";
		for (String name : new String[] { "wide.jpg", "small.jpg", "done.jpg" })
			for (String folder : FOLDERS)
				widths += width(folder, name) + " ";
		// wide.jpg halves from 4000 to 2000, 1000 and then 500, stopping at the first width within
		// 512. small.jpg goes from 600 to 300. done.jpg already had images_0.5, 10 px wide, so it
		// is neither replaced nor scaled further.
		assertEquals("4000 2000 1000 500 - 600 300 - - - 600 10 - - - ", widths);
	}

	@Test
	public void cleanupDeletesOnlyImagesThatNoImageDocumentNames() throws Exception {
		Support.store("contents/images/keep.xml", "<img:image xmlns:img='http://www.dordavan.de/ns/image' file='keep.jpg' source='s'/>");
		for (String folder : FOLDERS) {
			Support.image(folder, "keep.jpg", 8, 8);
			Support.image(folder, "drop.jpg", 8, 8);
		}
		// The first run is refused. The list holds one answer, showing the dialog came once, and
		// drop.jpg is still there.
		List<String> no = Support.answer("Clean up images", "No");
		Support.runCommand("de.dordavan.server.imageCleanup").get(30, TimeUnit.SECONDS);
		assertEquals(1, no.size());
		assertTrue(file("images_0.25", "drop.jpg").exists());

		// Confirmed this time, so drop.jpg goes from all five folders while keep.jpg, named by
		// keep.xml, stays.
		List<String> yes = Support.answer("Clean up images", "Yes");
		Support.runCommand("de.dordavan.server.imageCleanup").get(30, TimeUnit.SECONDS);
		assertEquals(1, yes.size());
		for (String folder : FOLDERS) {
			assertTrue(folder, file(folder, "keep.jpg").exists());
			assertFalse(folder, file(folder, "drop.jpg").exists());
		}
	}

	@Test
	public void cleanupSkipsAMissingScaleFolderAndCleansTheOthers() throws Exception {
		Support.image("images_1.0", "orphan.jpg", 8, 8);
		// Moves the smallest scale folder aside. The finally block moves it back so later tests
		// find all five folders.
		File smallest = new File(Configuration.getConfigPath("digilib"), "images_0.0625");
		File away = new File(smallest.getPath() + ".away");
		assertTrue(smallest.renameTo(away));
		try {
			List<String> yes = Support.answer("Clean up images", "Yes");
			Support.runCommand("de.dordavan.server.imageCleanup").get(30, TimeUnit.SECONDS);
			assertEquals(1, yes.size());
			assertFalse(file("images_1.0", "orphan.jpg").exists());
		} finally {
			away.renameTo(smallest);
		}
	}

	@Test
	public void cleanupShowsTheErrorWhenTheDatabaseCannotBeReached() throws Exception {
		Database database = DatabaseManager.getDatabases()[0];
		// Deregistering the first registered XML:DB database leaves the command unable to reach
		// the database. It is registered again in finally.
		DatabaseManager.deregisterDatabase(database);
		try {
			Support.answer("Clean up images", "Yes");
			List<String> error = Support.answer("Database error", "OK");
			Support.runCommand("de.dordavan.server.imageCleanup").get(30, TimeUnit.SECONDS);
			assertEquals(1, error.size());
		} finally {
			DatabaseManager.registerDatabase(database);
		}
	}

	@Test
	public void digilibServesAnImageOfTheDigilibFolders() throws Exception {
		File image = Support.image("images_0.5", "served.jpg", 20, 10);
		byte[] expected = Files.readAllBytes(image.toPath());
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
				Support.serverUrl() + "/digilib/images_0.5/served.jpg").openConnection();
		assertEquals(200, connection.getResponseCode());
		assertArrayEquals(expected, connection.getInputStream().readAllBytes());
		// The same prefix with ".." leading out of the digilib folders answers 404.
		assertEquals("404", Support.get(Support.serverUrl() + "/digilib/../exist/db/system/config/db/collection.xconf")[0]);
	}
}
