package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link Transformer} to turn objects into {@code Short} values. The
 * transformer uses a {@link NumberFormat}.
 */
public final class ShortTransformer extends AbstractNumberTransformer implements Transformer<Object, Short> {

	private static final Logger logger = LoggerFactory.getLogger(ShortTransformer.class);

	/**
	 * See {@link #instance()}.
	 */
	public static final ShortTransformer DEFAULT_INSTANCE;

	static {
		DEFAULT_INSTANCE = new ShortTransformer();
	}

	private ShortTransformer() {
	}

	/**
	 * Constructs a new instance.
	 * 
	 * @param numberFormatter the {@link ThreadLocal} providing
	 *                {@link NumberFormat}s to create {@link Number}s for object
	 *                transformations.
	 */
	public ShortTransformer(ThreadLocal<NumberFormat> numberFormatter) {
		super(numberFormatter);
	}

	/**
	 * Returns the default short transformer.
	 * 
	 * @return the default instance
	 */
	public static ShortTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Short transform(Object input) {

		// Boxed shorts pass through unchanged; other numbers narrow with shortValue, so 70000
		// wraps to 4464 without any range check.
		if (input instanceof Short shortInput)
			return shortInput;
		if (input instanceof Number numberInput)
			return numberInput.shortValue();

		String trimmedInput = trimmedStringValueOf(input);

		// Blank or whitespace-only input maps to null rather than failing.
		if (trimmedInput.isEmpty())
			return null;

		try {
			// The position tracker lets the check below reject trailing text; parse(String) alone
			// would accept "12abc" as 12.
			ParsePosition tracker = new ParsePosition(0);
			Number number = getNumberFormat().parse(trimmedInput, tracker);

			if (tracker.getErrorIndex() != -1 || tracker.getIndex() < trimmedInput.length())
				throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
			// A Double result means fractional digits were parsed; "3.0" passes because 3.0 equals
			// its short value, while "3.5" is rejected.
			if (number instanceof Double && !number.equals((double) number.shortValue()))
				throw new NumberFormatException("Significant fractional digits encountered:\"" + input + "\"");
			if (number instanceof Long && number.longValue() != number.shortValue())
				throw new NumberFormatException("Value out of short range:\"" + input + "\"");

			return number.shortValue();

		} catch (NumberFormatException nfe) {
			logger.atDebug().setCause(nfe).log();

			try {
				// This is the fallback when the format-based parse fails. It also enforces the
				// short range, so "40000" throws here.
				return Short.valueOf(trimmedInput);
			} catch (NumberFormatException exceptionOnSecondAttempt) {
				// The first failure is chained as the cause of the second, so both parse attempts
				// show in the stack trace.
				throw new FunctorException(exceptionOnSecondAttempt.initCause(nfe));
			}
		}
	}
}
