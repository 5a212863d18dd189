package xcnf.core.view.column.value.generator;

import org.springframework.scripting.ScriptEvaluator;
import org.springframework.scripting.groovy.GroovyScriptEvaluator;

/**
 * Value generator whose value is the result of its configured Groovy script.
 */
public final class GroovyValueGenerator extends ScriptableValueGenerator {

	/**
	 * Each generator creates and keeps its own evaluator.
	 */
	private final ScriptEvaluator scriptEvaluator = new GroovyScriptEvaluator();

	@Override
	ScriptEvaluator getScriptEvaluator() {
		return scriptEvaluator;
	}
}
