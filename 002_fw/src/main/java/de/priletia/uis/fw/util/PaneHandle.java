/*
 * Deprecated contract for building, supplying and marking as installed an AWT pane and its
 * default.
 */
package de.priletia.uis.fw.util;

import java.awt.Component;

@Deprecated
public interface PaneHandle {

	public void makePane();
	public Component getPane();
	public boolean isInstalled();
	public void setInstalled();
	public void setInstalled(boolean isinstalled);
	public Component getDefaultPane();
}
