package xcnf.core.view.updater;

/**
 * Thrown by an {@link Updater} to abort the saving of a view. It is either an error, reported as
 * such, or a notice to the user, e.g. about a rule the rows do not meet.
 */
public class UpdaterException extends Exception {

    /**
     * Serialized form is versioned by hand; change this number only if the saved field set
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private final boolean handleAsError;

    /**
     * A notice to the user.
     */
    public UpdaterException(final String message) {
        this(message, false);
    }

    /**
     * @param handleAsError whether the abort is reported as error instead of as notice.
     */
    public UpdaterException(final String message, final boolean handleAsError) {
        super(message);
        this.handleAsError = handleAsError;
    }

    /**
     * An error.
     */
    public UpdaterException(final Throwable cause) {
        // A bare cause is an unexpected failure, so it is reported as an error, unlike a bare
        // message, which is a notice.
        this(cause, true);
    }

    /**
     * @param handleAsError whether the abort is reported as error instead of as notice.
     */
    public UpdaterException(final Throwable cause, final boolean handleAsError) {
        // The cause's message becomes this exception's message, so a notice built from a cause
        // shows that text; a null cause leaves the message null.
        super(cause == null ? null : cause.getMessage(), cause);
        this.handleAsError = handleAsError;
    }

    /**
     * @return whether the abort is reported as error; otherwise its message is shown as notice.
     */
    public boolean isHandleAsError() {
        return handleAsError;
    }
}
