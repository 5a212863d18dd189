/*
 * Swing action that runs a reload as a modal activity started from the event's component, with a
 * wait cursor meanwhile. The inner activity can reconnect first by unloading the cache, reopening
 * and reconnecting the task client. It then clears AppUserAuth's cache, reloads keys through
 * SchluesselReloadAction and runs BdoSetReloadAction. The reopen flag must be set through
 * setDoReopen before the action fires, as ReopenAction does.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWLoginAbortedException;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.bdo.BdoSetReloadAction;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;
import de.priletia.uis.xfw.task.client.TaskClientVerwalter;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ReloadAction extends AbstractAction
{
    private static final long serialVersionUID = 3567299232474063657L;

    /**
     * Read by the inner activity when it runs, so a change takes effect on the next trigger.
     */
    private boolean mDoReopen;

    public ReloadAction()
    {
        super("Aktualisieren");
    }

    public ReloadAction(String name)
    {
        super(name);
    }

    public void setDoReopen(boolean reopen)
    {
        mDoReopen = reopen;
    }

    public void actionPerformed(ActionEvent event)
    {
        Component comp = Functions.getComponent(event);
        Functions.mouseWait(comp);
        try
        {
            ReloadAktivitaet akt = new ReloadAktivitaet();
            AktivitaetenVerwalter.getInstance().startModal(akt, comp);
            Functions.mouseDefault(comp);
        }
        catch(Throwable t)
        {
            Functions.mouseDefault(comp);
            ErrorHandler.handle(t, Functions.getFrame(comp));
        }
    }

    private class ReloadAktivitaet extends StandardAktivitaet
    {
        public ReloadAktivitaet()
        {
            super("Aktualisieren");
        }

        @Override
        protected boolean body() throws Exception
        {
            if(mDoReopen)
            {
                setMainStatus("Neu verbinden");
                //Reopen
                AppInstance.getInstance().unloadCache();
                // An aborted login ends the activity with true, without reloading keys or objects.
                try
                {
                    AppInstance.getInstance().reopen();
                }
                catch(FWLoginAbortedException ex)
                {
                    return true;
                }
                //Task-Client
                TaskClientVerwalter.reconnect();
                // Checked after reconnecting, so an abort skips the remaining steps while the
                // result stays true.
                if(wasAborted())
                {
                    return true;
                }
            }

            // Cleared on every run, with or without reopen, before keys are reloaded.
            AppUserAuth.getInstance().clearCache();
            
            setMainStatus("Schlüssel aktualisieren");
            // This activity itself is passed on, so the key reload runs within it; wasAborted is
            // checked right after.
            new SchluesselReloadAction().execute(this);
            
            if(wasAborted())
            {
                return true;
            }
            setMainStatus("Benutzerobjekte aktualisieren");
            new BdoSetReloadAction().execute(this);

            return true;
        }

    }

}
