package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FloatTransformer extends AbstractNumberTransformer implements Transformer<Object, Float> {

    private static final Logger logger = LoggerFactory.getLogger(FloatTransformer.class);

    private static final FloatTransformer DEFAULT_INSTANCE = new FloatTransformer();

    private FloatTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param numberFormatter
     */
    public FloatTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static FloatTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is an instance of Float then its original value
     * will be returned.</li>
     * <li>If the input object is an instance of Number then the floatValue()
     * method will be invoke directly without validation with the number format.
     * before being invoked.</li>
     * <li>it fails if the whole trimmed string value of the input object was not
     * be transformed (do not stop until all have been completed)</li>
     * <li>Java Float syntax be used if it is applicable</li>
     * <li>Null for {@code "" (empty string, including the null)}</li>
     * </ul>
     *
     * @param input string input, may {@code null}
     * @return transformed value
     * @throws FunctorException on failure
     */
    @Override
    public Float transform(Object input) {
        // Float as a result value
        if (input instanceof Float floatInput) {
            return floatInput;
        }
        if (input instanceof Number numberInput) {
            // Any other Number is converted through floatValue(), so precision can be lost and
            // large values can become Infinity.
            return numberInput.floatValue();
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
                // Unlike the integer transformers, fractional digits are kept here.
                return number.floatValue();
            }
            throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
        } catch (NumberFormatException nfe) { // continue
            logger.atDebug().setCause(nfe).log();
            try {
                // Java float syntax is tried as a second attempt, for text the locale format
                // rejects.
                return Float.valueOf(trimmedInput); // NOPMD
            } catch (NumberFormatException failure) {
                // The Java parse error is thrown with the locale error kept as its cause.
                throw new FunctorException(failure.initCause(nfe));
            }
        }
    }

}
