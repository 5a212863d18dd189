package xcnf.core;

/**
 * A failure caused by the user's input or settings; its message is shown to the user as it is.
 */
public class UserErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message for the user
	 */
	public UserErrorException(String message) {
		// Must be readable by the user, since it is shown unchanged.
		super(message);
	}
}
