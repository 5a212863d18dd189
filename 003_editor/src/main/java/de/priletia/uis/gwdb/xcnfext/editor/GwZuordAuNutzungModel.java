/*
 * Fills AU_NR of new rows from the master side and allows inserts only while such a number can be
 * found. getAufschlussID reads the number from the first master row that retrieveMasterSelection
 * returns. If the master has MO_NR instead, it reads the number from the only row of the GW_AU
 * detail panel after a refresh. getAufschlussIDFromCache keeps the result, so canInsert and
 * initRow share one lookup, and handleModelLoaded drops it after each load or refresh.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.io.IOException;
import java.util.Optional;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Model whose new rows take the Aufschluss number (AU_NR) from the master selection.
 */
public class GwZuordAuNutzungModel extends SeldatorModel
{
  private static final long serialVersionUID = -2659180197507109942L;

  /**
   * Null means not looked up yet. An empty Optional means the lookup found nothing, so the detail
   * refresh is not repeated until the next load.
   */
  private Optional<Object> mAufschlussIDCache;


  @ConfigurableConstructor
  public GwZuordAuNutzungModel(
    @ConfigurableParameter (type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
    final ViewContext viewContext)
  {
    super(viewContext);
  }


  @Override
  protected void handleModelLoaded()
  {
    super.handleModelLoaded();
    mAufschlussIDCache = null;
  }


  @Override
  public boolean canInsert(boolean accessControl)
  {
    if (!super.canInsert(accessControl))
      return false;
    return getAufschlussIDFromCache() != null;
  }


  @Override
  protected void initRow(int rowIndex, int linkRowIndex)
  {
    super.initRow(rowIndex, linkRowIndex);
    final int columnIndex = findColumn("AU_NR");
    // A value already present in the new row is kept; only a null AU_NR is filled from the master
    // side.
    final Object auID = getValueAt(rowIndex, columnIndex);
    if (auID == null)
      setValueAt(getAufschlussIDFromCache(), rowIndex, columnIndex);
  }


  private Object getAufschlussIDFromCache()
  {
    if (mAufschlussIDCache == null)
      mAufschlussIDCache = Optional.ofNullable(getAufschlussID());
    return mAufschlussIDCache.orElse(null);
  }


  private Object getAufschlussID()
  {
    final int[] masterRowIndizes = ViewModels.retrieveMasterSelection(this);
    if (masterRowIndizes.length == 0)
    {
      return null;
    }
    final ViewModel master = getMasterModel();
    // master has AU_NR: take it from the first selected master row
    int columnIndex = master.findColumn("AU_NR");
    if (columnIndex >= 0)
      return master.getValueAt(masterRowIndizes[0], columnIndex);
    // check the single child row in sat. GW_AU
    columnIndex = master.findColumn("MO_NR");
    // The empty selection already returned above, so this branch runs for exactly one master row.
    if (columnIndex >= 0 && masterRowIndizes.length <= 1)
    {
      final ViewPanel masterPanel = master.getViewPanel();
      final ViewPanel detailPanel = (masterPanel == null) ? null : masterPanel.getDetailPanel("GW_AU");
      // A missing detail panel, or one with unsaved changes, yields no number rather than being
      // refreshed.
      if (detailPanel == null || detailPanel.isModified())
        return null;
      final ViewModel detailModel = detailPanel.getViewModel();
      columnIndex = detailModel.findColumn("AU_NR");
      // setMasterRows and refresh reload the detail for the current master before its rows are
      // read. An IOException yields no number.
      detailModel.setMasterRows();
      try
      {
        detailModel.refresh();
      }
      catch (IOException exc)
      {
        return null;
      }
      // Zero detail rows or several give no unique number, so null is returned.
      if (columnIndex >= 0 && detailModel.getRowCount() == 1)
        return detailModel.getValueAt(0, columnIndex);
    }
    return null;
  }

}
