package ixrevel.functors;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLTimestampTransformer extends AbstractDateTransformer implements Transformer<Object, Timestamp> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SQLTimestampTransformer.class);

    private static final SQLTimestampTransformer DEFAULT_INSTANCE = new SQLTimestampTransformer();

    private SQLTimestampTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param dateFormatter
     */
    public SQLTimestampTransformer(ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

    public static SQLTimestampTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is a java.sql.Timestamp then its original value
     * will be returned</li>
     * <li>If the input object is a java.util.Date then the getTime() method will
     * be invoked.</li>
     * <li>The parse() method for the trimmed string value of the input object of
     * the dateFormatter will be invoked firstly</li>
     * <li>Null for {@code "" (empty string, including the null)}</li>
     * <li>Null for failure (non fail-fast)</li>
     * </ul>
     *
     * @param input the object to transform, typically it is an instance of
     * String or Number or java.sql.Timestamp.
     * @return the transformed result
     */
    @Override
    public Timestamp transform(Object input) {
        // A Timestamp is returned as the same instance, which keeps its nanoseconds.
        if (input instanceof Timestamp) {
            // this part of logic uses type cast for the input to java.sql.Timestamp
            return (Timestamp) input;
        }
        if (input instanceof Date) {
            // Any other Date becomes a new Timestamp with the same millisecond time.
            return new Timestamp(((Date) input).getTime());
        }
        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) {
            // Null or blank input gives null.
            return null;
        }
        try {
            // Parsed text is precise only to the millisecond, because it goes through
            // java.util.Date.
            return new Timestamp(getDateFormat().parse(trimmedInput).getTime());
        } catch (ParseException ignored) {
            LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
            // A parse failure gives null, the same result as blank input.
            return null;
        }
    }

}
