package xcnf.core.util;

/**
 * Carries a checked exception thrown by a {@link FunctionThatThrows} through
 * {@link java.util.function.Function#apply(Object)}.
 */
public class UncheckedFunctionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause the checked exception
	 */
	public UncheckedFunctionException(Exception cause) {
		super(cause);
	}

	@Override
	public synchronized Exception getCause() {
		// The constructor accepts only an Exception as cause, so the cast holds.
		return (Exception) super.getCause();
	}
}
