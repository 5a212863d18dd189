package xcnf.core.view.panel;
import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.util.Utilities;
import xcnf.core.view.CopyDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.Viewlet;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.creator.DefaultCreator;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.dialog.MultipleEditDialog;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.export.CrossTable;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.importer.CmpView;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.cmd.AbstractOkCancelCmdPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.validator.Validator;

public class SimpleViewPanel extends JPanel
        implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

    public static final class ProfileSelectionCmdPanel extends AbstractOkCancelCmdPanel {

        private static final long serialVersionUID = 1L;

        @Override
        public Optional<Integer> getResult() {
            // A cancelled dialog yields empty, so the caller loads no layout at all.
            if (cancelled) {
                return Optional.empty();
            }
            // With no row selected the result is profile 0, the same number used below to reload
            // the standard layout.
            if (ViewPanels.isSelectionEmpty(getViewPanel())) {
                return Optional.of(Integer.valueOf("0"));
            }
            return Optional.of((Integer) ViewModels.getValueAt(getViewPanel().getViewModel(),
                    ViewPanels.selectedModelRowOf(getViewPanel()),
                    "PROFILE_NR",
                    Integer.class));
        }
    }

    private ViewModel myViewModel;
    private ViewTable cnfDataTable;
    /**
     * The CopyDesc is built once on first use and cached, so later changes to the view's paste
     * description have no effect on this panel.
     */
    private final Supplier<Optional<CopyDesc>> optionalCopyDescSupllier = Suppliers.memoize(this::makeOptionalCopyDesc);
    private ViewDesc myViewDesc;
    protected ActionHandler actionHandler;
    protected JScrollPane scrollPane;
    // Das Panel-Objekt, dem viewDesc und die QuellPanelListe übergeben wird, um Daten-Manipulationen wie Import, Export, Löschen, Neu durchzuführen.
    protected CnfView myCnfView;
    // Liste der Items in der Menuleiste:
    private final Map<ActionType, Action> menuActions = new EnumMap<>(ActionType.class);
    private Action refreshAction;
    private Creator creator;
    // Für Masken-View relevant. Bestimmt die Verwendung von SAVE- bzw. EDIT-Context:
    private int editable;

    private final class ConfigTableAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ConfigTableAction() {
            super(Labels.configTableLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doConfigTable();
        }
    }

    private final class ConfigFilterAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ConfigFilterAction() {
            super(Labels.configFilterLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doConfigFilter();
        }
    }

    private final class ConfigMaskAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ConfigMaskAction() {
            super(Labels.configMaskLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doConfigMask();
        }
    }

    private final class ConfigSelectAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ConfigSelectAction() {
            super(Labels.configSelectLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doConfigSelect();
        }
    }

    /**
     * <b>Sortieren:</b>
     * Bei gedrückter Strg-Taste wird die Langform ausgeführt.
     */
    private final class SortAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public SortAction() {
            super(Labels.orderByLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
            doOrderBy(diff);
        }
    }

    /**
     * <b>Selektieren</b>
     */
    private final class SelectAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public SelectAction() {
            super(getSelectActionName());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doSelect();
        }
    }

    /**
     * <b>Export:</b>
     * Fragt vorher nach dem Speichern; bei Abbruch wird nicht exportiert.
     */
    private final class ExportAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ExportAction() {
            super(Labels.exportLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (checkForSave(true) == Viewlet.SaveType.CANCEL) {
                return;
            }
            doExport();
        }
    }

    /**
     * <b>Import:</b>
     * Bei gedrückter Strg-Taste wird mit Vergleich importiert.
     */
    private final class ImportAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ImportAction() {
            super(Labels.importLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
            doImport(diff);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("Name", getValue("Name"))
                    .add("viewName", getViewName())
                    .toString();
        }
    }

    /**
     * Diese Action ermöglicht es, für mehrere Zeilen den Wert von bestimmten Spalten über einen Dialog
     * zu ändern.
     */
    private final class ChangeAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ChangeAction() {
            super(Labels.multipleEditLabel());
            this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK, false));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            doClusteredChange();
        }
    }

    private final class ShowAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ShowAction() {
            this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            doName();
        }
    }

    @Override
    public void doPaste(List<CopyBuffer> copyBuffers, boolean noRowSelection, boolean bypassAccCtrl) {
        doPaste(copyBuffers, noRowSelection, bypassAccCtrl, false);
    }

    /**
     * Holt die CopyDesc, wenn die PASTE-Aktion ausgeführt werden soll.
     */
    private Optional<CopyDesc> makeOptionalCopyDesc() {
        // A null or blank paste description means the view supports no pasting; the cached value
        // is then empty.
        final String trimmedPasteDesc = com.google.common.base.Strings.nullToEmpty(myViewDesc.getPasteDesc()).trim();
        if (trimmedPasteDesc.isEmpty()) {
            return Optional.empty();
        }
        final CopyDesc copyDesc = new CopyDesc(getViewContext());
        copyDesc.parseParams(trimmedPasteDesc);
        return Optional.of(copyDesc);
    }

    /**
     * Fügt Daten in Tabelle ein
     */
    private boolean doPaste(List<CopyBuffer> copyBuffers, boolean noRowSelection, boolean bypassAccCtrl, boolean ctrl) {
        // Returns true ("failed") without pasting when there are no buffers or the view has no
        // paste description; callers cannot tell this apart from a paste that failed for every
        // buffer.
        if ((copyBuffers == null) || copyBuffers.isEmpty() || optionalCopyDescSupllier.get().isEmpty()) {
            return true;
        }

        CopyDesc copyDesc = optionalCopyDescSupllier.get().get();
        // The result stays true only if every buffer's paste reports failure; a single successful
        // buffer makes the whole call return false.
        boolean failed = true;

        for (CopyBuffer copyBuffer : copyBuffers) {
            // An empty buffer in the list aborts the whole loop with an exception, even if earlier
            // buffers were already pasted.
            if (copyBuffer.isEmpty()) {
                throw new IllegalArgumentException();
            }

            // The selected rows are read before the selection is cleared, so the paste targets the
            // rows the user had selected, not an empty selection.
            int[] selected = ViewPanels.selectedModelRowsOf(this);
            if (!noRowSelection) {
                saveSelection();
                clearSelection();
            }

            JTable table = getOptionalJTable().orElseThrow();

            boolean failure = copyDesc.paste(table,
                    selected,
                    copyBuffer.getTag(),
                    copyBuffer.getModel(),
                    myViewModel,
                    noRowSelection,
                    bypassAccCtrl,
                    ctrl);

            int pastedRows = copyDesc.getPastedRows();
            int rows = myViewModel.getRowCount();
            // Assumes the pasted rows were appended at the end of the model: with 10 rows after
            // pasting 3, rows 7 to 9 are selected and row 9 is scrolled into view.
            if (!noRowSelection && rows > 0 && pastedRows > 0) {
                // Die eingefügten Zeilen am Ende selektieren und sichtbar machen
                table.addRowSelectionInterval(rows - pastedRows, rows - 1);
                scrollPane.getViewport().scrollRectToVisible(table.getCellRect(rows - 1, 0, true));
            }

            if (failed && !failure) {
                failed = false;
            }
        }

        return failed;
    }

    private final Action newChangeAction() {
        return new ChangeAction();
    }

    protected void doClusteredChange() {

        // Multiple editing only makes sense for at least two selected rows; with one or none the
        // action does nothing.
        if (ViewPanels.getSelectedRowCount(this) <= 1) {
            return;
        }

        // Mindestgröße des Dialogs: 550 x 350
        int width = Math.max(myViewDesc.getXWidth(), 550);
        // The height is the larger of the view's top and bottom values, raised to at least 350; a
        // view 400 wide and 200 high gives a 550 x 350 dialog.
        int height = Math.max(350, Math.max(myViewDesc.getYBottom(), myViewDesc.getYTop()));
        JDialog dialog = new MultipleEditDialog(this, myCnfView,
                Labels.multipleEditLabel(), new Dimension(width, height));
        Utilities.centerDialogToReference(dialog, this);

        try {
            dialog.setVisible(true);

        } finally {
            dialog.dispose();
        }
    }

    /**
     * Zeigt den kompletten View-Namen in einem TextField an, das kopierbar ist.
     */
    private Action makeShowAction() {
        return new ShowAction();
    }

    private Action makeCompareAction() {
        return new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                doCompare();
            }
        };
    }

    private void doName() {
        JTextField nameLabel = new JTextField(myViewDesc.getViewName());
        nameLabel.setEditable(false);
        nameLabel.setBorder(null);
        nameLabel.setForeground(UIManager.getColor("Label.foreground"));
        nameLabel.setFont(UIManager.getFont("Label.font"));
        JOptionPane.showMessageDialog(this.getComponent(),
                nameLabel,
                "View-Name",
                JOptionPane.INFORMATION_MESSAGE);
    }

    private void doCompare() {
        // Comparing needs something copied first; only the first global copy buffer is compared,
        // any further buffers are ignored.
        if ((Global.cbList == null) || Global.cbList.isEmpty()) {
            return;
        }

        CopyBuffer cb = Global.cbList.get(0);
        CopyBuffer copyBuffer = cb.copyWithTag(myViewDesc.getCopyDesc());
        ViewModel srcModel = (ViewModel) copyBuffer.getModel();

        int[] selRows = ViewPanels.selectedModelRowsOf(this);
        // Only the selected rows of this view are compared against the copied rows.
        ViewModel dstModel = getViewModel().copy(selRows, true);
        CmpView cmpView = new CmpView(getViewContext(), srcModel, dstModel);
        cmpView.setForDialog();

        ViewPanel viewPanel = cmpView.compare();
        ViewDialog viewDialog = ViewDialogGenerator
                .generator(viewPanel.getViewContext())
                .viewPanel(viewPanel)
                .makeViewDialog(ViewPanels.getOwnerOf(this));

        viewPanel.start();
        viewDialog.setVisible(true);
        // After the compare dialog closes the data may have changed, so the view is reloaded while
        // the current selection is kept.
        saveSelection();
        doRefresh(true);
        restoreSelection();
    }

    private void doColumns(boolean withHeader) {
        cnfDataTable.optSize(withHeader);
    }

    protected void makeActions(ViewDesc viewDesc) {

        actionHandler = new ActionHandler(this);
        // A fresh ActionHandler starts in the saved state; the vertical tabbed pane's master flag
        // is reset to match.
        actionHandler.setSaved(true);
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().setMasterSaved(true);
        }

        // Clearing first lets makeActions be called again for a different ViewDesc without keeping
        // actions that no longer apply.
        menuActions.clear();

        if (StdFunc.hasAction(viewDesc, ActionType.CONFIG_FILTER)) {
            menuActions.put(ActionType.CONFIG_FILTER, new ConfigFilterAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.CONFIG_MASK)) {
            menuActions.put(ActionType.CONFIG_MASK, new ConfigMaskAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.CONFIG_SELECT)) {
            menuActions.put(ActionType.CONFIG_SELECT, new ConfigSelectAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.SORT)) {
            menuActions.put(ActionType.SORT, new SortAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.SELECT)) {
            menuActions.put(ActionType.SELECT, new SelectAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.EXPORT)) {
            // The export right applies to both the normal export and the XLSX export; without it
            // neither one is offered.
            if (viewDesc.hasExportRight()) {
                menuActions.put(ActionType.EXPORT, new ExportAction());
                menuActions.put(ActionType.XLSX_EXPORT,
                        new XlsxAction(Objects.requireNonNullElseGet(
                                getViewDesc().getShortTitle(), this::getTitle)));
            }
        }

        // Only the actions added so far (filter, mask, select, sort and select, plus export and
        // XLSX export) are registered with the ActionHandler under 16 by this loop; actions added
        // to menuActions after it stay out unless they are registered on their own further down.
        for (Action action : menuActions.values()) {
            actionHandler.add(action, 16);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.CONFIG_TABLE)) {
            menuActions.put(ActionType.CONFIG_TABLE, new ConfigTableAction());
        }

        if (viewDesc.getImportAction() != null) {
            // Import is only offered for editable views whose user has the import right.
            if (viewDesc.hasImportRight() && viewDesc.isEditable()) {
                menuActions.put(ActionType.IMPORT, new ImportAction());
            }
        }

        if (StdFunc.hasAction(viewDesc, ActionType.UP)) {
            menuActions.put(ActionType.UP, new UpAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.DOWN)) {
            menuActions.put(ActionType.DOWN, new DownAction());
        }

        for (ExpertLevel.Level level : ExpertLevel.Level.values()) {
            if (StdFunc.hasAction(viewDesc, level.getActionType())) {
                menuActions.put(level.getActionType(), new ExpertAction(level));
            }
        }

        if (StdFunc.hasAction(viewDesc, ActionType.COPY)) {
            Action copyAction = new CopyAction();
            menuActions.put(ActionType.COPY, copyAction);
            actionHandler.add(copyAction, 64);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.PASTE)) {
            menuActions.put(ActionType.PASTE, new PasteAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.EXPAND_REDUCE)) {
            menuActions.put(ActionType.EXPAND_REDUCE, new ExpandReduceAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.INSERT)) {
            // The creator is built only once; later calls keep the existing one.
            if (myViewDesc.getCreator() != null && creator == null) {
                creator = DefaultCreator.makeCreator(getViewContext(), myViewDesc.getCreator());
            }

            Action insertAction = new InsertAction();
            menuActions.put(ActionType.INSERT, insertAction);
            // The insert action is tied to the handler's save state only for views that force a
            // save on row change.
            if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.FORCE_SAVE_ON_ROW_CHANGE)) {
                actionHandler.add(insertAction, 16);
            }
        }

        if (StdFunc.hasAction(viewDesc, ActionType.INSERT_COPY)) {
            Action insertCopyAction = new InsertCopyAction();
            menuActions.put(ActionType.INSERT_COPY, insertCopyAction);
            actionHandler.add(insertCopyAction, 16);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.DELETE)) {
            menuActions.put(ActionType.DELETE, new DeleteAction());
        }

        if (StdFunc.hasAction(viewDesc, ActionType.MULTIPLE_EDIT)) {
            if (!viewDesc.hasProperty(ViewProperties.ViewPropertyKey.DISABLE_MULTIPLE_EDIT)) {
                Action changeAction = newChangeAction();
                // The multiple-edit action starts disabled; it has to be enabled once more than
                // one row is selected.
                changeAction.setEnabled(false);
                menuActions.put(ActionType.MULTIPLE_EDIT, changeAction);
                actionHandler.add(changeAction, 2048);
            }
        }

        if (hasHistory()) {
            AbstractAction historyAction = new HistoryAction();
            actionHandler.add(historyAction, 80);
            menuActions.put(ActionType.HISTORY, historyAction);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.CROSS_TABLE)) {
            menuActions.put(ActionType.CROSS_TABLE, CrossTable.getAction("Kreuztabelle", getViewModel()));
        }

        if (StdFunc.hasAction(viewDesc, ActionType.SAVE)) {
            menuActions.put(ActionType.SAVE, new SaveAction());
            // Bit 2 of editable marks that the view can be saved, which selects the SAVE instead
            // of the EDIT context.
            editable |= 2;
        }

        if (StdFunc.hasAction(viewDesc, ActionType.COLUMNS_OPTIMAL)) {
            Action columnsAction = new AbstractAction(Labels.columnsLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    // A plain click sizes the columns including their headers; with Ctrl held the
                    // headers are left out.
                    doColumns((event.getModifiers() & ActionEvent.CTRL_MASK) == 0);
                }
            };
            actionHandler.add(columnsAction, 512);
            menuActions.put(ActionType.COLUMNS_OPTIMAL, columnsAction);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.SAVE_LAYOUT)) {
            Action saveLayoutAction = new SaveLayoutAction();
            menuActions.put(ActionType.SAVE_LAYOUT, saveLayoutAction);
            actionHandler.add(saveLayoutAction, 16);

            Action loadLayoutAction = new AbstractAction(Labels.loadDefaultLayoutLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    final ViewDialog profileSelectionDialog = ViewDialogGenerator.generator(getViewContext())
                            .viewName("XLayoutProfile")
                            .viewModifier((viewContext, viewDesc) -> viewDesc.setCmdPanelType(ProfileSelectionCmdPanel.class.getName()))
                            .makeViewDialog(ViewPanels.findWindow(SimpleViewPanel.this),
                                    Dialog.ModalityType.APPLICATION_MODAL,
                                    true);
                    // Single selection makes sure that exactly one profile number can be chosen.
                    profileSelectionDialog.getViewPanel().getOptionalJTable().ifPresent(t -> t.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION));

                    Utilities.centerDialogToReference(profileSelectionDialog, SimpleViewPanel.this);
                    profileSelectionDialog.setVisible(true);

                    // The dialog is application-modal, so the result is read only after the user
                    // has closed it.
                    final Optional<Integer> selectedLayout = ((ProfileSelectionCmdPanel) profileSelectionDialog.getViewPanel().getCmdPanel()).getResult();
                    if (selectedLayout.isEmpty()) {
                        return;
                    }

                    doLoadLayout(selectedLayout.get().toString());
                }
            };
            menuActions.put(ActionType.LOAD_LAYOUT, loadLayoutAction);

            Action deleteLayoutAction = new AbstractAction(Labels.deleteUserLayoutLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
                            SimpleViewPanel.this,
                            "Wollen Sie das persönliche Layout wirklich löschen?",
                            Labels.deleteUserLayoutLabel(),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE)) {
                        return;
                    }

                    try {
                        doDeleteLayout();

                        // After the personal layout is deleted, profile 0 is loaded so the table
                        // does not keep showing the deleted layout.
                        doLoadLayout("0"); // Standard-Layout neu laden!

                    } catch (Exception failure) {
                        Global.err(getViewContext(), failure);
                    }
                }
            };
            deleteLayoutAction.putValue(Action.SHORT_DESCRIPTION, Labels.deleteUserLayoutTooltip());
            menuActions.put(ActionType.DELETE_LAYOUT, deleteLayoutAction);
        }

        if (StdFunc.hasAction(viewDesc, ActionType.REFRESH)) {
            menuActions.put(ActionType.REFRESH, new RefreshAction());

            /*
             * Auswahl beim Aktualisieren beibehalten
             */
            refreshAction = new AbstractAction(Labels.refreshLabel()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {
                    saveSelection();
                    doRefresh(true);
                    restoreSelection();
                }
            };
        } else {
            // Reset to null so a view without refresh does not keep the action from an earlier
            // makeActions call.
            refreshAction = null;
        }

        if (StdFunc.hasAction(viewDesc, ActionType.VALIDATE)) {
            menuActions.put(ActionType.VALIDATE, new ValidateAction());
            Validator validator = getViewModel().getValidator();
            // The full validation is offered only when the model's validator supports it.
            if (validator != null && validator.fullValidation()) {
                menuActions.put(ActionType.VALIDATE_FULL, new ValidateFullAction());
            }
        }

        if (StdFunc.hasAction(viewDesc, ActionType.HELP)) {
            try {
                String helpProperty = ViewProperties.loadProperty(getViewContext().getDataSource(),
                        viewDesc.getViewName(),
                        ViewProperties.ViewPropertyKey.HELP);
                if (helpProperty != null) {
                    URI helpUri = Utilities.mangleURI(ViewContexts.expandProperty(getViewContext(), helpProperty));
                    // A help URI that cannot be built simply leaves the help action out.
                    if (helpUri != null) {
                        menuActions.put(ActionType.HELP, new HelpAction(helpUri));
                    }
                }
            } catch (SQLException failure) {
                logger.error("Failed to load help property for view '" + viewDesc.getViewName() + "'.",
                        failure);
            }
        }
    }
}
