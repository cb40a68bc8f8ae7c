/*
 * Exports the chosen documents of the active server in one pass inside a progress dialog. addPages
 * connects to the server so the projects page can list its documents. performFinish then writes
 * the version entry first. For each chosen document it writes the document's text and, when image
 * export is on and the root element is an image in the image namespace, the file that element
 * names from the full-size images folder.
 */
package de.dordavan.server.wizards;

import de.dordavan.editor.Activator;
import de.dordavan.editor.ServerWrapper;
import de.dordavan.editor.utils.Configuration;
import de.dordavan.server.wizards.pages.ExportWizardPageDest;
import de.dordavan.server.wizards.pages.ExportWizardPageProjects;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Element;
import org.xmldb.api.DatabaseManager;
import org.xmldb.api.base.Collection;
import org.xmldb.api.base.XMLDBException;
import org.xmldb.api.modules.XMLResource;

/**
 * Exports the chosen documents of the active server, and the images they name, into a zip that
 * the ImportWizard reads: "version.txt" with the editor's version, "exist/db/..." per document,
 * "images/<file>" per image file.
 */
public class ExportWizard extends Wizard {

	private static final String IMAGE_NS = "http://www.dordavan.de/ns/image";

	public ExportWizardPageProjects pageProjects;
	public ExportWizardPageDest pageDest;

	public ExportWizard() {
		setWindowTitle(Messages.ExportWizard_0);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		Collection rootCollection = null;
		ServerWrapper wrapper = Activator.getDefault().getActiveServerData();
		try {
			rootCollection = DatabaseManager.getCollection(Activator.getDefault().getDBRootURI(wrapper),
					wrapper.getLogin(), wrapper.getPassword());
		} catch (XMLDBException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages.ExportWizard_1, Messages.ExportWizard_2 + e.getMessage());
		}
		pageProjects = new ExportWizardPageProjects(rootCollection);
		pageDest = new ExportWizardPageDest();
		addPage(pageProjects);
		addPage(pageDest);
	}

	@Override
	public boolean performFinish() {
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
		IProgressMonitor monitor = progressDialog.getProgressMonitor();
		progressDialog.open();
		String imagesPath = Configuration.getConfigPath("digilib") + File.separator + "images_1.0"; //$NON-NLS-1$
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pageDest.getDestinationPath()))) {
			// The task length counts one unit per document plus one.
			monitor.beginTask(Messages.ExportWizard_3, pageProjects.getResourcesToExport().size() + 1);
			zip.putNextEntry(new ZipEntry("version.txt")); //$NON-NLS-1$
			zip.write(Platform.getBundle("de.dordavan.editor").getVersion().toString().getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			for (XMLResource resource : pageProjects.getResourcesToExport()) {
				monitor.subTask(Messages.ExportWizard_4 + resource.getDocumentId());
				// Document ids have the form "/db/a/b.xml", so the entry here becomes
				// "exist/db/a/b.xml".
				zip.putNextEntry(new ZipEntry("exist" + resource.getDocumentId())); //$NON-NLS-1$
				zip.write(String.valueOf(resource.getContent()).getBytes(StandardCharsets.UTF_8));
				// The stored text is read again as DOM only to test whether the root element
				// refers to an image.
				Element root = ((org.w3c.dom.Document) resource.getContentAsDOM()).getDocumentElement();
				if (pageDest.getExportImages() && IMAGE_NS.equals(root.getNamespaceURI())
						&& root.getLocalName().equals("image")) {
					// The root's "file" attribute is resolved against images_1.0. Only the file's
					// name goes into the entry, so an image in a subfolder lands directly under
					// "images/".
					File image = new File(imagesPath, root.getAttribute("file"));
					// A named file that does not exist is skipped, and the document is still
					// exported.
					if (image.isFile()) {
						monitor.subTask(Messages.ExportWizard_5 + image.getName());
						// Two documents naming the same image add two entries of one name, and
						// ZipOutputStream refuses the second with a ZipException, which ends the
						// export through the IOException branch.
						zip.putNextEntry(new ZipEntry("images/" + image.getName())); //$NON-NLS-1$
						zip.write(Files.readAllBytes(image.toPath()));
					}
				}
				monitor.worked(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages.ExportWizard_6, Messages.ExportWizard_7 + e.getMessage());
			// Returning false keeps the wizard open after the error dialog.
			return false;
		} catch (XMLDBException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), Messages.ExportWizard_8, Messages.ExportWizard_9 + e.getMessage());
			return false;
		} finally {
			monitor.done();
			progressDialog.close();
		}
		return true;
	}
}
