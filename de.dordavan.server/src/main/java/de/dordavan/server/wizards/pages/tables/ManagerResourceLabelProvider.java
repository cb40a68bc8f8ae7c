package de.dordavan.server.wizards.pages.tables;

import de.dordavan.server.wizards.pages.Messages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * The database manager's columns: title, type, author, work, signature and the pending operation.
 */
public class ManagerResourceLabelProvider extends LabelProvider implements ITableLabelProvider {

	/** The names of the operation states 0 to 5 of a row. */
	private static final String[] OPERATIONS = { "", Messages.DBManagerWizardPageOne_4, Messages.DBManagerWizardPageOne_3,
			Messages.DBManagerWizardPageOne_3, Messages.DBManagerWizardPageOne_2, Messages.DBManagerWizardPageOne_2 };

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		ManagerResourceWrapper row = (ManagerResourceWrapper) element;
		// Column 5 shows the pending operation. A state outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException.
		if (columnIndex == 5)
			return OPERATIONS[row.getOperation()];
		// Columns 0 to 4 are title, type, author, work and signature.
		return row.getValue(columnIndex);
	}
}
