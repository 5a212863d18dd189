package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IntegerTransformer extends AbstractNumberTransformer implements Transformer<Object, Integer> {

    private static final Logger logger = LoggerFactory.getLogger(IntegerTransformer.class);

    private static final IntegerTransformer DEFAULT_INSTANCE = new IntegerTransformer();

    private IntegerTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param numberFormatter
     */
    public IntegerTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static IntegerTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is an instance of Integer then its original value
     * will be returned.</li>
     * <li>If the input object is an instance of Number then the intValue() method
     * will be invoke directly without validation with the number format before
     * being invoked.</li>
     * <li>it fails if the whole trimmed string value of the input object was not
     * be transformed (do not stop until all have been completed)</li>
     * <li>Java number syntax be used if it is applicable</li>
     * <li>Null for {@code "" (empty string, including the null)}</li>
     * </ul>
     *
     * @param input string input, may {@code null}
     * @return transformed value
     * @throws FunctorException on failure
     */
    @Override
    public Integer transform(Object input) {
        // Integer value is a result form
        if (input instanceof Integer integerInput) {
            return integerInput;
        }
        if (input instanceof Number numberInput) {
            // Any other Number is truncated without a range check, so 3.9 becomes 3 and values too
            // large for an int wrap around or clamp.
            return numberInput.intValue();
        }
        String trimmedInput = trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) {
            return null;
        }
        try {
            ParsePosition tracker = new ParsePosition(0);
            Number number = getNumberFormat().parse(trimmedInput, tracker);
            // Parsing counts only if the whole trimmed string was used up, so "12abc" is rejected
            // instead of giving 12.
            if (tracker.getErrorIndex() == -1 && tracker.getIndex() >= trimmedInput.length()) { // transformed successfully
                // A Double result with a fractional part, such as 1.5, is rejected, while 2.0 is
                // accepted as 2.
                if (number instanceof Double && !number.equals((double) number.intValue())) {
                    throw new NumberFormatException("Significant fractional digits encountered:\"" + input + "\"");
                }
                // A Long outside the int range, such as 3000000000, is rejected.
                if (number instanceof Long && number.longValue() != number.intValue()) {
                    throw new NumberFormatException("Value out of int range:\"" + input + "\"");
                }
                return number.intValue();
            } else {
                throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
            }
        } catch (NumberFormatException nfe) {
            logger.atDebug().setCause(nfe).log();
            // continue
            try {
                // Plain Java integer syntax is the second attempt; the locale error is kept as the
                // cause if it fails too.
                return Integer.valueOf(trimmedInput);
            } catch (NumberFormatException failure) {
                throw new FunctorException(failure.initCause(nfe));
            }
        }
    }

}
