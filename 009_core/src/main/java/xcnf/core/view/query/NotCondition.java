package xcnf.core.view.query;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Prefixes a given condition with the {@code NOT} operator, enclosing it in parentheses.
 *
 */
public final class NotCondition implements Condition {

	private final Condition condition;

	/**
	 * The wrapped condition is not checked here; a null fails only when SQL or bindings are
	 * requested.
	 */
	public NotCondition(Condition condition) {
		this.condition = condition;
	}

	@Override
	public String getSQL() {
		// Parentheses keep NOT applied to the whole inner condition, e.g. "NOT (a=1 OR b=2)".
		return "NOT (" + this.condition.getSQL() + ")";
	}

	@Override
	public List<Object> getBindings() {
		return ImmutableList.copyOf(condition.getBindings());
	}

}
