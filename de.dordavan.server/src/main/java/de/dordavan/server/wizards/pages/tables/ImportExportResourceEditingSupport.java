/*
 * Makes the export table's check column editable. Only viewer column 0 gets an editor: a checkbox
 * cell editor whose Boolean value is read from, and written back to, the row's selection flag.
 */
package de.dordavan.server.wizards.pages.tables;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;

/**
 * The export table's first column toggles whether a row is checked; the others are not edited.
 */
public class ImportExportResourceEditingSupport extends ManagerResourceEditingSupport {

	public ImportExportResourceEditingSupport(ColumnViewer viewer, int column) {
		super(viewer, column);
	}

	protected CellEditor getCellEditor(Object element) {
		// The cast means this support can only be attached to a TableViewer.
		return new CheckboxCellEditor(((TableViewer) getViewer()).getTable());
	}

	protected boolean canEdit(Object element) {
		return column == 0;
	}

	protected Object getValue(Object element) {
		return ((ManagerResourceWrapper) element).isSelected();
	}

	protected void setValue(Object element, Object value) {
		((ManagerResourceWrapper) element).setSelected((Boolean) value);
		// The row is refreshed so the label provider redraws its check mark after the change.
		getViewer().update(element, null);
	}
}
