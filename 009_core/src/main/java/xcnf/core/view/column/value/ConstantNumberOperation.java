package xcnf.core.view.column.value;

import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * An arithmetic operation with a constant operand.
 *
 * @param <T> type of the numbers
 */
abstract class ConstantNumberOperation<T extends Number> implements UnaryOperator<T> {

	protected final T constant;

	protected ConstantNumberOperation(final T constant) {
		// Checked here so that subclasses can use the constant without null checks.
		this.constant = Objects.requireNonNull(constant, "constant must not be null");
	}
}
