package de.dordavan.server.wizards;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

/**
 * Told by a table of the database manager when the user asks for an operation on its rows:
 * 11 copy, 12 move, 13 delete, 14 revert.
 */
public interface IOperationListener {

	/**
	 * tableItems are the rows to act on; operation is one of the four codes above.
	 */
	void createOperations(TableItem[] tableItems, int operation, Composite c);
}
