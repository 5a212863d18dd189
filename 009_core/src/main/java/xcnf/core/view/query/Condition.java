package xcnf.core.view.query;

/**
 * A condition as part of a WHERE clause, with the values bound to its {@code ?} markers.
 *
 * <p>{@link #of()} is the empty condition: it restricts nothing and is left out when conditions
 * are combined, and every condition without SQL text and bindings is that same instance, so
 * {@code Condition.of().equals(condition)} tells whether a condition is empty.
 *
 * @see CompositeCondition
 */
public interface Condition extends QueryPart {

	/**
	 * Logical operators joining the parts of a {@link CompositeCondition}.
	 */
	enum Operator {

		AND,
		OR;
	}

	/**
	 * @return the empty condition
	 */
	static Condition of() {
		return SimpleCondition.EMPTY;
	}

	/**
	 * Returns a condition of the given SQL and bindings; without SQL text (null or blank) and
	 * without bindings this is the empty condition.
	 *
	 * @param sql the SQL of the condition, e.g. {@code "T.VIEW_NAME=?"}
	 * @param bindings the values of the markers in sql
	 * @return see description
	 */
	static Condition of(String sql, Object... bindings) {
		// Blank SQL that still has bindings yields a real condition, so its bindings are kept.
		// of(" ") is the empty condition; of("", 1) is not.
		if ((sql == null || sql.isBlank()) && bindings.length == 0) {
			return of();
		}
		return new SimpleCondition(sql, bindings);
	}

	/**
	 * @param condition a condition, e.g. a where term built with its bindings
	 * @return the condition itself
	 */
	static Condition of(Condition condition) {
		// The argument is returned unchanged, including null.
		return condition;
	}
}
