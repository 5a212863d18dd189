/*
 * Acts as its own factory: newGenerator stores the parameter string as a property name and returns
 * this same instance, so every generator handed out shares the last stored name.
 */
package xcnf.core.view.column.value.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.ViewModel;

public final class PropertyValueGenerator implements ValueGenerator, ValueGeneratorFactory {

  private String property;

  @Override
  public ValueGenerator newGenerator(ViewContext viewCtx, String params) {
    property = params;
    return this;
  }

  /**
   * Expands the property against the model's view context, then lets the column's descriptor
   * convert the text.
   */
  @Override
  public Object makeValue(ViewModel model, int row, int column, Object value) {
    String stringValue = ViewContexts.expandProperty(model.getViewContext(), property);
    return model.getColumnDesc(column).loadInitialValue(stringValue);
  }
}
