/*
 * Holds a WHERE condition as fixed SQL text together with its bind values.
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Represents a simple condition as part of a WHERE clause.
 *
 */
final class SimpleCondition implements Condition {

	/**
	 * Empty SQL and no bindings.
	 */
	static final Condition EMPTY = new SimpleCondition("");

	private final String sql;
	private final Object[] bindings;

	public SimpleCondition(String sql, Object... bindings) {
		this.sql = sql;
		// Cloning keeps later changes to the caller's array out of this condition.
		this.bindings = bindings.clone();
	}

	@Override
	public String getSQL() {
		return sql;
	}

	@Override
	public List<Object> getBindings() {
		// ImmutableList.copyOf rejects null elements, so a null binding makes this call throw.
		return ImmutableList.copyOf(bindings);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("sql", sql)
				.add("bindings", bindings)
				.toString();
	}

}
