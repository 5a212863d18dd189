/*
 * Manages a GeschaeftsobjektSet behind a table-like view. The set is wrapped in a GOSetAdapter,
 * and the view and a GueltigkeitsRetriever both work on that wrapper. The controller listens to
 * the wrapper so that its New, Delete and Terminate actions stay enabled only while the count
 * limits and validity rules allow them. User actions start at the buttons and pass through checks
 * on the current selection. They end in the wrapper's add and delete calls or, for termination, in
 * a date dialog that sets the end of each object's validity period. Display, selection and editing
 * calls go straight to the view, and setModel swaps the set while keeping the same view and
 * listener wiring.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.DateInputField;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektFactory;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeListener;
import de.priletia.uis.xfw.go.GueltigkeitsRetriever;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.go.ZeitraumException;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.InputControlling;
import de.priletia.uis.xfw.gui.action.StandardAction;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GenericGeschaeftsobjektController<G extends Geschaeftsobjekt>
        implements InputControlling {

    private static final String NEU_COMMAND = "Neu";
    private static final String LOESCHEN_COMMAND = "Löschen";
    private static final String BEENDEN_COMMAND = "Gültigkeit beenden";

    /**
     * Switches deletion to the old/new rules. init gives it the same value as wantTerminate, so it
     * is on exactly when the Terminate action is wanted.
     */
    private boolean oldNewMode = false;

    private boolean wantEdit;
    private boolean wantTerminate;

    protected GeschaeftsobjektSetView<G> view;

    protected GeschaeftsobjektSetViewFactory<G> myGOSetViewFactory;
    protected GeschaeftsobjektSet<G> myGOSet;
    protected GueltigkeitsRetriever<G> gRetriever;
    protected GeschaeftsobjektFactory<? extends G> myGOFactory;
    protected GOSetAdapter<G> setWrapper;

    /**
     * Lower bound on the element count that a deletion must leave when the old/new rules are off.
     */
    protected int min = 0;
    /**
     * Upper bound for additions; any negative value, such as the default -1, means no limit (see
     * addAllowed).
     */
    protected int max = -1;

    private Action newAction;
    private Action deleteAction;
    private Action terminateAction;

    private JButton newButton;
    private JButton deleteButton;

    /**
     * Created during field initialisation so that it exists before init registers it with the
     * wrapper.
     */
    private MyGeschaeftsobjektSetChangeListener mGOSetChangeListener
            = new MyGeschaeftsobjektSetChangeListener();

    public GenericGeschaeftsobjektController(
            GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory,
            int minAnzahlElemente,
            int maxAnzahlElemente,
            boolean allowEditing) {
        // Without an explicit factory, new objects come from the set itself through
        // MyGeschaeftsobjektFactory. This variant leaves the Terminate action off.
        init(goSet, new MyGeschaeftsobjektFactory(),
                goSetViewFactory,
                minAnzahlElemente, maxAnzahlElemente,
                allowEditing,
                false);
    }

    public GenericGeschaeftsobjektController(
            GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory,
            int minAnzahlElemente,
            int maxAnzahlElemente,
            boolean allowEditing,
            boolean wantTerminateAction) {
        // Same as above, but lets the caller enable the Terminate action, which also turns on the
        // old/new deletion rules.
        init(goSet, new MyGeschaeftsobjektFactory(),
                goSetViewFactory,
                minAnzahlElemente, maxAnzahlElemente,
                allowEditing,
                wantTerminateAction);
    }

    public GenericGeschaeftsobjektController(
            GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektFactory<? extends G> goFactory,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory,
            int minAnzahlElemente,
            int maxAnzahlElemente,
            boolean allowEditing) {
        init(goSet, goFactory,
                goSetViewFactory,
                minAnzahlElemente, maxAnzahlElemente,
                allowEditing,
                false);
    }

    public GenericGeschaeftsobjektController(
            GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektFactory<? extends G> goFactory,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory,
            int minAnzahlElemente,
            int maxAnzahlElemente,
            boolean allowEditing,
            boolean wantTerminateAction) {
        init(goSet, goFactory,
                goSetViewFactory,
                minAnzahlElemente, maxAnzahlElemente,
                allowEditing,
                wantTerminateAction);
    }

    private void init(
            GeschaeftsobjektSet<G> goSet,
            GeschaeftsobjektFactory<? extends G> goFactory,
            GeschaeftsobjektSetViewFactory<G> goSetViewFactory,
            int minAnzahlElemente,
            int maxAnzahlElemente,
            boolean allowEditing,
            boolean wantTerminateAction) {
        wantEdit = allowEditing;
        wantTerminate = wantTerminateAction;

        // Terminate support and the old/new deletion rules are tied together here; neither flag is
        // assigned anywhere else in the class.
        oldNewMode = wantTerminateAction;

        myGOSet = goSet;
        myGOFactory = goFactory;
        myGOSetViewFactory = goSetViewFactory;
        min = minAnzahlElemente;
        max = maxAnzahlElemente;

        newAction = new StandardAction(NEU_COMMAND) {
            private static final long serialVersionUID = 1865472379196208923L;

            @Override
            public void body(ActionEvent e) {
                // newObject adds and selects the object before editing starts, so the view already
                // holds the row being edited.
                G go = newObject();
                startEditing(go);
            }
        };
        newButton = new JButton(newAction);

        deleteAction = new StandardAction(LOESCHEN_COMMAND) {
            private static final long serialVersionUID = -1374526386841207297L;

            @Override
            public void body(ActionEvent e) {
                Window window = Functions.getWindow(getDisplayComponent());
                // Checks run from coarse to fine: nothing selected, then nothing that the
                // per-element rule lets go, then too many for the count rule. Each failure stops
                // with a warning and changes nothing.
                if (getSelectedGeschaeftsobjekte().isEmpty()) {
                    Functions.showMessageDialogC(window,
                            "Es sind keine Einträge ausgewählt.",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }

                List<G> goList = getSelectedObjectsForDeletion();
                int numberToDelete = goList.size();
                if (numberToDelete == 0) {
                    Functions.showMessageDialogC(window,
                            "Es sind keine löschbaren Einträge ausgewählt.",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                // Counts only the deletable objects, not all selected ones. Outside old/new mode,
                // with 5 elements, min 3 and 2 deletable, 5 - 2 = 3 still meets min and deletion
                // goes ahead.
                if (!removeAllowed(numberToDelete)) {
                    Functions.showMessageDialogC(window,
                            "Es sind zu viele Einträge ausgewählt.",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }

                String message = (numberToDelete == 1)
                        ? "Soll der ausgewählte Eintrag wirklich gelöscht werden?"
                        : "Es sind " + numberToDelete + " löschbare Einträge ausgewählt." +
                        "\nSollen diese Einträge wirklich gelöscht werden?";
                // Only an explicit OK deletes; Cancel or closing the confirmation dialog returns
                // without changes.
                int option = JOptionPane.showConfirmDialog(window,
                        message,
                        Functions.getTitle(),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (option != JOptionPane.OK_OPTION) {
                    return;
                }

                deleteObjects(goList);
            }
        };
        deleteButton = new JButton(deleteAction);

        terminateAction = new StandardAction(BEENDEN_COMMAND) {
            private static final long serialVersionUID = 2849188905437624206L;

            @Override
            public void body(ActionEvent e) throws FWException {
                Window window = Functions.getWindow(getDisplayComponent());
                if (getSelectedGeschaeftsobjekte().isEmpty()) {
                    Functions.showMessageDialogC(window,
                            "Es sind keine Einträge ausgewählt.",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }

                // Can throw FWException when a selected object's validity period has not begun,
                // because terminateAllowed(G) raises an error instead of filtering that object
                // out.
                List<G> goList = getSelectedObjectsForTermination();
                if (goList.size() == 0) {
                    Functions.showMessageDialogC(window,
                            "Es sind keine Einträge ausgewählt, die beendet werden können.",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }

                TerminateDialog d;
                // The dialog is owned by the enclosing Dialog if there is one, otherwise by the
                // Frame found for the window.
                if (window instanceof Dialog) {
                    d = new TerminateDialog((Dialog) window, goList);
                } else {
                    d = new TerminateDialog(Functions.getFrame(window), goList);
                }

                // Read right after construction, because the TerminateDialog constructor already
                // shows the dialog. OK is recorded only after every listed object has passed the
                // date check.
                if (!d.wasOkClicked()) {
                    return;
                }

                // The dialog has already checked the date for all objects, but terminateInternal
                // checks each one again while setting its end date.
                terminateObjects(goList, d.getDate());
            }
        };

        // The view, the retriever and both listeners are bound to this wrapper rather than to
        // goSet itself.
        setWrapper = GOSetAdapter.adapt(myGOSet);
        gRetriever = new GueltigkeitsRetriever<>(setWrapper);
        // Created after the actions and before updateActionStates, because containsDeletableOldNew
        // inspects the view.
        view = myGOSetViewFactory.createGeschaeftsobjektSetView(setWrapper, this, wantEdit);

        setWrapper.addGeschaeftsobjektSetChangeListener(view);

        setWrapper.addGeschaeftsobjektSetChangeListener(mGOSetChangeListener);

        // Sets the initial enabled state of all three actions; this needs the actions, the
        // retriever and the view created above.
        updateActionStates();
    }

    // Controls
    public void setWantNew(boolean wantNew) {
        newButton.setVisible(wantNew);
    }

    public void setWantDelete(boolean wantDelete) {
        deleteButton.setVisible(wantDelete);
    }


    // Actions
    public Action getDeleteAction() {
        return deleteAction;
    }

    /**
     * Rebinds the existing button. updateActionStates reads this field, so the replacement is
     * enabled and disabled in the same way as the original.
     */
    public void setDeleteAction(Action act) {
        deleteAction = act;
        if (deleteButton != null) {
            deleteButton.setAction(deleteAction);
        }
    }

    public Action getNewAction() {
        return newAction;
    }

    public void setNewAction(Action act) {
        newAction = act;
        if (newButton != null) {
            newButton.setAction(newAction);
        }
    }

    public Action getTerminateAction() {
        return terminateAction;
    }


    // Vorgänge

    public G newObject() {
        // Uses whichever factory is current, so a factory set later through
        // setGeschaeftsobjektFactory applies from the next call on.
        G go = myGOFactory.createGeschaeftsobjekt();
        setWrapper.addObj(go);
        setSelectedGeschaeftsobjekt(go);
        return go;
    }

    protected boolean addAllowed() {
        // Example: max = -1 always allows adding; max = 3 with 3 elements already in myGOSet
        // disables New.
        return (max < 0) || (myGOSet.size() < max);
    }

    protected boolean removeAllowed() {
        if (oldNewMode) {
            // In old/new mode the element count is ignored; deletion is possible as soon as
            // deletable entries exist.
            return containsDeletableOldNew();

        } else {
            return terminateAllowed()
                    ? gRetriever.hasAlte()
                    : myGOSet.size() > min;
        }
    }

    protected boolean removeAllowed(int n) {
        if (oldNewMode) {
            return containsDeletableOldNew();

        } else {
            // Checks the count left after removing n. With 5 elements, min 3 and n = 3, 2 < 3, so
            // deletion is refused.
            return terminateAllowed()
                    ? gRetriever.hasAlte()
                    : (myGOSet.size() - n) >= min;
        }
    }

    protected boolean removeAllowed(G go) {
        if (oldNewMode) {
            // An element qualifies when gRetriever does not report it as aktuell, or reports it as
            // transient. Outside old/new mode every element qualifies, and only the count rule
            // applies.
            return (!gRetriever.isAktuell(go) || gRetriever.isTransient(go));
        } else {
            return true;
        }
    }

    private boolean containsDeletableOldNew() {
        // Views that are not an ExtendedGeschaeftsobjektSetView count as always showing old
        // entries, so only an Extended view can exclude them from the delete check.
        boolean isVisibleOld = !(view instanceof ExtendedGeschaeftsobjektSetView) ||
                ((ExtendedGeschaeftsobjektSetView) view).isVisibleOld();
        return (isVisibleOld && gRetriever.hasAlte()) || gRetriever.hasTransiente();
    }

    protected boolean terminateAllowed() {
        // Requires wantTerminate and gRetriever.hasAktuelle(); it does not look at the selection.
        return wantTerminate && gRetriever.hasAktuelle();
    }

    protected boolean terminateAllowed(G go) throws FWException {
        Zeitraum gueltigkeit = go.getGueltigkeit();
        // A missing period, or a missing start where the object requires one, is an error rather
        // than a false result. Callers such as getSelectedObjectsForTermination therefore abort
        // instead of skipping the object.
        if ((gueltigkeit == null) ||
                (go.requiresGueltigVon() && gueltigkeit.getVon() == null)) {
            throw new FWException("Ein nicht begonnener Gültigkeitszeitraum kann nicht beendet werden.");
        }
        return gRetriever.isAktuell(go);
    }

    protected void updateActionStates() {
        // Each action also requires wantEdit, so a read-only controller disables all three
        // whatever the set contains.
        newAction.setEnabled(addAllowed() && wantEdit);
        deleteAction.setEnabled(removeAllowed() && wantEdit);
        terminateAction.setEnabled(terminateAllowed() && wantEdit);
    }

    public void addObject(G go) {
        if (go != null) {
            setWrapper.addObj(go);
        }
    }

    public void addObjects(List<? extends G> goList) {
        setWrapper.addObj(goList);
    }

    public void deleteObject(Geschaeftsobjekt go) {
        if (go != null) {
            setWrapper.deleteObj(go);
        }
    }

    public void deleteObjects(List<? extends Geschaeftsobjekt> goList) {
        setWrapper.deleteObj(goList);
    }

    public void terminateObjects(List<G> goList, Date terminationDate) {
        for (G element : goList) {
            terminateObject(element, terminationDate);
        }
    }

    public void terminateObject(G go, Date terminationDate) {
        if (go == null) {
            return;
        }
        try {
            // The change is applied before firing and updating, so listeners and the action states
            // see the new end date.
            terminateInternal(go, terminationDate, false);
            setWrapper.fireContainedChanged(go);
            // Called explicitly because MyGeschaeftsobjektSetChangeListener ignores
            // contained-changed events such as the one fired above.
            updateActionStates();

        } catch (FWException ex) {
            Window window = Functions.getWindow(getDisplayComponent());
            Functions.showMessageDialogC(window,
                    ex.getMessage(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void checkTerminationDate(G go, Date terminationDate) throws FWException {
        // Runs the same checks as a real termination with checkOnly set, so the dialog can reject
        // a date without changing any object.
        terminateInternal(go, terminationDate, true);
    }

    private void terminateInternal(G go, Date terminationDate, boolean checkOnly)
            throws FWException {
        // Objects that are not aktuell fail here; unbegun periods have already thrown inside
        // terminateAllowed(G).
        if (!terminateAllowed(go)) {
            throw new FWException("Beenden nicht möglich.");
        }
        try {
            Zeitraum gueltigkeit = go.getGueltigkeit();
            Date von = gueltigkeit.getVon();
            if (von != null) {
                // before() is strict, so an end date equal to von is accepted while one a day
                // earlier is rejected. Without a von there is no lower limit.
                if (terminationDate.before(von)) {
                    throw new ZeitraumException();
                }
            }
            if (!checkOnly) {
                gueltigkeit.setBis(terminationDate);
                // The modified period is passed back through setGueltigkeit, so the object is
                // updated even if getGueltigkeit returned a separate instance.
                go.setGueltigkeit(gueltigkeit);
            }
        } catch (ZeitraumException ze) {
            // Turns the ZeitraumException into an FWException with a user-facing message, which
            // terminateObject and the dialog display.
            throw new FWException("Bis-Datum darf nicht vor dem Von-Datum liegen.");
        }
    }


    // Controller-Interface
    public final void save() {
        view.save();
    }

    public final void load() {
        view.load();
    }

    public final void detach() {
        view.detach();
    }

    public final void setModel(GeschaeftsobjektSet<G> set) {
        // The listeners come off the old wrapper first; otherwise changes to the replaced set
        // would still reach the view and this controller.
        setWrapper.removeGeschaeftsobjektSetChangeListener(view);
        setWrapper.removeGeschaeftsobjektSetChangeListener(mGOSetChangeListener);

        myGOSet = set;

        // A new wrapper and retriever are built because both were bound to the previous set. The
        // view is rebound before the listeners are added again, in the same order as in init.
        setWrapper = GOSetAdapter.adapt(myGOSet);
        gRetriever = new GueltigkeitsRetriever<>(setWrapper);

        view.setModel(setWrapper);

        setWrapper.addGeschaeftsobjektSetChangeListener(view);
        setWrapper.addGeschaeftsobjektSetChangeListener(mGOSetChangeListener);

        updateActionStates();
    }


    // Allgemeines

    public void setGeschaeftsobjektFactory(GeschaeftsobjektFactory<? extends G> factory) {
        myGOFactory = factory;
    }

    public GeschaeftsobjektFactory<? extends G> getGeschaeftsobjektFactory() {
        return myGOFactory;
    }

    public final void setEditable(boolean t) {
        // Returns early when nothing changes, so the view is not told to switch mode without need.
        if (t == wantEdit) {
            return;
        }

        wantEdit = t;
        view.setEditable(t);

        updateActionStates();
    }

    public final boolean isEditable() {
        return wantEdit;
    }

    public GOSetAdapter<G> getGOSet() {
        return setWrapper;
    }

    public final GeschaeftsobjektSetView<G> getView() {
        return view;
    }

    public final void notifyGOSetChange() {
        notifyGOSetChange(false);
    }

    public void notifyGOSetChange(boolean elementChangesOnly) {
        if (elementChangesOnly) {
            // A null element stands for an unspecified element change.
            // MyGeschaeftsobjektSetChangeListener ignores it, so this path does not recalculate
            // the action states.
            setWrapper.fireContainedChanged(null);
        } else {
            setWrapper.fireCompleteSetChanged();
        }
    }

    public void notifyGOSetChange(Geschaeftsobjekt obj) {
        setWrapper.fireContainedChanged(obj);
    }

    public ButtonPane getButtonPane() {
        // New and Delete reuse the controller's own buttons, while a new Terminate button is
        // created on each call, and only when wantTerminate is set.
        ButtonPane buttonPane = new ButtonPane(0);
        buttonPane.addButton(newButton);
        buttonPane.addButton(deleteButton);

        if (wantTerminate) {
            buttonPane.addButton(new JButton(terminateAction));
        }

        // Refreshes the action states so the returned buttons start with the current enabled
        // state.
        updateActionStates();

        return buttonPane;
    }


    // Pass-Through Methods

    public final JPanel getDisplayComponent() {
        return view.getDisplayComponent();
    }

    public final G getSelectedGeschaeftsobjekt() {
        return view.getSelectedGeschaeftsobjekt();
    }

    public final List<G> getSelectedGeschaeftsobjekte() {
        return view.getSelectedGeschaeftsobjekte();
    }

    public List<G> getSelectedObjectsForDeletion() {
        List<G> selected = getSelectedGeschaeftsobjekte();
        // Keeps the selection's order and may come out empty; the delete action treats an empty
        // list as nothing deletable.
        List<G> result = new ArrayList<>(selected.size());
        for (G element : selected) {
            if (removeAllowed(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public List<G> getSelectedObjectsForTermination() throws FWException {
        List<G> selected = getSelectedGeschaeftsobjekte();
        List<G> result = new ArrayList<>(selected.size());
        for (G element : selected) {
            // terminateAllowed(G) can throw for an unbegun period, which aborts the whole
            // filtering instead of skipping that element.
            if (terminateAllowed(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public final GeschaeftsobjektSetView<G> getGeschaeftsobjektSetView() {
        return view;
    }

    public final void setSelectedGeschaeftsobjekt(Geschaeftsobjekt obj) {
        view.setSelectedGeschaeftsobjekt(obj);
    }

    public final void setSelectedGeschaeftsobjekte(List<? extends Geschaeftsobjekt> objects) {
        view.setSelectedGeschaeftsobjekte(objects);
    }

    public final void startEditing(Geschaeftsobjekt obj) {
        view.startEditing(obj);
    }


    // InputControlling
    @Override
    public final boolean isInputTerminated(StringBuilder candidate) {
        return view.isInputTerminated(candidate);
    }

    @Override
    public final boolean stopEditing() {
        return view.stopEditing();
    }


    // Helper classes

    private class MyGeschaeftsobjektFactory implements GeschaeftsobjektFactory<G> {
        @Override
        public G createGeschaeftsobjekt() {
            // Reads myGOSet at call time, so after setModel new objects come from the new set.
            return myGOSet.createObj();
        }
    }

    private class MyGeschaeftsobjektSetChangeListener implements GeschaeftsobjektSetChangeListener {

        @Override
        public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent e) {
            // Intermediate events of a batch are skipped, so the action states are recomputed
            // once, when the last event arrives.
            if (e.moreFollows()) {
                return;
            }

            // Changes inside elements are ignored here. Callers that need a refresh after such a
            // change, like terminateObject, call updateActionStates themselves.
            if (e.isContainedChanged()) {
                return;
            }

            updateActionStates();
        }
    }

    private class TerminateDialog extends DefaultDialog {
        private static final long serialVersionUID = -8985110777482469559L;

        private final DateInputField mDateField = new DateInputField();
        private final JLabel mDateLabel = new JLabel("Bis-Datum");

        private final List<? extends G> mObjects;

        private boolean okFlag = false;

        public TerminateDialog(Frame owner, List<? extends G> objects) {
            super(owner, BEENDEN_COMMAND, true, (byte) 3, true);
            mObjects = objects;
            init();
        }

        public TerminateDialog(Dialog owner, List<? extends G> objects) {
            super(owner, BEENDEN_COMMAND, true, (byte) 3, true);
            mObjects = objects;
            init();
        }

        private void init() {
            getRootPane().setDefaultButton(getOkButton());
            setResizable(false);

            buildGui();

            pack();
            setLocationRelativeTo(getOwner());

            // Shown only at the end of construction, after building, packing and positioning. The
            // caller then reads the outcome through wasOkClicked and getDate.
            setVisible(true);
        }

        private void buildGui() {
            // Prefills the current date and selects it, so typing replaces it.
            mDateField.setValue(new Date());
            mDateField.selectAll();

            JPanel panel = new JPanel(new LabeledPairLayout());
            panel.add(mDateLabel, "label");
            panel.add(mDateField, "field");

            setContent(panel);
        }

        @Override
        public void okClicked() {
            // Validation has three steps: field syntax, a required value, then the date against
            // every object's start. Any failure leaves the dialog open.
            if (!mDateField.checkValue()) {
                mDateField.selectAll();
                Functions.showMessageDialogC(this,
                        mDateLabel.getText() + ": ungültige Eingabe.",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            Date date = getDate();
            if (date == null) {
                Functions.showMessageDialogC(this,
                        mDateLabel.getText() + ": Eingabe erforderlich.",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Stops at the first object whose start lies after the chosen date and shows its
            // message.
            try {
                for (G g : mObjects) {
                    checkTerminationDate(g, date);
                }
            } catch (FWException ex) {
                Functions.showMessageDialogC(this,
                        ex.getMessage(),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // okFlag is set only on this path; closing the dialog any other way leaves it false,
            // so the Terminate action does nothing.
            closeDialog();
            okFlag = true;
        }

        public boolean wasOkClicked() {
            return okFlag;
        }

        public Date getDate() {
            return mDateField.getValue();
        }
    }
}
