/*
 * Gives number transformers a per-thread NumberFormat and a helper that turns any input into a
 * trimmed string. By default every instance shares one static ThreadLocal, so each thread parses
 * with its own clone of the default NumberFormat.
 */
package ixrevel.functors;

import com.google.common.base.Strings;

import java.text.NumberFormat;
import java.util.Objects;

class AbstractNumberTransformer {

    protected static final ThreadLocal<NumberFormat> THREAD_LOCAL_NUMBER_FORMAT = ThreadLocal.withInitial(
            () -> (NumberFormat) NumberFormat.getInstance().clone());

    protected final ThreadLocal<NumberFormat> numberFormatter;

    protected AbstractNumberTransformer() {
        this(THREAD_LOCAL_NUMBER_FORMAT);
    }

    /**
     * <p>
     * Caution on considering instantiation with a new different formatter.
     *
     * @param numberFormatter
     */
    protected AbstractNumberTransformer(ThreadLocal<NumberFormat> numberFormatter) {
        this.numberFormatter = numberFormatter;
    }

    protected static String trimmedStringValueOf(Object input) {
        // Null input becomes "", so callers can test isEmpty() instead of null; nullToEmpty also
        // covers a toString() that returns null; e.g. "  12 " gives "12".
        return Strings.nullToEmpty(Objects.toString(input, "")).trim();
    }

    public final NumberFormat getNumberFormat() {
        return numberFormatter.get();
    }

}
