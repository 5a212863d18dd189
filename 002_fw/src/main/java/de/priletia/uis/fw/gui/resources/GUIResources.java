/*
 * Adds the basic and windows resource bundles to Swing's shared UI defaults, so UIManager lookups
 * can find their keys.
 */
package de.priletia.uis.fw.gui.resources;

import javax.swing.UIManager;

/*
GUI-Ressourcen
*/

public class GUIResources
{
@Deprecated
public static void addWindowsResourceBundles()
{
	// Ressourcen-Bundles hinzufügen
	UIManager.getDefaults().addResourceBundle("de.priletia.uis.fw.gui.resources.basic");
	UIManager.getDefaults().addResourceBundle("de.priletia.uis.fw.gui.resources.windows");
}
}
