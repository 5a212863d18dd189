package ixrevel.functors;

import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateFormatTransformer extends AbstractDateTransformer implements Transformer<Object, String> {

    private static final Logger LOGGER = LoggerFactory.getLogger(DateFormatTransformer.class);

    private static final DateFormatTransformer DEFAULT_INSTANCE = new DateFormatTransformer();

    private DateFormatTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param dateFormatter
     */
    public DateFormatTransformer(ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

    public static DateFormatTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is a java.util.Date instance then format() method
     * of the dateFormatter will be invoked</li>
     * <li>the value of the input object that can be cast to
     * String will be return directly</li>
     * <li>Null for {@code "" (empty string, including the null)}</li>
     * </ul>
     *
     * @param input the object to transform, typically it is an instance of
     * java.util.Date.
     * @return the transformed result
     */
    @Override
    public String transform(Object input) {
        // Only java.util.Date (including its subclasses) is formatted; every other non-null input
        // falls through to String.valueOf.
        if (input instanceof Date) {
            try {
                return getDateFormat().format((Date) input);
            } catch (Exception ignored) { // NOPMD
                // A formatting failure is only logged at debug level, and the input's toString()
                // is returned in its place.
                LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
            }
        }
        return input == null ? null : String.valueOf(input);
    }
}
