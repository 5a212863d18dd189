package xcnf.core.view.column.value.generator;

import xcnf.core.context.ViewContext;

/**
 * Creates value generators from a parameter string; named by class in the column configuration.
 */
public interface ValueGeneratorFactory {

	/**
	 * @param ctx    the view context
	 * @param params the configured parameters, may be {@code null}
	 * @return the generator
	 */
	ValueGenerator newGenerator(ViewContext ctx, String params);
}
