/*
 * Blocks inserting, editing and deleting rows once LGRB_UEBERNAHME_DATUM holds a value. Inserts
 * are judged on the master rows that retrieveMasterSelection returns. Edits and deletes are judged
 * on the row's own date column, which checkModifiable looks up and caches in colUebernahmeDatum.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Rows can only be inserted, edited or deleted as long as no LGRB_UEBERNAHME_DATUM is set.
 */
public class GwZuordAuHydroLgrbModel extends SeldatorModel
{
  private static final long serialVersionUID = -2659180197507109942L;

  /**
   * The value -1 means not yet looked up. A failed lookup also leaves -1, so findColumn is tried
   * again on the next call.
   */
  private int colUebernahmeDatum = -1;


  @ConfigurableConstructor
  public GwZuordAuHydroLgrbModel(
    @ConfigurableParameter (type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
    final ViewContext viewContext)
  {
    super(viewContext);
  }


  @Override
  public boolean canInsert(boolean accessControl)
  {
    // Without a master, the superclass alone decides. With a master, every returned master row
    // must have a null date, and a missing date column or an empty selection refuses the insert.
    // For example, two master rows where the second is dated give false.
    if (!super.canInsert(accessControl))
      return false;
    final ViewModel master = getMasterModel();
    if (master != null)
    {
      final int masterCol = master.findColumn("LGRB_UEBERNAHME_DATUM");
      if (masterCol < 0)
        return false;
      final int[] masterRows = ViewModels.retrieveMasterSelection(this);
      if (masterRows.length == 0)
        return false;
      for (int row : masterRows)
        if (master.getValue(row, masterCol) != null)
          return false;
    }
    return true;
  }


  @Override
  public boolean canDelete(int rowIndex)
  {
    if (!super.canDelete(rowIndex))
      return false;
    return checkModifiable(rowIndex);
  }


  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    if (!super.isCellEditable(rowIndex, columnIndex))
      return false;
    return checkModifiable(rowIndex);
  }


  private boolean checkModifiable(int rowIndex)
  {
    if (colUebernahmeDatum < 0)
      colUebernahmeDatum = findColumn("LGRB_UEBERNAHME_DATUM");
    // A model without the date column treats every row as read-only.
    return colUebernahmeDatum >= 0 && null == getValue(rowIndex, colUebernahmeDatum);
  }

}
