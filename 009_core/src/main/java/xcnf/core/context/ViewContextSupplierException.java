package xcnf.core.context;

/**
 * Thrown when a {@link ViewContextSupplier} cannot supply the context of a given name.
 */
public class ViewContextSupplierException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers resolving qualified view names must handle an unknown context name.
     */
    public ViewContextSupplierException(String message) {
        super(message);
    }

    public ViewContextSupplierException(String message, Throwable cause) {
        super(message, cause);
    }
}
