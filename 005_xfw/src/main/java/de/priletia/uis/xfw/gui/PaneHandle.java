package de.priletia.uis.xfw.gui;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Common interface for each pane of the BasicFrame pane selector.
 */
public interface PaneHandle {

    /**
     * Builds the pane component; getPane gives it back.
     */
    void makePane();

    Component getPane();

    boolean isInstalled();

    /**
     * Marks the pane as installed; the overload sets the flag explicitly.
     */
    void setInstalled();

    void setInstalled(boolean installed);

    JPanel getDefaultPane();

    void notifySelected();

    void select();

    /**
     * Get a classification to identify if panes belong to the same functional group,
     * so they can be adapted. This could used to switch data when the both panes
     * are open simultaneously.
     *
     * @param other the other pane handle
     * @return true if both panes belong to the same functional group.
     */
    boolean isSameCategoryAs(PaneHandle other);

    /**
     * Acquire values from already open peer panes of same category.
     * @param other the peer handler instance
     */
    void adaptFrom(PaneHandle other);
}
