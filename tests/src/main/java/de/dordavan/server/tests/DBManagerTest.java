/*
 * Drives the database manager wizard against the running local server and a second eXist server
 * that is added through the editor's "servers" preference. Each test stores work documents, starts
 * the dbManager command, and shows the local server on the left and the second on the right with
 * open(). It then acts on the two tables through select, the buttons and the context menu. Pending
 * actions show as a suffix on each row that rows() reads. Only Finish writes them, so the database
 * checks come after the command's future completes. Every widget call runs through Support.ui.
 */
package de.dordavan.server.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.Resource;
import org.xmldb.api.modules.CollectionManagementService;

/** The database manager with the local server and a second one from the "servers" preference. */
public class DBManagerTest {

	/**
	 * The XML:DB URI of the second server, at the same host and port as the "second" entry written
	 * into the preference below.
	 */
	private static final String SECOND = "xmldb:exist://otherhost:9000/exist/xmlrpc/db";

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void servers() throws Exception {
		Support.waitForServer();
		// Two entries separated by a newline, with their fields separated by "|". In the server
		// combos, index 0 is the local server, 1 is "second" and 2 is "empty", as open() and the
		// plain font test select them.
		InstanceScope.INSTANCE.getNode("de.dordavan.editor").put("servers", "second|http://otherhost:9000|admin|\nempty|http://emptyhost:9001|admin|");
		// Creates contents/works on the second server, so that store(SECOND, ...) and
		// works(SECOND) find the collection.
		Collection root = DatabaseManager.getCollection(SECOND, "admin", "");
		((CollectionManagementService) root.getService("CollectionManagementService", "1.0")).createCollection("contents/works");
	}

	@After
	public void closeDialogs() throws Exception {
		Support.closeDialogs();
	}

	/**
	 * Used both to store documents and, after Finish, to check which documents each server holds.
	 */
	private static Collection works(String root) throws Exception {
		return DatabaseManager.getCollection(root, "admin", "").getChildCollection("contents").getChildCollection("works");
	}

	/**
	 * The title becomes the row text in column 0, which is what select and rows match on.
	 */
	private static void store(String root, String name, String title) throws Exception {
		Collection works = works(root);
		Resource resource = works.createResource(name, "XMLResource");
		resource.setContent("<work><title>" + title + "</title></work>");
		works.storeResource(resource);
	}

	/**
	 * The root URI of the editor's active server, the one open() puts on the left.
	 */
	private static String local() {
		return de.dordavan.editor.Activator.getDefault().getDBRootURI(de.dordavan.editor.Activator.getDefault().getActiveServerData());
	}

	/** Opens the manager with the local server on the left and the second on the right. */
	private static Shell open() throws Exception {
		Shell wizard = Support.wizard();
		Support.ui(() -> {
			// In SWT, Combo.select sends no Selection event, so each combo is notified by hand so
			// that the wizard loads that server's documents. Combo 0 takes server 0 and combo 1
			// takes server 1.
			List<Combo> combos = Support.all(wizard, Combo.class);
			for (int i = 0; i < 2; i++) {
				combos.get(i).select(i);
				combos.get(i).notifyListeners(SWT.Selection, new Event());
			}
			return null;
		});
		return wizard;
	}

	private static List<String> rows(Shell wizard, int table) throws Exception {
		return Support.ui(() -> {
			List<String> rows = new ArrayList<String>();
			// Each row reads as its title, plus "/" and column 5 when that column is set. For
			// example, a row with a pending copy reads "Reverted/Copy".
			for (TableItem item : Support.all(wizard, Table.class).get(table).getItems())
				rows.add(item.getText(0) + (item.getText(5).length() > 0 ? "/" + item.getText(5) : ""));
			return rows;
		});
	}

