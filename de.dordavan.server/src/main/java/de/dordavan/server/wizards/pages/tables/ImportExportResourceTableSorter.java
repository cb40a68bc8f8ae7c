package de.dordavan.server.wizards.pages.tables;

/**
 * Sorts the export table by the chosen column; its first column is the check box.
 */
public class ImportExportResourceTableSorter extends ManagerResourceTableSorter {

	protected String getText(ManagerResourceWrapper row, int column) {
		// With the check column chosen, "false" sorts before "true".
		return column == 0 ? String.valueOf(row.isSelected()) : row.getValue(column - 1);
	}
}
