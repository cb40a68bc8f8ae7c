/*
 * Shows the resources of a database collection in a table and lets the user choose which ones to
 * export. An ImportExportResourceModel built from the root collection supplies the rows and keeps
 * the selection. The two buttons change that model through selectAll, and getResourcesToExport
 * reads the chosen resources back from it. Clicking a column header passes its index to the sorter
 * and flips the direction arrow. A ResourceFilter is attached to the viewer. The page is complete
 * from the start, even with nothing chosen, and always leads to the export wizard's destination
 * page.
 */
package de.dordavan.server.wizards.pages;

import de.dordavan.server.wizards.ExportWizard;
import de.dordavan.server.wizards.pages.tables.ImportExportResourceContentProvider;
import de.dordavan.server.wizards.pages.tables.ImportExportResourceEditingSupport;
import de.dordavan.server.wizards.pages.tables.ImportExportResourceLabelProvider;
import de.dordavan.server.wizards.pages.tables.ImportExportResourceModel;
import de.dordavan.server.wizards.pages.tables.ImportExportResourceTableSorter;
import de.dordavan.server.wizards.pages.tables.ResourceFilter;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.xmldb.api.base.Collection;
import org.xmldb.api.modules.XMLResource;

/**
 * 
 * Wizard page for selecting projects to export.
 *
 */
public class ExportWizardPageProjects extends WizardPage {

	private TableViewer table;
	private ImportExportResourceTableSorter projectTableSorter;
	private ResourceFilter filter;
	private ImportExportResourceModel projectModel;
	
	/**
	 * Root collection given to the constructor; it is read only when createControl builds the
	 * model.
	 */
	private Collection rootDBCollection;
	
	public ExportWizardPageProjects(Collection rootDBCollection){
		super(Messages.ExportWizardPageProjects_0);
		setTitle(Messages.ExportWizardPageProjects_3);
		setDescription(Messages.ExportWizardPageProjects_9);
		this.rootDBCollection = rootDBCollection;
	}
	

	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FormLayout());
		
		// creates an extra composite to let the button float beside the table
		Composite tableButtonContainer = new Composite(container, SWT.NONE);
		tableButtonContainer.setLayout(new FormLayout());
		
		table = new TableViewer(tableButtonContainer, SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER|SWT.FULL_SELECTION);
		
		// contains all the buttons
		Composite buttonContainer = new Composite(tableButtonContainer, SWT.NONE);
		buttonContainer.setLayout(new FormLayout());
		
		// The model is created here, so getResourcesToExport needs createControl to have run
		// first.
		projectModel = new ImportExportResourceModel(rootDBCollection);
		projectTableSorter = new ImportExportResourceTableSorter();
		filter = new ResourceFilter();

		createColumns(table);

		table.setContentProvider(new ImportExportResourceContentProvider());
		table.setLabelProvider(new ImportExportResourceLabelProvider());
		// Rows come from the model's data at this moment. The select buttons refresh the viewer
		// after changing the model.
		table.setInput(projectModel.getDataForTable());
		table.setSorter(projectTableSorter);
		table.addFilter(filter);
		
		
		FormData tableButtonData = new FormData();
		tableButtonData.top = new FormAttachment(0);
		tableButtonData.bottom = new FormAttachment(100);
		tableButtonData.left = new FormAttachment(0);
		tableButtonData.right = new FormAttachment(100);
		tableButtonContainer.setLayoutData(tableButtonData);
		
		// The table runs from the left edge to five pixels before the button column. That column
		// is pinned only to the right edge, so it keeps its preferred width and a wider page
		// widens only the table.
		FormData tableData = new FormData();
		tableData.top = new FormAttachment(0,5);
		tableData.bottom = new FormAttachment(100,-5);
		tableData.left = new FormAttachment(0,5);
		tableData.right = new FormAttachment(buttonContainer,-5);
		table.getTable().setLayoutData(tableData);
		
		FormData buttonContainerData = new FormData();
		buttonContainerData.top = new FormAttachment(0,5);
		buttonContainerData.bottom = new FormAttachment(100,-5);
		buttonContainerData.right = new FormAttachment(100,-5);
		buttonContainer.setLayoutData(buttonContainerData);
		
		Button selectAllButton = new Button(buttonContainer, SWT.PUSH);
		selectAllButton.setText(Messages.ExportWizardPageProjects_1);
		selectAllButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// selectAll changes only the model; refresh redraws the rows so they show the new
				// state.
				projectModel.selectAll(true);
				table.refresh();
			}
		});
		
		Button deselectAllButton = new Button(buttonContainer, SWT.PUSH);
		deselectAllButton.setText(Messages.ExportWizardPageProjects_2);
		deselectAllButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				projectModel.selectAll(false);
				table.refresh();
			}
		});
		
		// Both buttons are attached to both sides of the button column so they share one width.
		// The deselect button sits five pixels below the select button.
		FormData buttonData1 = new FormData();
		buttonData1.top = new FormAttachment(0,5);
		buttonData1.left = new FormAttachment(0,5);
		buttonData1.right = new FormAttachment(100,-5);
		selectAllButton.setLayoutData(buttonData1);
		
		FormData buttonData2 = new FormData();
		buttonData2.top = new FormAttachment(selectAllButton,5);
		buttonData2.left = new FormAttachment(0,5);
		buttonData2.right = new FormAttachment(100,-5);
		deselectAllButton.setLayoutData(buttonData2);

		setControl(container);
		// Complete from the start; an empty selection is not blocked on this page.
		setPageComplete(true);
	}

	public List<XMLResource> getResourcesToExport() {
		return projectModel.getSelectedResources();
	}

	@Override
	public IWizardPage getNextPage() {
		// The cast ties this page to ExportWizard, whose pageDest is always next.
		return ((ExportWizard)getWizard()).pageDest;
	}

	private void createColumns(final TableViewer viewer) {
		
		// Titles and bounds are parallel arrays: index i gives the caption and pixel width of
		// column i. The untitled first column is 20 pixels wide.
		String[] titles = { "", Messages.ExportWizardPageProjects_4, Messages.ExportWizardPageProjects_5, Messages.ExportWizardPageProjects_6, Messages.ExportWizardPageProjects_7, Messages.ExportWizardPageProjects_8 };
		int[] bounds = { 20, 200, 75, 100, 150, 100 };
		
		for(int i = 0; i < titles.length; i++) {
			// The listener captures a final copy of i, so each header reports its own index.
			final int index = i;
			TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
			final TableColumn column = viewerColumn.getColumn();
			column.setText(titles[i]);
			column.setWidth(bounds[i]);
			column.setResizable(true);
			column.setMoveable(true);
			column.addSelectionListener(new SelectionAdapter() {
			
			// sets the sorting when a column header is clicked
			public void widgetSelected(SelectionEvent e) {
				projectTableSorter.setColumn(index);
				// Example: clicking the current sort column while it shows UP turns it DOWN, and a
				// second click turns it UP. Clicking any other column starts it at DOWN.
				int dir = viewer.getTable().getSortDirection();
				if (viewer.getTable().getSortColumn() == column) {
					dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					dir = SWT.DOWN;
				}
				viewer.getTable().setSortDirection(dir);
				viewer.getTable().setSortColumn(column);
				// The refresh makes the viewer sort again using the sorter's new column.
				viewer.refresh();
			}
			});
			// Editing support is built per column with index i, the same number the sorter
			// receives for that header.
			viewerColumn.setEditingSupport(new ImportExportResourceEditingSupport(viewer, i));			
		}
        final Table table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
	}

}
