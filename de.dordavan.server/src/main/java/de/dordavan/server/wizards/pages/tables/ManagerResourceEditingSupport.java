/*
 * Base editing support for the manager tables that refuses every edit. Subclasses override these
 * hooks and use the stored column index to decide which cell may be edited.
 */
package de.dordavan.server.wizards.pages.tables;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * The database manager's cells are not edited: its rows change through operations.
 */
public class ManagerResourceEditingSupport extends EditingSupport {

	/**
	 * The viewer column this support is attached to; the export table's subclass edits only column
	 * 0.
	 */
	protected final int column;

	public ManagerResourceEditingSupport(ColumnViewer viewer, int column) {
		super(viewer);
		this.column = column;
	}

	protected CellEditor getCellEditor(Object element) {
		return null;
	}

	protected boolean canEdit(Object element) {
		return false;
	}

	protected Object getValue(Object element) {
		return null;
	}

	protected void setValue(Object element, Object value) {
	}
}
