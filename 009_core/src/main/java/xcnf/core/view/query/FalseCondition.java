package xcnf.core.view.query;

import java.util.Collections;
import java.util.List;

/**
 * The condition that no row satisfies, e.g. to load the structure of a view without its rows.
 */
public final class FalseCondition implements Condition {

	private static final FalseCondition INSTANCE = new FalseCondition();

	private FalseCondition() {
		// the only instance is INSTANCE
	}

	public static Condition get() {
		return INSTANCE;
	}

	@Override
	public String getSQL() {
		// "1=0" holds for no row, so AND with it selects nothing. It has no markers, hence no
		// bindings.
		return "1=0";
	}

	@Override
	public List<Object> getBindings() {
		return Collections.emptyList();
	}

	@Override
	public String toString() {
		return getSQL();
	}
}
