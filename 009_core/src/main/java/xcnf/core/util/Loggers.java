/*
 * Logs a throwable with a fixed tag: ignored and handled throwables at debug, masked throwables at
 * warn, so catch blocks record them the same way.
 */
package xcnf.core.util;

import org.slf4j.Logger;

public final class Loggers {

    private Loggers() {
    }

    public static void logIgnoredThrowable(final Logger logger, final Throwable ignored) {
        logger.debug("ignored", ignored);
    }

    public static void logHandledThrowable(final Logger logger, final Throwable handled) {
        logger.debug("handled Exception", handled);
    }

    public static void logMaskedThrowable(final Logger logger, final Throwable masked) {
        logger.warn("masked", masked);
    }

}
