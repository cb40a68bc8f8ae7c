/*
 * Starts the local web server when the bundle starts. start sets the shared instance, loads log4j
 * from conf/log4j.xml and initialises digilib. It then finds the first free port from 8080 upward,
 * saves it in the instance preferences, builds a Jetty server, hands it to the database activator
 * and registers its contexts before starting it on a separate thread. Contexts for digilib, comet
 * and logging are always added; further webapps come from an extension point, each serving static
 * files and XQuery scripts from a directory of its declaring bundle. stop halts the server and
 * clears the shared instance.
 */
package de.dordavan.server;

import de.dordavan.editor.IStartablePlugin;
import de.dordavan.server.digilib.DigilibActivator;
import de.dordavan.server.exist.DatabaseActivator;
import de.dordavan.server.servlets.CometServlet;
import de.dordavan.server.servlets.LoggerServlet;
import de.dordavan.server.utils.DordavanFileUtils;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.exist.http.servlets.XQueryServlet;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.DefaultServlet;
import org.mortbay.jetty.servlet.ServletHolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.Preferences;

/**
 * The activator class controls the plug-in life cycle
 */
public class ServerActivator extends Plugin implements IStartablePlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "de.dordavan.server";
	
	//The logger for this class
	private static final Logger logger = Logger.getLogger(ServerActivator.class);

	// The shared instance
	private static ServerActivator plugin;

	/**
	 * Created in start with the port found there and stopped in stop.
	 */
	private Server server;
	
	/**
	 * Standardconstructor.
	 */
	public ServerActivator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the steps below, so getDefault already returns this instance while they run.
		plugin = this;
		
		configureLog4J();

		DigilibActivator.getDefault().init();

		// Ports are probed by binding and closing a socket: a BindException marks the port as
		// taken and the next one is tried. With 8080 and 8081 bound, the loop ends at 8082. Any
		// other IOException leaves start.
		int port = 8080;
		boolean portInUse = false;

		// scan port starting at index 8080 to open
		do {
			try {
				new ServerSocket(port).close();

				portInUse = false;
			} catch (BindException e1) {
				portInUse = true;
				port++;
			}
		} while (portInUse);
		
		Preferences preferences = new InstanceScope().getNode(PLUGIN_ID);
		// Stored as a decimal string under the key port, for example "8082".
		preferences.put("port", port+"");

		server = new Server(port);
		
		// The database activator gets the server before any context is added and before the server
		// starts.
		DatabaseActivator.getDefault().init(server);

		addServlets();

		// Starting Jetty on its own thread keeps bundle start from waiting for it; image
		// segmentation runs only once server.start returns without an exception.
		Thread t = new Thread("Jetty Application Server") {

			public void run() {
				try {
					server.start();
					DordavanFileUtils.segmentAllImages();
				} catch (Exception e) {
					// Reported in the platform's error log, as the bundle stays active without a
					// running server.
					getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "Jetty could not be started", e));
				}
			}
		};
		t.setPriority(Thread.NORM_PRIORITY);
		t.start();
	}

	/**
	 * ads all servlets from extension point to the Jetty server
	 */
	private void addServlets() {
		// Digilib, comet and logger contexts are fixed; the webapps below come from the
		// "de.dordavan.server.webapps" extension point.
		Context digilib = new Context(server, "/digilib", Context.SESSIONS);
		DigilibActivator.getDefault().addDigilibServlets(digilib);

		Context comet = new Context(server, "/comet", Context.SESSIONS);
		comet.addServlet(new ServletHolder(new CometServlet()), "/");

		Context loggerContext = new Context(server, "/logger", Context.SESSIONS);
		loggerContext
				.addServlet(new ServletHolder(new LoggerServlet()), "/");

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Each contribution gives uri, the context path, and path, a location inside the declaring
		// bundle.
		for (IConfigurationElement element : registry.getConfigurationElementsFor("de.dordavan.server.webapps")) {
			String uri = element.getAttribute("uri");
			String path = element.getAttribute("path");
			
			Bundle bundle = Platform.getBundle(element.getDeclaringExtension()
					.getUniqueIdentifier());

			logger.info("servlet with uri: " + uri + " loaded with path: "+path);
			
			Context webapp = new Context(server, uri,
					Context.SESSIONS);
			// Form posts to this webapp may carry up to 2000000 bytes.
			webapp.setMaxFormContentSize(2000000);
			
			URL url = FileLocator.find(bundle, new Path(path), Collections.EMPTY_MAP);
			String resourceBase = "";
			try {
				// toFileURL yields a file URL, extracting the content to the file system when
				// needed, so the resource base is a plain path.
				resourceBase = FileLocator.toFileURL(url).getPath();
			} catch (IOException e) {
				e.printStackTrace();
				// A path that cannot be resolved skips this contribution; the later ones are
				// still registered.
				continue;
			}
			
			webapp.setResourceBase(resourceBase);
			// One DefaultServlet holder serves every listed static extension from the resource
			// base; .xql requests go to eXist's XQueryServlet.
			ServletHolder staticFiles = new ServletHolder(new DefaultServlet());
			webapp.addServlet(staticFiles, "*.css");
			webapp.addServlet(staticFiles, "*.js");
			webapp.addServlet(staticFiles, "*.png");
			webapp.addServlet(staticFiles, "*.gif");
			webapp.addServlet(staticFiles, "*.jpg");
			webapp.addServlet(staticFiles, "*.html");
			webapp.addServlet(staticFiles, "*.htm");
			webapp.addServlet(staticFiles, "*.ogg");
			webapp.addServlet(staticFiles, "*.ogv");
			webapp.addServlet(staticFiles, "*.txt");
			ServletHolder xquery = new ServletHolder(new XQueryServlet());
			webapp.addServlet(xquery, "*.xql");
		}

	}
	
	/**
	 * On an IOException log4j stays unconfigured and the system property is not set.
	 */
	private void configureLog4J(){
		URL url = FileLocator.find(getBundle(), new Path("conf/log4j.xml"), Collections.EMPTY_MAP);
		String path = "";
		try {
			path = FileLocator.toFileURL(url).getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		System.setProperty("de.dordavan.log4j.path", path);
		
		DOMConfigurator.configure(path);
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The server is stopped before the shared instance is cleared and the bundle stops.
		server.stop();
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ServerActivator getDefault() {
		return plugin;
	}

	/**
	 * Does nothing; the server is started by the bundle start method.
	 */
	public void start() {

	}
}
