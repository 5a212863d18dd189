package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

public class NumberTransformer extends AbstractNumberTransformer implements Transformer<Object, Number> {

    private static final NumberTransformer DEFAULT_INSTANCE = new NumberTransformer();

    protected NumberTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param numberFormatter
     */
    public NumberTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static NumberTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object has already been an instance of Number then its
     * original value will be returned.</li>
     * <li>The parse() method for the trimmed value of the input object of the
     * numberFormatter will be invoked firstly</li>
     * <li>Null for {@code "" (empty string, including the null)}</li>
     * </ul>
     *
     * @param input method parameter for transform(Object)
     * @return the transformed value
     * @throws FunctorException on failure
     */
    @Override
    public Number transform(Object input) {
        if (input instanceof Number) {
            // Any Number, whatever its type, is returned unchanged.
            return (Number) input;
        }
        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) {
            return null;
        }
        ParsePosition tracker = new ParsePosition(0);
        // The NumberFormat decides the result type, usually Long for whole numbers and Double
        // otherwise.
        Number parsedNumber = getNumberFormat().parse(trimmedInput, tracker);
        // Unlike the typed transformers, trailing text is allowed, so "12abc" gives 12 and there
        // is no Java-syntax second attempt.
        if (tracker.getErrorIndex() == -1) {
            return parsedNumber;
        }
        // Text the locale format cannot parse at all gives a FunctorException instead of null.
        throw new FunctorException("Failed to transform input object:\"" + input + "\"");
    }
}
