/*
 * A Swing panel for a structured view whose rows each carry a type bit code, where each type has
 * its own view. makeColumnCnfView merges the views of all types into one tab model and records in
 * tabbedTypes which type owns each tab. notifySetSelected expands the selected row's type through
 * the type tree and enables only the tabs whose type bits overlap it. initLinkDescs merges the
 * link descriptors of all types by link name. Selection, table, modification, insert-copy and
 * refresh events all pass through checkButtons, which re-runs notifySetSelected whenever rows are
 * selected.
 */
package xcnf.core.view.structured;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;

import xcnf.core.Global;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.generator.TabModelGenerators;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.SequentialViewModelDetailAdapter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.CnfView;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.updater.Updater;

public abstract class AbstractStructuredViewPanel extends SimpleViewPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Set in makeColumnCnfView and read by specialInit, makeCnfSelectCnf and initLinkDescs, so those
   * calls hit a NullPointerException if it has not run first.
   */
  private AbstractStructuredViewModel structModel;
  /**
   * Column holding each row's type code; stays -1 until specialInit runs for a table view, and
   * enableButtons does nothing while it is -1.
   */
  protected int typeIndex = -1;
  /**
   * One entry per horizontal tab giving the type code that owns it, so tab i matches
   * tabbedTypes[i].
   */
  private int[] tabbedTypes;

  @Override
  public void init() {
    // A base model with type code 0 is rejected with IllegalArgumentException before any setup
    // happens.
    AbstractStructuredViewModel structBaseModel = (AbstractStructuredViewModel) getViewModel().getBaseModel();
    if (structBaseModel.getTypeCode() == 0) {
      throw new IllegalArgumentException();
    }
    // Reset so that initLinkDescs() builds the link descriptors anew.
    myLinkDesc = null;
    super.init();
  }

  public final void doCommitWithUpdater(Updater additionalUpdater) {
    super.doCommit(additionalUpdater);
  }

  @Override
  public boolean showSelectDialog() {
    AbstractStructuredViewModel structBaseModel = (AbstractStructuredViewModel) getViewModel().getBaseModel();
    // With type code 0 no dialog is shown, and the dialog only opens when a SELECT menu button
    // exists.
    if (structBaseModel.getTypeCode() == 0)
      return true;
    if (menuButtons.containsKey(StdFunc.ActionType.SELECT))
      return super.showSelectDialog();
    return true;
  }

  @Override
  protected CnfView getCnfViewSelect() {
    return myCnfView;
  }

  @Override
  protected void specialInit() {
    // Sequential detail adapters keep their model unwrapped and get no filter panel, type index or
    // initial sort.
    if (getViewModel() instanceof SequentialViewModelDetailAdapter)
      return;
    // The description is saved first because the SimpleFilterModel wrapper must receive it again
    // after preInit.
    ViewDesc viewDesc = getViewModel().getViewDesc();
    setViewModel(new SimpleFilterModel(getViewModel()));
    ((SimpleFilterModel) getViewModel()).preInit();
    getViewModel().setViewDesc(viewDesc);
    // Without select-first the data loads at once and the row count is shown; an IOException is
    // reported and setup carries on.
    if (!getViewDesc().isSelectFirst()) {
      try {
        getViewModel().refresh();
        rowCountLabel.setText(Integer.toString(getViewModel().getRowCount()));
      } catch (IOException exc) {
        Global.err(getViewContext(), "can't refresh data model", exc);
      }
    }
    if (getViewDesc().isViewTable()) {
      TypeDesc[] typeDescs = structModel.getTypeDescs();
      typeIndex = structModel.getTypeIndex();
      // Combine the filter panel parameters of all types
      String params = Stream.of(typeDescs)
                            .map(typeDesc -> typeDesc.vd.getSelPanelParams())
                            .filter(Objects::nonNull)
                            .collect(Collectors.joining(" "));
      myFilterPanel = new SimpleFilterPanel();
      // If no type has filter parameters the joined string is empty and null is passed instead.
      myFilterPanel.parseParams(Strings.emptyToNull(params));
      initialSort();
    }
  }

  @Override
  protected CnfView makeColumnCnfView() {
    structModel = ((AbstractStructuredViewModel) getViewModel().getBaseModel());
    TypeDesc[] typeDescs = structModel.getTypeDescs();
    int[] tabSet = new int[typeDescs.length];
    int selectMask=getViewDesc().getSelectMask(getViewContext());
    int maskMask=getViewDesc().getMaskMask(getViewContext());
    String firstViewName=typeDescs[0].viewName;
    // The first type's view opens the combined tab model, and its ViewDesc is used for the whole
    // CnfView.
    ViewModel tabModel = TabModelGenerators.createCnfTabModel(getViewContext(),firstViewName,1,false, selectMask, maskMask);
    ViewDesc viewDesc = tabModel.getViewDesc();
    tabSet[0] = tabModel.getRowCount();
    int tabbedSize = tabSet[0];
    for (int i = 1; i < typeDescs.length; i++) {
      // A type without a view adds no tabs and keeps tabSet[i] at 0.
      if (typeDescs[i].viewName == null) {
        continue;
      }
      String otherViewName=typeDescs[i].viewName;
      ViewModel tableModel = TabModelGenerators.createCnfTabModel(getViewContext(),otherViewName,1,false, selectMask, maskMask);
      tabModel.insertModel(tableModel);
      tabSet[i] = tableModel.getRowCount();
      tabbedSize += tabSet[i];
    }
    CnfView cnfView = new CnfView(this.getViewName(), getViewModel(), myColumnModel, 1, false);
    cnfView.setTabModel(tabModel,viewDesc);
    // Example: type 2 with two tabs, type 4 without a view and type 8 with one tab give tabSet
    // {2,0,1} and tabbedTypes {2,2,8}.
    tabbedTypes = new int[tabbedSize];
    // Map each tab to the type it belongs to
    for (int i = 0, k = 0; i < typeDescs.length; i++) {
      int type = typeDescs[i].type;
      for (int size = tabSet[i]; size > 0; size--) {
        tabbedTypes[k++] = type;
      }
    }
    return cnfView;
  }

  @Override
  protected CnfView makeCnfSelectCnf() {
    TypeDesc[] typeDescs = structModel.getTypeDescs();
    int selectMask=getViewDesc().getSelectMask(getViewContext());
    int maskMask=getViewDesc().getMaskMask(getViewContext());
    String firstViewName=typeDescs[0].viewName;
    // This builds the same merged tab model as makeColumnCnfView for level 2 and the select model,
    // but without the null-view check or a tab-to-type map.
    ViewModel tabModel = TabModelGenerators.createCnfTabModel(getViewContext(),firstViewName,2,false, selectMask, maskMask);
    ViewDesc viewDesc = tabModel.getViewDesc();
    for (int i = 1; i < typeDescs.length; i++) {
      String otherViewName=typeDescs[i].viewName;
      ViewModel tableModel = TabModelGenerators.createCnfTabModel(getViewContext(),otherViewName,2,false, selectMask,maskMask);
      tabModel.insertModel(tableModel);
    }
    CnfView cnfView = new CnfView(this.getViewName(), getViewModel(), mySelectModel, 2, true);
    cnfView.setTabModel(tabModel,viewDesc);
    return cnfView;
  }

  @Override
  protected void initLinkDescs() {
    // The descriptors are built once; init sets myLinkDesc to null to force a rebuild.
    if (myLinkDesc != null)
      return;
    TypeDesc[] typeDescs = structModel.getTypeDescs();
    Map<String, LinkDesc> linkDescMap = new HashMap<String, LinkDesc>();
    int count = 0;
    for (int i = 0; i < typeDescs.length; i++) {
      // Types whose model was cleared or never generated give no links.
      if (typeDescs[i].model == null)
        continue;
      ViewDesc viewDesc = typeDescs[i].model.getViewDesc();
      LinkDesc[] clonedDescs = getViewContext().getInstance(ViewCache.class).makeLinkDescsClone(typeDescs[i].viewName,
          viewDesc.getLinkMask(getViewContext()),viewDesc.getLinkDescModifier());
      for (int k = 0; k < clonedDescs.length; k++) {
        // The first descriptor for a link name is kept and tagged with its type, and later
        // duplicates only OR in their type bits. For example, link "x" in types 1 and 4 ends with
        // type 5.
        LinkDesc linkDesc = linkDescMap.get(clonedDescs[k].linkName);
        if (linkDesc == null) {
          clonedDescs[k].type = typeDescs[i].type;
          linkDescMap.put(clonedDescs[k].linkName, clonedDescs[k]);
          count++;
        } else
          linkDesc.type |= typeDescs[i].type;
      }
      // Each type's clones are parked in slot so the second pass can collect them in type order.
      typeDescs[i].slot = clonedDescs;
    }
    myLinkDesc = new LinkDesc[count];
    count = 0;
    for (TypeDesc typeDesc : typeDescs) {
      LinkDesc[] linkDescs = (LinkDesc[]) typeDesc.slot;
      if (linkDescs == null)
        continue;
      for (LinkDesc linkDesc : linkDescs) {
        // Removing the name after use keeps each link name once, so exactly count entries fill the
        // array.
        if (linkDescMap.get(linkDesc.linkName) != null) {
          myLinkDesc[count++] = linkDesc;
          linkDescMap.remove(linkDesc.linkName);
        }
      }
    }
  }
  private void initialSort() {
    AbstractColumnDesc[] columnDescs = getViewModel().getAllColumnDescs();
    // A throwaway sort grid over all columns yields the grid model that persistentSort applies.
    GridColumnModel sortGridModel = new GridColumnModel(getViewContext(),columnDescs, GridColumnModel.Type.SORT);
     sortGridModel.init();
     CnfView cnfView = new CnfView(null,getViewModel(), sortGridModel, 1, false);
     ViewModel sortModel=cnfView.getGridModel();
    persistentSort(sortModel);
  }

  @Override
  protected final void persistentSort(ViewModel sortModel) {
    super.persistentSort(sortModel);
    // save the resulting sort layout in the view description
    getViewDesc().setSortLayout(ColumnDescs.getSortLayout(getViewModel().getAllColumnDescs()));
  }

  @Override
  protected final void doPersistentSortColumn(AbstractColumnDesc columnDesc) {
    int columnIndex=getViewModel().findColumn(columnDesc.columnName);
    getViewModel().sort(columnIndex,true);
  }

  @Override
  protected void notifySetSelected(boolean selected) {
    // A panel whose base model is not structured leaves buttons and tabs untouched.
    if (!(getViewModel().getBaseModel() instanceof AbstractStructuredViewModel))
      return;
    AbstractStructuredViewModel structBaseModel = (AbstractStructuredViewModel) getViewModel().getBaseModel();
    int type = -1;
    if (selected) {
      int row = ViewPanels.selectedModelRowOf(this);
      // No row selected, or a row past the model's end, returns without updating the handler or
      // the tabs.
      if (row == -1 || row >= getViewModel().getRowCount())
        return;
      int baseRow = getViewModel().getBaseRow(row);
      Integer tVal = null;
      // The type comes from the base model's type column at the mapped row. expand then adds
      // ancestor types, so tabs of parent types are enabled too.
      if (baseRow >= 0 && baseRow < structBaseModel.getRowCount())
        tVal = (Integer) structBaseModel.getValueAt(baseRow, structBaseModel.getTypeIndex());
      if (tVal != null) {
        type = tVal.intValue();
        type = structBaseModel.getTypeTree().expand(type);
      }
      actionHandler.setSelected(selected, type, this.getViewModel().isNew(row));
    } else
      actionHandler.setSelected(selected, type, false);
    enableTabs(type);
    if (getVerticalTabbedPane() != null) {
      getVerticalTabbedPane().setMasterSelected(selected);
    }
    enableButtons();
  }

  @Override
  public void valueChanged(ListSelectionEvent evt) {
    super.valueChanged(evt);
    // Intermediate events during a drag are ignored, and buttons update once the selection
    // settles.
    if (evt.getValueIsAdjusting()) {
      return;
    }
    enableButtons();
  }

  private void enableButtons() {
    if (ViewPanels.isSelectionEmpty(this) || typeIndex == -1) {
      return;
    }
    // we already checked isSelectionEmpty()
    int[] sel = ViewPanels.selectedModelRowsOf(this);
    // Only the first selected row's type decides the insert-copy state.
    Integer value = (Integer)getViewModel().getValueAt(sel[0],typeIndex);
    if (value == null) {
      return;
    }
    int masterType = value.intValue();
    AbstractStructuredViewModel structBaseModel = (AbstractStructuredViewModel) getViewModel().getBaseModel();
    int modelType = structBaseModel.getTypeCode();
    Action insertcopyAction = getAction(StdFunc.ActionType.INSERT_COPY);
    if (insertcopyAction != null) {
      boolean enabled = sel.length == 1
            && getViewModel().canInsert(true)
            && (masterType & modelType) == masterType;
      insertcopyAction.setEnabled(enabled);
    }
    // delete button
    Action deleteAction = getAction(StdFunc.ActionType.DELETE);
    if (deleteAction != null) {
      int rows = getViewModel().getRowCount();
      for(int element : sel) {
        // Selected indexes past the current row count are skipped.
        if (element >= rows)
          continue;
        if (!getViewModel().canDelete(element)) {
          deleteAction.setEnabled(false);
          return;
        }
      }
    }
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    checkButtons();
  }

  private void enableTabs(int selectedType) {
    for (int i = 0; i < tabbedTypes.length; i++) {
      XTabbedPane tp = getHorizontalTabbedPane();
      boolean enabled = (selectedType & tabbedTypes[i]) != 0;
      tp.setEnabledAt(i, enabled);
      // When the tab being disabled is the selected one, an HTML-wrapped title is cut back by
      // fixed lengths and the selection jumps to tab 0.
      if (!enabled && tp.getSelectedIndex() == i) {
        String title = tp.getTitleAt(i);
        if (title.startsWith("<html>")) {
          int length = title.length();
          title = title.substring(9, length - 11);
          tp.setTitleAt(i, title);
        }
        tp.setSelectedIndex(0);
      }
    }
  }

  protected final void checkButtons() {
    int[] sel = ViewPanels.selectedModelRowsOf(this);
    if (sel.length > 0) {
      notifySetSelected(true);
    }
  }

  @Override
  public void setModified(boolean modified) {
    super.setModified(modified);
    checkButtons();
  }

  @Override
  protected int doInsertCopy() {
    int result=super.doInsertCopy();
    checkButtons();
    return result;
  }

  @Override
  protected void refresh(boolean configure, boolean layout, Condition whereTerm) {
    super.refresh(configure, layout, whereTerm);
    checkButtons();
  }
}
