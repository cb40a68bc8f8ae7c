/*
 * Stand-in for the host editor (not served by any registry): a plug-in that the editor starts
 * through its extension point "de.dordavan.editor.startablePlugins".
 */
package de.dordavan.editor;

public interface IStartablePlugin {

	void start();
}
