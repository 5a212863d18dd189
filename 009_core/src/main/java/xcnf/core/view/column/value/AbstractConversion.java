package xcnf.core.view.column.value;

import java.util.function.UnaryOperator;

/**
 * A conversion by a function and its reverse.
 *
 * @param <T> type of the values
 */
public abstract class AbstractConversion<T> implements Conversion<T> {

	private final UnaryOperator<T> function;

	private final UnaryOperator<T> reverse;

	/**
	 * Neither operator is checked for null; a null one fails only on its first use.
	 */
	protected AbstractConversion(final UnaryOperator<T> function, final UnaryOperator<T> reverse) {
		this.function = function;
		this.reverse = reverse;
	}

	public final UnaryOperator<T> getFunction() {
		return function;
	}

	public final UnaryOperator<T> getReverse() {
		return reverse;
	}

	/**
	 * @return the conversion with function and reverse swapped
	 */
	abstract AbstractConversion<T> toMirrored();

	@Override
	public final T convert(final T value) {
		return function.apply(value);
	}

	@Override
	public final T reconvert(final T value) {
		return reverse.apply(value);
	}
}
