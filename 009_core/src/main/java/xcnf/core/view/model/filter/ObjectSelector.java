/*
 * Selects a row when its value equals the filter value, or any element of it when the filter value
 * is an Object array, with a null-safe comparison. NullObjectSelector extends this class.
 */
package xcnf.core.view.model.filter;

import java.util.Arrays;
import java.util.Objects;

import xcnf.core.view.model.ViewModel;

@SuppressWarnings("unchecked")
public class ObjectSelector extends AbstractSelector {

  ObjectSelector() {

  }

  ObjectSelector(final ViewModel model, final int columnIndex) {
    super(model, columnIndex);
  }

  @Override
  public boolean rowSelected(final Object value) {
    return (getVal() instanceof Object[]) ? Arrays.stream((Object[]) getVal())
        .anyMatch(val -> Objects.equals(value, val)) : Objects.equals(value, getVal());
  }

  @Override
  protected ObjectSelector makeEmptyClone() {
    return new ObjectSelector();
  }

}
