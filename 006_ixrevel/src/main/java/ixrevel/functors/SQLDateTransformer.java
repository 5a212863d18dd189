package ixrevel.functors;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SQLDateTransformer extends AbstractDateTransformer implements Transformer<Object, java.sql.Date> {

    private static final Logger LOGGER = LoggerFactory.getLogger(SQLDateTransformer.class);

    private static final SQLDateTransformer DEFAULT_INSTANCE = new SQLDateTransformer();

    private SQLDateTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param dateFormatter
     */
    public SQLDateTransformer(ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

    public static SQLDateTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is a java.sql.Date instance then ({@code input})
     * will be returned directly</li>
     * <li>If the input object is a java.util.Date instance then a new
     * java.sql.Date with the same time will be returned</li>
     * <li>parse() method for the trimmed value of the input object of the
     * dateFormatter will be invoke firstly</li>
     * <li>Null for {@code "" (empty string, including the null)}</li>
     * <li>Null for failure (non fail-fast)</li>
     * </ul>
     *
     * @param input the object to transform, typically it is an instance of
     * String or Number or java.sql.Date.
     * @return the transformed result
     */
    @Override
    public Date transform(Object input) {
        // A java.sql.Date is checked first, since it is also a java.util.Date, and is returned as
        // the same instance.
        if (input instanceof Date) {
            // this part of logic uses type cast for the input to java.sql.Date
            return (Date) input;
        }
        if (input instanceof java.util.Date dateInput) {
            // Any other java.util.Date, including a Timestamp, keeps its millisecond time but
            // loses Timestamp nanoseconds.
            return new Date(dateInput.getTime());
        }
        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        if (trimmedInput.isEmpty()) {
            // Null or blank input gives null.
            return null;
        }
        try {
            // Unlike DateTransformer, tabs are not turned into spaces here, so text with tabs may
            // fail to parse.
            long date = getDateFormat().parse(trimmedInput).getTime(); // return value of parse() is java.util.Date
            return new Date(date);
        } catch (ParseException ignored) {
            LOGGER.debug("Ignored transformation failure for input: " + input, ignored);
            // A parse failure gives null, the same result as blank input.
            return null;
        }
    }

}
