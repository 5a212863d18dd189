package alriren.build;

/**
 * Checked exception for UI build errors, including failures to parse property references.
 */
public final class BuildException extends Exception
{

	private static final long serialVersionUID = 1L;
	
	/** Default Ctor. */
	public BuildException()
	{
		super();
	}

	/**
	 * Ctor
	 * @param e parent exception
	 */
	public BuildException(final Exception e)
	{
		// Keeps the cause, such as a ParseException from property expansion.
		super(e);
	}

	/**
	 * Ctor
	 * @param s	Strings message
	 */
	public BuildException(final String s)
	{
		super(s);
	}

	/**
	 * Ctor
	 * @param s	Strings message
	 * @param e parent exception
	 */
	public BuildException(final String s,final Exception e)
	{
		super(s,e);
	}

}
