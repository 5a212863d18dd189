package xcnf.core.configurable;

/**
 * Signals a configurable specification whose class can't be loaded, created or configured, or
 * isn't of the type asked for.
 */
public class ConfigTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the library's exception as the cause, so its message and stack trace stay available.
     */
    public ConfigTypeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ConfigTypeException(final String message) {
        super(message);
    }
}
