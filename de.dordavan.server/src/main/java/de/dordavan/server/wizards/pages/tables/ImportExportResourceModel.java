package de.dordavan.server.wizards.pages.tables;

import java.util.ArrayList;
import java.util.List;

import org.xmldb.api.base.Collection;
import org.xmldb.api.modules.XMLResource;

/**
 * The rows of the export table, the documents below /db/contents, each of which can be checked.
 */
public class ImportExportResourceModel extends ManagerResourceModel {

	public ImportExportResourceModel(Collection rootCollection) {
		super(rootCollection);
	}

	/**
	 * Changes only the rows; the viewer is not refreshed here.
	 */
	public void selectAll(boolean selected) {
		for (ManagerResourceWrapper row : getDataForTable())
			row.setSelected(selected);
	}

	/** The resources of the checked rows. */
	public List<XMLResource> getSelectedResources() {
		// Uses model order, not the order the sorted table shows. The list is empty when nothing
		// is checked.
		List<XMLResource> resources = new ArrayList<XMLResource>();
		for (ManagerResourceWrapper row : getDataForTable())
			if (row.isSelected())
				resources.add(row.getResource());
		return resources;
	}
}
