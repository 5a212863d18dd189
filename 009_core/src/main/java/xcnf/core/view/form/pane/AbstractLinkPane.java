/*
 * Embeds the detail ViewPanel of a named link inside a mask pane. build resolves the link
 * description and the panel acting as master. deferredBuild creates the detail panel lazily,
 * switches it between single-row and multi-row table layouts by selection count, and places it in
 * the mask panel. keyIndex lists the master's key columns, and compareKeys checks masterKey
 * against the current selection so doRefresh can skip work when the keys are unchanged. Most
 * lifecycle calls (validate, store, close, selection) pass to the embedded panel and do nothing
 * while it is still null.
 */
package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.view.Viewlet;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * Base for Pane and Link.
 */
@SuppressWarnings("java:S110")
public abstract class AbstractLinkPane extends SimpleMaskPane implements LinkPane, DataPanel
  {
    /**
     * Zero key rows. masterKey starts with it, so an empty selection compares equal to it once
     * keyIndex is non-empty.
     */
    static final Object[][] EMPTY_KEY = new Object[0][];
    static final int[] CLEAR = new int[0];

    protected String myParams;
    protected String myLinkName;
    /**
     * A pane contains maximal <code>myMax</code> ViewTables; -1 : no limit
     */
    protected int myMax = -1;
    /**
     * The linkDesc of the detail.
     */
    protected LinkDesc linkDesc;

    /**
     * Master-model column indices of the key columns, in link order; null until
     * ensureKeyIndexExists fills it.
     */
    private int[] keyIndex;
    /**
     * The master panel passed to build().
     */
    private ViewPanel directMasterPanel;
    /**
     * The master of the detail; for a parent link the master of the direct master is used (for a $ link its master, if any); for others directMaster.
     */
    protected ViewPanel linkMasterPanel;
    /**
     * The embedded detail panel; null until it is built.
     */
    protected ViewPanel localLinkPaneViewPanel;
    protected ViewModel localLinkPaneViewModel;
    protected Object[][] masterKey = EMPTY_KEY;

    /**
     * True while the embedded detail uses the multi-row table layout, meaning the last build or
     * rebuild saw more than one selected master row.
     */
    private boolean hasViewTable;
    private boolean cleared;

    /**
     * Stored by connect even when the link is unresolved, because checkMustTransferM reads the
     * tab's enabled state through these.
     */
    private TabbedPane myTabbedPane;
    private int myIndex;

    protected AbstractLinkPane()
      { super(new BorderLayout()); }

    protected final ViewPanel getMasterPanel()
      { return linkMasterPanel; }

    protected final ViewModel getMasterModel()
      { return getMasterPanel().getViewModel(); }

    protected final void parseFilter(DataModel dataModel, StringTokenizer tokenizer)
      {
        // A '{' directly followed by 'i' selects the DIP filter form, marked by myFilterIndex =
        // -2; otherwise the next token names the filter column in the data model.
        int pos = myParams.indexOf('{');
        if(pos != -1 && myParams.charAt(pos+1) == 'i')
          {
            myFilterIndex = -2;
            parseDipFilter(myParams, pos, true);
            return;
          }

        myFilterIndex = dataModel.findColumn(tokenizer.nextToken());
        parseFilterValue(tokenizer);
     }

/**
 * If keyIndex == null then the columnIndizes are retrieved from the masterModel.
 */
    protected final void ensureKeyIndexExists()
      {
        if(keyIndex != null)
            return;

        // Three cases. With no linkDesc, the empty array gives an empty keyIndex. With link
        // columns, only the key-link columns are mapped to master columns: key columns A and C
        // found at 4 and 7 give {4, 7}. With a linkDesc but no link columns, the master's own key
        // indices are used.
        LinkColumnDesc[] linkColumns = linkDesc != null ? linkDesc.linkColumn : new LinkColumnDesc[0];
        if(linkDesc == null || linkColumns.length > 0)
            keyIndex = Arrays.stream(linkColumns).filter(LinkColumnDesc::isKeyLink).mapToInt(kc -> getMasterModel().findColumn(kc.masterColumn)).toArray();
        else
            keyIndex = getMasterModel().getKeyIndizes();
      }
/**
 *
 * @param selectedRows may be empty
 * @return the keys of the selectedRows
 */
    protected final Object[][] newMasterKey(int[] selectedRows)
      {
        // Requires keyIndex to be set already. Selected rows {3, 5} with keyIndex {4, 7} give
        // [[v(3,4), v(3,7)], [v(5,4), v(5,7)]], and an empty selection gives a zero-row array.
        Object[][] newMasterKeys = new Object[selectedRows.length][keyIndex.length];
        for(int i = 0; i < selectedRows.length; i++)
            for(int k = 0; k < keyIndex.length; k++)
                newMasterKeys[i][k] = getMasterModel().getValueAt(selectedRows[i], keyIndex[k]);
        return newMasterKeys;
      }

    protected void rebuild(int... selectedRows)
      { deferredBuild(selectedRows); }

    @Override
    public final ViewPanel getEmbeddedViewPanel()
      { return getEmbeddedViewPanel(false); }

    @Override
    public final ViewPanel getEmbeddedViewPanel(boolean build)
      {
        // Only a build request creates the panel; the plain getter may return null.
        if(build && localLinkPaneViewPanel == null) deferredBuild(null);
        return localLinkPaneViewPanel;
      }

    @Override
    public final String getLinkName()
      { return myLinkName; }

    @Override
    protected final DataModel getModel()
      { return linkMasterPanel == null ? null : linkMasterPanel.getViewModel(); }

    @Override
    public final boolean doRefresh(boolean initial)
      {
        // Any call with initial false returns false without touching the detail.
        if(localLinkPaneViewPanel == null) return false;
        if(initial)
          {
            localLinkPaneViewModel.setMasterRows();
            if(localLinkPaneViewModel.getMasterBaseRow() == -1 && cleared)
                return false;
            if(linkMasterPanel != null)
              {
                Optional<JTable> optionalMasterTable = linkMasterPanel.getOptionalJTable();
                if(optionalMasterTable.isPresent())
                  {
                    JTable masterTable = optionalMasterTable.get();
                    int[] selectedRows = JTables.selectedModelRowsOf(masterTable);
                    // unchanged master keys need no refresh
                    if(compareKeys(selectedRows)) return false;
                    // Selected master keys differ from masterKey, so the detail is refreshed and
                    // restarted, and its own refresh result is returned.
                    boolean canTreeNavigate = localLinkPaneViewPanel.doRefresh(initial);
                    localLinkPaneViewPanel.start();
                    return canTreeNavigate;
                  }
              }

            // With no master table to read a selection from, the detail is refreshed
            // unconditionally.
            return localLinkPaneViewPanel.doRefresh(initial);
          }
        else
            return false;
      }

    @Override
    public final boolean isEmpty(int row)
      { return false; }

    @Override
    public final boolean validate(boolean forGoOutFile)
      {
        // A detail that is not built or not on screen counts as valid.
        if(localLinkPaneViewPanel == null || !localLinkPaneViewPanel.getComponent().isShowing())
            return true;
        else
            return localLinkPaneViewPanel.validate(true);
      }

    @Override
    public final boolean deepValidation()
      {
        if(localLinkPaneViewPanel == null)
            return true;
        ViewModel viewModel = localLinkPaneViewPanel.getViewModel();
        // Master rows and data are reloaded before validating, so the check runs on current data;
        // an IOException is rethrown unchecked.
        viewModel.setMasterRows();
        try
          { viewModel.refresh(); }
        catch (IOException exc)
          { throw new IllegalStateException(exc); }
        return localLinkPaneViewPanel.deepValidation();
      }

    @Override
    public final void store()
        throws Exception
      {
        if(localLinkPaneViewPanel == null)
            return;
        localLinkPaneViewPanel.saveSelection();
        localLinkPaneViewPanel.storePanel();
      }

    @Override
    public void build(String param, int flags, ViewPanel myPanel)
      { build(param, myPanel); }

    public final void build(String id, ViewPanel master)
      {
        myName = id;
        linkMasterPanel = Objects.requireNonNull(master);
        // The master is stored first, but linkDesc and directMasterPanel stay unset until a call
        // with a link name follows.
        if(myLinkName == null) return;  // deferred

        directMasterPanel = linkMasterPanel;
        // For link type 3 the master is moved one level up. For a name starting with "$" it moves
        // one more level, staying put if there is no higher master. If the first step finds no
        // master, linkMasterPanel becomes null.
        linkDesc = LinkDescs.getOptionalLinkDesc(linkMasterPanel, myLinkName).orElse(null);
        if(linkDesc != null && linkDesc.linkType == 3)
          {
            linkMasterPanel = linkMasterPanel.getMaster();
            if(linkMasterPanel != null && linkDesc.linkName.startsWith("$"))
                linkMasterPanel = Objects.requireNonNullElse(linkMasterPanel.getMaster(), linkMasterPanel);
          }
      }

    @Override
    public boolean enableStatus(int row)
      { return super.enableStatus(row) && (row < 0 || !getMasterModel().isNew(row)); }

    @Override
    public final boolean checkForModification()
      {
        if(localLinkPaneViewPanel == null) return false;
        else                               return localLinkPaneViewPanel.checkForModification();
      }

    @Override
    public final Viewlet.SaveType checkForSave(boolean copy)
      {
        if(localLinkPaneViewPanel == null) return Viewlet.SaveType.NONE;
        else                               return localLinkPaneViewPanel.checkForSave(copy);
      }

    @Override
    public final void connect(TabbedPane tabbed, int index)
      {
        myTabbedPane = tabbed;
        myIndex = index;
        if(linkDesc == null || linkMasterPanel == null)
            return;
        linkDesc.connect(linkMasterPanel, tabbed, index);
      }

/**
* An AbstractLinkPane can only display a single Detail !
* @param viewPanel
* @return true if viewPanel is the embedded detail or is shown by it; false otherwise
 */
    @Override
    public final boolean showPanel(ViewPanel viewPanel)
      {
        if(localLinkPaneViewPanel == viewPanel)
            return true;
        else if(localLinkPaneViewPanel != null)
            return localLinkPaneViewPanel.showPanel(viewPanel);
        else
            return false;
      }

    @Override
    public final ViewPanel getDetailPanel(String linkName)
      { return linkName.equals(getLinkName()) ? getEmbeddedViewPanel(true) : null; }

    @Override
    public final void saveSelection()
      {
        if(localLinkPaneViewPanel != null)
            localLinkPaneViewPanel.saveSelection();
      }

    @Override
    public final void restoreSelection()
      {
        if(localLinkPaneViewPanel != null)
            localLinkPaneViewPanel.restoreSelection();
      }

    @Override
    public final void setContainer(JPanel p)
      {}

    @Override
    public final JPanel getEditPanel(String param, DataModel dataModel, List<MaskItem> maskItems)
      {
        parseParams(param, dataModel);
        ViewModel viewModel = (ViewModel)dataModel;
        ViewPanel parentViewPanel = viewModel.getViewPanel();
        build("", parentViewPanel);
        return getMaskPanel();
      }

    @Override
    public final JPanel getMEditPanel(String param, DataModel dataModel, List<MaskItem> maskItems, boolean multi, boolean[] selectedRows)
      { return null; }

    @Override
    public final JPanel getSelectPanel(String param, DataModel d, List<MaskItem> m, SelectDialogPanel dialogPanel)
      {
        ViewPanel viewPanel = dialogPanel.getViewPanel();
        return LinkDescs.getOptionalLinkDesc(viewPanel, param).map(dialogPanel::makeLinkSelectPane).map(SelectPanel::getPanelComponent).orElse(null);
      }

    @Override
    public final MaskItem[] getMaskItem()
      { return new MaskItem[0]; }

    @Override
    public final void checkSetTabColor()
      {}

    @Override
    public final boolean isAnyOn()
      { return localLinkPaneViewModel != null && localLinkPaneViewModel.isSelectOn(); }

    @Override
    public final void setModel(ViewModel model, int columnIndex)
      { localLinkPaneViewModel = model; }

    @Override
    public final JPanel getComponent()
      { return getMaskPanel(); }

    @Override
    public final AbstractCmdPanel getCmdPanel()
      { return null; }

    @Override
    public final void close()
      { if(localLinkPaneViewPanel != null) localLinkPaneViewPanel.close(); }

    @Override
    public final List<DataPanel> getDataPanels()
      { return List.of(); }

    @Override
    public final List<SelectPanel> getSelectPanel()
      { return List.of(); }

    @Override
    public final boolean refreshLov(int[] detailColumns, boolean modified)
      {
        if(localLinkPaneViewPanel == null) return false;
        // Without link columns, no master column change can concern this detail.
        LinkColumnDesc[] linkColumns = linkDesc.linkColumn;
        if(linkColumns.length == 0) return false;

        for(int detailColumn : detailColumns)
          {
            // The first changed column whose name matches a link's master column decides the
            // result. Because doRefresh(false) always returns false, an unmodified change only
            // restarts the panel.
            String columnName = getMasterModel().getColumnName(detailColumn);
            for(LinkColumnDesc linkColumn : linkColumns)
                if(columnName.equals(linkColumn.masterColumn))
                  {
                    if(doRefresh(modified)) return true;
                    else
                      {
                        localLinkPaneViewPanel.start();
                        return false;
                      }
                  }
          }
        return false;
      }

/**
 * Build the detail-panel if the link is a real LINK (not a MaskPaneLink).
 * @param rows the selected master rows; null to take them from the master panel
 */
    protected final void deferredBuild(int[] rows)
      {
        JPanel p = getMaskPanel();
        // An unresolved link shows a text label instead, and the detail panel stays null.
        if(linkDesc == null)
          {
            JLabel label = new JLabel("unknown link:  " + myLinkName);
            p.add(label, BorderLayout.CENTER);
            return;
          }

        // Explicit rows take precedence; null means the master panel's current selection, or none
        // when there is no master.
        int[] selectedRows = rows == null ? linkMasterPanel == null ? new int[0] : ViewPanels.selectedModelRowsOf(linkMasterPanel) : rows;
        if(localLinkPaneViewPanel == null)
          {
            // The detail is made from the panel passed to build, even when linkMasterPanel was
            // moved up. Subclass hooks run before init, and the layout is chosen from the
            // selection count.
            localLinkPaneViewPanel = directMasterPanel.makeDetailPanel(linkDesc, false);
            localLinkPaneViewPanel.setInner();
            localLinkPaneViewPanel.setInTabbed(true);
            setColumns();
            modifyViewPanel();

            localLinkPaneViewPanel.init();
            localLinkPaneViewPanel.setTableVisible(selectedRows.length <= 1, selectedRows.length > 1);
            hasViewTable = selectedRows.length > 1;
            if (linkMasterPanel != null)
                localLinkPaneViewPanel.setParentId(getParentId(linkMasterPanel));
            localLinkPaneViewModel = localLinkPaneViewPanel.getViewModel();
          }
        else if(mustRebuild(selectedRows.length))
          {
            localLinkPaneViewPanel.setTableVisible(hasViewTable, selectedRows.length > 1);
            hasViewTable = selectedRows.length > 1;
          }
        localLinkPaneViewModel.setMasterRows(selectedRows);

        // An explicitly empty selection clears and refreshes the detail, and adds its component
        // only if the mask panel is still empty.
        if(rows != null && rows.length == 0)
          {
            ViewModel viewModel = localLinkPaneViewPanel.getViewModel();
            viewModel.clear();
            localLinkPaneViewPanel.doRefresh(true);
            Component[] components = p.getComponents();
            if(components == null || components.length == 0)
              {
                p.removeAll();
                p.add(localLinkPaneViewPanel.getComponent(), BorderLayout.CENTER);
                if(myCmdPanel != null)
                    p.add(myCmdPanel, BorderLayout.SOUTH);
                p.repaint();
              }
          }
        else
          {
            // The select dialog opens first only for table views that request it. A refresh is
            // forced only when rows were passed explicitly, before the panel is started and put in
            // place.
            if(localLinkPaneViewPanel.getViewDesc().isSelectFirst() && localLinkPaneViewPanel.getViewDesc().isViewTable())
                localLinkPaneViewPanel.showSelectDialog();
            if(rows != null) localLinkPaneViewPanel.doRefresh(true);
            localLinkPaneViewPanel.start();
            p.removeAll();
            p.add(localLinkPaneViewPanel.getComponent(), BorderLayout.CENTER);
            if(myCmdPanel != null)
                p.add(myCmdPanel, BorderLayout.SOUTH);
            p.repaint();
          }
      }

    private boolean mustRebuild(int rows)
      { return rows > 1 ? !hasViewTable : hasViewTable;}

    protected final boolean compareKeys(int... selectedRows)
      {
        // Missing key columns or a different row count count as changed, so the detail refreshes.
        if (keyIndex == null || keyIndex.length == 0 || selectedRows.length != masterKey.length) return false;
        for(int i = 0; i < selectedRows.length; i++)
          {
            int modelRow = selectedRows[i];
            for(int k = 0; k < keyIndex.length; k++)
                if(!Objects.equals(masterKey[i][k], getMasterModel().getValueAt(modelRow, keyIndex[k])))
                    return false;
          }
        return true;
      }

    protected void checkMustTransferM(int[] selectedRows)
      {
        // For enabling links in a connected tab, the transfer flag just mirrors whether the tab is
        // disabled.
        if(linkDesc.isEnabling() && myTabbedPane != null)
          {
            JTabbedPane tabbed = myTabbedPane.getTabbedPane().orElseThrow();
            mustTransfer = !tabbed.isEnabledAt(myIndex);
            return;
          }

        // Requires at least one selected row; the first row's result decides before the others are
        // checked.
        checkMustTransfer(selectedRows[0]);
        if(mustTransfer) return;

        if(myFilterIndex == -1)
            ;
        else if(myFilterIndex == -2)
          {
            for(int i = 1; i < selectedRows.length; i++)
              {
                mustTransfer = !evaluateDip(getMasterModel(), selectedRows[i]);
                if(mustTransfer) return;
              }
          }
        else
          {
            // All rows must share the first row's Integer value in the filter column: values 2, 2,
            // 5 set mustTransfer at the third row.
            Integer tpl = (Integer)getMasterModel().getValueAt(selectedRows[0], myFilterIndex);
            for(int i = 1; i < selectedRows.length; i++)
              {
                Integer value = (Integer)getMasterModel().getValueAt(selectedRows[i], myFilterIndex);
                if(!Objects.equals(tpl, value))
                  {
                    mustTransfer = true;
                    return;
                  }
              }
          }
      }

    private static String getParentId(ViewPanel mPanel)
      {
        String p = mPanel.getParentId();
        // Walks up the master chain until a panel has a parent id; at the top the frame's id is
        // used, or "" when the frame is not a ViewFrame.
        while(p == null)
          {
            if(mPanel.getMaster() == null)
                return getParentFrameId(mPanel);
            else
              {
                mPanel = mPanel.getMaster();
                p = mPanel.getParentId();
              }
          }
        return p;
      }

    private static String getParentFrameId(ViewPanel panel)
      {
        JInternalFrame ifr = panel.getParentFrame();
        return ifr instanceof ViewFrame ? ((ViewFrame)ifr).getId() : "";
      }

    /**
     * Called once by deferredBuild after the detail panel is created and before its init.
     */
    protected abstract void setColumns();

    /**
     * Runs right after setColumns, also before init, on the newly made detail panel.
     */
    protected abstract void modifyViewPanel();

  }
