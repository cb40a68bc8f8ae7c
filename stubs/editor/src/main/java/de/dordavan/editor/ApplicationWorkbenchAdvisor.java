/*
 * Stand-in for the host editor (not served by any registry): its workbench. The window's menu bar
 * has an "additions" group for the plug-ins' menus and a "Browser" menu that opens a
 * DordavanBrowser; after start-up every startable plug-in is started.
 */
package de.dordavan.editor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import de.dordavan.editor.ui.browser.DordavanBrowser;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public String getInitialWindowPerspectiveId() {
		return "de.dordavan.editor.perspective";
	}

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer barConfigurer) {
				return new ActionBarAdvisor(barConfigurer) {
					protected void fillMenuBar(IMenuManager menuBar) {
						MenuManager browserMenu = new MenuManager("Browser", "browser");
						browserMenu.add(new Action("Open URL...") {
							public void run() {
								InputDialog dialog = new InputDialog(getWindowConfigurer().getWindow().getShell(),
										"Open URL", "URL:", Activator.getDefault().getActiveServerData().getUrl() + "/work/index.html", null);
								if (dialog.open() == Window.OK)
									new DordavanBrowser(getWindowConfigurer().getWindow().getShell().getDisplay(), dialog.getValue());
							}
						});
						menuBar.add(browserMenu);
						menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
					}
				};
			}

			public void preWindowOpen() {
				getWindowConfigurer().setTitle("Editor");
				getWindowConfigurer().setInitialSize(new org.eclipse.swt.graphics.Point(900, 600));
			}
		};
	}

	/** Starts every plug-in registered at "de.dordavan.editor.startablePlugins". */
	public void postStartup() {
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("de.dordavan.editor.startablePlugins")) {
			try {
				((IStartablePlugin) element.createExecutableExtension("class")).start();
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
}
