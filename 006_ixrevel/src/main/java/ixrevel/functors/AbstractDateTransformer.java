/*
 * Holds the per-thread DateFormat that date transformers parse and format with, and getDateFormat
 * returns the calling thread's copy.
 */
package ixrevel.functors;

import java.text.DateFormat;

class AbstractDateTransformer {

    /**
     * Each thread gets its own clone of the default date-time format, since DateFormat is not safe
     * to share across threads.
     */
    private static final ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT = ThreadLocal.withInitial(
            () -> (DateFormat) DateFormat.getInstance().clone());

    private final ThreadLocal<DateFormat> dateFormatter;

    protected AbstractDateTransformer() {
        this(THREAD_LOCAL_DATE_FORMAT);
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param dateFormatter
     */
    protected AbstractDateTransformer(ThreadLocal<DateFormat> dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    public final DateFormat getDateFormat() {
        return dateFormatter.get();
    }

}