	/** Selects the rows with the titles in a table, as a click does. */
	private static void select(Shell wizard, int table, String... titles) throws Exception {
		Support.ui(() -> {
			Table widget = Support.all(wizard, Table.class).get(table);
			// Clears earlier selections so they don't add up. With no titles given, the table ends
			// with nothing selected.
			widget.deselectAll();
			for (int i = 0; i < widget.getItemCount(); i++)
				if (java.util.Arrays.asList(titles).contains(widget.getItem(i).getText(0)))
					widget.select(i);
			// Programmatic selection sends no event, so the listeners that enable the buttons and
			// menu items are notified explicitly.
			widget.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	@Test
	public void copyMoveDeleteAndRevertByTheButtonsAreCarriedOutOnFinish() throws Exception {
		store(local(), "dbm-copy.xml", "Copied");
		store(local(), "dbm-delete.xml", "Deleted");
		store(local(), "dbm-revert.xml", "Reverted");
		store(SECOND, "dbm-move.xml", "Moved");
		// The command runs the wizard. Its future is awaited only after Finish or Cancel has
		// closed it.
		CompletableFuture<Object> done = Support.runCommand("de.dordavan.server.dbManager");
		Shell wizard = open();
		assertTrue(rows(wizard, 0).contains("Copied"));
		assertTrue(rows(wizard, 1).contains("Moved"));

		// Text field 0 filters the left table: "Cop" leaves only Copied, and the empty text shows
		// all rows again.
		Support.type(wizard, 0, "Cop");
		assertEquals("[Copied]", rows(wizard, 0).toString());
		Support.type(wizard, 0, "");

		select(wizard, 0, "Copied");
		Support.press(wizard, "Copy >>");
		select(wizard, 1, "Moved");
		Support.press(wizard, "<< Move");
		select(wizard, 0, "Deleted");
		Support.press(wizard, "Delete");
		select(wizard, 0, "Reverted");
		Support.press(wizard, "Copy >>");
		// Before anything is written, the pending copy shows in the right table as
		// "Reverted/Copy".
		assertTrue(rows(wizard, 1).toString(), rows(wizard, 1).contains("Reverted/Copy"));
		// Selects Reverted on the left again. Revert then drops its pending copy from the right
		// table, so dbm-revert.xml never reaches the second server.
		select(wizard, 0, "Reverted");
		Support.press(wizard, "Revert");
		assertTrue(rows(wizard, 0).toString(), rows(wizard, 0).contains("Moved/Move"));
		assertTrue(rows(wizard, 1).toString(), !rows(wizard, 1).contains("Reverted/Copy"));
		Support.press(wizard, "Finish");
		// The actions are written only when the wizard closes, so the checks below wait for the
		// future.
		done.get(30, TimeUnit.SECONDS);

		// A copy leaves the document on both servers, a move only on the target, and a delete
		// removes it.
		assertNotNull(works(SECOND).getResource("dbm-copy.xml"));
		assertNotNull(works(local()).getResource("dbm-copy.xml"));
		assertNotNull(works(local()).getResource("dbm-move.xml"));
		assertNull(works(SECOND).getResource("dbm-move.xml"));
		assertNull(works(local()).getResource("dbm-delete.xml"));
		assertNull(works(SECOND).getResource("dbm-revert.xml"));
	}

	@Test
	public void contextMenuCopiesAndAnExistingDocumentIsLeftAloneWhenRefused() throws Exception {
		store(local(), "dbm-menu.xml", "Menu");
		store(local(), "dbm-both.xml", "Both");
		store(SECOND, "dbm-both.xml", "Both there");
		CompletableFuture<Object> done = Support.runCommand("de.dordavan.server.dbManager");
		Shell wizard = open();
		for (String title : new String[] { "Menu", "Both" }) {
			select(wizard, 0, title);
			// For "Both", the second server already holds dbm-both.xml, so the "Document exists"
			// dialog must come once and is answered Cancel. "Menu" expects no dialog and gets an
			// empty list.
			List<String> asked = title.equals("Both") ? Support.answer("Document exists", "Cancel") : new ArrayList<String>();
			Support.ui(() -> {
				org.eclipse.swt.widgets.Menu menu = Support.all(wizard, Table.class).get(0).getMenu();
				// Fires Show first so the menu's items match the current selection before the copy
				// item is chosen.
				menu.notifyListeners(SWT.Show, new Event());
				for (MenuItem item : menu.getItems())
					if (item.getText().equals("Copy to the other server"))
						item.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			assertEquals(title, title.equals("Both") ? 1 : 0, asked.size());
		}
		Support.press(wizard, "Finish");
		done.get(30, TimeUnit.SECONDS);
		assertNotNull(works(SECOND).getResource("dbm-menu.xml"));
		// Refusing the overwrite leaves the second server's own content in place.
		assertEquals("<work><title>Both there</title></work>", works(SECOND).getResource("dbm-both.xml").getContent());
	}

	@Test
	public void theMenuWithoutSelectionAndAnEmptyServerLeaveUntouchedRowsInThePlainFont() throws Exception {
		store(local(), "dbm-plain.xml", "Plain");
		CompletableFuture<Object> done = Support.runCommand("de.dordavan.server.dbManager");
		Shell wizard = open();
		// With no titles, select leaves the left table with nothing selected.
		select(wizard, 0);
		int items = Support.ui(() -> {
			org.eclipse.swt.widgets.Menu menu = Support.all(wizard, Table.class).get(0).getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			return menu.getItemCount();
		});
		// With nothing selected the menu still holds its three items, disabled.
		assertEquals("copy, move and delete, disabled", 3, items);
		select(wizard, 0, "Plain");
		String shown = Support.ui(() -> {
			Table table = Support.all(wizard, Table.class).get(0);
			table.getMenu().notifyListeners(SWT.Show, new Event());
			Combo combo = Support.all(wizard, Combo.class).get(0);
			// Index 2 is the "empty" server. The row count is read there before switching back to
			// the local server at index 0.
			combo.select(2);
			combo.notifyListeners(SWT.Selection, new Event());
			String rows = table.getItemCount() + " rows";
			combo.select(0);
			combo.notifyListeners(SWT.Selection, new Event());
			// After the menu was shown for Plain and the servers were switched, any italic row is
			// added to the result. The expected "0 rows" therefore means the empty server listed
			// nothing and no local row is italic.
			for (TableItem item : table.getItems())
				if ((item.getFont().getFontData()[0].getStyle() & SWT.ITALIC) != 0)
					rows += ", italic " + item.getText(0);
			return rows;
		});
		assertEquals("0 rows", shown);
		Support.press(wizard, "Cancel");
		done.get(30, TimeUnit.SECONDS);
	}

	@Test
	public void aHeaderOfTheLeftTableSortsTheLeftTable() throws Exception {
		Support.store("contents/works/dbm-sort-1.xml", "<work><title>Sort A</title><author>Zed</author></work>");
		Support.store("contents/works/dbm-sort-2.xml", "<work><title>Sort B</title><author>Amy</author></work>");
		CompletableFuture<Object> done = Support.runCommand("de.dordavan.server.dbManager");
		Shell wizard = open();
		Support.ui(() -> {
			// Clicking the header of column 2 must put Sort B before Sort A. The titles alone
			// would give the opposite order, while the authors, Amy before Zed, give this one.
			Support.all(wizard, Table.class).get(0).getColumn(2).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		List<String> rows = rows(wizard, 0);
		assertTrue(rows.toString(), rows.indexOf("Sort B") < rows.indexOf("Sort A"));
		Support.press(wizard, "Cancel");
		done.get(30, TimeUnit.SECONDS);
	}

	@Test
	public void revertOfAnUntouchedAndADeletedRowRevertsTheDelete() throws Exception {
		// The untouched row comes first in the table.
		store(local(), "dbm-untouched.xml", "Revert A");
		store(local(), "dbm-undeleted.xml", "Revert B");
		CompletableFuture<Object> done = Support.runCommand("de.dordavan.server.dbManager");
		Shell wizard = open();
		select(wizard, 0, "Revert B");
		Support.press(wizard, "Delete");
		// Reverts the untouched row and the deleted row together. The deleted row's pending delete
		// is undone, so it stays listed.
		select(wizard, 0, "Revert A", "Revert B");
		Support.press(wizard, "Revert");
		assertTrue(rows(wizard, 0).toString(), rows(wizard, 0).contains("Revert B"));
		Support.press(wizard, "Finish");
		done.get(30, TimeUnit.SECONDS);
		// After Finish, the document whose delete was reverted is still stored.
		assertNotNull(works(local()).getResource("dbm-undeleted.xml"));
	}
}
