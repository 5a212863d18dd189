/*
 * Carries out the user commands on user-defined objects (Benutzerobjekt) in the Swing desktop:
 * opening, saving, save-as, renaming, editing descriptions, copying, deleting, closing windows,
 * and adding objects to or removing them from folder objects (BdoOrdner). Most commands find their
 * targets the same way: the object of the focused internal frame comes first, and only without one
 * is the selection of the focused BdoBrowser used. Commands then run permission and warning checks
 * through BenutzerobjektVerwalter, may prompt for a name with SetNameDialog, push pending edits
 * from an open view controller with save(), and persist with saveAndCommit. Failures go to
 * ErrorHandler, and the cursor set by mouseWait is reset before returning or reporting. The folder
 * chosen last and its tree path are kept in static fields so the folder selection dialog can
 * preselect them next time.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.AbstractInputDialog;
import de.priletia.uis.fw.gui.AlignedLayout;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.fw.gui.TextInputArea;
import de.priletia.uis.fw.gui.TextInputField;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.GuiUtility;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;
import de.priletia.uis.xfw.gui.go.bdo.BdoBrowser;
import de.priletia.uis.xfw.gui.go.bdo.BdoLoeschenDialog;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;
import de.priletia.uis.xfw.gui.window.MyInternalFrame;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

/**
 * Instances come from Environment.instantiate rather than a direct constructor call, and callers
 * reach the shared one through getInstance().
 */
public class BdoActionExecuter
{
    /**
     * Created during class initialisation, so a failure inside Environment here makes loading this
     * class fail.
     */
    private static final BdoActionExecuter singleton =
            Environment.getInstance().instantiate(BdoActionExecuter.class);
    /**
     * Static state shared by every folder selection: the folder used in the last successful
     * add-to-folder, preselected by BdoOrdnerAuswahlDialog and cleared there once the manager no
     * longer contains it.
     */
    private static BdoOrdner mDefaultOrdner;
    /**
     * Tree path belonging to mDefaultOrdner; both fields are always set and cleared together.
     */
    private static TreePath mDefaultPath;

    /**
     * Last folder selection dialog that was opened, kept so that a new add-to-folder request can
     * hide and dispose it before it opens another.
     */
    private BdoOrdnerAuswahlDialog mBdoOrdnerAuswahlDialog;

    /**
     * Frame manager used for every lookup of focused, open and selected frames and of the main
     * BdoBrowser.
     */
    protected final InternalFrameManager mFrameManager = InternalFrameManager.getInstance();
    private final BenutzerobjektVerwalter mVerwalter = BenutzerobjektVerwalter.getInstance();


    public static BdoActionExecuter getInstance()
    {
        return singleton;
    }

    public final Benutzerobjekt getCurrentBDO()
    {
        return getCurrentBDO(null);
    }

    /**
     * A focused open object frame takes precedence; only without one is the focused browser's
     * selection asked, with comp passed through. Returns null when there is neither a focused
     * object nor a focused browser.
     */
    public Benutzerobjekt getCurrentBDO(Component comp)
    {
        Benutzerobjekt bdo = getCurrentOpenBDO();
        if(bdo != null)
        {
            return bdo;
        }
        BdoBrowser browser = mFrameManager.getFocusedBdoBrowser();
        if(browser == null) return null;
        bdo = browser.getSelectedBenutzerobjekt(comp);
        return bdo;
    }

    /**
     * The cast selects the Component overload, because a bare null would be ambiguous with the
     * Predicate overload.
     */
    public final List<Benutzerobjekt> getCurrentBDOs()
    {
        return getCurrentBDOs((Component)null);
    }

    /**
     * Keeps the order of the current objects and drops the ones the filter rejects; for example,
     * three current objects of which only the second passes give a one-element list. The filter is
     * called for each object, so it must not be null when any object is current.
     */
    public final List<Benutzerobjekt> getCurrentBDOs(Predicate<Benutzerobjekt> filter)
    {
        List<Benutzerobjekt> selected = getCurrentBDOs();
        List<Benutzerobjekt> result = new ArrayList<>(selected.size());
        for(Benutzerobjekt bdo : selected)
        {
            if(filter.test(bdo))
            {
                result.add(bdo);
            }
        }
        return result;
    }

    /**
     * Same precedence as getCurrentBDO: a focused open object gives a one-element list of its own.
     * Without a focused browser an empty list is returned instead of null, so callers only need to
     * test the size.
     */
    public List<Benutzerobjekt> getCurrentBDOs(Component comp)
    {
        Benutzerobjekt bdo = getCurrentOpenBDO();
        if(bdo != null)
        {
            List<Benutzerobjekt> list = new ArrayList<>();
            list.add(bdo);
            return list;
        }
        BdoBrowser browser = mFrameManager.getFocusedBdoBrowser();
        if(browser == null) return new ArrayList<Benutzerobjekt>();
        return browser.getSelectedBenutzerobjekte(comp);
    }

    public Benutzerobjekt getCurrentOpenBDO()
    {
        return mFrameManager.getFocusedUserDefinedObject();
    }

    /**
     * An object counts as open when the frame manager holds a container frame for it, whether or
     * not that frame has focus.
     */
    public boolean isOpenBDO(Benutzerobjekt bdo)
    {
        if(bdo == null) return false;
        return mFrameManager.getContainerFrame(bdo) != null;
    }

    public MyInternalFrame getOpenBDOFrame(Benutzerobjekt bdo)
    {
        if(bdo == null) return null;
        return mFrameManager.getContainerFrame(bdo);
    }

    /**
     * Returns null when the object has no open frame; otherwise returns the frame's controller,
     * which callers still test for null.
     */
    public GeschaeftsobjektViewController<?> getOpenBDOViewController(Benutzerobjekt bdo)
    {
        MyInternalFrame f = getOpenBDOFrame(bdo);
        if(f != null)
        {
            return f.getGeschaeftsobjektViewController();
        }
        return null;
    }

    /**
     * Unlike getCurrentBDO, this ignores the browser selection and answers only for a focused open
     * object.
     */
    public GeschaeftsobjektViewController<?> getCurrentBDOViewController()
    {
        Benutzerobjekt bdo = mFrameManager.getFocusedUserDefinedObject();
        if(bdo == null) return null;
        return getOpenBDOViewController(bdo);
    }

    private void showBDO(Benutzerobjekt bdo)
    {
        mFrameManager.show(bdo);
    }

    /**
     * Uses the desktop as the parent for the wait cursor and for error dialogs.
     */
    public void bearbeiten(Benutzerobjekt bo)
    {
        bearbeiten(bo, mFrameManager.getDesktop());
    }

