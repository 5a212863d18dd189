/*
 * Wraps whatever aborted a transaction, using its toString as the message and keeping it for
 * getOriginal.
 */
package de.priletia.uis.fw;

public class FWTransactionAbortedException extends FWException
{
	private static final long serialVersionUID = -496470612829458225L;
	private Throwable mThrowable;

	public FWTransactionAbortedException(Throwable t)
	{
		// Calling toString here means a null argument fails at once.
		super(t.toString());
		mThrowable = t;
	}

	public Throwable getOriginal()
	{
		return mThrowable;
	}
}
