/*
 * Shared coordinate check for validators. A row passes when RECHTSWERT and HOCHWERT are both
 * filled and, if edited, lie within the CRS_DEFAULT ranges. It also passes when LAENGE_GRAD and
 * BREITE_GRAD are both filled, or when the model has neither RECHTSWERT nor LAENGE_GRAD. Otherwise
 * setMessage stores a German text and INVALID is returned.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.AbstractValidator;
import xcnf.core.view.validator.Validator.ValidationResult;

public abstract class SeldatorValidator extends AbstractValidator implements MstConstants
{

  /**
   * Check, if coordinates are valid.
   */
  protected ValidationResult validateCoordinates(ViewModel model, final int row)
  {
    final int xIndex = model.findColumn("RECHTSWERT");
    final int yIndex = model.findColumn("HOCHWERT");
    // Stored coordinates that were not edited are accepted without a range check.
    if (xIndex >= 0 && haveValues(model, row, xIndex, yIndex))
    {
      // only verify if some values (for a row) have been edited
      // by user.
      if (!modifiedValues(model, row, xIndex, yIndex))
        return ValidationResult.SUCCESS;
      // Each failing column label is appended with a trailing space, so when both values are out
      // of range one message names both columns.
      final StringBuilder invalidCols = new StringBuilder();
      if (!CRS_DEFAULT.checkX((Number) model.getValueAt(row, xIndex)))
        invalidCols.append(model.getColumnDesc(xIndex).getColumnLabel()).append(' ');
      if (!CRS_DEFAULT.checkY((Number) model.getValueAt(row, yIndex)))
        invalidCols.append(model.getColumnDesc(yIndex).getColumnLabel()).append(' ');
      if (invalidCols.length() > 0)
      {
        setMessage("Koordinaten-Angaben ungültig: " + invalidCols);
        return ValidationResult.INVALID;
      }
      return ValidationResult.SUCCESS;
    }
    final int laengeIndex = model.findColumn("LAENGE_GRAD");
    final int breiteIndex = model.findColumn("BREITE_GRAD");
    // Geographic degrees are only checked for presence, not for range.
    if (laengeIndex >= 0 && haveValues(model, row, laengeIndex, breiteIndex))
    {
      return ValidationResult.SUCCESS;
    }
    // This point is reached when a coordinate column exists but its pair is incomplete. For
    // example, RECHTSWERT filled with HOCHWERT null and no degree values gives the incomplete
    // message.
    if (xIndex < 0 && laengeIndex < 0)
      return ValidationResult.SUCCESS; // table has no coordinate columns
    setMessage("Koordinaten-Angaben unvollständig.");
    return ValidationResult.INVALID;
  }


  private static boolean haveValues(final ViewModel model, final int row, final int col1, final int col2)
  {
    return model.getValueAt(row, col1) != null && model.getValueAt(row, col2) != null;
  }


  private static boolean modifiedValues(final ViewModel model, final int row, final int col1, final int col2)
  {
    return model.isModified(row, col1) || model.isModified(row, col2);
  }

}
