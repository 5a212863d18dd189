package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

public final class ByteTransformer extends AbstractNumberTransformer implements Transformer<Object, Byte> {

    private static final ByteTransformer DEFAULT_INSTANCE = new ByteTransformer();

    private ByteTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param numberFormatter
     */
    public ByteTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static ByteTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is an instance of Byte then its original value
     * will be returned.</li>
     * <li>If the input object is an instance of Number then the byteValue()
     * method will be invoke directly without validation with the number format.
     * before being invoked.</li>
     * <li>Null for {@code "" (empty string, including the null) | whitespaces}</li>
     * </ul>
     *
     * @param input the object to transform, typically it is an instance of String
     * or Number.
     * @return the transformed result
     * @throws FunctorException on failure
     */
    @Override
    public Byte transform(Object input) {
        // Byte as a result value
        if (input instanceof Byte byteInput) {
            return byteInput;
        }
        if (input instanceof Number numberInput) {
            // Any other Number is narrowed without a range check, so 300 becomes 44 and 1.9
            // becomes 1.
            return numberInput.byteValue();
        }
        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        // Null or blank input gives null instead of an exception.
        if (trimmedInput.isEmpty()) {
            return null;
        }
        try {
            return transform(trimmedInput, input);
        } catch (NumberFormatException nfe) { // continue
            // If locale parsing fails, Byte.valueOf gets a second try; the locale error is kept as
            // the cause if that fails too.
            return tranformOnException(trimmedInput, nfe);
        }
    }

    private Byte transform(String trimmedInput, Object input) {
        ParsePosition tracker = new ParsePosition(0);
        Number number = getNumberFormat().parse(trimmedInput, tracker);
        // Parsing counts only if it made no error and used up the whole string, so "12abc" is
        // rejected instead of giving 12.
        if (tracker.getErrorIndex() == -1 && tracker.getIndex() >= trimmedInput.length()) { // transformed successfully
            // A Double result with a fractional part, such as 1.5, is rejected, while 2.0 is
            // accepted as 2.
            if (number instanceof Double && !number.equals((double) number.byteValue())) {
                throw new NumberFormatException("Significant fractional digits encountered:\"" + input + "\"");
            }
            // Whole values outside the byte range are rejected instead of wrapping around, so 200
            // fails.
            if (number.longValue() != number.byteValue()) {
                throw new NumberFormatException("Value out of byte range:\"" + input + "\"");
            }
            return number.byteValue();
        } else {
            throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
        }
    }

    private static Byte tranformOnException(String trimmedInput, NumberFormatException nfe) {
        try {
            return Byte.valueOf(trimmedInput);
        } catch (NumberFormatException failure) {
            throw new FunctorException(failure.initCause(nfe));
        }
    }

}
