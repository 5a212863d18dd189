/*
 * Carries the failing sequence query text and its cause, as thrown by FWSequenzNummerGenerator.
 */
package de.priletia.uis.fw;

public class FWSequenzNummerError extends FWError
{

	private static final long serialVersionUID = 4985992666937577939L;

	public FWSequenzNummerError(String einText, Throwable eineMeldung)
	{
		super(einText, eineMeldung);
	}
	
}
