package xcnf.core.view.query;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Immutable view query of an SQL text and its bindings.
 */
public final class SimpleViewQuery implements ViewQuery {

	private final String sql;
	private final List<Object> bindings;

	/**
	 * Null SQL fails here. The bindings array is copied, so later changes to the caller's array do
	 * not reach this query.
	 */
	public SimpleViewQuery(String sql, Object... bindings) {
		this.sql = Objects.requireNonNull(sql);
		// Bindings may hold null values, so the copy is kept in a plain unmodifiable list.
		this.bindings = Collections.unmodifiableList(Lists.newArrayList(bindings));
	}

	@Override
	public String getSQL() {
		return sql;
	}

	@Override
	public List<Object> getBindings() {
		return bindings;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("sql", sql).add("bindings", bindings).toString();
	}
}
