package de.dordavan.server.wizards.pages;

import de.dordavan.editor.Activator;
import de.dordavan.editor.ServerWrapper;
import de.dordavan.server.wizards.DBManagerOperation;
import de.dordavan.server.wizards.IOperationListener;
import de.dordavan.server.wizards.pages.tables.ManagerResourceContentProvider;
import de.dordavan.server.wizards.pages.tables.ManagerResourceEditingSupport;
import de.dordavan.server.wizards.pages.tables.ManagerResourceLabelProvider;
import de.dordavan.server.wizards.pages.tables.ManagerResourceModel;
import de.dordavan.server.wizards.pages.tables.ManagerResourceTableSorter;
import de.dordavan.server.wizards.pages.tables.ManagerResourceWrapper;
import de.dordavan.server.wizards.pages.tables.ResourceFilter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.XMLDBException;

/**
 * Wizard page. It consists of two {@link TableViewer}s and their
 * {@link TableContainer} to display the user DB content. Also some buttons are
 * added to perform operations on the resources in the tables.
 */
public class DBManagerWizardPageOne extends WizardPage implements
		IOperationListener {

	/**
	 * Provides the container to display a table viewer. Provides also the
	 * table viewer itself, a combo to choose the server to display in this
	 * table, a filter text field and all functionality.
	 */
	private class TableContainer extends Composite {
		// private variables
		private Hashtable<String, ServerWrapper> serverMap;
		private List<IOperationListener> operationListeners;
		// The table viewer with her controls
		private TableViewer table;
		private Text searchText;
		private Combo serverCombo;
		private Menu contextMenu;
		// The currently chosen server
		private ServerWrapper currentServer = null;
		// Filter for the table viewer to search for search text
		private ResourceFilter filter;
		// The table models for the table viewer
		private ManagerResourceModel resourceModel;
		private List<ServerWrapper> servers;
		// Fonts and Colors for viewer
		private Font standardFont;
		private Font opFont;
		private Color standardColor;
		private Color deleteColor;

		/**
		 * Creates a new {@link TableContainer}. The container will be styled
		 * according to the third parameter, may be {@link SWT#NONE} for
		 * default layout. The servers in the server combo box will be filled
		 * according to the given servers.
		 * 
		 * @param style
		 *            Style to layout this container
		 * @param parent
		 *            Parent composite
		 * @param servers
		 *            List of servers for the combo box
		 */
		public TableContainer(List<ServerWrapper> servers, Composite parent,
				int style) {
			super(parent, style);
			this.servers = servers;
			operationListeners = new ArrayList<IOperationListener>();
			serverMap = new Hashtable<String, ServerWrapper>();
			init();
		}

		/**
		 * Adds an operation listener to this {@link TableContainer}.
		 * 
		 * @param operationListener
		 *            The operation listener to add
		 */
		public void addOperationListener(IOperationListener operationListener) {
			operationListeners.add(operationListener);
		}

		/**
		 * Executes an operation listened by this container. Thus the internal
		 * table will be updated and repainted with correct visual information.
		 * 
		 * @param operation
		 *            The operation to be executed
		 */
		public void executeOperation(DBManagerOperation operation) {
			// Copy: the container showing the target server gets a new row in state 5, and the
			// container showing the source server marks the matching row with state 4. Only one
			// branch runs per container, and createOperations never passes a copy between equal
			// servers.
			if (operation.getOperationType() == 11) {
				if (operation.getTargetServer().equals(currentServer)) {
					ManagerResourceWrapper targetWrapper = operation
							.getTargetWrapper();
					targetWrapper.setOperation(5, operation.getOperationID());
					resourceModel.getDataForTable().add(targetWrapper);
				} else if (operation.getSourceServer().equals(currentServer)) {
					ManagerResourceWrapper sourceWrapper = operation
							.getSourceWrapper();
					for (int i = 0; i < table.getTable().getItems().length; i++) {
						if (((ManagerResourceWrapper) table.getTable()
								.getItem(i).getData()).equals(sourceWrapper)) {
							((ManagerResourceWrapper) table.getTable()
									.getItem(i).getData())
									.setOperation(4,
											operation.getOperationID());
							// The row's data only needs to be equal to the operation's source
							// wrapper, not the same object, so both are marked to keep the table
							// and the stored operation in step.
							operation
									.getSourceWrapper()
									.setOperation(4,
											operation.getOperationID());
							break;
						}
					}
				}
			} else if (operation.getOperationType() == 12) {
				if (operation.getTargetServer().equals(currentServer)) {
					ManagerResourceWrapper targetWrapper = operation
							.getTargetWrapper();
					targetWrapper.setOperation(3, operation.getOperationID());
					resourceModel.getDataForTable().add(targetWrapper);
				} else if (operation.getSourceServer().equals(currentServer)) {
					ManagerResourceWrapper sourceWrapper = operation
							.getSourceWrapper();
					for (int i = 0; i < table.getTable().getItems().length; i++) {
						if (((ManagerResourceWrapper) table.getTable()
								.getItem(i).getData()).equals(sourceWrapper)) {
							((ManagerResourceWrapper) table.getTable()
									.getItem(i).getData())
									.setOperation(2,
											operation.getOperationID());
							operation
									.getSourceWrapper()
									.setOperation(2,
											operation.getOperationID());
							table.getTable().getItem(i).setFont(opFont);
							table.getTable().getItem(i)
									.setForeground(deleteColor);
							break;
						}
					}
				}
			} else if (operation.getOperationType() == 13) {
				if (operation.getSourceServer().equals(currentServer)) {
					ManagerResourceWrapper sourceWrapper = operation
							.getSourceWrapper();
					// Refreshing first makes the scanned items match the current model and filter.
					table.refresh();
					for (int i = 0; i < table.getTable().getItems().length; i++) {
						if (((ManagerResourceWrapper) table.getTable()
								.getItem(i).getData()).equals(sourceWrapper)) {
							((ManagerResourceWrapper) table.getTable()
									.getItem(i).getData())
									.setOperation(1,
											operation.getOperationID());
							operation
									.getSourceWrapper()
									.setOperation(1,
											operation.getOperationID());
							table.getTable().getItem(i).setFont(opFont);
							table.getTable().getItem(i)
									.setForeground(deleteColor);
							break;
						}
					}
				}
			} else if (operation.getOperationType() == 14) {
				// Delete operations are built with a null target server, so a revert of a delete
				// always falls through to the source branch below.
				if (operation.getTargetServer() != null
						&& operation.getTargetServer().equals(currentServer)) {
					ManagerResourceWrapper targetWrapper = operation
							.getTargetWrapper();
					// Reverting a copy or move takes the added target row out of the model again.
					// The source side is reset in the other container's call.
					resourceModel.getDataForTable().remove(targetWrapper);
				} else if (operation.getSourceServer().equals(currentServer)) {
					ManagerResourceWrapper sourceWrapper = operation
							.getSourceWrapper();
					for (int i = 0; i < table.getTable().getItems().length; i++) {
						if (((ManagerResourceWrapper) table.getTable()
								.getItem(i).getData()).equals(sourceWrapper)) {
							((ManagerResourceWrapper) table.getTable()
									.getItem(i).getData())
									.setOperation(0, "");
							operation
									.getSourceWrapper()
									.setOperation(0, "");
							table.getTable().getItem(i).setFont(standardFont);
							table.getTable().getItem(i)
									.setForeground(standardColor);
							break;
						}
					}
				}
			}
			// Runs for every operation type, even when neither server matches this container.
			refreshTable();
		}

		/**
		 * Gets the currently active server chosen by this container.
		 * 
		 * @return The currently active server
		 */
		public ServerWrapper getCurrentServer() {
			return currentServer;
		}

		/**
		 * Get the selected table items of this {@link TableContainer}'s viewer.
		 * 
		 * @return The selected table items
		 */
		public TableItem[] getSelectedItems() {
			return table.getTable().getSelection();
		}

		/**
		 * Refreshes the table of this {@link TableContainer}.
		 */
		public void refreshTable() {
			table.refresh();
			table.getTable().redraw();
		}

		/**
		 * Checks whether a resource exists in this container's list.
		 * 
		 * @param resource
		 *            The resource to be checked
		 * @return True if the resource exists, else false
		 */
		public boolean resourceExists(ManagerResourceWrapper resource) {
			// Compares document IDs of the displayed rows, so a filtered-out row does not count. A
			// failing lookup is reported and treated as absent.
			try {
				String id = resource.getResource().getDocumentId();
				for (int i = 0; i < table.getTable().getItemCount(); i++) {
					if (((ManagerResourceWrapper) table.getTable().getItem(i)
							.getData()).getResource().getDocumentId()
							.equals(id))
						return true;
				}
				return false;
			} catch (XMLDBException e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Selects all resources in the given list of resources. If the list
		 * contains resources that do not exist in this {@link TableContainer}
		 * they will be ignored.
		 * 
		 * @param items
		 *            The items to be selected
		 */
		public void selectItems(TableItem[] items) {
			// Rows are paired by operation ID, not by resource. Rows with a null or empty ID are
			// never selected here, and items of unknown rows are ignored.
			table.getTable().deselectAll();
			List<Integer> indicesList = new ArrayList<Integer>();
			for (int i = 0; i < table.getTable().getItemCount(); i++) {
				for (int j = 0; j < items.length; j++) {
					String opID1 = ((ManagerResourceWrapper) items[j].getData())
							.getOperationID();
					String opID2 = ((ManagerResourceWrapper) table.getTable()
							.getItem(i).getData()).getOperationID();
					if (opID1 != null && opID1.length() > 0
							&& opID1.equals(opID2))
						indicesList.add(i);
				}
			}
			int[] indices = new int[indicesList.size()];
			for (int i = 0; i < indicesList.size(); i++) {
				indices[i] = indicesList.get(i);
			}
			table.getTable().select(indices);
		}

		/*
		 * Cleans and fills a given menu according to the given selected table
		 * items.
		 * 
		 * @param contextMenu The menu to be filled
		 * 
		 * @param selectedTableItems The items that have been selected
		 */
		private void fillMenu(Menu contextMenu, TableItem[] selectedTableItems) {
			// Clean the menu
			MenuItem[] menuItems = contextMenu.getItems();
			// Fonts and colors are taken from the first selected item the first time the menu is
			// shown with a selection; a menu shown without one leaves them unset. The italic font
			// keeps the name and height of the standard one.
			if (standardFont == null && selectedTableItems.length > 0) {
				// Get fonts and colors for the table items
				standardFont = selectedTableItems[0].getFont();
				opFont = new Font(selectedTableItems[0].getFont().getDevice(),
						selectedTableItems[0].getFont().getFontData()[0]
								.getName(), selectedTableItems[0].getFont()
								.getFontData()[0].getHeight(), SWT.ITALIC);
				standardColor = selectedTableItems[0].getForeground();
				deleteColor = new Color(selectedTableItems[0].getForeground()
						.getDevice(), 200, 200, 200);
			}
			for (int i = 0; i < menuItems.length; i++) {
				menuItems[i].dispose();
			}
			// Create the menu items according to selected items
			int operation = Integer.MIN_VALUE;
			for (int i = 0; i < selectedTableItems.length; i++) {
				if (selectedTableItems[i].getData() != null
						&& selectedTableItems[i].getData() instanceof ManagerResourceWrapper) {
					ManagerResourceWrapper resourceWrapper = (ManagerResourceWrapper) selectedTableItems[i]
							.getData();
					if (operation == Integer.MIN_VALUE)
						operation = resourceWrapper.getOperation();
					else {
						if (operation != resourceWrapper.getOperation())
							operation = -1;
					}
				}
			}
			if (operation < 0) {
				// For multiple selection of items with different operations
				MenuItem copyItem = new MenuItem(contextMenu, SWT.PUSH);
				MenuItem moveItem = new MenuItem(contextMenu, SWT.PUSH);
				MenuItem deleteItem = new MenuItem(contextMenu, SWT.PUSH);
				copyItem.setText(Messages.DBManagerWizardPageOne_2);
				moveItem.setText(Messages.DBManagerWizardPageOne_3);
				deleteItem.setText(Messages.DBManagerWizardPageOne_4);
				copyItem.setEnabled(false);
				moveItem.setEnabled(false);
				deleteItem.setEnabled(false);
			} else if (operation == 0) {
				MenuItem copyItem = new MenuItem(contextMenu, SWT.PUSH);
				MenuItem moveItem = new MenuItem(contextMenu, SWT.PUSH);
				MenuItem deleteItem = new MenuItem(contextMenu, SWT.PUSH);
				copyItem.setText(Messages.DBManagerWizardPageOne_5);
				moveItem.setText(Messages.DBManagerWizardPageOne_6);
				deleteItem.setText(Messages.DBManagerWizardPageOne_7);
				copyItem.addListener(SWT.Selection, new Listener() {

					@Override
					public void handleEvent(Event event) {
						for (int i = 0; i < operationListeners.size(); i++)
							(operationListeners.get(i)).createOperations(
									table.getTable().getSelection(),
									11,
									TableContainer.this);
					}
				});
				moveItem.addListener(SWT.Selection, new Listener() {

					@Override
					public void handleEvent(Event event) {
						for (int i = 0; i < operationListeners.size(); i++)
							(operationListeners.get(i)).createOperations(
									table.getTable().getSelection(),
									12,
									TableContainer.this);
					}
				});
				deleteItem.addListener(SWT.Selection, new Listener() {

					@Override
					public void handleEvent(Event event) {
						for (int i = 0; i < operationListeners.size(); i++)
							(operationListeners.get(i)).createOperations(
									table.getTable().getSelection(),
									13,
									TableContainer.this);
					}
				});
			} else if (operation == 1
					|| operation == 5
					|| operation == 2
					|| operation == 3) {
				MenuItem revertItem = new MenuItem(contextMenu, SWT.PUSH);
				revertItem.setText(Messages.DBManagerWizardPageOne_8);
				revertItem.addListener(SWT.Selection, new Listener() {

					@Override
					public void handleEvent(Event event) {
						for (int i = 0; i < operationListeners.size(); i++)
							(operationListeners.get(i)).createOperations(
									table.getTable().getSelection(),
									14,
									TableContainer.this);
					}
				});
			} else if (operation == 4) {
				MenuItem revertItem = new MenuItem(contextMenu, SWT.PUSH);
				MenuItem deleteItem = new MenuItem(contextMenu, SWT.PUSH);
				revertItem.setText(Messages.DBManagerWizardPageOne_9);
				deleteItem.setText(Messages.DBManagerWizardPageOne_10);
				revertItem.addListener(SWT.Selection, new Listener() {

					@Override
					public void handleEvent(Event event) {
						for (int i = 0; i < operationListeners.size(); i++)
							(operationListeners.get(i)).createOperations(
									table.getTable().getSelection(),
									14,
									TableContainer.this);
					}
				});
				deleteItem.addListener(SWT.Selection, new Listener() {

					@Override
					public void handleEvent(Event event) {
						for (int i = 0; i < operationListeners.size(); i++)
							(operationListeners.get(i)).createOperations(
									table.getTable().getSelection(),
									13,
									TableContainer.this);
					}
				});
			} else {
				throw new RuntimeException(
						Messages.DBManagerWizardPageOne_11);
			}
		}

		/**
		 * Initialize this {@link TableContainer}.
		 */
		private void init() {
			// Name the search field
			Label searchLabel = new Label(this, SWT.NONE);
			searchLabel.setText(Messages.DBManagerWizardPageOne_12);

			// Configure the search text field
			searchText = new Text(this, SWT.BORDER | SWT.SEARCH);
			searchText.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent ke) {
					// The filter is updated on every key release, and the refresh applies it at
					// once.
					filter.setSearchText(searchText.getText());
					table.refresh();
				}
			});

			// Configure the table viewer
			table = new TableViewer(this, SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
			resourceTableSorter = new ManagerResourceTableSorter();
			filter = new ResourceFilter();
			createColumns(table);
			table.setContentProvider(new ManagerResourceContentProvider());
			table.setLabelProvider(new ManagerResourceLabelProvider());
			table.setSorter(resourceTableSorter);
			table.addFilter(filter);

			// Configure the server combo
			serverCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY
					| SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
			for (int i = 0; i < servers.size(); i++) {
				// Combo label and serverMap key are "description(url)". Two servers with the same
				// label share one key, and the later one wins in the map.
				String label = servers.get(i).getDescription() + "("
						+ servers.get(i).getUrl() + ")";
				serverCombo.add(label);
				serverMap.put(label, servers.get(i));
			}
			serverCombo.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(Event e) {
					// A label not found in the map leaves this container without a server, which
					// blocks all operations in createOperations.
					if (serverMap.containsKey(serverCombo.getText())) {
						currentServer = serverMap.get(serverCombo.getText());
						try {
							String uri = Activator.getDefault().getDBRootURI(
									currentServer);
							// With no root URI the previous model and input stay in place.
							if (uri != null) {
								resourceModel = new ManagerResourceModel(
										DatabaseManager.getCollection(uri,
												currentServer.getLogin(),
												currentServer.getPassword()));
								// The table shows the model's list directly, so executeOperation
								// adds and removes rows by changing that list and refreshing.
								table.setInput(resourceModel.getDataForTable());
								// The new rows are untouched, so none keeps the operation font.
								for (TableItem item : table.getTable().getItems())
									item.setFont(standardFont);
								refreshTable();
							}
						} catch (XMLDBException e1) {
							MessageDialog
									.openError(
											PlatformUI.getWorkbench()
													.getDisplay()
													.getActiveShell(),
											Messages.DBManagerWizardPageOne_15,
											Messages.DBManagerWizardPageOne_16
													+ currentServer.getUrl()
													+ "\".");
						}
					} else
						currentServer = null;
				}
			});

			// Context menu for table viewer
			contextMenu = new Menu(table.getControl().getShell(), SWT.POP_UP);
			table.getTable().setMenu(contextMenu);

			// Add listener to activate buttons
			table.getTable().addListener(SWT.Selection, new Listener() {

				@Override
				public void handleEvent(Event event) {
					tableSelectionChanged(table.getTable().getSelection(),
							TableContainer.this);
				}
			});

			// Add listener to fill menu when it is shown
			contextMenu.addListener(SWT.Show, new Listener() {

				@Override
				public void handleEvent(Event event) {
					// The menu is rebuilt on every show, so its entries always match the current
					// selection.
					fillMenu(contextMenu, table.getTable().getSelection());
				}
			});

			// The font and color that fillMenu creates are released with this container.
			addListener(SWT.Dispose, new Listener() {

				@Override
				public void handleEvent(Event event) {
					if (opFont != null)
						opFont.dispose();
					if (deleteColor != null)
						deleteColor.dispose();
				}
			});

			// Configure layout
			configureLayout(serverCombo, new FormAttachment(0, 5), null,
					new FormAttachment(0, 5), new FormAttachment(100, -5), -1,
					-1);
			// The search label has a fixed width of 40 pixels, and the search field fills the rest
			// of the row under the combo.
			configureLayout(searchLabel, new FormAttachment(serverCombo, 5),
					null, new FormAttachment(0, 5), null, 40, -1);
			configureLayout(searchText, new FormAttachment(serverCombo, 5),
					null, new FormAttachment(searchLabel, 5), new FormAttachment(100,
							-5), -1, -1);
			configureLayout(table.getTable(),
					new FormAttachment(searchText, 5), new FormAttachment(100, -5),
					new FormAttachment(0, 5), new FormAttachment(100, -5), -1, -1);
		}
	}

	private ManagerResourceTableSorter resourceTableSorter;
	private Hashtable<String, DBManagerOperation> operationMap;
	private TableContainer leftContainer;
	private TableContainer rightContainer;
	private Button copyLeftRightButton;
	private Button copyRightLeftButton;
	private Button moveLeftRightButton;
	private Button moveRightLeftButton;
	private Button deleteButton;
	private Button revertButton;
	// Storing the active table container is needed since by adding operations
	// the same table items are in the other table containers and so both
	// containers are informed about selection changes
	private TableContainer activeContainer;

	/**
	 * Creates a new {@link DBManagerWizardPageOne}, initialize data and set
	 * name and description.
	 */
	public DBManagerWizardPageOne() {
		super(Messages.DBManagerWizardPageOne_18);
		setTitle(Messages.DBManagerWizardPageOne_19);
		operationMap = new Hashtable<String, DBManagerOperation>();
	}

	@Override
	public void createControl(Composite parent) {
		// Create the container within properties are applied
		Composite container = new Composite(parent, SWT.NONE);
		// Global layout for overall container
		container.setLayout(new FormLayout());

		// Containers for the two tables
		leftContainer = new TableContainer(Activator.getDefault()
				.getServersPreference(), container, SWT.BORDER);
		Composite buttonContainer = new Composite(container, SWT.NONE);
		rightContainer = new TableContainer(Activator.getDefault()
				.getServersPreference(), container, SWT.BORDER);

		leftContainer.setLayout(new FormLayout());
		buttonContainer.setLayout(new FormLayout());
		rightContainer.setLayout(new FormLayout());
		leftContainer.addOperationListener(this);
		rightContainer.addOperationListener(this);

		// Layout configuration
		configureLayout(leftContainer, new FormAttachment(0, 5), new FormAttachment(100,
				-5), new FormAttachment(0, 5), new FormAttachment(47, -5), -1, -1);
		configureLayout(buttonContainer, new FormAttachment(0, 5), new FormAttachment(100,
				-5), new FormAttachment(leftContainer, 5), new FormAttachment(53, -5),
				-1, -1);
		configureLayout(rightContainer, new FormAttachment(0, 5), new FormAttachment(100,
				-5), new FormAttachment(buttonContainer, 5), new FormAttachment(100,
				-5), -1, -1);

		// Configure the buttons
		copyLeftRightButton = new Button(buttonContainer, SWT.PUSH);
		copyLeftRightButton
				.setText(Messages.DBManagerWizardPageOne_20);
		// The buttons refresh their enabled state after acting, because the selected rows' states
		// have changed.
		copyLeftRightButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				createOperations(leftContainer.getSelectedItems(),
						11, leftContainer);
				tableSelectionChanged(leftContainer.getSelectedItems(),
						leftContainer);
			}
		});
		copyRightLeftButton = new Button(buttonContainer, SWT.PUSH);
		copyRightLeftButton
				.setText(Messages.DBManagerWizardPageOne_21);
		copyRightLeftButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				createOperations(rightContainer.getSelectedItems(),
						11, rightContainer);
				tableSelectionChanged(rightContainer.getSelectedItems(),
						rightContainer);
			}
		});
		moveLeftRightButton = new Button(buttonContainer, SWT.PUSH);
		moveLeftRightButton
				.setText(Messages.DBManagerWizardPageOne_22);
		moveLeftRightButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				createOperations(leftContainer.getSelectedItems(),
						12, leftContainer);
				tableSelectionChanged(leftContainer.getSelectedItems(),
						leftContainer);
			}
		});
		moveRightLeftButton = new Button(buttonContainer, SWT.PUSH);
		moveRightLeftButton
				.setText(Messages.DBManagerWizardPageOne_23);
		moveRightLeftButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				createOperations(rightContainer.getSelectedItems(),
						12, rightContainer);
				tableSelectionChanged(rightContainer.getSelectedItems(),
						rightContainer);
			}
		});
		deleteButton = new Button(buttonContainer, SWT.PUSH);
		deleteButton
				.setText(Messages.DBManagerWizardPageOne_24);
		// activeContainer is set by the first selection event. Delete and revert stay disabled
		// until then.
		deleteButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				createOperations(activeContainer.getSelectedItems(),
						13, activeContainer);
				tableSelectionChanged(activeContainer.getSelectedItems(),
						activeContainer);
			}
		});
		revertButton = new Button(buttonContainer, SWT.PUSH);
		revertButton
				.setText(Messages.DBManagerWizardPageOne_25);
		revertButton.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				createOperations(activeContainer.getSelectedItems(),
						14, activeContainer);
				tableSelectionChanged(activeContainer.getSelectedItems(),
						activeContainer);
			}
		});
		// Initiating buttons are disabled
		copyLeftRightButton.setEnabled(false);
		copyRightLeftButton.setEnabled(false);
		moveLeftRightButton.setEnabled(false);
		moveRightLeftButton.setEnabled(false);
		deleteButton.setEnabled(false);
		revertButton.setEnabled(false);

		// Configure layout
		configureLayout(copyLeftRightButton, null, new FormAttachment(
				copyRightLeftButton, -5), new FormAttachment(0, 5), new FormAttachment(100, -5), -1, -1);
		configureLayout(copyRightLeftButton, null, new FormAttachment(
				moveLeftRightButton, -5), new FormAttachment(0, 5), new FormAttachment(100, -5), -1, -1);
		configureLayout(moveLeftRightButton, null,
				new FormAttachment(50, 0), new FormAttachment(0, 5), new FormAttachment(
						100, -5), -1, -1);
		configureLayout(moveRightLeftButton, new FormAttachment(50, 5), null,
				new FormAttachment(0, 5), new FormAttachment(100, -5), -1, -1);
		configureLayout(deleteButton, new FormAttachment(moveRightLeftButton, 5),
				null, new FormAttachment(0, 5), new FormAttachment(100, -5), -1, -1);
		configureLayout(revertButton, new FormAttachment(deleteButton, 5),
				null, new FormAttachment(0, 5), new FormAttachment(100, -5), -1, -1);

		container.layout();
		setControl(container);
		setPageComplete(true);
	}

	/**
	 * Builds copy (11), move (12), delete (13) or revert (14) operations for the given rows of
	 * container c and applies them to both containers. Nothing happens, not even a refresh, unless
	 * both containers have a server chosen. Copy and move also require the two servers to differ.
	 */
	public void createOperations(TableItem[] tableItems, int operation,
			Composite c) {
		// No operations if left and or right repository is null
		if (rightContainer.getCurrentServer() != null
				&& leftContainer.getCurrentServer() != null) {
			if (operation == 11
					&& !rightContainer.getCurrentServer().equals(
							leftContainer.getCurrentServer())) {
				// Operation is created with information that is necessary to
				// display them in the database viewers (set by
				// ManagerResourceWrapper.setOperation()) and to perform them on
				// the database (set by the DBManagerOperation constructor)
				ServerWrapper sourceServer = ((TableContainer) c)
						.getCurrentServer();
				ServerWrapper targetServer = null;
				for (int i = 0; i < tableItems.length; i++) {
					ManagerResourceWrapper sourceWrapper = (ManagerResourceWrapper) tableItems[i]
							.getData();
					// The target wrapper copies the source's fields and shares its resource, so it
					// can be shown in the target table before anything is written.
					ManagerResourceWrapper targetWrapper = new ManagerResourceWrapper(
							sourceWrapper.getType(), sourceWrapper.getTitle(),
							sourceWrapper.getAuthor(), sourceWrapper.getWork(),
							sourceWrapper.getSignature(),
							sourceWrapper.getResource());
					// c must be one of the two containers. Otherwise targetServer stays null.
					if (c.equals(leftContainer)) {
						targetServer = rightContainer.getCurrentServer();
					} else if (c.equals(rightContainer)) {
						targetServer = leftContainer.getCurrentServer();
					}
					DBManagerOperation op = new DBManagerOperation(
							sourceServer, targetServer, sourceWrapper,
							targetWrapper, 11);
					TableContainer targetContainer;
					if (c.equals(leftContainer))
						targetContainer = rightContainer;
					else
						targetContainer = leftContainer;
					// When the resource's document ID already exists on the target side, the user
					// must confirm. If the user declines, the operation is neither applied nor
					// recorded.
					if (targetContainer.resourceExists(sourceWrapper)) {
						if (MessageDialog.openConfirm(PlatformUI.getWorkbench()
								.getDisplay().getActiveShell(),
								Messages.DBManagerWizardPageOne_26, Messages.DBManagerWizardPageOne_27)) {
							// Both containers get the operation. Each decides from its own current
							// server whether it is the source or the target side.
							rightContainer.executeOperation(op);
							leftContainer.executeOperation(op);
							// operationMap is keyed by operation ID. Revert and getOperations rely
							// on every applied operation being recorded here.
							operationMap.put(op.getOperationID(), op);
						}
					} else {
						rightContainer.executeOperation(op);
						leftContainer.executeOperation(op);
						operationMap.put(op.getOperationID(), op);
					}
				}
			} else if (operation == 12
					&& !rightContainer.getCurrentServer().equals(
							leftContainer.getCurrentServer())) {
				ServerWrapper sourceServer = ((TableContainer) c)
						.getCurrentServer();
				ServerWrapper targetServer = null;
				for (int i = 0; i < tableItems.length; i++) {
					ManagerResourceWrapper sourceWrapper = (ManagerResourceWrapper) tableItems[i]
							.getData();
					ManagerResourceWrapper targetWrapper = new ManagerResourceWrapper(
							sourceWrapper.getType(), sourceWrapper.getTitle(),
							sourceWrapper.getAuthor(), sourceWrapper.getWork(),
							sourceWrapper.getSignature(),
							sourceWrapper.getResource());
					if (c.equals(leftContainer)) {
						targetServer = rightContainer.getCurrentServer();
					} else if (c.equals(rightContainer)) {
						targetServer = leftContainer.getCurrentServer();
					}
					DBManagerOperation op = new DBManagerOperation(
							sourceServer, targetServer, sourceWrapper,
							targetWrapper, 12);
					TableContainer targetContainer;
					if (c.equals(leftContainer))
						targetContainer = rightContainer;
					else
						targetContainer = leftContainer;
					if (targetContainer.resourceExists(sourceWrapper)) {
						if (MessageDialog.openConfirm(PlatformUI.getWorkbench()
								.getDisplay().getActiveShell(), Messages.DBManagerWizardPageOne_28, Messages.DBManagerWizardPageOne_29)) {
							rightContainer.executeOperation(op);
							leftContainer.executeOperation(op);
							operationMap.put(op.getOperationID(), op);
						}
					} else {
						rightContainer.executeOperation(op);
						leftContainer.executeOperation(op);
						operationMap.put(op.getOperationID(), op);
					}
				}
			} else if (operation == 13) {
				ServerWrapper sourceServer = ((TableContainer) c)
						.getCurrentServer();
				for (int i = 0; i < tableItems.length; i++) {
					ManagerResourceWrapper sourceWrapper = (ManagerResourceWrapper) tableItems[i]
							.getData();
					// A delete has no target, so its target server and wrapper are null.
					DBManagerOperation op = new DBManagerOperation(
							sourceServer, null, sourceWrapper, null,
							13);
					rightContainer.executeOperation(op);
					leftContainer.executeOperation(op);
					operationMap.put(op.getOperationID(), op);
				}
			} else if (operation == 14) {
				for (int i = 0; i < tableItems.length; i++) {
					ManagerResourceWrapper sourceWrapper = (ManagerResourceWrapper) tableItems[i]
							.getData();
					DBManagerOperation opToRevert = operationMap
							.get(sourceWrapper.getOperationID());
					// The stored operation itself is switched to type 14, so both containers undo
					// it by the branch for 14 in executeOperation. The ID is the only way back to
					// the operation, so a selected row without a recorded one has nothing to revert.
					if (opToRevert == null)
						continue;
					opToRevert.setOperationType(14);
					rightContainer.executeOperation(opToRevert);
					leftContainer.executeOperation(opToRevert);
					operationMap.remove(sourceWrapper.getOperationID());
				}
			}
			leftContainer.refreshTable();
			rightContainer.refreshTable();
		}
	}

	/*
	 * Gets all operations that have been added in this wizard. They will be
	 * ordered like following: First copy and move operations then remove
	 * operations.
	 * 
	 * @return The operations that have been added in this wizard
	 */
	public DBManagerOperation[] getOperations() {
		// First create simple (not ordered) array from map
		List<DBManagerOperation> ops = new ArrayList<DBManagerOperation>(operationMap.values());
		List<DBManagerOperation> deleteOps = new ArrayList<DBManagerOperation>();
		// Order array
		for(int i = 0; i < ops.size(); i++){
			if(ops.get(i).getOperationType() == 13){
				deleteOps.add(ops.remove(i));
				i--;
			}
		}
		ops.addAll(deleteOps);
		return ops.toArray(new DBManagerOperation[0]);
	}

	/*
	 * Configure the layout of a given control.
	 */
	private static void configureLayout(Control c, FormAttachment top,
			FormAttachment bottom, FormAttachment left, FormAttachment right,
			int width, int height) {
		// Create form data and apply the settings
		FormData fd = new FormData();
		if (left != null)
			fd.left = left;
		if (top != null)
			fd.top = top;
		if (right != null)
			fd.right = right;
		if (bottom != null)
			fd.bottom = bottom;
		if (width >= 0)
			fd.width = width;
		if (height >= 0)
			fd.height = height;
		c.setLayoutData(fd);
	}

	/**
	 * Creates the columns for a table viewer.
	 * 
	 * @param viewer
	 *            The table viewer
	 */
	private void createColumns(TableViewer viewer) {
		String[] titles = { Messages.DBManagerWizardPageOne_30, Messages.DBManagerWizardPageOne_31,
				Messages.DBManagerWizardPageOne_32, Messages.DBManagerWizardPageOne_33, Messages.DBManagerWizardPageOne_34,
				Messages.DBManagerWizardPageOne_35 };
		// One width in pixels per title. Both arrays must stay the same length.
		int[] bounds = { 200, 75, 100, 150, 100, 100 };

		// Loop to create columns
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			final TableViewerColumn viewerColumn = new TableViewerColumn(
					viewer, SWT.NONE);
			final TableColumn column = viewerColumn.getColumn();
			column.setText(titles[i]);
			column.setWidth(bounds[i]);
			column.setResizable(true);
			column.setMoveable(true);
			column.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each table has its own sorter; the shared field holds only the last one.
					((ManagerResourceTableSorter) viewer.getSorter()).setColumn(index);
					int dir = viewer.getTable().getSortDirection();
					// Clicking the current sort column toggles the direction. A newly chosen
					// column starts with SWT.DOWN.
					if (viewer.getTable().getSortColumn() == column) {
						dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
					} else {
						dir = SWT.DOWN;
					}
					viewer.getTable().setSortDirection(dir);
					viewer.getTable().setSortColumn(column);
					viewer.refresh();
				}
			});
			// Support for editing cells
			viewerColumn.setEditingSupport(new ManagerResourceEditingSupport(
					viewer, i));
		}
		// Display the table lines and headers
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	/**
	 * Records which container the selection came from, then enables buttons for the common state
	 * of the selected rows. Rows in the other table carrying the same operation ID are selected as
	 * well.
	 */
	private void tableSelectionChanged(TableItem[] items,
			TableContainer source) {
		activeContainer = source;
		// Disable or enable buttons depending on selected rows
		// first calculate operation of selection (if Integer.MIN_VALUE is still
		// selected there is no selection on table)
		int operation = Integer.MIN_VALUE;
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() != null
					&& items[i].getData() instanceof ManagerResourceWrapper) {
				ManagerResourceWrapper resourceWrapper = (ManagerResourceWrapper) items[i]
						.getData();
				if (operation == Integer.MIN_VALUE)
					operation = resourceWrapper.getOperation();
				else {
					if (operation != resourceWrapper.getOperation())
						operation = -1;
				}
			}
		}
		// then change buttons according to calculated operation
		if (source.equals(leftContainer)) {
			// Untouched rows may be copied or moved only away from this side, or deleted.
			if (operation == 0) {
				copyLeftRightButton.setEnabled(true);
				copyRightLeftButton.setEnabled(false);
				moveLeftRightButton.setEnabled(true);
				moveRightLeftButton.setEnabled(false);
				deleteButton.setEnabled(true);
				revertButton.setEnabled(false);
			} else if (operation == 4) {
				copyLeftRightButton.setEnabled(false);
				copyRightLeftButton.setEnabled(false);
				moveLeftRightButton.setEnabled(false);
				moveRightLeftButton.setEnabled(false);
				deleteButton.setEnabled(true);
				revertButton.setEnabled(true);
			} else {
				copyLeftRightButton.setEnabled(false);
				copyRightLeftButton.setEnabled(false);
				moveLeftRightButton.setEnabled(false);
				moveRightLeftButton.setEnabled(false);
				deleteButton.setEnabled(false);
				revertButton.setEnabled(true);
			}
			// left table is the selectable one, select according items in right
			// table
			rightContainer.selectItems(items);
		} else if (source.equals(rightContainer)) {
			if (operation == 0) {
				copyLeftRightButton.setEnabled(false);
				copyRightLeftButton.setEnabled(true);
				moveLeftRightButton.setEnabled(false);
				moveRightLeftButton.setEnabled(true);
				deleteButton.setEnabled(true);
				revertButton.setEnabled(false);
			} else if (operation == 4) {
				copyLeftRightButton.setEnabled(false);
				copyRightLeftButton.setEnabled(false);
				moveLeftRightButton.setEnabled(false);
				moveRightLeftButton.setEnabled(false);
				deleteButton.setEnabled(true);
				revertButton.setEnabled(true);
			} else {
				copyLeftRightButton.setEnabled(false);
				copyRightLeftButton.setEnabled(false);
				moveLeftRightButton.setEnabled(false);
				moveRightLeftButton.setEnabled(false);
				deleteButton.setEnabled(false);
				revertButton.setEnabled(true);
			}
			// right table is the selectable one, select according items in left
			// table
			leftContainer.selectItems(items);
		}
	}
}
