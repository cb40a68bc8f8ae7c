package de.dordavan.server.wizards.pages.tables;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The export table's columns: whether the row is checked, then title, type, author, work and
 * signature.
 */
public class ImportExportResourceLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		ManagerResourceWrapper row = (ManagerResourceWrapper) element;
		if (columnIndex == 0)
			return row.isSelected() ? "\u2611" : "\u2610";
		// Column 1 maps to getValue(0), the title; columns past the signature give "".
		return row.getValue(columnIndex - 1);
	}
}
