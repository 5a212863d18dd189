package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Joins conditions with one logical operator. Each part is put in parentheses, e.g. AND of
 * {@code "a=?"} and {@code "b=1 or c=2"} gives {@code "(a=?) AND (b=1 or c=2)"}; the bindings
 * follow in the same order.
 */
public final class CompositeCondition implements Condition {

	private final Condition.Operator operator;
	private final List<Condition> conditions;

	private CompositeCondition(Condition.Operator operator, List<Condition> conditions) {
		this.operator = operator;
		this.conditions = conditions;
	}

	/**
	 * Combines the given conditions. Null and empty conditions are left out; if none is left the
	 * result is the empty condition, if one is left it is returned as it is.
	 *
	 * @param operator the operator joining the conditions
	 * @param conditions the conditions to join
	 * @return the combined condition
	 */
	public static Condition of(Condition.Operator operator, Condition... conditions) {
		return of(operator, Arrays.asList(conditions));
	}

	/**
	 * @see #of(Condition.Operator, Condition...)
	 */
	public static Condition of(Condition.Operator operator, List<? extends Condition> conditions) {
		// The operator is checked even when one part or none remains and it would go unused.
		Objects.requireNonNull(operator);
		// Empty parts are dropped, so AND of "a=?" and the empty condition is just "a=?", without
		// parentheses.
		List<Condition> parts = conditions.stream()
				.filter(Objects::nonNull)
				.filter(condition -> !Condition.of().equals(condition))
				.collect(Collectors.toCollection(ArrayList::new));
		if (parts.isEmpty()) {
			return Condition.of();
		}
		if (parts.size() == 1) {
			return parts.get(0);
		}
		return new CompositeCondition(operator, Collections.unmodifiableList(parts));
	}

	@Override
	public String getSQL() {
		// The parentheses keep each part's precedence. AND of "b=1 or c=2" and "d=3" gives "(b=1
		// or c=2) AND (d=3)", whereas without them AND would bind c=2 and d=3 first.
		return conditions.stream()
				.map(condition -> "(" + condition.getSQL() + ")")
				.collect(Collectors.joining(" " + operator.name() + " "));
	}

	@Override
	public List<Object> getBindings() {
		List<Object> bindings = new ArrayList<>();
		// Bindings are concatenated in part order, which matches the order of the markers in
		// getSQL.
		conditions.forEach(condition -> bindings.addAll(condition.getBindings()));
		return Collections.unmodifiableList(bindings);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("operator", operator).add("conditions", conditions).toString();
	}
}
