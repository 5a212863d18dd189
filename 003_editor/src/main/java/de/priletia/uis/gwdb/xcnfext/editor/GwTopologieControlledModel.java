package de.priletia.uis.gwdb.xcnfext.editor;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;

/**
 * Common code for all models where some columns are controlled by the topology
 * (column MO_TOPOLOGIE_NR of the satellite).<br>
 */
public abstract class GwTopologieControlledModel extends SeldatorModel implements MstConstants
{
  private static final long serialVersionUID = -1044647115396496816L;
  private static String[] CONTROLLED_COLUMNS
    = { "LANGNAME", "LANGNAME_EXTERN", "RECHTSWERT", "HOCHWERT", "RW_HW_HERKUNFT_NR",
      "KARTE_NR", "KARTE_TYP", "STAAT_NR", "GEMEINDE_NR", "ORTSTEIL_NR", "KREIS",
      "GEMEINDE", "ORTSTEIL", "BREITE_GRAD", "BREITE_MIN", "BREITE_SEK", "LAENGE_GRAD",
      "LAENGE_MIN", "LAENGE_SEK", "LAENGE", "BREITE" };
  
  private List<Integer> controlledColumnIndices;


  @ConfigurableConstructor
  public GwTopologieControlledModel(
    @ConfigurableParameter (type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
    final ViewContext viewContext)
  {
    super(viewContext);
  }

  
  /**
   * Returns the indices of columns that will be <b>disabled</b> for editing depending on the value of
   * column MO_TOPOLOGIE_NR.
   */
  public static List<Integer> getControlledColumnIndices(final ViewModel model)
  {
    // Capacity is the full list length; columns the given model lacks (findColumn below zero) are
    // skipped, so the result may be shorter or empty.
    final ArrayList<Integer> result = new ArrayList<>(CONTROLLED_COLUMNS.length);
    for (String colName : CONTROLLED_COLUMNS)
    {
      final int index = model.findColumn(colName);
      if (index >= 0)
        result.add(index);
    }
    return result;
  }


  protected List<Integer> getControlledColumnIndices()
  {
    // Resolved lazily on first use, so the column list is read once and then kept for the life of
    // this model.
    if (controlledColumnIndices == null)
      controlledColumnIndices = getControlledColumnIndices(this);
    return controlledColumnIndices;
  }


  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    if (!super.isCellEditable(rowIndex, columnIndex))
      return false;
    // Only controlled columns depend on the topology; every other column stays editable whenever
    // the superclass allows it.
    if (getControlledColumnIndices().contains(columnIndex))
    {
      final Number topologie = getTopologie(rowIndex);
      // A row without a resolvable topology (no satellite, unmapped row, missing column or null
      // value) locks the controlled columns.
      return topologie != null && isEditableAllowedForTopologie(topologie.intValue());
    }
    return true;
  }


  /**
   * Is editing and setting values allowed for this Topologie Type?
   * "Value" means a value in a column which is controlled by
   * the topology.
   * 
   * @see #getControlledColumnIndices(ViewModel)
   */
  public abstract boolean isEditableAllowedForTopologie(int topologieNr);


  private Number getTopologie(int rowIndex)
  {
    final ViewSatellite sat = getSatellite();
    // The view row must be mapped to the satellite's base row; -1 marks "no row" and
    // short-circuits the following lookups.
    final int masterBaseRow = (sat == null) ? -1 : sat.resolveBaseRowIndex(rowIndex);
    final int colTopologie = (masterBaseRow < 0) ? -1 : sat.findColumn("MO_TOPOLOGIE_NR"); 
    // Assumes MO_TOPOLOGIE_NR holds a Number; any other type would fail with a ClassCastException.
    return (colTopologie < 0) ? null : (Number) sat.getValueAt(masterBaseRow, colTopologie);
  }

}
