/*
 * Builds a two-table comparison view in a vertical split: the existing records on top and the
 * records to import below. Both panels get two extra boolean columns, $NO_MATCH and $EQUAL, and
 * are drawn with a DiffRenderer. The master's ViewDesc is changed in place and then used to
 * generate a fresh master panel. The import panel copies that desc's column layout and selector
 * settings. Comparison and the match and insert indices are handed on to the CmdPanelDiff of the
 * import panel.
 */
package xcnf.core.view.importer;

import java.awt.Component;

import javax.swing.JSplitPane;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.renderer.DiffRenderer;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/**
 * Panel, das zwei Tabellen anzeigt - unten die zu importierenden Datensaetze,
 * oben die alten Datensaetze.
 */
public final class DiffPanel {
    /**
     * Reassigned in build to the freshly generated panel, so getMaster returns that panel rather
     * than the one passed in.
     */
    private ViewPanel myMaster;
    private JSplitPane mySplitPane;
    private ViewPanel myImport;
    private CmdPanelDiff myCmdPanel;

    private DiffPanel(ViewPanel master) {
        myMaster = master;
    }

    public static DiffPanel newDiffPanel(ViewPanel master) {
        return new DiffPanel(master).build();
    }

    /**
     * Order matters here: the master desc must already contain the $NO_MATCH and $EQUAL layout and
     * selector entries before the import panel's modifier copies them.
     */
    private DiffPanel build() {
        final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(myMaster.getViewContext());

        // myMaster
        final ViewDesc viewDesc = myMaster.getViewDesc();
        viewDesc.setTabbedPane(false);
        viewDesc.setStdButtons(false);
        // Halves the master's height; the import panel below is given the same halved value.
        viewDesc.setYTop(viewDesc.getYTop() / 2);
        ViewDescs.enableActionsForView(viewDesc, StdFunc.ActionType.CONFIG_TABLE);
        // Taken before addColumns, so it is the index the first extra column receives. With 5
        // columns, $NO_MATCH gets index 5 and $EQUAL gets index 6.
        int oldColumnCount = myMaster.getViewModel().getColumnCount();

        // +1 NO_MATCH, +1 EQUAL
        if (viewDesc.getColumnLayout() != null)
            viewDesc.setColumnLayout(viewDesc.getColumnLayout() + " $NO_MATCH " + oldColumnCount + " 20");
        else
            viewDesc.setColumnLayout("$NO_MATCH " + oldColumnCount + " 20");
        // The layout entry is built as oldColumnCount plus one, so for 5 columns this
        // writes 6.
        viewDesc.setColumnLayout(viewDesc.getColumnLayout() + " $EQUAL " + (oldColumnCount + 1) + " 20");

        // The "-" label marks the master side, and the indices match the layout entries written
        // above.
        myMaster.getViewModel().addColumns(getExtraColumns("-", oldColumnCount));

        // add Selectors fuer $NO_MATCH (index 2) und $EQUAL (index 2)
        if (viewDesc.getSelPanelParams() != null)
            viewDesc.setSelPanelParams(viewDesc.getSelPanelParams() + " $NO_MATCH 2 $EQUAL 2");
        else
            viewDesc.setSelPanelParams("$NO_MATCH 2 $EQUAL 2");

        // Alle Spalten readonly (fuer Diff v. Panel)
        final AbstractColumnDesc[] cds = myMaster.getViewModel().getAllColumnDescs();
        // Runs after addColumns, so the two new columns are made read-only as well.
        for (int k = 0; k < cds.length; k++) {
            cds[k].editable = 0;
        }
        ViewDescs.disableActionsForView(viewDesc, StdFunc.ActionType.REFRESH, StdFunc.ActionType.SELECT);
        viewDesc.setImportAction(null);
        viewDesc.setLayoutRight(false);
        viewDesc.setInsertRight(false);
        viewDesc.setDeleteRight(false);
        if (myMaster.getViewModel() instanceof SimpleFilterModel filterModel) {
            filterModel.clearSelectors();
        }

        vpg.setViewModel(myMaster.getViewModel(), viewDesc);
        // The generated panel replaces the original, and the following init and renderer calls
        // apply to it.
        myMaster = vpg.generateViewPanel();
        myMaster.init();
        myMaster.getCnfTable().setDefaultRenderer(new DiffRenderer());

        // myImport
        // ViewModel enth. alle Import / diff Spalten
        myImport = ((ViewPanelGenerator)((ViewPanelGenerator)((ViewPanelGenerator)ViewPanelGenerator
                .generator(myMaster.getViewContext()).viewName(viewDesc.getViewName())).noData()).viewModifier((viewContext, viewDescToModify) -> {
                    // These two types are required, because the casts to DiffViewPanel and
                    // CmdPanelDiff below depend on them.
                    viewDescToModify.setCmdPanelType(CmdPanelDiff.class.getName());
                    viewDescToModify.setPanelType(DiffViewPanel.class.getName());
                    viewDescToModify.setTabbedPane(false);
                    viewDescToModify.setStdButtons(false);
                    viewDescToModify.setEditable(false);
                    ViewDescs.disableActionsForView(viewDescToModify, StdFunc.ActionType.CONFIG_TABLE, StdFunc.ActionType.SAVE_LAYOUT, StdFunc.ActionType.SELECT, StdFunc.ActionType.REFRESH);
                    // Panel genauso hoch wie master panel
                    viewDescToModify.setYTop(viewDesc.getYTop());
                    // Inherits the master's extended layout and selectors, so the import table
                    // shows the same extra columns in the same places.
                    viewDescToModify.setColumnLayout(viewDesc.getColumnLayout());
                    viewDescToModify.setSelPanelParams(viewDesc.getSelPanelParams());
                })).generateViewPanel();

        // +1 NO_MATCH, +1 EQUAL
        oldColumnCount = myImport.getViewModel().getColumnCount();
        // The import side labels its match column "+".
        myImport.getViewModel().addColumns(getExtraColumns("+", oldColumnCount));
        ((DiffViewPanel)myImport).setMasterPanel(myMaster);
        // The master panel is set before init.
        myImport.init();
        myImport.getCnfTable().setDefaultRenderer(new DiffRenderer());

        (myCmdPanel = (CmdPanelDiff)myImport.getCmdPanel())
                .setModels(myMaster.getViewModel(), myImport.getViewModel());

        // Split panes
        mySplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // Master on top, import below.
        mySplitPane.setTopComponent(myMaster.getComponent());
        mySplitPane.setBottomComponent(myImport.getComponent());
        return this;
    }

