/*
 * Matches a row when its numeric value shares at least one set bit with an Integer or Long filter
 * mask, and a null value matches only a null filter.
 */
package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

/**
 * Select rows by bitmask
 */
@SuppressWarnings("unchecked")
public final class MChoiceSelector extends AbstractSelector {

  MChoiceSelector() {

  }

  MChoiceSelector(final ViewModel model, final int columnIndex) {
    super(model, columnIndex);
  }

  @Override
  public final boolean rowSelected(final Object value) {
    if (value == null) {
      return getVal() == null;
    } else if (getVal() == null) {
      return false;
    } else if (getVal() instanceof Integer && (((Number) value).intValue() & (Integer) getVal()) != 0) {
      return true;
    } else if (getVal() instanceof Long && (((Number) value).longValue() & (Long) getVal()) != 0) { return true; }
    return false;
  }

  @Override
  protected final MChoiceSelector makeEmptyClone() {
    return new MChoiceSelector();
  }

}
