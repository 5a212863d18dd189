package xcnf.core.view.column.value;

import java.util.function.UnaryOperator;

/**
 * A conversion of numbers by an arithmetic operation with a constant.
 *
 * @param <T> type of the numbers
 */
public abstract class NumberConversion<T extends Number> extends AbstractConversion<T> {

	/**
	 * The operation applied with the constant; the reverse applies the opposite one.
	 */
	public enum Operation {
		/**
		 * Each value's reverse is its opposite: MULTIPLY with DIVIDE, ADD with SUBSTRACT.
		 */
		MULTIPLY, DIVIDE, ADD, SUBSTRACT
	}

	protected NumberConversion(final UnaryOperator<T> function, final UnaryOperator<T> reverse) {
		super(function, reverse);
	}

	@Override
	abstract NumberConversion<T> toMirrored();
}
