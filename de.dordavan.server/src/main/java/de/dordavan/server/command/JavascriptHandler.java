/*
 * Dispatches command strings from the browser by their leading name, parses their attributes into
 * Properties and forwards the values to the DordavanBrowser that sent them, or to log4j for log
 * commands. Commands with no known name are ignored.
 */
package de.dordavan.server.command;

import de.dordavan.editor.command.IJavascriptHandler;
import de.dordavan.editor.command.JavascriptCommand;
import de.dordavan.editor.ui.browser.DordavanBrowser;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This Class executes Javascript commands
 */
public class JavascriptHandler implements IJavascriptHandler {

	/**
	 * Log commands are written to this class's logger, so its log4j category decides what is kept.
	 */
	private static final Logger logger = Logger.getLogger(JavascriptHandler.class);

	/* (non-Javadoc)
	 * @see de.dordavan.editor.command.IJavascriptHandler#executeCommand(de.dordavan.editor.command.JavascriptCommand)
	 */
	public void executeCommand(JavascriptCommand cmd) {
		// Prefixes are tested in order and the first match wins, so a command beginning with log,
		// such as logout, goes to the log branch.
		if(cmd.getJavascriptCmd().startsWith("setWindowSize")) {
			setWindowSize(cmd.getBrowser(), JavascriptCommand.getAttributes(cmd.getJavascriptCmd()));
		} else if(cmd.getJavascriptCmd().startsWith("closeWindow")) {
			closeWindow(cmd.getBrowser());
		} else if(cmd.getJavascriptCmd().startsWith("openEditor")) {
			openEclipseEditor(cmd.getBrowser(), JavascriptCommand.getAttributes(cmd.getJavascriptCmd()));
		} else if(cmd.getJavascriptCmd().startsWith("closeEditor")) {
			closeEclipseEditor(cmd.getBrowser(), JavascriptCommand.getAttributes(cmd.getJavascriptCmd()));
		} else if(cmd.getJavascriptCmd().startsWith("hideEditor")) {
			hideEclipseEditor(cmd.getBrowser());
		} else if(cmd.getJavascriptCmd().startsWith("log")) {
			log(cmd.getBrowser(), JavascriptCommand.getAttributes(cmd.getJavascriptCmd()));
		}
	}

	private void log(DordavanBrowser browser, Properties attributes) {
		// A missing message is passed to the logger as null.
		String message = attributes.getProperty("message"); 
		// A missing level, or one other than the six log4j names listed, is dropped without
		// logging.
		String level = attributes.getProperty("level", "");
		
		if(level.equals("trace")){
			logger.trace(message);
		} else if(level.equals("debug")){
			logger.debug(message);
		} else if(level.equals("info")){
			logger.info(message);
		} else if(level.equals("warn")){
			logger.warn(message);
		} else if(level.equals("error")){
			logger.error(message);
		} else if(level.equals("fatal")){
			logger.fatal(message);
		}
	}

	private void closeWindow(DordavanBrowser browser) {
		browser.closeWindow();
	}

	private void openEclipseEditor(DordavanBrowser browser, Properties props) {
		// Missing attributes are handed to the browser as null.
		String uri = props.getProperty("uri");
		String height = props.getProperty("height");
		String elementId = props.getProperty("elementId");
		browser.openEclipseEditor(uri, height, elementId);
	}

	private void closeEclipseEditor(DordavanBrowser browser, Properties props) {
		String command = props.getProperty("command");
		browser.closeEclipseEditor(command);
	}
	
	private void hideEclipseEditor(DordavanBrowser browser) {
		browser.hideEclipseEditor();
	}

	private void setWindowSize(DordavanBrowser browser,
			Properties attributes) {
		// Integer.parseInt throws NumberFormatException for a missing or non-numeric value, so
		// width 800 with height abc leaves the window size unchanged.
		try {
			int width = Integer.parseInt(attributes.getProperty("width"));
			int height = Integer.parseInt(attributes.getProperty("height"));
			browser.setWindowSize(width, height);
		} catch (NumberFormatException e) {
		} catch (NullPointerException e){
		}
	}

}
