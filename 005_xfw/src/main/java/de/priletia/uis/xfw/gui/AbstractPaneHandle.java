/*
 * Base pane handle that separates the tab shell from its content. Each handle owns a BorderLayout
 * default panel, meant to be placed in a tabbed pane at once, and a content component that
 * subclasses build later in makePane and keep in myComponent. The installed flag records whether
 * that build has been done. select() brings the default panel to the front in whatever JTabbedPane
 * contains it.
 */
package de.priletia.uis.xfw.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public abstract class AbstractPaneHandle implements PaneHandle {
    protected JComponent myComponent= null;
    protected boolean installed= false;
    /**
     * Created with the handle and never replaced, so a tab can hold it before any content exists.
     */
    protected JPanel myDefaultPane= new JPanel(new BorderLayout());

    public abstract void makePane();

    @Override
    public Component getPane() {return myComponent;}
    @Override
    public boolean isInstalled() {return this.installed;}
    @Override
    public final void setInstalled() {setInstalled(true);}
    @Override
    public void setInstalled(boolean installed) {this.installed= installed;}
    @Override
    public final JPanel getDefaultPane() {return myDefaultPane;}
    @Override
    public void notifySelected() {}
    @Override
    public void select() {
        Component comp= this.getDefaultPane();
        // If the default panel is not itself a tab of that pane, setSelectedComponent throws
        // IllegalArgumentException; it is ignored, so select then does nothing.
        JTabbedPane tabbedPane= (JTabbedPane)SwingUtilities.getAncestorOfClass(JTabbedPane.class,comp);
        if (tabbedPane != null) {
            try {
                tabbedPane.setSelectedComponent(comp);
            }
            catch (IllegalArgumentException ign) {}
        }
    }
    @Override
    public boolean isSameCategoryAs(PaneHandle p) {
        // Only identical runtime classes match, so a subclass never counts as the same category as
        // its parent class.
        return this.getClass().equals(p.getClass());
    }
    @Override
    public void adaptFrom(PaneHandle p) {}
}