    public final Component getComponent() {
        return mySplitPane;
    }

    public final ViewPanel getMaster() {
        return myMaster;
    }

    public final ViewPanel getImport() {
        return myImport;
    }

    /**
     * Erzeugt die Zusatzspalten $NO_MATCH und $EQUAL.
     *
     * @param mask      (-) im Master, (+) im Import
     * @param columns   Spaltenindex der ersten Zusatzspalte
     */
    private AbstractColumnDesc[] getExtraColumns(final String mask, final int columns) {
        // Always two columns, placed at consecutive indices starting at columns.
        final AbstractColumnDesc[] extra = new AbstractColumnDesc[2];
        (extra[0] = getMatchColumn(mask)).columnIndex = columns;
        (extra[1] = getDiffColumn()).columnIndex = columns + 1;
        return extra;
    }

    private AbstractColumnDesc getMatchColumn(final String mask) {
        // The mask becomes both the mask and the column label, so the match column reads "-" in
        // the master and "+" in the import panel.
        final AbstractColumnDesc columnDesc = new ColumnDescBoolean("$NO_MATCH");
        columnDesc.maskLabel = mask;
        columnDesc.columnLabel = mask;
        columnDesc.viewName = myMaster.getViewDesc().getViewName();
        return columnDesc;
    }

    private AbstractColumnDesc getDiffColumn() {
        final AbstractColumnDesc columnDesc = new ColumnDescBoolean("$EQUAL");
        columnDesc.viewName = myMaster.getViewDesc().getViewName();
        columnDesc.maskLabel = "=";
        columnDesc.columnLabel = "=";
        return columnDesc;
    }

    /**
     * Delegates to the command panel. It needs build to have completed, since myCmdPanel is
     * assigned there.
     */
    public void compare() {
        myCmdPanel.initialCompare();
    }

    public void setInsertIndex(int[] insertIndex) {
        myCmdPanel.setImportIndex(insertIndex);
    }

    public void setMatchKey(int[] matchKey) {
        myCmdPanel.setMatchKey(matchKey);
    }
}
