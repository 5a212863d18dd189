package ixrevel.functors;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateTransformer extends AbstractDateTransformer implements Transformer<Object, Date> {

    private static final Logger logger = LoggerFactory.getLogger(DateTransformer.class);

    private static final DateTransformer DEFAULT_INSTANCE = new DateTransformer();

    protected DateTransformer() {
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param dateFormatter
     */
    public DateTransformer(ThreadLocal<DateFormat> dateFormatter) {
        super(dateFormatter);
    }

    public static DateTransformer instance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <ul>
     * <li>If the input object is a java.util.Date instance then ({@code input})
     * will be returned directly</li>
     * <li>parse() method of the dateFormatter will be invoked
     * firstly</li>
     * <li>Null for {@code "" (empty string, including the null)}</li>
     * <li>Null for failure (non fail-fast)</li>
     * </ul>
     *
     * @param input the object to transform, typically it is an instance of
     * String or Number or java.util.Date.
     * @return the transformed result
     */
    @Override
    public Date transform(Object input) {
        // A Date or any subclass of it is returned as the same instance, with no copy made.
        if (input instanceof Date dateInput) {
            return dateInput;
        }
        String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
        // Null or blank input gives null.
        if (trimmedInput.isEmpty()) {
            return null;
        }
        try {
            // tabs are parsed as blank spaces
            return getDateFormat()
                    .parse(trimmedInput.replace('\t', ' ')); // NOPMD
        } catch (ParseException tolerate) {
            // A parse failure is logged at debug level and gives null, so callers cannot tell bad
            // input apart from blank input.
            logger.atDebug().setCause(tolerate).log();
        }
        return null;
    }
}
