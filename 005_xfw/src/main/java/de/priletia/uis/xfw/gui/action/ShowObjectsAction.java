/*
 * Swing action that loads the objects for a collection of FWUISIDs inside a modal activity and
 * shows them in a list dialog. setUISIDs must be called before the action fires, because
 * getObjects reads that collection. Loading fills a list shared with the activity and sorts it
 * with DefaultComparator. The list is emptied if the activity did not succeed, so an abort shows
 * nothing. showObjects picks the dialog owner from the caller's window.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWGenericFachObjekt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.FWFachObjektListView;
import de.priletia.uis.fw.gui.FWFachObjektViewProvider;
import de.priletia.uis.fw.gui.FWGenericFachObjektViewProvider;
import de.priletia.uis.fw.util.DefaultComparator;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ShowObjectsAction extends AbstractAction
{

    private static final long serialVersionUID = 4415154180339181994L;
    private static final String DESC = "Objektattribute anzeigen";

    /**
     * Identifiers to load, set from outside through setUISIDs before the action fires.
     */
    private Collection<FWUISID> mUISIDs;

    public ShowObjectsAction()
    {
        super("Objekte anzeigen");
        putValue(SHORT_DESCRIPTION, DESC);
    }

    public ShowObjectsAction(String name)
    {
        super(name);
        putValue(SHORT_DESCRIPTION, DESC);
    }

    public ShowObjectsAction(String name, Icon icon)
    {
        super(name, icon);
        putValue(SHORT_DESCRIPTION, DESC);
    }

    public void actionPerformed(ActionEvent event)
    {
        Component comp = Functions.getComponent(event);
        Functions.mouseWait(comp);
        try
        {
            List<FWFachObjekt> objects = getObjects(comp);
            // An empty result, whether from no identifiers or an unsuccessful load, opens no
            // dialog.
            if(!objects.isEmpty())
            {
                showObjects(comp, objects);
            }
            Functions.mouseDefault(comp);
        }
        catch(Throwable t)
        {
            Functions.mouseDefault(comp);
            ErrorHandler.handle(t, Functions.getWindow(comp));
        }
    }

    protected void showObjects(Component caller, List<FWFachObjekt> objects)
    {
        Window w = Functions.getWindow(caller);
        DetailsDialog d;
        // A Dialog window becomes the owner directly; any other window falls back to the caller's
        // frame, matching the two DetailsDialog constructors.
        if(w instanceof Dialog)
        {
            d = new DetailsDialog((Dialog)w, objects);
        }
        else
        {
            d = new DetailsDialog(Functions.getFrame(caller), objects);
        }
        d.setVisible(true);
    }

    public void setUISIDs(Collection<FWUISID> uisids)
    {
        mUISIDs = uisids;
    }

    public Collection<FWUISID> getUISIDs()
    {
        return mUISIDs;
    }

    public List<FWFachObjekt> getObjects(Component caller)
    {
        final Collection<FWUISID> uisids = getUISIDs();
        // Both collections are final so the anonymous activity can use them; the list it fills is
        // the one this method returns after startModal.
        final List<FWFachObjekt> objects = new ArrayList<FWFachObjekt>(uisids.size());
        StandardAktivitaet akt = new StandardAktivitaet("Objekte laden")
        {
            protected boolean body() throws Exception 
            {
                // One step per identifier: for example, 3 identifiers set 3 steps, and step() is
                // called once before each load.
                setNumberOfSteps(uisids.size());
                for(FWUISID id : uisids)
                {
                    step();
                    if(wasAborted())
                    {
                        // Stops the loop on abort; whether the run counts as successful is read
                        // afterwards through wasSuccessful.
                        return false;
                    }
                    FWFachObjekt obj = loadObject(id);
                    if(obj!=null)
                    {
                        objects.add(obj);
                    }
                }
                Collections.sort(objects, DefaultComparator.getInstance());
                return true;
            }
        };
        AktivitaetenVerwalter.getInstance().startModal(akt, caller);
        // Anything loaded so far is dropped when the activity did not succeed, so callers get
        // either the sorted list or an empty one.
        if(!akt.wasSuccessful())
        {
            objects.clear();
        }   
        return objects;
    }

    protected FWFachObjekt loadObject(FWUISID id) throws FWException
    {
        // A load failure does not stop the run: the exception is stored on the object, and the
        // object is still returned and appears in the list. This method therefore never returns
        // null, so the null check in getObjects matters only for overrides.
        FWGenericFachObjekt result = new FWGenericFachObjekt(id);
        try 
        {
            result.reload();
        }
        catch(FWException ex)
        {
            result.setLoadException(ex);
        }
        return result;
    }

    /**
     * Dialog that lists the objects through a view created by the generic view provider.
     * cancelClicked hides it, detaches the view's model and then disposes it.
     */
    private final class DetailsDialog extends DefaultDialog
    {
        private static final long serialVersionUID = 7309710382973191424L;

        private FWFachObjektListView mView;
        private final FWFachObjektViewProvider mFachObjektViewProvider = FWGenericFachObjektViewProvider.getInstance();

        public DetailsDialog(Frame owner, List<? extends FWFachObjekt> objects)
        {
            super(owner, "Objektattribute", false, (byte) 4, true);
            internalInit(owner, objects);
        }

        public DetailsDialog(Dialog owner, List<? extends FWFachObjekt> objects)
        {
            super(owner, "Objektattribute", false, (byte) 4, true);
            internalInit(owner, objects);
        }

        private void internalInit(Component owner, List<? extends FWFachObjekt> objects)
        {
            mView = mFachObjektViewProvider.createListView(objects);
            setContent(mView.getComponent());
            setResizable(true);
            // pack sizes the dialog to the view before it is centred on the owner, so the
            // placement uses the final size.
            pack();
            setLocationRelativeTo(owner);
        }

        public void detach()
        {
            mView.detachModel();
        }

        public void cancelClicked()
        {
            setVisible(false);
            detach();
            dispose();
        }
    }
}
