/*
 * Abstract pane handle whose getPane returns myComponent, which stays null until a subclass sets
 * it; a boolean flag records installation through the final setters.
 */
package de.priletia.uis.fw.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Basisklasse f√ºr alle Controller auf GUI-Komponenten in den Karteikarten
 */
@Deprecated
public abstract class AbstractPaneHandle implements PaneHandle
{
protected JComponent myComponent = null;

protected boolean installed = false;

@Override
public abstract void makePane();

@Override
public Component getPane()
{
	return myComponent;
}

@Override
public final boolean isInstalled()
{
	return installed;
}

@Override
public final void setInstalled()
{
	installed = true;
}

@Override
public final void setInstalled(boolean installed)
{
	this.installed = installed;
}

@Override
public Component getDefaultPane()
{
	// Each call builds a new empty BorderLayout panel rather than reusing one.
	return new JPanel(new BorderLayout());
}


}