    /**
     * Reloads the object in full, then opens a folder inside the main BdoBrowser and any other
     * object in its own frame. Any throwable, including one from actualizeFull, is reported with
     * the object-opening message.
     */
    public void bearbeiten(Benutzerobjekt bo, Component comp)
    {
        Functions.mouseWait(comp);
        try
        {
            AppInstance.getInstance().prepareAccess();
            bo.actualizeFull();
            if(bo instanceof BdoOrdner)
            {
                // The browser is brought up first and then asked to open the folder.
                mFrameManager.showBdoBrowser();
                BdoBrowser browser = mFrameManager.getBdoBrowser();
                browser.openBdoOrdner((BdoOrdner)bo);
            }
            else
            {
                showBDO(bo);
            }
            // The cursor is reset here on success and again in the catch, not in a finally block.
            Functions.mouseDefault(comp);
        }
        catch(Throwable t)
        {
            Functions.mouseDefault(comp);
            ErrorHandler.handle("Beim Öffnen des Objekts ist ein Fehler aufgetreten.\n", t,
                Functions.getFrame(comp));
        }
    }

    /**
     * Prüft, ob das Objekt gesichert werden darf, übernimmt die Daten einer geöffneten Ansicht,
     * fragt bei Bedarf nach einem Namen und speichert das Objekt in der Datenbank.
     * @return true, wenn das Objekt unverändert ist oder gespeichert wurde;
     *         false, wenn der Benutzer die Namenseingabe abbricht.
     * @throws FWException hat der Anwender nicht genug Rechte.
     */
    public boolean checkSave(Benutzerobjekt bdo, Component caller) throws FWException
    {
        if(bdo.isPersistent() && !bdo.hasChanged())
        {
          // Das Objekt ist unverändert und muß und darf nicht gespeichert werden.
          // Eine Überprüfung der Rechte wäre hier nicht sinnvoll.
          return true;
        }
        // A permission failure reaches the caller as FWException. checkSavePermission(bdo, comp)
        // instead shows a message and returns false, and it also asks about save warnings, which
        // this method does not.
        BenutzerobjektVerwalter.getInstance().checkSavePermission(bdo);

        BdoActionExecuter executer = getInstance();
        // Edits still held by an open view are copied into the object before naming and saving, so
        // they are part of what gets stored.
        GeschaeftsobjektViewController<?> vc = executer.getOpenBDOViewController(bdo);
        if(vc != null)
        {
            vc.save();
        }
        // Only an unsaved object without a valid name gets the name dialog. Cancelling it returns
        // false and leaves the object unsaved, although the view data has already been
        // transferred.
        if(!executer.askForNameIfRequired(bdo, caller)) return false;
        // Stored directly, without the offer to add it to the open folder that save(bdo, comp)
        // makes.
        bdo.saveAndCommit();
        return true;
    }

    public void sichern()
    {
        sichern(mFrameManager.getDesktop());
    }

    /**
     * Saves the focused open object in four steps: the permission and warning check with dialogs,
     * the transfer of view data, an optional name prompt, and then save(), which may offer to add
     * a new object to the open folder. Cancelling the name prompt ends the command without a
     * message.
     */
    public void sichern(Component comp)
    {
        Benutzerobjekt bdo = mFrameManager.getFocusedUserDefinedObject();
        if(bdo == null)
        {
            showOpenBDORequired(comp);
            return;
        }
        // Runs before the wait cursor is set. A denial or a declined warning ends the command and
        // nothing is saved.
        if(!checkSavePermission(bdo, comp)) return;
        try
        {
            Functions.mouseWait(comp);
            GeschaeftsobjektViewController<?> vc = getOpenBDOViewController(bdo);
            if(vc != null)
            {
                vc.save();
            }
            if(!askForNameIfRequired(bdo, comp))
            {
                Functions.mouseDefault(comp);
                return;
            }
            save(bdo, comp);
            Functions.mouseDefault(comp);
        }
        catch(Throwable t)
        {
            Functions.mouseDefault(comp);
            ErrorHandler.handle("Beim Speichern ist ein Fehler aufgetreten.\n", t,
                Functions.getFrame(comp));
        }
    }

    public void sichernAls()
    {
        sichernAls(mFrameManager.getDesktop());
    }

    /**
     * Save-as for the focused open object. A persistent object is copied, its frame is closed and
     * the copy is shown, so the new name and description and the save apply to the copy and the
     * stored original keeps its name. An object that is not yet persistent is renamed and saved in
     * place.
     */
    public void sichernAls(Component comp)
    {
        Benutzerobjekt bdo = mFrameManager.getFocusedUserDefinedObject();
        if(bdo == null)
        {
            showOpenBDORequired(comp);
            return;
        }
        SetNameDialog dialog =
                new SetNameDialog(Functions.getFrame(comp), bdo, "Speichern unter...",
                    "speichern unter");
        dialog.setVisible(true);
        // Cancelling ends the command before any change and before the cursor switches.
        if(dialog.wasAborted()) return;
        String newName;
        try
        {
            Functions.mouseWait(comp);
            newName = dialog.getNewName();
            // View data is pushed into the original before it is copied, so the copy carries the
            // edits that were not yet saved.
            GeschaeftsobjektViewController<?> vc = getOpenBDOViewController(bdo);
            if(vc != null)
            {
                vc.save();
            }
            if(bdo.isPersistent())
            {
                try
                {
                    // The copy is made before the original frame closes, so if copying throws, the
                    // original frame stays open.
                    Benutzerobjekt kopie = bdo.kopieren();
                    MyInternalFrame f = getOpenBDOFrame(bdo);
                    if(f != null)
                    {
                        f.close();
                    }
                    // From here on bdo refers to the copy, which is shown in a frame of its own;
                    // the rename, the description and the save below affect only it.
                    bdo = kopie;
                    showBDO(bdo);
                }
                catch(Throwable t)
                {
                    Functions.mouseDefault(comp);
                    ErrorHandler.handle("Beim Kopieren ist ein Fehler aufgetreten.\n", t,
                        Functions.getFrame(comp));
                    // Copy failures get their own message and end the command here, so the outer
                    // catch does not also report a save error.
                    return;
                }
            }
            rename(bdo, newName);
            // setDescription cuts the text to the object's size limit.
            setDescription(bdo, dialog.getDescription());
            // For an object that is not yet persistent, save() may offer to add it to the folder
            // open in the browser.
            save(bdo, comp);
            Functions.mouseDefault(comp);
        }
        catch(Throwable t)
        {
            Functions.mouseDefault(comp);
            ErrorHandler.handle("Beim Speichern ist ein Fehler aufgetreten.\n", t,
                Functions.getFrame(comp));
        }
    }

