package ixrevel.functors;

import java.text.NumberFormat;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NumberFormatTransformer extends AbstractNumberTransformer implements Transformer<Object, String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(NumberFormatTransformer.class);

    private static final NumberFormatTransformer DEFAULT_INSTANCE = new NumberFormatTransformer();

    private NumberFormatTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param numberFormatter
     */
    public NumberFormatTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        super(numberFormatter);
    }

    public static NumberFormatTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is an instance of Number then the format() method
     * of the numberFormatter will be invoked</li>
     * <li>the value of the input object that can be cast to String will be return
     * directly</li>
     * <li>Null for {@code "" (empty string, including the null)}</li>
     * </ul>
     *
     * @param input the object to transform, typically it is an instance of Number.
     * @return the transformed result
     */
    @Override
    public String transform(Object input) {
        Object transformed = input;
        // transform only when the input can be cast to a Number
        if (input instanceof Number) {
            try {
                // Only a Number is formatted, with this thread's NumberFormat.
                return getNumberFormat().format(input);
            } catch (IllegalArgumentException ignored) { // NOPMD
                // If formatting fails, the input's toString() is returned in its place.
                LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
            }
        }
        // Null stays null, and any input that is not a Number is returned as its string value.
        return transformed == null ? null : String.valueOf(transformed);
    }
}
