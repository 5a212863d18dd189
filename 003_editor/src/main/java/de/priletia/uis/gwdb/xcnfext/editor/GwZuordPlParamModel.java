/*
 * Rejects adding a parameter to a parameter list that already holds it. When the model has a GUI
 * component, setValueAt routes PARAMETER_NR changes through checkParameterNr. That method scans
 * every base model row with the same PARLISTE_NR. On a match it shows a warning naming the list
 * and keeps the old value. This model's own column indices are resolved lazily in the ColIndices
 * holder.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Model für Zuordnung Parameter ⇔ Parameterlisten.
 */
public class GwZuordPlParamModel extends SeldatorModel implements MWConstants
{
  private static final long serialVersionUID = -2659180197507109942L;

  /**
   * Built on first use by getColIndices, which is synchronized so that concurrent first calls
   * create only one holder.
   */
  private ColIndices mColIndices;


  @SuppressWarnings ("hiding")
  private class ColIndices
  {
    // The field initializers run when the holder is constructed, so the indices reflect this
    // model's columns at first access.
    public final int parameter_nr = GwZuordPlParamModel.this.findColumn("PARAMETER_NR");
    public final int parliste_nr = GwZuordPlParamModel.this.findColumn("PARLISTE_NR");
  }

  @ConfigurableConstructor
  public GwZuordPlParamModel(
    @ConfigurableParameter (type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
    final ViewContext viewContext)
  {
    super(viewContext);
  }


  private synchronized ColIndices getColIndices()
  {
    if (mColIndices == null)
      mColIndices = new ColIndices();
    return mColIndices;
  }


  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    Object newValue = value;
    // Without a component the value is stored unchecked, so writes on a model with no panel skip
    // the duplicate check.
    if (getComponent() != null)
    { // if visible...
      final ColIndices colIndices = getColIndices(); // will be created with first access
      if (columnIndex == colIndices.parameter_nr)
      {
        final Object oldValue = getValueAt(rowIndex, columnIndex);
        newValue = checkParameterNr(value, oldValue, rowIndex, columnIndex);
      }
    }
    super.setValueAt(newValue, rowIndex, columnIndex);
  }


  /**
   * Test if given parameter is in list.<br>
   * If parameter is already in list show a message and return the old value.
   * 
   * @return old value, if parameter is already in list, newVal otherwise
   */
  private Object checkParameterNr(Object newVal, Object oldVal, int rowIndex, int columnIndex)
  {
    // Null or unchanged values pass without a scan, so setting the same number again never matches
    // its own row.
    if (newVal == null || newVal.equals(oldVal))
      return newVal;
    final ColIndices colIndices = getColIndices();
    final Object parlisteID = getValueAt(rowIndex, colIndices.parliste_nr);
    final ViewModel baseModel = getBaseModel();
    final int rowCount = baseModel.getRowCount();
    // Columns are looked up by name in the base model rather than reusing this model's indices.
    final int parCol = baseModel.findColumn("PARAMETER_NR");
    final int parlistCol = baseModel.findColumn("PARLISTE_NR");
    for (int i = 0; i < rowCount; ++i)
    {
      // Objects.equals also matches base rows with a null PARLISTE_NR when the edited row's list
      // number is null too.
      if (!Objects.equals(parlisteID, baseModel.getValueAt(i, parlistCol)))
        continue; // this model row is not for the same parliste
      final Object parNr = baseModel.getValueAt(i, parCol);
      if (parNr != null && parNr.equals(newVal))
      {
        final Object parlisteName = ViewModels.getValueAt(baseModel, i, "NAME");
        showMessage("Der Parameter ist bereits in der Liste \"" + parlisteName + "\" enthalten.");
        // setValueAt writes this old value back, so the cell keeps its previous number. For
        // example, entering 12 where another row of list 5 already has 12 leaves the cell
        // unchanged.
        return oldVal;
      }
    }
    return newVal;
  }

}
