package ixrevel.io;

/**
 * This exception may be thrown by {@link DataFormat data format}
 * implementations.
 * <p>
 * See {@link DataFormat} for further details.
 * 
 */
public class DataFormatException extends Exception {

	/**
	 * Subclasses that add fields should change this value, since the class is serializable through
	 * Throwable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The {@link DataObject} that caused this exception to be thrown or in a more
	 * generic sense the object or entity polluting the causing error and therefore
	 * this {@link DataFormatException}. May be null.
	 */
	protected final DataObject dob;

	/**
	 * Constructs a new instance with a null {@link #dob data object}, and with a
	 * null detail message and no causal chain.
	 */
	public DataFormatException() {

		// The cast selects the Throwable constructor, because a bare null would be ambiguous with
		// DataFormatException(DataObject).
		this((Throwable) null);
	}

	/**
	 * Constructs a new instance with a null {@link #dob data object}, and with a
	 * null detail message and the specified causal chain. The detail message (which
	 * is saved for later retrieval by the {@link #getMessage()} method) is set to
	 * null.
	 * 
	 * @param cause the cause. (A null value is permitted and indicates that there
	 *              is no causing exception. The null value is also permitted if the
	 *              causing exception isn't available or of interested.)
	 */
	public DataFormatException(Throwable cause) {

		// The cast to String picks the three-argument constructor; all other constructors end up
		// there.
		this(null, (String) null, cause);
	}

	/**
	 * Constructs a new instance with the specified {@link #dob data object}, and
	 * with a null detail message and no causal chain.
	 * 
	 * @param dob the {@link DataObject} that caused this exception to be thrown or
	 *            in a more generic sense the object or entity polluting the causing
	 *            error and therefore this {@link DataFormatException}. May be null.
	 */
	public DataFormatException(DataObject dob) {

		// The cast selects the (DataObject, String) overload rather than (DataObject, Throwable).
		this(dob, (String) null);
	}

	/**
	 * Constructs a new instance with the specified {@link #dob data object} and the
	 * specified detail message but no causal chain.
	 * 
	 * @param dob the {@link DataObject} that caused this exception to be thrown or
	 *            in a more generic sense the object or entity polluting the causing
	 *            error and therefore this {@link DataFormatException}. May be null.
	 * @param message the detail message. The detail message is saved for later
	 *                retrieval by the {@link #getMessage()} method. May be null.
	 */
	public DataFormatException(DataObject dob, String message) {

		this(dob, message, null);
	}

	/**
	 * Constructs a new instance with the specified {@link #dob data object}, with a
	 * null detail message and the specified causal chain. The detail message (which
	 * is saved for later retrieval by the {@link #getMessage()} method) is set to
	 * null.
	 * 
	 * @param dob the {@link DataObject} that caused this exception to be thrown or
	 *            in a more generic sense the object or entity polluting the causing
	 *            error and therefore this {@link DataFormatException}. May be null.
	 * @param cause the cause. (A null value is permitted and indicates that there
	 *              is no causing exception. The null value is also permitted if the
	 *              causing exception isn't available or of interested.)
	 */
	public DataFormatException(DataObject dob, Throwable cause) {

		this(dob, null, cause);
	}

	/**
	 * Constructs a new instance with the specified {@link #dob data object}, and
	 * the specified detail message and the specified causal chain.
	 * 
	 * @param dob the {@link DataObject} that caused this exception to be thrown or
	 *            in a more generic sense the object or entity polluting the causing
	 *            error and therefore this {@link DataFormatException}. May be null.
	 * @param message the detail message. The detail message is saved for later
	 *                retrieval by the {@link #getMessage()} method. May be null.
	 * @param cause   the cause. (A null value is permitted and indicates that there
	 *                is no causing exception. The null value is also permitted if
	 *                the causing exception isn't available or of interested.)
	 */
	public DataFormatException(DataObject dob, String message, Throwable cause) {

		// Throwable stores the message and the cause; passing a null cause still sets the cause,
		// so initCause cannot be called later.
		super(message, cause);

		// The data object is kept by reference without a copy, and it may be null.
		this.dob = dob;
	}

	/**
	 * Returns the data object that caused this exception to be thrown or in a more
	 * generic sense the object or entity polluting the causing error and therefore
	 * this exception. May be null.
	 * 
	 * @return the data object, may be null
	 */
	public DataObject getDataObject() {

		return dob;
	}
}
