package xcnf.core.view.generator;

/**
 * Thrown when a view description, model, panel, dialog or frame cannot be generated.
 */
public class ViewGeneratorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked: the throws clauses of the generators document it but don't force callers to catch
     * it.
     */
    public ViewGeneratorException(String message) {
        super(message);
    }

    public ViewGeneratorException(Throwable cause) {
        super(cause);
    }

    public ViewGeneratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
