package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DoubleTransformer extends AbstractNumberTransformer implements Transformer<Object, Double> {

    private static final Logger logger = LoggerFactory.getLogger(DoubleTransformer.class);

    private static final DoubleTransformer DEFAULT_INSTANCE = new DoubleTransformer();

    private DoubleTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param numberFormatter
     */
    public DoubleTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static DoubleTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is an instance of Double then its original value
     * will be returned.</li>
     * <li>If the input object is an instance of Number then the doubleValue()
     * method will be invoke directly without validation with the number format.
     * before being invoked.</li>
     * <li>it fails if the whole trimmed string value of the input object was not
     * be transformed (do not stop until all have been completed)</li>
     * <li>Java Double syntax be used if it is applicable</li>
     * <li>Null for {@code "" (empty string, including the null)}</li>
     * </ul>
     *
     * @param input string input, may {@code null}
     * @return transformed value
     * @throws FunctorException on failure
     */
    @Override
    public Double transform(Object input) {
        // Double as a result value
        if (input instanceof Double doubleInput) {
            return doubleInput;
        }
        if (input instanceof Number numberInput) {
            // Any other Number is widened or converted through doubleValue(), without the number
            // format being used.
            return numberInput.doubleValue();
        }
        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) {
            return null;
        }
        try {
            ParsePosition tracker = new ParsePosition(0);
            Number number = getNumberFormat().parse(trimmedInput, tracker);
            // Parsing counts only if the whole trimmed string was used up; a partial parse falls
            // through to Double.valueOf.
            if (tracker.getErrorIndex() == -1 && tracker.getIndex() >= trimmedInput.length()) { // transformed successfully
                // Whole numbers come back as Long from the parser and are converted here.
                return number instanceof Double ? (Double) number : number.doubleValue();
            }
            throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
        } catch (NumberFormatException nfe) { // continue
            logger.atDebug().setCause(nfe).log();
            try {
                // Java syntax such as "1e5" or "NaN", which the locale format may not accept, is
                // tried as a second attempt.
                return Double.valueOf(trimmedInput); // NOPMD
            } catch (NumberFormatException failure) {
                // The Java parse error is thrown with the locale error kept as its cause.
                throw new FunctorException(failure.initCause(nfe));
            }
        }
    }

}
