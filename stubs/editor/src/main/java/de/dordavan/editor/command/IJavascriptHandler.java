/*
 * Stand-in for the host editor (not served by any registry): a handler of browser commands,
 * registered at "de.dordavan.editor.javascriptHandlers".
 */
package de.dordavan.editor.command;

public interface IJavascriptHandler {

	void executeCommand(JavascriptCommand cmd);
}
