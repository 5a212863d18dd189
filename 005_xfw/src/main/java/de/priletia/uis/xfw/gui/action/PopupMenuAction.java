/*
 * The menu can be replaced through setPopup. actionPerformed reads it through getPopup, so a
 * subclass can supply a different menu by overriding that getter.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * Zeigt einfach das PopUp-Menu an.
 *
 */
public class PopupMenuAction extends AbstractAction
{
    private static final long serialVersionUID = 3619041557642254956L;
    private JPopupMenu mPopup;

    public PopupMenuAction(String name, JPopupMenu popup)
    {
        super(name);
        mPopup = popup;
    }

    public PopupMenuAction(String name, Icon icon, JPopupMenu popup)
    {
        super(name, icon);
        mPopup = popup;
    }

    /**
     * Zeigt das PopUp-Menu an
     */
    public void actionPerformed(ActionEvent event)
    {
        Component comp = Functions.getComponent(event);
        try
        {
            // The menu opens at x equal to the component's width and y = 0, that is, against the
            // component's right edge at its top. A null menu raises an exception that goes to
            // ErrorHandler.
            getPopup().show(comp, comp.getWidth(), 0);
        }
        catch(Throwable t)
        {
            ErrorHandler.handle(t, Functions.getWindow(comp));
        }
    }

    public JPopupMenu getPopup()
    {
        return mPopup;
    }

    public void setPopup(JPopupMenu popup)
    {
        mPopup = popup;
    }
}
