package de.dordavan.server.wizards.pages.tables;

/**
 * Gives the export table the rows of its model's list.
 */
public class ImportExportResourceContentProvider extends ManagerResourceContentProvider {
}
