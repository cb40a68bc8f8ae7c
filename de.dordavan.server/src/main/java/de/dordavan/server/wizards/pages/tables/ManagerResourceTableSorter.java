package de.dordavan.server.wizards.pages.tables;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

/**
 * Sorts the rows by the chosen column, in the direction the table shows.
 */
public class ManagerResourceTableSorter extends ViewerSorter {

	private int column = 0;

	public void setColumn(int column) {
		this.column = column;
	}

	/** The text of the chosen column for a row. */
	protected String getText(ManagerResourceWrapper row, int column) {
		// Operation states are single digits, so their strings sort in numeric order.
		return column == 5 ? String.valueOf(row.getOperation()) : row.getValue(column);
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = getText((ManagerResourceWrapper) e1, column).compareToIgnoreCase(getText((ManagerResourceWrapper) e2, column));
		// SWT.UP reverses the order. Any other direction, including SWT.NONE, keeps A to Z.
		return ((TableViewer) viewer).getTable().getSortDirection() == SWT.UP ? -result : result;
	}
}
