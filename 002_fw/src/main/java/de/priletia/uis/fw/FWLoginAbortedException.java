/*
 * Signals an aborted login, with a default German message or one supplied by the caller.
 */
package de.priletia.uis.fw;

public class FWLoginAbortedException extends FWException
{
	private static final long serialVersionUID = 3646399091293415182L;

	public FWLoginAbortedException()
	{
		super("Anmeldung wurde abgebrochen");
	}

	public FWLoginAbortedException(String msg)
	{
		super(msg);
	}
}
