/*
 * Turns the viewer's input, which must be a List of rows, into the array the table shows. It holds
 * no state, so dispose and inputChanged have nothing to do.
 */
package de.dordavan.server.wizards.pages.tables;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Gives a table the rows of a model's list.
 */
public class ManagerResourceContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((List<?>) inputElement).toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
