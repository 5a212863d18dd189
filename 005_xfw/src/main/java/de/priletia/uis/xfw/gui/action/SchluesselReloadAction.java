/*
 * Swing action that reloads keys through SchluesselVerwalter. When triggered directly, it runs
 * with the activity returned by Aktivitaet.dummy() under a wait cursor and reports failures with
 * its own message. ReloadAction instead calls execute with its running activity, and exceptions
 * then propagate to it.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;
import de.priletia.uis.xfw.schluessel.SchluesselVerwalter;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SchluesselReloadAction extends AbstractAction
{
    private static final long serialVersionUID = -6059287143258659641L;

    public SchluesselReloadAction()
    {
        super("Aktualisieren");
    }

    public void actionPerformed(ActionEvent event)
    {
        Component comp = Functions.getComponent(event);
        Functions.mouseWait(comp);
        try
        {
            execute(Aktivitaet.dummy());
            Functions.mouseDefault(comp);
        }
        catch(Throwable t)
        {
            Functions.mouseDefault(comp);
            ErrorHandler.handle("Beim Aktualisieren der Schlüssel ist ein Fehler aufgetreten.\n", t, Functions.getFrame(comp));
        }
    }

    /**
     * Exceptions are not caught here, so each caller decides how to report them.
     */
    public void execute(Aktivitaet aktivitaet) throws Exception
    {
        SchluesselVerwalter
            .getInstance()
            .reloadKeys(aktivitaet);
    }

}
