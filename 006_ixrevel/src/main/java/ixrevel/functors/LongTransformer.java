package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

public final class LongTransformer extends AbstractNumberTransformer implements Transformer<Object, Long> {

    private static final LongTransformer DEFAULT_INSTANCE = new LongTransformer();

    private LongTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param numberFormatter
     */
    public LongTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static LongTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is an instance of Long then its original value will
     * be returned.</li>
     * <li>If the input object is an instance of Number then the longValue()
     * method will be invoke directly without validation with the number format
     * before being invoked.</li>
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
    public Long transform(Object input) {
        // Long as a result value
        if (input instanceof Long) {
            return (Long) input;
        }
        if (input instanceof Number) {
            // Any other Number is truncated to a long without a check.
            return ((Number) input).longValue();
        }
        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) {
            return null;
        }
        try {
            ParsePosition tracker = new ParsePosition(0);
            Number number = getNumberFormat().parse(trimmedInput, tracker);
            // Parsing counts only if the whole trimmed string was used up.
            if (tracker.getErrorIndex() == -1 && tracker.getIndex() >= trimmedInput.length()) { // transformed successfully
                // A Double result with a fractional part is rejected; values too large for a long
                // also come back as Double and may pass this check while being clamped.
                if (number instanceof Double && !number.equals((double) number.longValue())) {
                    throw new NumberFormatException("Significant fractional digits encountered:\"" + input + "\"");
                }
                return number.longValue();
            } else {
                throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
            }
        } catch (NumberFormatException numberFormatException) { // NOPMD
            // continue
            try {
                return Long.valueOf(trimmedInput);
            } catch (Exception failure) {
                // The locale parse error is attached as the cause of the second failure.
                failure.initCause(numberFormatException); // NOPMD
                throw new FunctorException(failure);
            }
        }
    }

}
