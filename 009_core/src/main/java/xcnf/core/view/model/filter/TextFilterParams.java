/*
 * Supplies variables to filter expressions evaluated over a view model. resolveHandle turns each
 * named reference into a handle when it is parsed, and resolveVariable fills in a value for that
 * handle. An @x reference yields the string set by setX, and a plain name yields the cell at the
 * current row (myRow) in the named column.
 */
package xcnf.core.view.model.filter;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.DipValue;
import xcnf.core.dip.XcnfParams;
import xcnf.core.view.model.ViewModel;

public final class TextFilterParams extends XcnfParams {

  private String myX;

  TextFilterParams(final ViewModel viewModel) {
    super(viewModel);
  }

  @Override
  public final int resolveHandle(final char escape, final int src, final String name) throws DipException {

    int handle;
    switch (escape) {
    case ('$'):
      handle = -1;
      break;
    case ('@'):
      // Only @x is known, and it gets handle 0; any other @ name throws DipException.
      if ("x".equals(name)) {
        handle = 0;
      } else {
        throw new DipException(("invalid variable name: " + name));
      }
      break;
    case (' '):
      handle = getModel().findColumn(name);
      break;
    default:
      throw unkownEscapeCharException(escape);
    }

    return handle;
  }

  @Override
  public final DipValue resolveVariable(final char escape, final int src, final int handle, final DipValue dipValue)
      throws DipException {

    DipValue value;
    switch (escape) {
    case ('@'):
      dipValue.setType(DipValue.STRING);
      dipValue.setValue(myX);
      value = dipValue;
      break;
    case (' '):
      // The DipValue passed in is filled and returned instead of a new one being created.
      final Object cellValue = getModel().getValueAt(myRow, handle);
      final int type = DipParser.getDipType(cellValue);
      dipValue.setType(type);
      dipValue.setValue(cellValue);
      value = dipValue;
      break;
    default:
      throw unkownEscapeCharException(escape);
    }

    return value;
  }

  public final void setX(final String value) {
    myX = value;
  }

}
