/*
 * Produces the initial value for new entries from a configured string, handing it to the column
 * descriptor supplied at construction for conversion.
 */
package xcnf.core.view.column.value.generator;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import xcnf.core.annotation.Published;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

@Published
public class SimpleValueGenerator implements ValueGenerator, AnnotatedConfigurable<Object, Object> {

  @EditorString.EdOptsString(lines = 10)
  @ConfigurableField(editor = EditorString.class, label = "Initalwert", description = "Der Initialwert für neue Einträge.")
  private String initalValue;

  private final AbstractColumnDesc columnDesc;

  /**
   * The descriptor is passed in as the configuration's runtime context, so it is fixed per
   * instance, while initalValue is filled from the configured fields.
   */
  @ConfigurableConstructor
  public SimpleValueGenerator(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) AbstractColumnDesc columnDesc) {
    this.columnDesc = columnDesc;
  }

  /**
   * Model, row, column and value are ignored; the same string is converted on every call.
   */
  @Override
  public Object makeValue(ViewModel model, int row, int column, Object value) throws Exception {
    return columnDesc.loadInitialValue(initalValue);
  }
}
