/*
 * Stand-in for the host editor (not served by any registry): its application, which opens the
 * workbench window.
 */
package de.dordavan.editor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
			stopFramework();
		}
	}

	/**
	 * Launched with "java -jar org.eclipse.osgi.jar", the framework outlives the application, so
	 * it is stopped once the workbench has closed and the process ends.
	 */
	public static void stopFramework() {
		Bundle system = FrameworkUtil.getBundle(Application.class).getBundleContext().getBundle(0);
		new Thread(() -> {
			try {
				system.stop();
			} catch (BundleException e) {
				e.printStackTrace();
			}
		}, "stop framework").start();
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning())
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
	}
}
