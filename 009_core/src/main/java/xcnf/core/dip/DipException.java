package xcnf.core.dip;

/**
 * Signals an expression that can't be parsed or evaluated: a syntax error, an unknown variable or
 * escape character, or operands of the wrong type.
 */
public class DipException extends Exception {

    /**
     * Exceptions are Serializable through Throwable, so the version is fixed.
     */
    private static final long serialVersionUID = 1L;

    public DipException(final String message) {
        super(message);
    }

    public DipException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
