/*
 * Base for generators that compute a cell value by running a configured script. Subclasses supply
 * the ScriptEvaluator, and the row, column and incoming value are ignored.
 */
package xcnf.core.view.column.value.generator;

import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.util.function.Supplier;

import org.springframework.scripting.ScriptEvaluator;
import org.springframework.scripting.ScriptSource;
import org.springframework.scripting.support.StaticScriptSource;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

abstract class ScriptableValueGenerator implements ValueGenerator, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

  @EditorString.EdOptsString(lines = 10)
  @ConfigurableField(editor = EditorString.class, jsonField = "script", label = "Script: ")
  private String script;

  /**
   * The lambda reads script only on the first get, after configuration has filled the field.
   * memoize then keeps that one source, so later changes to script are not seen.
   */
  Supplier<ScriptSource> scriptSourceSupplier = Suppliers.memoize(() -> new StaticScriptSource(script));

  abstract ScriptEvaluator getScriptEvaluator();

  @Override
  public final Object makeValue(ViewModel model, int row, int column, Object value) throws Exception {
    return getScriptEvaluator().evaluate(scriptSourceSupplier.get());
  }
}