    /**
     * Speichert das Objekt in der Datenbank und evtl. auch im aktuell geöffneten Ordner.
     */
    public void save(Benutzerobjekt bdo, Component comp) throws FWException
    {
        BdoOrdner ordner = null;

        BdoBrowser browser = mFrameManager.getBdoBrowser();
        // The folder question only comes up for objects not yet stored; a persistent object is
        // just saved and committed.
        if(!bdo.isPersistent())
        {
            // Uses the folder open in the main BdoBrowser, whether or not that browser has focus.
            ordner = browser.getOpenBdoOrdner();

            if(ordner != null)
            {
                int option;
                try
                {
                    // Without save permission on the folder the question is skipped and treated as
                    // No, so the object is saved on its own.
                    BenutzerobjektVerwalter.getInstance().checkSavePermission(ordner);
                    option = JOptionPane.showConfirmDialog(
                    Functions.getWindow(comp),
                    "Soll " + specify(bdo) + "\nzu " + specify(ordner) + " hinzugefügt werden?",
                    Functions.getTitle(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
                }
                catch(FWException e)
                {
                    option = JOptionPane.NO_OPTION;
                }
                // Any answer other than Yes, including closing the dialog, drops the folder.
                if(option != JOptionPane.YES_OPTION)
                {
                    ordner = null;
                }
            }
        }
        // The object is committed before it is added, so the folder refers to a stored object. The
        // folder commit is a separate step, and if it throws, the object stays saved but outside
        // the folder.
        bdo.saveAndCommit();
        if(ordner != null)
        {
            ordner.add(bdo);
            ordner.saveAndCommit();
        }
    }

    public void loeschen()
    {
        loeschen(mFrameManager.getDesktop());
    }

    /**
     * Acts on the current objects and shows the selection hint when there are none; the list is
     * then handed to BdoLoeschenDialog.handle.
     */
    public void loeschen(Component comp)
    {
        List<Benutzerobjekt> bdos = getCurrentBDOs(comp);
        if(bdos.size() == 0)
        {
            showSelectionRequired(comp);
            return;
        }
        loeschen(comp, bdos);
    }

    private void loeschen(Component comp, List<? extends Benutzerobjekt> bdoList)
    {
        AppInstance.getInstance().prepareAccess();
        BdoLoeschenDialog.handle(comp, bdoList);
    }

    public void schliessen()
    {
        schliessen(mFrameManager.getDesktop());
    }

    /**
     * Closes the selected internal frame if it is closable; a frame that is not closable is left
     * open without any message.
     */
    public void schliessen(Component comp)
    {
        JInternalFrame frame = mFrameManager.getSelectedFrame();
        if(frame == null)
        {
            showOpenFrameRequired(comp);
            return;
        }
        if(frame != null && frame.isClosable())
        {
            try
            {
                // A PropertyVetoException from a vetoing listener leaves the frame open and is
                // swallowed; any other throwable is reported.
                frame.setClosed(true);
            }
            catch(PropertyVetoException e)
            {
                // wird in manchen Fällen geworfen, 
                // kann ignoriert werden
            }
            catch(Throwable t)
            {
                ErrorHandler.handle("Beim Schließen ist ein Fehler aufgetreten.\n", t,
                    Functions.getFrame(comp));
            }
        }
    }

    public void alleSchliessen() throws PropertyVetoException
    {
        alleSchliessen(mFrameManager.getDesktop());
    }

    /**
     * Closes every closable frame, from the last array index down to the first. The first veto
     * stops the loop and is rethrown to the caller. For example, with frames A, B and C where B
     * vetoes, C is closed, B stays open and A is not tried. Any other throwable is reported and
     * also ends the loop.
     */
    public void alleSchliessen(Component comp) throws PropertyVetoException
    {
        JInternalFrame[] frames = mFrameManager.getAllFrames();
        PropertyVetoException veto = null;
        try
        {
            // The pre-decrement makes i run from length-1 down to 0; with an empty array the body
            // never runs.
            for(int i = frames.length; --i >= 0;)
            {
                if(frames[i].isClosable())
                {
                    try
                    {
                        frames[i].setClosed(true);
                    }
                    catch(PropertyVetoException pve)
                    {
                        veto = pve;
                        break;
                    }
                }
            }
        }
        catch(Throwable t)
        {
            ErrorHandler.handle("Beim Schließen ist ein Fehler aufgetreten\n", t,
                Functions.getFrame(comp));
        }
        // Thrown outside the try so that the catch-all handler above does not report the veto as
        // an error.
        if(veto != null) throw veto;
    }

    public void alleSichern()
    {
        alleSichern(mFrameManager.getDesktop());
    }

    /**
     * Saves each open frame whose content is a Benutzerobjekt and skips frames with other content.
     * A denied permission or a declined warning skips only that object, while cancelling a name
     * prompt ends the whole command and leaves later frames unsaved. An error on one object is
     * reported with its name, and the loop goes on.
     */
    public void alleSichern(Component comp)
    {
        JInternalFrame[] frames = mFrameManager.getAllFrames();
        for(JInternalFrame internalFrame : frames)
        {
            if(internalFrame instanceof MyInternalFrame)
            {
                MyInternalFrame frame = (MyInternalFrame)internalFrame;
                Object o = frame.getContentObject();
                if(o instanceof Benutzerobjekt)
                {
                    Benutzerobjekt bdo = (Benutzerobjekt)o;
                    if(!checkSavePermission(bdo, comp)) continue;
                    try
                    {
                        Functions.mouseWait(comp);
                        GeschaeftsobjektViewController<?> vc = frame.getGeschaeftsobjektViewController();
                        if(vc != null)
                        {
                            vc.save();
                        }
                        // The object's own frame, not comp, is passed as the parent component for
                        // the name prompt.
                        if(!askForNameIfRequired(bdo, frame))
                        {
                            Functions.mouseDefault(comp);
                            return;
                        }
                        save(bdo, comp);
                        Functions.mouseDefault(comp);
                    }
                    catch(Throwable t)
                    {
                        String name = specify(bdo);
                        Functions.mouseDefault(comp);
                        ErrorHandler.handle(
                            "Beim Speichern des folgenden Objekts"
                            + " ist ein Fehler aufgetreten:\n" + name + "\n", t,
                            Functions.getFrame(comp));
                    }
                }
            }
        }
    }

    public void setName()
    {
        setName(mFrameManager.getDesktop());
    }

    /**
     * Rename command for the current objects; it shows the selection hint when there are none.
     */
    public void setName(Component comp)
    {
        List<Benutzerobjekt> bdos = getCurrentBDOs(comp);
        if(bdos.size() == 0)
        {
            showSelectionRequired(comp);
            return;
        }
        setName(bdos, comp);
    }

    /**
     * Obacht! es können verschiedene Klassen sein
     */
    private void setName(List<? extends Benutzerobjekt> bdoList, Component comp)
    {
        AppInstance.getInstance().prepareAccess();
        // Each object gets its own dialog. Cancelling one returns at once, so later objects keep
        // their names, while an error on one object is reported and the loop moves on to the next.
        for(Benutzerobjekt bdo : bdoList)
        {
            String name = specify(bdo);
            try
            {
                // Temporary objects are checked before actualize runs and are skipped if renaming
                // is refused.
                if(bdo.isTemporary() && !checkRenamePermission(bdo, comp)) continue;
                bdo.actualize();
                // toSave is true only for stored objects without pending changes, and those are
                // saved right after renaming. Objects that are changed or not yet stored are
                // renamed in memory only.
                boolean toSave = bdo.isPersistent() && !bdo.hasChanged();
                // A stored, unchanged object needs rename permission because the new name is
                // written at once.
                if(toSave && !checkRenamePermission(bdo, comp)) continue;
                // The name is read again after actualize, so an error message shows the refreshed
                // name.
                name = specify(bdo);
                SetNameDialog dialog =
                    new SetNameDialog(Functions.getFrame(comp), bdo, "Umbenennen", "neuer Name");
                dialog.setVisible(true);
                if(!dialog.wasAborted())
                {
                    rename(bdo, dialog.getNewName());
                    setDescription(bdo, dialog.getDescription());
                    if(toSave)
                    {
                        Functions.mouseWait(comp);
                        save(bdo, comp);
                        Functions.mouseDefault(comp);
                    }
                }
                else
                {
                    return;
                }
            }
            catch(Throwable t)
            {
                Functions.mouseDefault(comp);
                ErrorHandler.handle(
                    "Beim Umbenennen des folgenden Objekts"
                    + " ist ein Fehler aufgetreten:\n" + name + "\n", t,
                    Functions.getFrame(comp));
            }
        }
    }

    public void editDescription(Component comp)
    {
        List<Benutzerobjekt> bdos = getCurrentBDOs(comp);
        if(bdos.size() == 0)
        {
            showSelectionRequired(comp);
            return;
        }
        editDescription(bdos, comp);
    }

    /**
     * One dialog serves the whole list. The first object that passes the checks shows it, and the
     * text entered there is applied to every later object without asking again. With more than one
     * object, the dialog shows a general note instead of one object's name. Cancelling that dialog
     * returns before any description has been changed.
     */
    public void editDescription(List<? extends Benutzerobjekt> bdoList, Component comp)
    {
        AppInstance.getInstance().prepareAccess();
        String description = null;
        boolean showInputDialog = true;
        for(Benutzerobjekt bdo : bdoList)
        {
            String name = specify(bdo);
            try
            {
                // Temporary objects are checked before actualize runs and are skipped if editing
                // the description is refused.
                if(bdo.isTemporary() && !checkEditDescriptionPermission(bdo, comp)) continue;
                bdo.actualize();
                boolean toSave = bdo.isPersistent() && !bdo.hasChanged();
                // Stored, unchanged objects are checked again because they are saved right after
                // the change.
                if(toSave && !checkEditDescriptionPermission(bdo, comp)) continue;
                if(showInputDialog)
                {
                    SetDescriptionDialog dialog =
                            new SetDescriptionDialog(Functions.getWindow(comp), bdo,
                                "Beschreibung ändern", bdoList.size() > 1);
                    dialog.setVisible(true);
                    if(dialog.wasAborted()) return;
                    // After the first dialog the flag stays false and description is reused; with
                    // three objects, for example, the dialog appears once and all three receive
                    // the same text.
                    showInputDialog = false;
                    description = dialog.getDescription();
                }
                // The text is cut to each object's own limit, so objects with different limits may
                // end up with different lengths.
                setDescription(bdo, description);
                // Unlike rename, the save is also skipped when hasChanged reports no change after
                // the description was set.
                if(toSave && bdo.hasChanged())
                {
                    Functions.mouseWait(comp);
                    save(bdo, comp);
                    Functions.mouseDefault(comp);
                }
            }
            catch(Throwable t)
            {
                Functions.mouseDefault(comp);
                ErrorHandler.handle("Beim Bearbeiten des folgenden Objekts"
                    + " ist ein Fehler aufgetreten:\n" + name + "\n", t,
                    Functions.getWindow(comp));
            }
        }
    }

    public void kopieren()
    {
        kopieren(mFrameManager.getDesktop());
    }

    public void kopieren(Component comp)
    {
        List<Benutzerobjekt> bdos = getCurrentBDOs(comp);
        if(bdos.size() == 0)
        {
            showSelectionRequired(comp);
            return;
        }
        kopieren(bdos, comp);
    }

    /**
     * Each object gets its own dialog, and cancelling one ends the loop. The copy is named,
     * described and shown in a frame, and it is saved only when the original is persistent; a copy
     * of an unsaved original stays unsaved in its frame.
     */
    private void kopieren(List<? extends Benutzerobjekt> bdoList, Component comp)
    {
        AppInstance.getInstance().prepareAccess();
        for(Benutzerobjekt bdo : bdoList)
        {
            String name = specify(bdo);
            try
            {
                bdo.actualize();
                name = specify(bdo);
                SetNameDialog dialog =
                    new SetNameDialog(Functions.getFrame(comp), bdo, "Kopieren", "Name der Kopie");
                dialog.setVisible(true);
                if(!dialog.wasAborted())
                {
                    Functions.mouseWait(comp);
                    String newName = dialog.getNewName();
                    // Pending edits from an open view go into the original first so that the copy
                    // includes them; the original itself is not saved here.
                    GeschaeftsobjektViewController<?> vc = getOpenBDOViewController(bdo);
                    if(vc != null)
                    {
                        vc.save();
                    }
                    Benutzerobjekt kopie = bdo.kopieren();
                    rename(kopie, newName);
                    setDescription(kopie, dialog.getDescription());
                    // The copy is shown before it is saved, so if saving throws, the copy is still
                    // open in its frame.
                    showBDO(kopie);
                    if(bdo.isPersistent())
                    {
                        save(kopie, comp);
                    }
                    Functions.mouseDefault(comp);
                }
                else
                {
                    return;
                }
            }
            catch(Throwable t)
            {
                Functions.mouseDefault(comp);
                ErrorHandler.handle(
                    "Beim Kopieren des folgenden Objekts"
                    + " ist ein Fehler aufgetreten:\n" + name + "\n", t,
                    Functions.getFrame(comp));
            }
        }
    }

    /**
     * Without a focused browser, the current objects, such as a focused open object, are first
     * selected in the main browser. With a focused browser, that browser's own selection must not
     * be empty. The browser then shows the dependencies and is brought forward. No catch is
     * present, so exceptions reach the caller, while finally still resets the cursor.
     */
    public void showDependencies(Component comp)
    {
        BdoBrowser browser = mFrameManager.getFocusedBdoBrowser();
        if(browser == null)
        {
            browser = mFrameManager.getBdoBrowser();
            List<Benutzerobjekt> current = getCurrentBDOs(comp);
            if(current.isEmpty())
            {
                showSelectionRequired(comp);
                return;
            }
            browser.setSelectedBenutzerobjekte(null, current, true);
        }
        else if(browser.getSelectedBenutzerobjekteCount(comp) == 0)
        {
            showSelectionRequired(comp);
            return;
        }
        Functions.mouseWait(comp);
        try
        {
            AppInstance.getInstance().prepareAccess();
            browser.showDependencies(comp);
            mFrameManager.showBdoBrowser();
        }
        finally
        {
            Functions.mouseDefault(comp);
        }
    }

    public void hideAllDependencies(Component comp)
    {
        // Works on the main browser regardless of focus and of comp.
        mFrameManager.getBdoBrowser().hideAllDependencies();
    }

    public void addToOrdner(Component comp)
    {
        List<Benutzerobjekt> bdos = getCurrentBDOs(comp);
        if(bdos.size() == 0)
        {
            showSelectionRequired(comp);
            return;
        }
        addToOrdner(bdos, comp);
    }

    /**
     * Opens the folder selection dialog for the given objects after hiding and disposing any
     * earlier one. The objects are only added when the user confirms in that dialog.
     */
    public void addToOrdner(List<? extends Benutzerobjekt> bdoList, Component comp)
    {
        AppInstance.getInstance().prepareAccess();
        if(mBdoOrdnerAuswahlDialog != null)
        {
            mBdoOrdnerAuswahlDialog.setVisible(false);
            mBdoOrdnerAuswahlDialog.dispose();
        }
        BdoOrdnerAuswahlDialog dialog =
            new BdoOrdnerAuswahlDialog(Functions.getFrame(comp), bdoList);
        dialog.setVisible(true);
        mBdoOrdnerAuswahlDialog = dialog;
    }

    /**
     * Variant for a folder and path that are already known. It runs the same checks as the
     * dialog's OK button, then remembers the folder and path as defaults for the next selection
     * dialog.
     */
    public void addToOrdner(List<? extends Benutzerobjekt> bdoList, final BdoOrdner ordner,
        TreePath ordnerPath, Component comp)
    {
        AppInstance.getInstance().prepareAccess();
        if(mBdoOrdnerAuswahlDialog != null)
        {
            mBdoOrdnerAuswahlDialog.setVisible(false);
            mBdoOrdnerAuswahlDialog.dispose();
        }
        // Both checks run before the defaults are set, so a refused folder is not remembered.
        if(!checkSavePermission(ordner, comp)) return;
        if(!checkAddToOrdner(ordner, bdoList, comp)) return;
        mDefaultOrdner = ordner;
        mDefaultPath = ordnerPath;
        doAddToOrdner(bdoList, ordner, comp);
    }

    /**
     * Stores the objects first, then adds them to the folder and commits the folder. Temporary
     * objects are skipped and not added. Cancelling a name prompt returns before anything is added
     * to the folder, although objects committed earlier in the loop stay saved. On any throwable
     * the folder's restore() is called and the error is reported; finally resets the cursor.
     */
    private void doAddToOrdner(List<? extends Benutzerobjekt> bdoList, final BdoOrdner ordner,
        Component comp)
    {
        List<Benutzerobjekt> toAdd = new ArrayList<>(bdoList.size());
        // Holds the label of the object being processed, so the error message names the one that
        // failed.
        String name = "";
        Functions.mouseWait(comp);
        try
        {
            for(Benutzerobjekt bdo : bdoList)
            {
                name = specify(bdo);
                if(bdo.isTemporary()) continue;
                if(!askForNameIfRequired(bdo, comp)) return;
                // Objects that are not yet stored are committed before they go into the folder, so
                // the folder only receives stored objects.
                if(!bdo.isPersistent())
                {
                    bdo.saveAndCommit();
                }
                toAdd.add(bdo);
            }
            name = specify(ordner);
            // The folder itself may be new and unnamed, so it gets the same name prompt before its
            // commit.
            if(!askForNameIfRequired(ordner, comp)) return;
            ordner.addAll(toAdd);
            ordner.saveAndCommit();
        }
        catch(Throwable t)
        {
            restoreSilent(ordner);
            ErrorHandler.handle("Beim Speichern des folgenden Objekts"
                + " ist ein Fehler aufgetreten:\n" + name + "\n", t, Functions.getWindow(comp));
        }
        finally
        {
            Functions.mouseDefault(comp);
        }
    }

    public void removeFromOrdner(Component comp)
    {
        List<Benutzerobjekt> bdos = getCurrentBDOs(comp);
        BdoOrdner ordner = mFrameManager.getBdoBrowser().getOpenBdoOrdner();
        // Both a current selection and a folder open in the main browser are needed, and either
        // one missing gives the same selection hint.
        if(bdos.size() == 0 || ordner == null)
        {
            showSelectionRequired(comp);
            return;
        }
        removeFromOrdner(bdos, ordner, comp);
    }

    public void removeFromOrdner(List<? extends Benutzerobjekt> bdoList, final BdoOrdner ordner,
        Component comp)
    {
        // Checked before anything is loaded or changed; a refusal leaves the folder untouched.
        if(!checkSavePermission(ordner, comp)) return;
        AppInstance.getInstance().prepareAccess();
        String name = specify(ordner);
        Functions.mouseWait(comp);
        try
        {
            ordner.removeAll(bdoList);
            ordner.saveAndCommit();
            Functions.mouseDefault(comp);
        }
        catch(Throwable t)
        {
            // The folder's in-memory removal is handed to restore() before the error is shown;
            // failures of restore itself are ignored.
            restoreSilent(ordner);
            Functions.mouseDefault(comp);
            ErrorHandler.handle(
                "Beim Speichern des folgenden Objekts"
                + " ist ein Fehler aufgetreten:\n" + name + "\n", t,
                Functions.getWindow(comp));
        }
    }

    /**
     * Refuses to add a folder to itself or to one of its own descendants. The hierarchy is walked
     * only for a persistent target, and a new target always passes. For example, with target C
     * inside B and B inside A, adding A walks from C to B, finds A as a parent of B and refuses.
     * On refusal the error is shown and false is returned.
     */
    private boolean checkAddToOrdner(BdoOrdner ordner, List<? extends Benutzerobjekt> bdoList,
        Component comp)
    {
        if(!ordner.isPersistent()) return true;
        try
        {
            List<BdoOrdner> ordnerListToAdd = new ArrayList<>(bdoList.size());
            for(Benutzerobjekt bdo : bdoList)
            {
                if(bdo instanceof BdoOrdner)
                {
                    ordnerListToAdd.add((BdoOrdner)bdo);
                    // Only the direct self case is tested here; ancestors are found by
                    // checkAddOnParents.
                    if(bdo.equals(ordner))
                    {
                        throw forbiddenAddException(bdo);
                    }
                }
            }
            if(!ordnerListToAdd.isEmpty())
            {
                checkAddOnParents(ordner, ordnerListToAdd, new ArrayList<Benutzerobjekt>());
            }
            return true;
        }
        catch(FWException ex)
        {
            ErrorHandler.handle(ex, Functions.getWindow(comp));
            return false;
        }
    }

    /**
     * Walks depth-first up through all parent folders as reported by the manager, and throws on
     * the first parent that appears in bdoList. The checked list holds folders already visited, so
     * shared ancestors, and any loop in the parent links, are not walked twice.
     */
    private void checkAddOnParents(Benutzerobjekt ordner, List<? extends Benutzerobjekt> bdoList,
        List<Benutzerobjekt> checked)
        throws FWException
    {
        checked.add(ordner);
        List<Benutzerobjekt> parents = BenutzerobjektVerwalter.getInstance().getParentBdoOrdner(ordner);
        for(Benutzerobjekt p : parents)
        {
            if(bdoList.contains(p))
            {
                throw forbiddenAddException(p);
            }
            if(!checked.contains(p))
            {
                checkAddOnParents(p, bdoList, checked);
            }
        }
    }

    private FWException forbiddenAddException(Benutzerobjekt bdo)
    {
        // The message starts with the object's type and name, as used elsewhere for error
        // messages.
        StringBuilder sb = new StringBuilder(bdo.getArtAndName());
        sb.append(" kann nicht zu sich selbst\n");
        sb.append("oder zu einem untergeordneten ");
        sb.append("Thema");
        sb.append(" hinzugefügt werden.");
        return new FWException(sb.toString());
    }

    /**
     * Only an unsaved object without a valid name, as judged by the manager, gets a prompt; stored
     * objects and validly named new ones return true untouched. Cancelling returns false and
     * leaves the name and description as they were.
     */
    public boolean askForNameIfRequired(Benutzerobjekt bdo, Component comp)
    {
        if(!bdo.isPersistent()
            && !mVerwalter.hasValidName(bdo))
        {
            SetNameDialog dialog =
                    new SetNameDialog(Functions.getFrame(comp), bdo, "Speichern unter...",
                            "speichern unter");
            dialog.setVisible(true);
            if(dialog.wasAborted()) return false;
            rename(bdo, dialog.getNewName());
            setDescription(bdo, dialog.getDescription());
            return true;
        }
        return true;
    }

    public boolean askForNameIfRequired(Benutzerobjekt bdo)
    {
        return askForNameIfRequired(bdo, mFrameManager.getDesktop());
    }

    public boolean checkSavePermission(Benutzerobjekt bdo)
    {
        return checkSavePermission(bdo, mFrameManager.getDesktop());
    }

    /**
     * Works in two stages. A hard permission failure shows its message as a warning and returns
     * false. A warning from checkSaveWarnings is turned into an OK/Cancel question, and only OK
     * continues. When neither check throws, true is returned without any dialog.
     */
    public boolean checkSavePermission(Benutzerobjekt bdo, Component comp)
    {
        try
        {
            BenutzerobjektVerwalter.getInstance().checkSavePermission(bdo);
        }
        catch(FWException ex)
        {
            Functions.showMessageDialogC(Functions.getWindow(comp), ex.getMessage(),
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
        try
        {
            BenutzerobjektVerwalter.getInstance().checkSaveWarnings(bdo);
        }
        catch(FWException ex)
        {
            int option = JOptionPane.showConfirmDialog(
                Functions.getWindow(comp),
                ex.getMessage() + "\nMöchten Sie speichern?",
                Functions.getTitle(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
            // Cancel and closing the dialog both count as refusal.
            if(option != JOptionPane.OK_OPTION)
            {
                return false;
            }
        }
        return true;
    }

    public boolean checkRenamePermission(Benutzerobjekt bdo)
    {
        return checkRenamePermission(bdo, mFrameManager.getDesktop());
    }

    /**
     * Same two stages as checkSavePermission, with texts that speak of renaming; the manager's
     * check receives the rename refusal message.
     */
    public boolean checkRenamePermission(Benutzerobjekt bdo, Component comp)
    {
        try
        {
            BenutzerobjektVerwalter.getInstance()
                .checkSavePermission(bdo, "Sie können das Objekt nicht umbenennen.", false);
        }
        catch(FWException ex)
        {
            String msg = ex.getMessage();
            Functions.showMessageDialogC(Functions.getWindow(comp), msg,
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
        try
        {
            BenutzerobjektVerwalter.getInstance().checkSaveWarnings(bdo);
        }
        catch(FWException ex)
        {
            int option = JOptionPane.showConfirmDialog(
                Functions.getWindow(comp),
                ex.getMessage() + "\nMöchten Sie umbenennen?",
                Functions.getTitle(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
            if(option != JOptionPane.OK_OPTION)
            {
                return false;
            }
        }
        return true;
    }

    private boolean checkEditDescriptionPermission(Benutzerobjekt bdo, Component comp)
    {
        try
        {
            BenutzerobjektVerwalter.getInstance()
                .checkSavePermission(bdo, "Sie können die Beschreibung nicht ändern.", false);
            // Editing the description also needs this separate permission; both hard checks share
            // one catch, so only the first failure's message is shown.
            BenutzerobjektVerwalter.getInstance().checkEditDescriptionPermission(bdo);
        }
        catch(FWException ex)
        {
            String msg = ex.getMessage();
            Functions.showMessageDialogC(Functions.getWindow(comp), msg,
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
        try
        {
            BenutzerobjektVerwalter.getInstance().checkSaveWarnings(bdo);
        }
        catch(FWException ex)
        {
            int option = JOptionPane.showConfirmDialog(
                Functions.getWindow(comp),
                ex.getMessage() + "\nMöchten Sie die Beschreibung ändern?",
                Functions.getTitle(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
            if(option != JOptionPane.OK_OPTION)
            {
                return false;
            }
        }
        return true;
    }

    private void rename(Benutzerobjekt bdo, String name)
    {
        bdo.setName(name);
    }

    private void setDescription(Benutzerobjekt bdo, String desc)
    {
        // The text is cut to the object's limit: with a limit of 10, a text of 14 characters keeps
        // its first 10. A null description is passed on unchanged.
        int sizeConstraint = bdo.getBeschreibungSizeConstraint();
        if(desc != null && desc.length() > sizeConstraint)
        {
            desc = desc.substring(0, sizeConstraint);
        }
        bdo.setBeschreibung(desc);
    }

    public void showSelectionRequired(Component comp)
    {
        Functions.showMessageDialogC(Functions.getWindow(comp),
            "Bitte wählen Sie zuerst ein benutzerdefiniertes Objekt aus.",
            JOptionPane.WARNING_MESSAGE);
    }


    private void showOpenBDORequired(Component comp)
    {
        Functions.showMessageDialogC(Functions.getWindow(comp),
            "Bitte wählen Sie zuerst ein geöffnetes benutzerdefiniertes Objekt aus.",
            JOptionPane.WARNING_MESSAGE);
    }

    private void showOpenFrameRequired(Component comp)
    {
        Functions.showMessageDialogC(Functions.getWindow(comp),
            "Bitte wählen Sie zuerst ein geöffnetes Fenster aus.",
            JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Errors from restore are swallowed so that the original failure is the one the caller
     * reports.
     */
    private static void restoreSilent(Benutzerobjekt bdo)
    {
        try
        {
            bdo.restore();
        }
        catch(FWException e)
        {
            // nothing to do
        }
    }

    private static String specify(Benutzerobjekt bdo)
    {
        // Type-and-name label used in every error and confirmation message of this class.
        return bdo.getArtAndName();
    }

    /**
     * Dialog for a new name and a description. wasAborted stays true unless OK is pressed with a
     * name that is not blank. The description area is read-only without edit permission, but its
     * text is still returned.
     */
    private class SetNameDialog extends AbstractInputDialog
    {
        /** die SerialVersionUID */
        private static final long serialVersionUID = 3303426207968231297L;

        private final TextInputField nameField;
        private boolean mRenamed = false;
        private String mNewName = null;

        private final TextInputArea descField;

        public SetNameDialog(Frame owner, Benutzerobjekt t, String title, String nameLabel)
        {
            super(owner, title, true, (byte)3, true);
            getRootPane().setDefaultButton(getOkButton());
            setResizable(true);
            JPanel namePanel = new JPanel(new LabeledPairLayout());

            namePanel.add(new JLabel(t.getObjektArt() + ":"), "label");
            namePanel.add(new JLabel(t.getName()), "field");

            // The input is limited to the object's name size.
            nameField = new TextInputField(t.getNameSizeConstraint(), 30);
            namePanel.add(new JLabel(nameLabel + ":"), "label");
            namePanel.add(nameField, "field");

            // The current name is prefilled only when the manager considers it valid; otherwise
            // the field starts empty.
            if(mVerwalter.hasValidName(t))
            {
                nameField.setValue(t.getName());
            }
            else
            {
                nameField.setValue("");
            }
            
            descField = new TextInputArea(t.getBeschreibungSizeConstraint(), 5, 40).useWordWrapping();
            descField.setText(t.getBeschreibung());
            JScrollPane descPane = new JScrollPane(descField);
            try
            {
                // Without edit permission the description stays visible but not editable, and
                // getDescription then returns the original text, which callers write back
                // unchanged.
                BenutzerobjektVerwalter.getInstance().checkEditDescriptionPermission(t);
            }
            catch(FWException ex)
            {
                descField.setEditable(false);
            }
            // The blank pair adds a spacer row between the name and the description.
            namePanel.add(new JLabel(" "), "label");
            namePanel.add(new JLabel(" "), "field");
            namePanel.add(new JLabel("Beschreibung:"), "label");
            namePanel.add(descPane, "field");

            setContent(namePanel);
            pack();
            setLocationRelativeTo(owner);
        }

        private void setNewName(String newName)
        {
            mRenamed = true;
            mNewName = newName;
        }

        public boolean wasAborted()
        {
            return !mRenamed;
        }

        public String getNewName()
        {
            return mNewName;
        }

        public String getDescription()
        {
            return descField.getText();
        }

        /**
         * The name is trimmed, and an empty or whitespace-only name gets an error message while
         * the dialog stays open with focus on the field. A valid name is stored after the dialog
         * is hidden and before it is disposed.
         */
        @Override
        public void okClicked()
        {
            String newName = nameField.getValue();
            // A null value is treated like an empty entry.
            newName = newName == null ? "" : newName.trim();
            if(newName.length() == 0)
            {
                Functions.showMessageDialogC(Functions.getWindow(this), "Bitte geben Sie einen Namen an.",
                    JOptionPane.ERROR_MESSAGE);
                nameField.requestFocus();
                return;
            }
            setVisible(false);
            setNewName(newName);
            dispose();
        }

        /**
         * mRenamed stays false, so wasAborted reports true to the caller.
         */
        @Override
        public void cancelClicked()
        {
            setVisible(false);
            dispose();
        }
    }

    /**
     * Dialog for only a description. The multiple flag chooses between a layout showing one
     * object's type and name and a general note that the text applies to all selected objects.
     */
    private class SetDescriptionDialog extends AbstractInputDialog
    {
        /** die SerialVersionUID */
        private static final long serialVersionUID = -6587588256061918055L;

        private final TextInputArea descField;
        private boolean mOKClicked;

        public SetDescriptionDialog(Window owner, Benutzerobjekt bdo, String title, boolean multiple)
        {
            super(owner, title, true, (byte)3, true);
            getRootPane().setDefaultButton(getOkButton());
            setResizable(true);

            descField = new TextInputArea(bdo.getBeschreibungSizeConstraint(), 5, 40).useWordWrapping();
            descField.setText(bdo.getBeschreibung());
            JScrollPane descPane = new JScrollPane(descField);

            JPanel content = new JPanel(new AlignedLayout());
            // With a single object, its type and name are shown; the empty label fills the field
            // column next to "Beschreibung:" so that the pair layout stays aligned.
            if(!multiple)
            {
                JPanel namePanel = new JPanel(new LabeledPairLayout());
                namePanel.add(new JLabel(bdo.getObjektArt() + ":"), "label");
                namePanel.add(new JLabel(bdo.getName()), "field");
                namePanel.add(new JLabel("Beschreibung:"), "label");
                namePanel.add(new JLabel(), "field");
                content.add(namePanel);
                content.add(Box.createVerticalStrut(5));
                content.add(descPane);
            }
            else
            {
                content.add(new JLabel("Geben Sie eine Beschreibung ein."));
                content.add(Box.createVerticalStrut(5));
                content.add(new JLabel("Diese wird für alle ausgewählten Objekte übernommen."));
                content.add(Box.createVerticalStrut(5));
                content.add(descPane);
            }
            // A 7-pixel empty border surrounds the content.
            content.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

            setContent(content);
            pack();
            setLocationRelativeTo(owner);
        }

        public boolean wasAborted()
        {
            return !mOKClicked;
        }

        public String getDescription()
        {
            return descField.getText();
        }

        /**
         * wasAborted becomes false only here; any other closing leaves it true.
         */
        @Override
        public void okClicked()
        {
            mOKClicked = true;
            setVisible(false);
            dispose();
        }

        @Override
        public void cancelClicked()
        {
            mOKClicked = false;
            setVisible(false);
            dispose();
        }
    }


    /**
     * Instruction dialog for choosing a target folder in the main BdoBrowser. The choice itself is
     * made in the browser, while the dialog only offers the select and cancel buttons. The
     * constructor remembers the browser's selection so that cancelling can restore it, then
     * preselects the last used folder.
     */
    private class BdoOrdnerAuswahlDialog extends DefaultDialog
    {
        /** die SerialVersionUID */
        private static final long serialVersionUID = 7645129176101196096L;
        private static final String okLabel = "Auswählen";
        private final List<? extends Benutzerobjekt> mBdoListToAdd;
        /**
         * Browser selection captured at construction; cancelAddToOrdner restores it together with
         * mSelectedList.
         */
        private final TreePath mSelectedPath;
        private final List<? extends Benutzerobjekt> mSelectedList;

        public BdoOrdnerAuswahlDialog(Frame owner, List<? extends Benutzerobjekt> toAdd)
        {
            super(owner, "", false, (byte)3, true);
            mBdoListToAdd = toAdd;
            setTitle("Thema auswählen");
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            String abbrechenLabel = getCancelButton().getText();
            panel.add(new JLabel("Bitte wählen Sie ein Thema aus."));
            panel.add(new JLabel("Drücken Sie dann " + okLabel));
            panel.add(new JLabel("Drücken Sie " + abbrechenLabel + ", um die Auswahl abzubrechen."));

            getOkButton().setText(okLabel);
            setContent(panel);
            pack();

            // The browser is brought up before the dialog reads its selection and before locate()
            // measures its frame.
            InternalFrameManager.getInstance().showBdoBrowser();

            BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
            // aktuelle Auswahl merken, um sie nach dem Zuordnen wieder herzustellen
            mSelectedList = browser.getSelectedBenutzerobjekte();
            mSelectedPath = browser.getCurrentPath();
            // zuletzt ausgewählten BdoOrdner markieren
            if(mDefaultOrdner == null || !BenutzerobjektVerwalter.getInstance().contains(mDefaultOrdner))
            {
                mDefaultOrdner = null;
                mDefaultPath = null;
                browser.setSelectedBenutzerobjektClass(BdoOrdner.class);
            }
            else
            {
                browser.setSelectedBenutzerobjekt(mDefaultPath, mDefaultOrdner);
            }
            locate();
        }

        /**
         * Exactly one selected folder becomes the target. An empty selection uses the folder open
         * in the browser and afterwards reselects the added objects inside it. Any other
         * selection, such as several objects or one object that is not a folder, gives a warning
         * and keeps the dialog open.
         */
        @Override
        public void okClicked()
        {
            BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
            // This goes through the executer's getCurrentBDOs, so a focused open object frame
            // would win over the browser selection.
            List<Benutzerobjekt> selected = getCurrentBDOs();
            BdoOrdner ordner = null;
            TreePath pathToSelect = null;
            if(selected.size() == 1 && selected.get(0) instanceof BdoOrdner)
            {
                ordner = (BdoOrdner)selected.get(0);
            }
            else if(selected.isEmpty())
            {
                ordner = browser.getOpenBdoOrdner();
                pathToSelect = browser.getCurrentPath();
            }

            Component comp = getOwner();
            if(ordner == null)
            {
                Functions.showMessageDialogC(comp,
                    "Bitte wählen Sie ein Thema aus\noder brechen Sie die Auswahl ab.",
                    JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The same checks as the direct addToOrdner; a refusal keeps the dialog open for
            // another choice.
            if(!checkSavePermission(ordner, comp)) return;
            if(!checkAddToOrdner(ordner, mBdoListToAdd, comp)) return;
            setVisible(false);
            dispose();
            mDefaultOrdner = ordner;
            // The path is read from the browser at confirmation and remembered for the next
            // selection dialog.
            mDefaultPath = browser.getCurrentPath();
            doAddToOrdner(mBdoListToAdd, ordner, comp);
            // Only in the open-folder case, so the user sees the newly added objects selected
            // inside that folder.
            if(pathToSelect != null)
            {
                browser.setSelectedBenutzerobjekte(pathToSelect, mBdoListToAdd, false);
            }
        }

        @Override
        public void cancelClicked()
        {
            setVisible(false);
            dispose();
            cancelAddToOrdner();
        }

        /**
         * Places the dialog to the right of the browser frame, aligned with its top, and keeps a
         * 50-pixel inset from the screen's bottom and right edges. Without room on the right it
         * tries the left side of the frame, and failing that it sits at the right inset. Example:
         * screen from 0 to 1920, frame at x 100 with width 1600, dialog width 400: x is 1700,
         * which is too far right, then -300, which is off screen, so 1470.
         */
        private void locate()
        {
            Rectangle screenBounds = GuiUtility.screenBounds(this, false);
            Rectangle r = this.getBounds();
            JInternalFrame f = InternalFrameManager.getInstance().getBdoBrowserFrame();
            Point p = f.getLocationOnScreen();
            int x = p.x + f.getWidth();
            int y = p.y;
            int inset = 50;
            if(y + r.height + inset > screenBounds.y + screenBounds.height)
            {
                y = screenBounds.y + screenBounds.height - r.height - inset;
            }
            if(x + r.width + inset > screenBounds.x + screenBounds.width)
            {
                x = p.x - r.width;
                if(x < screenBounds.x || x + r.width + inset > screenBounds.x + screenBounds.width)
                {
                    x = screenBounds.x + screenBounds.width - r.width - inset;
                }
            }
            // A final clamp keeps the top-left corner on screen when the dialog is larger than the
            // room left.
            if(x < screenBounds.x) x = screenBounds.x;
            if(y < screenBounds.y) y = screenBounds.y;
            setLocation(x, y);
        }

        /**
         * Restores the browser selection and path captured when the dialog was opened.
         */
        private void cancelAddToOrdner()
        {
            BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
            browser.setSelectedBenutzerobjekte(mSelectedPath, mSelectedList, false);
        }
    }

}
