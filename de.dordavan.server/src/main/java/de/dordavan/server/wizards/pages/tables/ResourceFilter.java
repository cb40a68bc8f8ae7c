package de.dordavan.server.wizards.pages.tables;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows the rows one of whose values holds the search text, in any case.
 */
public class ResourceFilter extends ViewerFilter {

	private String searchText = "";

	public void setSearchText(String searchText) {
		// Lowered once here so select lowers only the row values; null becomes "", which matches
		// every row.
		this.searchText = searchText == null ? "" : searchText.toLowerCase();
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		ManagerResourceWrapper row = (ManagerResourceWrapper) element;
		// Checks columns 0 to 4 only; a null value there throws.
		for (int i = 0; i < 5; i++)
			if (row.getValue(i).toLowerCase().contains(searchText))
				return true;
		return false;
	}
}
