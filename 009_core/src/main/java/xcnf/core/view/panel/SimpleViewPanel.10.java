package xcnf.core.view.panel;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.util.Strings;
import xcnf.core.util.TableModelEvents;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.form.builder.ConfigureMask;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.menu.AbstractMenuEntryFactory;
import xcnf.core.view.panel.menu.ConfigurableContextMenuBuilder;
import xcnf.core.view.table.ViewTableModelEvent;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);


    private int previousRow = -1;

    private boolean abortedChange;

    private JInternalFrame parentFrame;

    private ViewModel myViewModel;

    private boolean cascadeCopy;

    private ViewDesc myViewDesc;

    protected ActionHandler actionHandler;

    /**
     * Holds the ScrollPane which holds the JTable.
     */
    protected JScrollPane scrollPane;

    /**
     * True if the viewed data has been modified.
     */
    protected boolean modified;

    /**
     * This label will be filled with the modified label when the view is modified.
     */
    private final JLabel modifiedLabel = new JLabel();

    /**
     * The current number of rows in the table.
     */
    protected int rowCount;

    /**
     * This label will hold the row count of the table.
     */
    protected JLabel rowCountLabel;

    private final Map<StdFunc.ActionType, Action> menuActions = new EnumMap<>(StdFunc.ActionType.class);

    private JPopupMenu contextMenu;

    private boolean inner;

    private DeepCopyDelete deepCopyDelete;

    private final List<ViewPanel> additionalLinkedPanels = new ArrayList<>();

    protected boolean isValueChanging;

    private boolean isTableChanging;

    private int editable;

    private JLabel contextMenuTitel;


    /**
     * Decides whether this panel should handle insert/delete keys: it goes down the vertical tabs
     * to the current panel, then through nested horizontal tabs. It returns true when this panel
     * is the current embedded one and can insert or delete, or when it is the top panel; with no
     * enclosing frame or dialog it always returns true.
     */
    private boolean isActionKeyPanel(boolean insert) {
        var topPanel = getTopPanel();
        if (topPanel == null) {
            return true;
        }
        while (topPanel.getVerticalTabbedPane() != null) {
            final var viewPanel = topPanel.getVerticalTabbedPane().getCurrentViewPanel();
            // Stops when the vertical tab pane reports the panel itself as current, which would
            // otherwise loop forever.
            if (viewPanel == topPanel) {
                break;
            }
            topPanel = viewPanel;
        }
        var xtp = topPanel.getHorizontalTabbedPane();
        while (xtp != null) {
            final var emb = xtp.getCurrentPanel(this);
            if (emb != null) {
                if (emb == this) {
                    var insDel = insert ? getViewModel().canInsert(true)
                            : getViewModel().canDelete(ViewPanels.selectedModelRowOf(emb));
                    if (insDel) {
                        return true;
                    }
                }
                xtp = emb.getHorizontalTabbedPane();
            } else {
                xtp = null;
            }
        }
        return topPanel == this;
    }

    private ViewPanel getTopPanel() {
        var parent = getParent();
        while (parent != null) {
            if (parent instanceof ViewFrame parentViewFrame) {
                return parentViewFrame.getViewPanel();
            }
            if (parent instanceof ViewDialog parentViewDialog) {
                return parentViewDialog.getViewPanel();
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Erneuere die Anzeige des Titels.
     */
    private void refreshContextMenuTitle() {
        if (contextMenuTitel != null) {
            // Falls back to the view name when the title is empty.
            contextMenuTitel.setText("<html><b>" + StringUtils.defaultIfEmpty(getTitle(), getViewName()) + "</b></html>");
        }
    }

    /**
     * Erzeugt das Kontextmenu explizit unter Berücksichtigung der konfigurierten
     * Menü-Einträge
     *
     * @return das neue {@link JPopupMenu}
     */
    protected JPopupMenu buildContextMenu() {
        final var newContextMenu = new JPopupMenu("Standard-Kommandos");

        contextMenuTitel = new JLabel("", null, SwingConstants.CENTER);
        refreshContextMenuTitle();
        newContextMenu.add(contextMenuTitel);
        newContextMenu.addSeparator();

        return ConfigurableContextMenuBuilder
                .newBuilder(XCNFSettings.getInstance().getContextMenuEntries())
                .buildContextMenu(newContextMenu, new ViewPanelActionProvider(this));
    }

    /**
     * Erweitert das übergebene Kontextmenü um die in der Views-Property Tabelle für
     * die View eingetragenen Menü-Einträge.
     *
     * @param contextMenuToExtend
     *            das zu erweiternde Menü
     * @return das übergebene, ergänzte Menü, dasselbe, unverändert, wenn für die
     *         View keine View-Property "menu" vorgesehen ist.
     * @throws IllegalStateException
     *             wenn bei der Ausführung ein Fehler aufgetreten ist.
     */
    protected final JPopupMenu extendContextMenu(JPopupMenu contextMenuToExtend) {
        final var viewDesc = getViewDesc();
        // Without the MENU property the menu is returned unchanged and no database read happens.
        if (!viewDesc.hasProperty(ViewProperties.ViewPropertyKey.MENU)) {
            return contextMenuToExtend;
        }
        try {
            final var xml = ViewProperties.loadProperty(getViewContext().getDataSource(), viewDesc.getViewName(), ViewProperties.ViewPropertyKey.MENU);
            // A declared but null menu property is treated as an error and is not skipped.
            if (xml == null) {
                throw new IllegalArgumentException("Value of view property menu is null");
            }

            AbstractMenuEntryFactory.extendMenu(xml, contextMenuToExtend, this);

            return contextMenuToExtend;

        } catch (SQLException | InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
            throw new IllegalStateException(exc);
        }
    }

    /** Result of executing a history without working around null.*/
    record HistoryResult(int processedRows, Long histNr) {}

    /** {@inheritDoc} */
    @Override
    public final int doHistory(String remark) {
        return doHistoryInternal(remark).processedRows();
    }

    /**
     * Internal helper, executing a history.
     * @param remark the history remark; no history entry is written if it is null
     * @return the number of rows processed and the history entry id.
     */
    final HistoryResult doHistoryInternal(String remark) {
        // -1 rows means the panel has no history; 0 means there is no selection; otherwise it is
        // the number of selected rows, with a history number only if remark is non-null.
        if (!hasHistory()) {
            return new HistoryResult(-1, null);
        }
        if (ViewPanels.isSelectionEmpty(this)) {
            return new HistoryResult(0, null);
        }
        int[] selectedRows = ViewPanels.selectedModelRowsOf(this);
        String params;
        var viewDesc = getViewDesc();
        // für alle anderen Views gibt es HistoryViewPanel
        if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.HISTORY)) {
            try {
                params = ViewProperties.loadProperty(getViewContext().getDataSource(), viewDesc.getViewName(),
                        ViewProperties.ViewPropertyKey.HISTORY);
            } catch (SQLException exc) {
                Loggers.logHandledThrowable(logger, exc);
                params = null;
            }
        } else {
            params = ((HistoryViewPanel) this).getHistoryParams();
        }
        // Params of the form ":link" write the history through the linked view named after the
        // colon; the selection is saved and, even on failure, cleared and restored afterwards.
        if (params != null && params.startsWith(":")) {
            try {
                saveSelection();
                return otherHistory(remark, params.substring(1));
            } finally {
                clearSelection();
                restoreSelection();
            }
        }
        Long histNr = null;
        if (remark != null) {
            try {
                var type = SimpleSnapshotHistory.class.getName();
                // Params of the form "{type}rest" name the SnapshotHistory class before the brace
                // and pass the rest on; if there is no closing brace the default type is kept and
                // the text is passed unchanged. For example "{a.B}x" uses type a.B with params
                // "x".
                if (params != null && params.startsWith("{")) {
                    var pos = params.indexOf('}');
                    if (pos != -1) {
                        type = params.substring(1, pos);
                        params = params.substring(pos + 1);
                    }
                }
                var historyType = type;
                var historyParams=params;
                // History writing and afterHist run in one transaction, so a failure in afterHist
                // also discards the snapshot.
                histNr = ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
                    var ctx=dataSource.getViewContext();
                    // An empty remark is stored as null, while a null remark skips writing
                    // altogether.
                    var emptyRemarkAsNull = com.google.common.base.Strings.emptyToNull(remark);
                    var snapshotHistory = ViewContexts.newInstanceOf(ctx, historyType, SnapshotHistory.class);
                    snapshotHistory.setHistBemerkung(emptyRemarkAsNull);
                    var currentDate = Calendar.getInstance().getTime();
                    var benutzerNr = ViewContexts.getUserIdFor(ctx);
                    snapshotHistory.hist(this, selectedRows, historyParams, currentDate,
                            benutzerNr, new HashSet<>(), false);
                    afterHist(snapshotHistory, currentDate, benutzerNr, emptyRemarkAsNull);
                    return snapshotHistory.getHistNr();
                });
            } catch (Exception failure) {
                throw new IllegalStateException(failure);
            }
        }
        return new HistoryResult(selectedRows.length, histNr);
    }

    /**
     * Builds the linked panel, loads it for this panel's master rows, selects all its rows and
     * writes the history there; an IOException is reported and yields -1.
     */
    private HistoryResult otherHistory(String remark, String linkName) {
        try {
            var other = ViewPanelGenerators.generateLinkedViewPanel(this, linkName);
            other.init();
            var otherViewModel = other.getViewModel();
            otherViewModel.setMasterRows();
            otherViewModel.refresh();
            other.getOptionalJTable().ifPresent(JTable::selectAll);
            // A SimpleViewPanel result keeps the history number; other panels only report a row
            // count.
            return other instanceof SimpleViewPanel simpleOther ?
                    simpleOther.doHistoryInternal(remark) : new HistoryResult(other.doHistory(remark), null);
        } catch (IOException exc) {
            Global.err(getViewContext(), "can't make history", exc);
            return new HistoryResult(-1, null);
        }
    }

    /**
     * Hook called inside the history transaction after the snapshot is written; a thrown
     * SQLException rolls the transaction back.
     */
    protected void afterHist(SnapshotHistory snapshotHistory, Date currentDate,
                             Integer benutzerNr, String bemerkung) throws SQLException {
    }

    /**
     * Ein Menu mit Entwickler-Funktionen: View-Name anzeigen, Maske konfigurieren
     *
     * @return Das erzeugte Menü
     */
    protected final JPopupMenu makeDeveloperMenu() {
        final var developerMenu = new JPopupMenu("Developer-Kommandos");

        Action getViewNameAction = new AbstractAction("View Name") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doName();

                // ViewName ist zusätzlich im Zwischenspeicher
                writeToClipboard(getViewDesc().getViewName());
            }

        };
        developerMenu.add(getViewNameAction);

        final Action cnfMaskAction = new AbstractAction("Configure Mask") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    final var configureMask = new ConfigureMask();
                    configureMask.open(SimpleViewPanel.this);
                } catch (IOException exc) {
                    Global.err(getViewContext(), "MaskBuilder konnte nicht geöffnet werden", exc);
                }
            }
        };
        if (StdFunc.hasAction(this.getViewDesc(), StdFunc.ActionType.CONFIG_MASK)) {
            developerMenu.add(cnfMaskAction);
        }

        developerMenu.pack();

        return developerMenu;
    }

    /**
     * Schreibt den gewünschten String in den Betriebssystem-Zwischenspeicher.
     *
     * @param text der zu kopierende String
     *
     */
    private void writeToClipboard(String text) {
        final var clipboard = this.getToolkit().getSystemClipboard();
        final var str = new StringSelection(text);
        // Set the clipboard contents to the text in the string
        clipboard.setContents(str, str);
    }

    /**
     * @return {@code true} if this panel has some valid history information.
     */
    protected boolean hasHistory() {
        return this instanceof HistoryViewPanel
                || getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.HISTORY);
    }

    /** {@inheritDoc} */
    @Override
    public final JPopupMenu getContextMenu() {
        return this.contextMenu;
    }

    /** {@inheritDoc} */
    @Override
    public final JScrollPane getScrollPane() {
        return this.scrollPane;
    }

    /** {@inheritDoc} */
    @Override
    public final void setInner() {
        this.inner = true;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isInner() {
        return inner;
    }

    /**
     * Only the range between the lowest and highest selected index is tested, gaps included; with
     * no selection the result is false. Sources other than a ListSelectionModel make every model
     * row be tested.
     */
    private boolean isAnyNewSelected(ListSelectionEvent selectionEvent) {
        // called by valueChanged()
        if (selectionEvent.getSource() instanceof ListSelectionModel selectionModel) {
            return selectionModel.getMinSelectionIndex() >= 0 && isAnyNew(
                    IntStream.rangeClosed(selectionModel.getMinSelectionIndex(), selectionModel.getMaxSelectionIndex())
                            .toArray());
        }
        return isAnyNew();
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // isValueChanging marks the window in which stopping the cell editor may fire table
        // events; tableChanged skips filling the mask pane while it is set.
        isValueChanging = true;
        if (!EditorControl.stopEditing()) {
            isValueChanging = false;
            var row = EditorControl.getEditingRow();
            if (!ViewPanels.selectModelRowOf(this, row)) {
                return;
            }
            // else: Die Zeile ist geändert, aber das Event wg. Umselektieren soll
            // sowieso ignoriert werden, denn die neue Selektierung löst gleich wieder
            // ein valueChanged aus, über das die Daten dann abgespeichert werden können.
        }
        isValueChanging = false;
        // Only the final event of a drag or multi-step selection is handled, so the save checks
        // and mask fill run once per user selection.
        if (event.getValueIsAdjusting()) {
            // we ignore this event
            return;
        }
        int[] selected = ViewPanels.selectedModelRowsOf(this);
        setSelCount(selected.length);
        if (!abortedChange) {
            // prüfe auf RowForceSaveOnRowChange und Änderung und Abbruch
            if (selected.length != 0
                    && myViewDesc.hasProperty(
                            ViewProperties.ViewPropertyKey.FORCE_SAVE_ON_ROW_CHANGE)
                    && (selected.length != 1 || !myViewModel.isModified(selected[0]))
                    && !isAnyNewSelected(event)) {
                // Snapshot of previousRow taken before checkForSaveData, which can change the
                // selection and fire valueChanged again; CANCEL restores this row, NONE reselects
                // the rows the user picked.
                int[] previousRowBeforeCheck = {previousRow};
                Viewlet.SaveType saveType = checkForSaveData(true);
                if (saveType == Viewlet.SaveType.CANCEL
                        || saveType == Viewlet.SaveType.NONE) {
                    // abortedChange stays true while the selection is reset programmatically, so
                    // the nested valueChanged skips the save checks and the vertical tab reset and
                    // cannot loop back here.
                    abortedChange = true;
                    ViewPanels.selectModelRowsOf(this, saveType == Viewlet.SaveType.CANCEL
                            ? previousRowBeforeCheck : selected);
                    abortedChange = false;
                    return;
                }
            }
            // für das Kaskadierende Tabellen-Element: prüfe auf Änderung und Abbruch
            if (previousRow != -1
                    && (ViewPanels.selectedModelRowOf(this) != previousRow || selected.length > 1)
                    && checkHorizontalTabbedPaneForSave(true) == Viewlet.SaveType.CANCEL) {
                abortedChange = true;
                ViewPanels.selectModelRowOf(this, previousRow);
                abortedChange = false;
                return;
            }
        }
        if (getVerticalTabbedPane() != null && !abortedChange) {
            getVerticalTabbedPane().reset();
        }
        fillMaskPane(MaskPane.FillReason.SELECTION_CHANGED);
        switch (selected.length) {

            case 0 -> notifySetSelected(false);
            case 1 -> notifySetSelected(true);
            default -> {
                notifySetSelected(true);
                actionHandler.setMSelected();
            }
        }
        notifyCmdPanel(selected);
        // previousRow is remembered only for a single selection; -1 for none or many turns off the
        // cascading check on the next change.
        final var n = (selected.length == 1 ? selected[0] : -1);
        previousRow = n;
    }

    /**
     * Setzt die Actions der übergebenen Aktionstypen auf enabled.
     *
     * @param enabled
     *            Die Actions werden auf diesen boolish Wert gesetzt
     * @param functionTypes
     *            Die zu setzenden Actions
     *
     */
    protected final void setActionsEnabled(boolean enabled, StdFunc.ActionType... functionTypes) {
        for (final var functionType : functionTypes) {
            final var action = menuActions.get(functionType);
            if (action != null) {
                action.setEnabled(enabled);
                logger.debug("{} set {} to {}", this, functionType, enabled);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void updateButtonAndActionStatus() {
        if (isTableChanging) {
            // machen wir später, nicht so oft
            return;
        }
        updateSelectButton();
        checkSetButtons();
        controlButtonStatus();
    }

    /**
     * Enables or disables the up/down, delete, insert copy and export actions
     * depending on the selected rows.
     */
    private void controlButtonStatus() {
        boolean deleteEnabled = false;
        boolean insertCopyEnabled = false;
        boolean exportEnabled = false;
        boolean upDownEnabled = false;
        var optionalTable = getOptionalJTable();
        if (optionalTable.isPresent()) {
            final var selectedRows = JTables.selectedModelRowsOf(optionalTable.get());
            // Delete needs a selection, the cascade-copy check, and every selected row mapped to a
            // value and deletable.
            deleteEnabled = selectedRows.length > 0 && checkDeleteEnable(selectedRows)
                    && IntStream.of(selectedRows).allMatch(selectedRow ->
                        ViewModels.isMappedToValue(myViewModel, selectedRow) &&
                                myViewModel.canDelete(selectedRow));
            // Insert-copy requires exactly one selected row, an unmodified model and editable not
            // equal to 0.
            insertCopyEnabled = selectedRows.length == 1 && myViewModel.canInsert(true) && !myViewModel.isModified()
                    && this.editable != 0;
            exportEnabled = selectedRows.length != 0;
            upDownEnabled = isSortEnabled() && selectedRows.length != 0;
        }
        // View-Spezifische Buttons schalten
        setActionsEnabled(upDownEnabled, StdFunc.ActionType.UP, StdFunc.ActionType.DOWN);
        setActionsEnabled(deleteEnabled, StdFunc.ActionType.DELETE);
        setActionsEnabled(insertCopyEnabled, StdFunc.ActionType.INSERT_COPY);
        setActionsEnabled(exportEnabled, StdFunc.ActionType.EXPORT);
    }

    /**
     * Enables or disables the Insert buttons.
     */
    protected void checkSetButtons() {
        final var canInsert = myViewModel.canInsert(true);
        setActionsEnabled(canInsert, StdFunc.ActionType.IMPORT, StdFunc.ActionType.PASTE);
        final var enableInsert = canInsert;
        setActionsEnabled(enableInsert, StdFunc.ActionType.INSERT);
    }

    /**
     * Finds out if the Up and Down buttons should be enabled or disabled.
     *
     * @return a boolean.
     */
    protected boolean isSortEnabled() {
        return myViewModel.canSort() && myViewModel.getRowCount() > 0;
    }

    private boolean checkDeleteEnable(int[] selected) {
        // Delete is blocked only for a cascade copy with a DeepCopyDelete set while a new row is
        // selected.
        return !cascadeCopy || deepCopyDelete == null || !isAnyNew(selected);
    }

    private boolean isAnyNew() {
        return isAnyNew(IntStream.range(0, myViewModel.getRowCount()).toArray());
    }

    private boolean isAnyNew(int[] selected) {
        return IntStream.of(selected).anyMatch(myViewModel::isNew);
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        // A structure change closes the panel so it can be rebuilt, and no further state is
        // updated for that event.
        if (TableModelEvents.isStructureChangeEvent(event)) {
            closeForInit();
            return;
        }
        // isTableChanging holds off updateButtonAndActionStatus during the update; the finally
        // block clears it and then runs that update once, even if an exception is thrown.
        isTableChanging = true;
        try {
            updateModifiedState();
            // A cancelled Dbi forces the row count to be published again even when the count looks
            // unchanged.
            if (myViewModel.getRowCount() != rowCount || this.isDbiCancelled()) {
                // When rows shrink, the selection is cleared first so it cannot point past the new
                // end of the model.
                if (myViewModel.getRowCount() < rowCount) {
                    getOptionalJTable().ifPresent(JTable::clearSelection);
                }
                rowCount = myViewModel.getRowCount();
                actionHandler.setFilled(rowCount);
            }
            updateRowCountLabel();
        } finally {
            isTableChanging = false;
            updateButtonAndActionStatus();
        }
        // Deletes or an empty table clear the selection instead of filling the mask pane.
        if (event.getType() != TableModelEvent.DELETE && rowCount != 0) {
            if (isValueChanging || event instanceof ViewTableModelEvent) {
                // the mask pane is not filled while the selection changes or for a ViewTableModelEvent
            } else if (TableModelEvents.isStructureChangeEvent(event)) {
                fillMaskPane(MaskPane.FillReason.TABLE_STRUCTURE_CHANGED);
            } else if (TableModelEvents.isTableDataChangeEvent(event)) {
                fillMaskPane(MaskPane.FillReason.TABLE_DATA_CHANGED);
            } else if (event.getType() == TableModelEvent.INSERT) {
                fillMaskPane(MaskPane.FillReason.TABLE_ROW_INSERTED);
            } else if (TableModelEvents.isCurrentRowUpdated(event, myViewModel)) {
                fillMaskPane(MaskPane.FillReason.TABLE_CURRENT_ROW_UPDATED);
            } else if (TableModelEvents.isTableRowUpdateEventForAllRows(event, myViewModel)) {
                fillMaskPane(MaskPane.FillReason.TABLE_ALL_ROWS_UPDATED);
            } else {
                fillMaskPane(MaskPane.FillReason.OTHER_TABLE_CHANGES);
            }

        } else {
            getOptionalJTable().ifPresent(JTable::clearSelection);
        }
    }

    /**
     * @return {@code true} if the model last operation was canceled.
     */
    private boolean isDbiCancelled() {
        var dbi = getViewModel().getDbi();
        return dbi != null && dbi.getState().filter(state -> state == Dbi.State.CANCELLED).isPresent();
    }

    /**
     * The current modified state of this view is reused from the current state of
     * the model. Renews the "modified" display and causes a call to updateFrameTitle()
     * for the InternalFrame.
     */
    private void updateModifiedState() {
        // Nothing is done unless the model's modified flag differs from the cached one, so frame
        // titles and labels are touched only on a real change.
        if (myViewModel.isModified() == modified) {
            return;
        }
        // After the toggle, modified holds the new value, so "saved" and "master saved" get its
        // inverse.
        setModified(!modified);
        actionHandler.setSaved(!modified);
        if (getVerticalTabbedPane() != null) {
            getVerticalTabbedPane().setMasterSaved(!modified);
        }

        modifiedLabel.setText(modified ? Labels.modifiedLabel() : "");

        updateFrameTitle();
    }

    /** {@inheritDoc} */
    @Override
    public final void viewModelCleared(ViewModelEvent event) {
        getOptionalJTable().ifPresent(JTable::clearSelection);
        updateModifiedState();
        updateButtonAndActionStatus();
    }

    /** {@inheritDoc} */
    @Override
    public void viewModelRefreshStarted(ViewModelEvent event) {
        // Just for override.
    }

    /** {@inheritDoc} */
    @Override
    public void viewModelRefreshEnded(ViewModelEvent event) {
        // Just for override.
    }

    /** {@inheritDoc} */
    @Override
    public void viewModelLoaded(ViewModelEvent event) {
        myViewDesc.setSelectFirst(false);
        if (parentFrame != null) {
            // A closed frame is rebuilt unless it is a ViewFrame that was closed only temporarily.
            if (parentFrame.isClosed() && (!(parentFrame instanceof ViewFrame parentViewFrame)
                    || !parentViewFrame.isTemporaryClose())) {
                // das geschlossene Frame wird wieder aufgebaut
                build(false);
            }
            parentFrame.setVisible(true);
        }
        sortOnLoad();
        enableRefereshButton();
    }

    /**
     * <p>
     * Add an additional linked panel.
     * </p>
     *
     * @param viewPanel a {@link xcnf.core.view.panel.ViewPanel} object.
     */
    void addLinkedPanel(ViewPanel viewPanel) {
        additionalLinkedPanels.add(viewPanel);
    }

    /**
     * redraw title (and modified).
     */
    private void updateFrameTitle() {
        final var parentInternalFrame = Utilities.getParentJInternalFrame(this);
        // Embedded panels leave the title of the enclosing frame alone.
        if (parentInternalFrame != null && !Utilities.isEmbedded(this)) {
            parentInternalFrame.setTitle(myViewModel.getCurrentTitle());
        }
    }

    /**
     * Updates the row count displayed in the status bar.
     */
    private void updateRowCountLabel() {
        var rowCountInfo = new StringBuilder();
        rowCountInfo.append(rowCount);
        var baseRows = myViewModel.getLinkedBaseRowCount();
        // The base count is added as "n von m" only when it is known (>0) and differs, e.g. "12
        // von 40".
        if (baseRows > 0 && baseRows != rowCount) {
            rowCountInfo.append(" von ").append(baseRows);
        }
        rowCountLabel.setText(rowCountInfo.toString());
        annotateRowCountLabel();
    }
}
