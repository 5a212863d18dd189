package xcnf.core.view.column.value.generator;

import xcnf.core.view.model.ViewModel;

/**
 * Takes the configured initial parameter as the value, converted by the column.
 */
public final class DefaultValueGenerator implements ValueGenerator {

	/**
	 * Stateless, so one shared instance is enough.
	 */
	private static final DefaultValueGenerator INSTANCE = new DefaultValueGenerator();

	private DefaultValueGenerator() {
	}

	public static DefaultValueGenerator getInstance() {
		return INSTANCE;
	}

	@Override
	public Object makeValue(final ViewModel model, final int row, final int column, final Object value) {
		// Needs a non-null model, unlike generators that ignore it.
		return model.getColumnDesc(column).loadInitialValue(value);
	}
}
