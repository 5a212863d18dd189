package xcnf.core.view.column.value.generator;

import java.util.Date;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * Generates the current time, e.g. for the time of the last change of a row.
 */
public final class CurrentTimeGenerator implements ValueGenerator, ValueGeneratorFactory {

	@Override
	public ValueGenerator newGenerator(final ViewContext ctx, final String params) {
		// Stateless, so this one instance serves every column, and the parameters are ignored.
		return this;
	}

	@Override
	public Date makeValue(final ViewModel model, final int row, final int column, final Object value) {
		// Model, row and value are ignored, and every call reads the time anew.
		return Global.getCurrentTime();
	}
}
