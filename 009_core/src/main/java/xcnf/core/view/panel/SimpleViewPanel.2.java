package xcnf.core.view.panel;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.Cursors;
import xcnf.core.awt.XBorderLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.datatransfer.ViewTransferHandler;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.link.LinkForwardingDiscriminator;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.table.SimpleViewTable;
import xcnf.core.view.table.ViewTable;

/**
 * Simple panel implementation for a view
 * on a database
 */
public class SimpleViewPanel extends JPanel
        implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener,
        AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

    @ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "disableTableSort", label = "Sortieren der Tabelle abschalten?")
    @EditorBoolean.EdOptsBool()
    protected boolean disableTableSort;

    /**
     * Main panel of the viewpanel
     */
    private JPanel mainPanel;
    /**
     * Optional parent frame
     */
    private JInternalFrame parentFrame;
    private ViewPanel masterPanel;
    private MouseAdapter masterListener;
    private ViewModel myViewModel;
    private ViewTable cnfDataTable;
    protected GridColumnModel myColumnModel;
    protected LinkDesc[] myLinkDesc;
    private ViewDesc myViewDesc;
    protected ActionHandler actionHandler;
    protected JScrollPane scrollPane;

    protected JPanel tablePane;
    private final JLabel modifiedLabel = new JLabel();
    private boolean modifiedLabelEnabled = true;
    protected int rowCount;
    protected JLabel rowCountLabel;

    private JButton[] detailButtons = {};
    protected FilterPanel myFilterPanel;
    private ViewModel mySortModel;
    private Action refreshAction;
    private JPopupMenu contextMenu;
    private boolean inner;

    protected Object[][] saveStore; // for remembering
    private boolean[] saveNew;

    private final class TableKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent event) {
            if (SimpleViewPanel.this.myCmdPanel != null) {
                int code = event.getKeyCode();
                if (code == KeyEvent.VK_ENTER && SimpleViewPanel.this.myCmdPanel.reactsOnEnter()) {
                    event.consume();
                    SimpleViewPanel.this.myCmdPanel.processEnter();
                    return;
                }
            }

            if (XCNFSettings.getInstance().isDisableCopyCellShortcut()) {
                return;
            }

            copyCell(event);
        }

    }

    @Override
    public final void setFilterPanel(FilterPanel filterPanel) {
        myFilterPanel = filterPanel;
    }

    @Override
    public final FilterPanel getFilterPanel() {
        return myFilterPanel;
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public Optional<JTable> getOptionalJTable() {
        return getCnfTable() == null ? Optional.empty() : Optional.of(getCnfTable().getComponent());
    }

    @Override
    public final ViewTable getCnfTable() {
        return cnfDataTable;
    }

    @Override
    public void select() {
        select(Condition.of());
    }

    private void select(Condition whereTerm) {

        refresh(true, true, whereTerm);

        myViewDesc.setSelectFirst(false);

        if (parentFrame != null) {
            if (parentFrame.isClosed()) {
                build(false);
            }
            parentFrame.setVisible(true);
        }

        enableRefereshButton();
    }

    /**
     * Selects again, restricted by the where clause built from the rows
     * currently held (select logically 'and')
     */
    @Override
    public final void intersectSelect() {

        select(Condition.of(makeSelfWhereClause(true)));

        myViewModel.confirm();

        fillMaskPane(MaskPane.FillReason.TBD);

    }

    /**
     * Select additively, i.e. existing table content
     * is retained and new select data added (select logically 'or')
     */
    @Override
    public final void addSelect() {

        // Listeners are disabled for the whole clear, reload and paste sequence, so views see one
        // change at the end instead of several intermediate empty or partial states.
        final ViewModel viewModel = myViewModel;
        // save existing table content
        viewModel.setListenersDisabled(true);
        // All current rows are stashed before the model is cleared, so the earlier result survives
        // the fresh select and can be re-inserted afterwards.
        final int[] selected = IntStream.range(0, viewModel.getRowCount()).toArray(); // select all
        final ViewModel stash = viewModel.copy(selected, true);
        try {
            viewModel.clear();
            viewModel.refreshDbi(false, null, false);
            viewModel.loadFromDbi(false);
            if (viewModel instanceof FilterModel) {
                ((FilterModel) viewModel).remap(false);
            }
        } catch (Exception exc) {
            viewModel.clear();
            Loggers.logHandledThrowable(logger, exc);
        }
        // paste data from stash
        final int[] columnIndex = IntStream.range(0, stash.getColumnCount()).toArray();
        // The freshly loaded rows are copied too, because the model is cleared once more before
        // both sets are pasted in order: old rows first, then new rows.
        final int[] selected2 = IntStream.range(0, viewModel.getRowCount()).toArray();
        final ViewModel stash2 = viewModel.copy(selected2, true);
        // don't insert empty row even if empty row initializer configured
        final boolean init = viewModel.isRowInitalizationEnabled();
        viewModel.setRowInitializationEnabled(false);
        try {
            viewModel.clear();
            viewModel.paste(stash, null, columnIndex, columnIndex, false, false);
            viewModel.paste(stash2, null, columnIndex, columnIndex, false, false);
        } finally {
            viewModel.setRowInitializationEnabled(init);
        }
        viewModel.confirm();
        viewModel.setListenersDisabled(false);
        // The selection starts at the first appended row; with 5 stashed rows, index 5 is the
        // first row from the new select.
        setRowSelection(stash.getRowCount());
        saveSelection();
    }

    /**
     * Select in difference mode, i.e. existing table content
     * is read and matching rows eliminated.
     */
    @Override
    public final void diffSelect() {

        final ViewModel baseModel = myViewModel.getBaseModel();
        if (baseModel.getRowCount() == 0) {
            return;
        }

        try {

            // The copy is refreshed from the database, so its keys are the rows that still match
            // the current query; rows of the base model with those keys get removed.
            final ViewModel oldModel = baseModel.copy(null, true);
            oldModel.refresh();

            final int[] keyIndices = baseModel.getKeyIndizes();
            final Set<String> rowKeys = IntStream.range(0, oldModel.getRowCount())
                    .mapToObj(row -> ViewPanelHelper.getKeyString(oldModel, row, keyIndices))
                    .collect(Collectors.toSet());

            final boolean[] invalid = baseModel.getInvalid();
            final boolean[] deleted = baseModel.getDeleted();
            // Rows are deleted from the highest index down, so a deletion does not shift the
            // indices of rows not yet visited.
            for (int row = baseModel.getRowCount() - 1; row >= 0; row--) {
                final String rowKey = ViewPanelHelper.getKeyString(baseModel, row, keyIndices);
                if (rowKeys.contains(rowKey)) {
                    // The value index is read before deleteRow, because the row index no longer
                    // refers to that row once it is deleted.
                    int valueIndex = baseModel.getValueIndex(row);
                    baseModel.deleteRow(row);
                    // The row is marked invalid and not deleted, so the difference removal is
                    // presumably not carried out as a database delete on save.
                    deleted[valueIndex] = false;
                    invalid[valueIndex] = true;
                }
            }

            // The base model changed underneath the view model, so the mapping is rebuilt before
            // the change is confirmed.
            myViewModel.remap(true);
            myViewModel.confirm();

        } catch (IOException exc) {
            Global.err(getViewContext(), "can't diff", exc);
        }
    }

    @Override
    public void sortOnLoad() {
        if (mySortModel == null) {
            makeCnfViewSort();
        }
        myViewModel.linkSort();
        persistentSort(mySortModel);
        if (cnfDataTable != null) {
            cnfDataTable.resetHeader();
        }
    }

    @Override
    public void refreshSelected() {

        invalidateLinks();

        // Links are invalidated even when nothing is selected, and the method then returns without
        // querying.
        final int[] selected = ViewPanels.selectedModelRowsOf(this);
        if (selected.length == 0) {
            return;
        }

        final ViewModel originalViewModel = myViewModel;
        final ViewModel refreshModel = originalViewModel.copy(selected, false);

        try {
            // myViewModel is swapped temporarily because makeSelfWhereClause reads it; the where
            // clause then covers only the selected rows. The finally block always restores the
            // original model, also on failure.
            myViewModel = refreshModel; // where clause is built from the refresh model
            final String whereTerm = makeSelfWhereClause(false);
            refreshModel.refreshByTerm(Condition.of(whereTerm)); // specific refresh
        } catch (IOException exc) {
            Global.err(getViewContext(), "cant't refresh " + refreshModel.getViewDesc().getViewName(), exc);
        } finally {
            myViewModel = originalViewModel;
        }

        // The refreshed values are merged back into the selected rows silently, and the single
        // fireEvent afterwards notifies listeners once.
        ViewPanelHelper.silentUpdateModel(myViewModel, selected, refreshModel);
        myViewModel.fireEvent();

    }

    /**
     * Restricts the dbi query by the self where clause of this view panel.
     */
    @Override
    public final void restrictRefresh() {

        final ViewDesc viewDesc = getViewDesc();
        if (viewDesc.getQuery() == null) {
            return; // not refreshable
        }

        final Dbi dbi = getViewModel().getDbi();
        if (dbi == null) {
            return; // not connected
        }

        final String selfWhereTerm = makeSelfWhereClause(true);
        // A null self where clause becomes "1=0", which matches no rows, so the restricted query
        // loads an empty result instead of the unrestricted one.
        final String  whereTerm = Objects.requireNonNullElse(selfWhereTerm, "1=0"); // empty restricted init/refresh

        // restricted dbi query
        final int restrictedDbiQuerySize = viewDesc.getQuery().length() + Math.max("\nAND ".length(), "\nWHERE ".length()) + whereTerm.length();
        final StringBuilder restrictedDbiQuery = new StringBuilder(restrictedDbiQuerySize);

        // NOTE: viewDesc.isContainsWhere() indicates that WHERE is 'somewhere' in the query!
        restrictedDbiQuery.append(viewDesc.getQuery()).
                append(viewDesc.isContainsWhere() ? "\nAND " : "\nWHERE ").
                append(whereTerm);

        dbi.setQuery(new SimpleViewQuery(restrictedDbiQuery.toString()), true); // renew DbiQuery
    }

    @Override
    public final void save(boolean commit) throws Exception {

        // When the cell editor cannot be stopped, the save is skipped silently and nothing is
        // thrown.
        if (!stopEditing()) {
            return;
        }

        try {
            myViewModel.save(commit);
        } catch (DbiException exc) {
            // The exception is handled for the user and then rethrown, so callers still see that
            // the save failed.
            handleDbiException(exc);
            throw exc;
        }

    }

    @Deprecated
    public final void saveWithUpdater(boolean commit) throws Exception {
        beforeStore();
        save(commit);
        afterStore();
    }

    private int selectLineOnErr(DbiException exc) {
        // The failing row's key is put into the selection store, so restoreSelection selects that
        // row.
        this.saveStore = new Object[][]{{exc.getKey()}};
        this.saveNew = new boolean[]{exc.isNew()};

        clearSelection();
        restoreSelection();

        // If the key did not match a row, the current base row selection is returned instead.
        return ViewPanels.isSelectionEmpty(this) ? getBaseRowSelection() : this.myViewModel.getBaseRow(ViewPanels.selectedModelRowOf(this));
    }

    protected final void discardClose() {
        setModified(false);
    }

    @Override
    public final ViewPanel makeDetailPanel(String linkName) {
        // A link name that does not match any link descriptor returns null. With duplicate names,
        // the first one wins.
        for (LinkDesc element : myLinkDesc) {
            if (element.linkName.equals(linkName)) {
                return makeDetailPanel(element, false);
            }
        }
        return null;
    }

    /**
     * Creates a detail view panel for the given link of this view panel
     */
    @Override
    public ViewPanel makeDetailPanel(LinkDesc linkDesc, boolean inTabbed) {

        int linkType = linkDesc.linkType;

        // link supersedes observation discriminated navigation
        if (linkType == 11) {
            final LinkForwardingDiscriminator lfd = linkNameToLinkForwardingDiscriminatorCache.getUnchecked(linkDesc.linkName);
            LinkDesc redirectLinkDesc = LinkDescs.getLinkDesc(this, lfd.selectedRedirectLinkName());
            return makeDetailPanel(redirectLinkDesc, inTabbed);
        }

        // Type 1 is the only type that is not tied to a master panel and that loads data on
        // creation.
        final boolean linked = (linkType != 1);

        final boolean indirekt = (linkType == 3);

        ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(getViewContext());
        if (linkDesc.linkType != 1) {
            generator.noData(true);
        }
        generator.viewName(ViewContexts.expandProperty(getViewContext(), linkDesc.detailView));
        // For type 3 the master is this panel's own master, which may be null; the modifiers below
        // are then skipped.
        ViewPanel linkMasterPanel = indirekt ? getMaster() : this;
        if (indirekt && linkMasterPanel != null) {
            // A leading "$" moves one further level up, and falls back to the current master if
            // there is none above it.
            if (linkDesc.linkName.startsWith("$")) {
                //Link shall be redirected to the linkMasterPanel's master!
                linkMasterPanel = Objects.requireNonNullElse(linkMasterPanel.getMaster(), linkMasterPanel);
            }
        }
        if (linked) {
            generator.setMasterPanel(linkMasterPanel, linkDesc);
        }
        if (linkDesc.viewModifier != null && linkMasterPanel != null) {
            generator.viewModifier(linkMasterPanel.getLinkModifier(linkDesc.viewModifier));
        }
        if (linkDesc.columnModifier != null && linkMasterPanel != null) {
            generator.columnModifier(linkMasterPanel.getLinkCdModifier(linkDesc.columnModifier));
        }

        ViewPanel viewPanel = generator.generateViewPanel();

        // set parent id
        if (parentFrame instanceof ViewFrame parentViewFrame && linkType != 1) {
            viewPanel.setParentId(parentViewFrame.getId() + "." + linkDesc.linkName);
        }

        // set tabbed
        viewPanel.setInTabbed(inTabbed);

        if (linkDesc.sortList != null) {
            setSortList(viewPanel.getViewModel(), linkDesc.sortList);
        }
        return viewPanel;
    }

    protected void modifyViewPanel(ViewPanel vp) {
        // noop
    }

    @Override
    public final ViewPanel openDetail(String linkName, boolean controlDown) {
        for (int i = 0; i < myLinkDesc.length; i++) {
            if (myLinkDesc[i].linkName.equals(linkName)) {
                return openDetail(i, controlDown);
            }
        }
        return null;
    }

    @Override
    public final ViewPanel openDetail(int index, boolean controlDown) {
        return openDetail(index, controlDown, null);
    }

    protected final ViewPanel openDetail(int index, boolean controlDown, String parentId) {

        // The cursor is reset in finally, so an exception while opening the detail does not leave
        // the wait cursor on.
        Cursors.setCursor(Cursor.WAIT_CURSOR, this, true);
        try {
            final LinkDesc ld = myLinkDesc[index];
            return detailButtonAction(ld, controlDown, parentId);
        } finally {
            Cursors.setCursor(Cursor.DEFAULT_CURSOR, this, false);
        }
    }

    @Override
    public final ViewPanel openDefaultDetail(boolean controlDown) {
        return doOpen(controlDown);
    }

    @Override
    public final void setLinkDescs(LinkDesc[] linkDescs) {
        myLinkDesc = linkDescs;
    }

    protected void initLinkDescs() {
        if (myLinkDesc == null) {
            myLinkDesc = getViewDesc().getLinkDescs(getViewContext());
        }
    }

    @Override
    public final LinkDesc[] getLinkDescs() {
        initLinkDescs();
        return myLinkDesc;
    }

    @Override
    public final JButton[] getDetailButtons() {
        // A copy is returned, so callers cannot replace the panel's buttons through the array.
        return detailButtons.clone();
    }

    @Override
    public final LinkDesc getLinkDesc(String linkName) {
        return LinkDescs.getOptionalLinkDesc(this, linkName).orElse(null);
    }

    @Override
    public final void setMaster(final ViewPanel masterPanel) {
        this.masterPanel = masterPanel;
        // Passing null only clears the master reference. The listener already on the old master's
        // table is left there.
        if (this.masterPanel == null) {
            return;
        }
        Component thisComp = this;

        // potential memory leak here, check if proper unlinking is done!
        if (masterListener != null) {
            logger.error("Potential memory leak encountered for view {}, i.e. missing invocation of sibling method 'unlink'.", getViewDesc().getViewName());
            this.masterPanel.getOptionalJTable().ifPresent(jtable -> jtable.removeMouseListener(masterListener));
        }

        masterListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                // The detail follows the master only on an Alt+click, and only while this panel is
                // enabled and the master has a selection.
                if (thisComp.isEnabled()
                    && event.isAltDown()
                    && !ViewPanels.isSelectionEmpty(masterPanel)) {
                    try {
                        Cursors.setCursor(Cursor.WAIT_CURSOR, thisComp, true);
                        int baseRow = masterPanel.getViewModel().getBaseRow(ViewPanels.selectedModelRowOf(masterPanel));
                        myViewModel.setMasterRow(baseRow);
                        refreshDetail();
                    } finally {
                        Cursors.setCursor(Cursor.DEFAULT_CURSOR, thisComp, false);
                    }
                }
            }
        };

        this.masterPanel.getOptionalJTable().ifPresent(jtable -> jtable.addMouseListener(masterListener));
    }

    private void refreshDetail() {
        doRefresh(true);
        if (parentFrame == null) {
            return;
        }
        try {
            parentFrame.setSelected(true);
        } catch (PropertyVetoException exc) {
            Loggers.logIgnoredThrowable(logger, exc);
        }
    }

    @Override
    public final ViewPanel getMaster() {
        return masterPanel;
    }

    /**
     * initializes the view
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    public void init() {
        build(true);

        Action deleteAction = getAction(StdFunc.ActionType.DELETE);
        // The delete binding is installed only if the action already defines its own accelerator.
        // Save, insert and refresh use fixed keys.
        if (null != deleteAction && deleteAction.getValue(Action.ACCELERATOR_KEY) instanceof KeyStroke keyStroke) {
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "delete");
            getActionMap().put("delete", deleteAction);
        }
        Action saveAction = getAction(StdFunc.ActionType.SAVE);
        if (null != saveAction) {
            KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false);
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "save");
            saveAction.putValue(Action.ACCELERATOR_KEY, keyStroke);
            getActionMap().put("save", saveAction);
        }
        Action insertAction = getAction(StdFunc.ActionType.INSERT);
        if (null != insertAction) {
            KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "insert");
            getActionMap().put("insert", insertAction);
        }
        // Inner panels do not bind refresh, which leaves Ctrl+R and F5 to the enclosing panel.
        if (null != refreshAction && !inner) {
            KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK, false);
            KeyStroke keyStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "refresh");
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke2, "refresh");
            getActionMap().put("refresh", refreshAction);
        }

        // required for 'copy to clipboard' with ctrl+c for table
        getOptionalJTable().ifPresent(t -> {
            final TransferHandler transferHandler = newViewTransferHandler();

            t.setTransferHandler(transferHandler);
            t.setDragEnabled(true);

            t.setDropMode(DropMode.ON);

            setTransferHandler(transferHandler);

            // with the introduction of menu item 'paste' for the smart table we need
            // to enable the paste action also if the focus is not on the table
            // (but e.g. on the view panel, that's the main panel the table is tucked in)

            // control v
            KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
            int focusConditionWhenForStroke = t.getConditionForKeyStroke(keyStroke);
            // -1 means the table has no binding for Ctrl+V. Copying that binding into
            // WHEN_IN_FOCUSED_WINDOW lets paste work while focus is elsewhere in the window.
            if (focusConditionWhenForStroke != -1) {
                Object tableKey = t.getInputMap(focusConditionWhenForStroke).get(keyStroke);

                // set for jtable paste keystroke also the WHEN_IN_FOCUSED_WINDOW condition
                if (null != tableKey) {
                    t.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, tableKey);
                }
            }

        });
    }

    protected TransferHandler newViewTransferHandler() {
        return new ViewTransferHandler();
    }

    @Override
    public final ActionHandler getActionHandler() {
        return actionHandler;
    }

    /**
     * Just builds the widgets
     */
    protected void build(boolean firstTime) {

        logger.trace("About to build view panel: {}", this);

        // Explicitly sets a new / fresh LayoutManager (since build might be
        // invoked several times) such that no stale constraints are potentially
        // possible.
        setLayout(new XBorderLayout());

        setFocusCycleRoot(true);

        // The layout is saved before it is reloaded below, so a rebuild keeps the current column
        // layout.
        if (myViewDesc.hasLayoutRight()) {
            myViewDesc.internalSaveLayout();
        }

        // load Layout for all needed columnDescs
        ColumnDescs.loadLayout(myViewModel.getAllColumnDescs(), myViewDesc, getViewModel());

        buildActionsAndButtons();

        buildColumnModel();
        this.cnfDataTable = createDefaultViewTable();
        this.cnfDataTable.setViewPanel(this);

        boolean keepSuperfluousAssignmentsDeprecatedForRemoval = true;
        // The view model is taken from the new table, so after a rebuild myViewModel refers to the
        // table's model and not the previous one.
        this.myViewModel = this.cnfDataTable.getModel();
        this.myViewModel.setViewPanel(this);

        layoutDataTable();

        // Listeners are registered on every call, so calling build more than once can add this
        // panel to the model more than once.
        myViewModel.addTableModelListener(this);
        this.myViewModel.addViewModelListener(this);

        getOptionalJTable().ifPresent(t -> {
            t.addKeyListener(new TableKeyListener());
        });

        makeScrollPane();
        setInitialSize();
        JPanel myStatusPane = new JPanel(new BorderLayout());
        myStatusPane.add(rowCountLabel, BorderLayout.WEST);
        updateFrameTitle();
        if (modifiedLabelEnabled) {
            myStatusPane.add(modifiedLabel, BorderLayout.EAST);
        }

        tablePane = new JPanel(new BorderLayout());
        // The filter panel is set up only on the first build and is kept across later rebuilds.
        if (myFilterPanel != null && firstTime) {
            myFilterPanel.setViewPanel(this);
            myFilterPanel.init();
        }

        addScrollPane();
        tablePane.add(myStatusPane, BorderLayout.SOUTH);

        buildMainPanel();
        buildDetailPanel();
        contextMenu = buildContextMenu();

        buildAndAddTabbedPane();

        addCmdPanel(firstTime);

        setupCopyPaste();

        addMouseAdapterToDataTable();

        // When a vertical tabbed pane exists, it takes the centre and wraps the main panel.
        add((getVerticalTabbedPane() == null) ? mainPanel : getVerticalTabbedPane(), BorderLayout.CENTER);

        addHeader();

        finalInit();

        if (getViewDesc().hasProperty(ViewProperties.ViewPropertyKey.VIEW_ONLY_TABLE)) {
            cnfDataTable.setViewOnly(true);
        }

        ViewModel viewModel = getViewModel();

        // Master rows are set for every model except one that wraps a SequentialViewModelAdapter.
        if (!(viewModel.getM() instanceof SequentialViewModelAdapter)) {
            viewModel.setMasterRows();
        }

        rowCount = ViewPanels.getRowCountOf(this);
        updateRowCountLabel();
        actionHandler.setFilled(rowCount);

        fireViewPanelBuild();
    }

    final GridColumnModel getColumnModel() {
        return this.myColumnModel;
    }

    ViewTable createDefaultViewTable() {
        return new SimpleViewTable(getViewModel(), getColumnModel(), !this.disableTableSort);
    }

    protected void setInitialSize() {
        // Set the initial size of the pane
        scrollPane.setMinimumSize(createDefaultScrollPaneDimension());
        scrollPane.setPreferredSize(createDefaultScrollPaneDimension());
    }

}
