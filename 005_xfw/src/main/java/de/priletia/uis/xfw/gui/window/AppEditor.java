/*
 * Editor contract: editing and unsaved state, ending editing, optional reload, host window.
 */
package de.priletia.uis.xfw.gui.window;

import java.awt.Window;

public interface AppEditor
{
    boolean isEditing();        
    boolean stopEditing();
    boolean hasUnsavedChanges();
    default void reload(){};
    Window getWindow();
}
