package alriren.app;

/**
 * Checked exception thrown by the application layer; wraps build or open failures with a message
 * naming what failed.
 */
public final class ApplicationException extends Exception
{

	private static final long serialVersionUID = 1L;

	/** Default Ctor. */
	public ApplicationException()
	{
		super();
	}

	/**
	 * Ctor
	 * @param e	parent exception
	 */
	public ApplicationException(final Exception e)
	{
		// Keeps the given exception as the cause so its stack trace stays reachable.
		super(e);
	}

	/**
	 * Ctor
	 * @param s	Strings message
	 */
	public ApplicationException(final String s)
	{
		super(s);
	}

	/**
	 * Ctor
	 * @param s	Strings message
	 * @param e parent exception
	 */
	public ApplicationException(final String s, final Exception e)
	{
		super(s, e);
	}

}
