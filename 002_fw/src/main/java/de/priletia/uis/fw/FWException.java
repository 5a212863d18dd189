package de.priletia.uis.fw;

/**
 * Basisklasse für die Ausnahmebehandlung aller benutzerdefinierten Ausnahmen.
 */
public class FWException extends Exception
{
	private static final long serialVersionUID = -6582748374492246247L;

	private String mDetails;

	/**
	 * Standard-Konstruktor.
	 */
	public FWException()
	{
		super();
	}
	
	/**
	 * Standard-Konstruktor mit Nutzertext.
	 * @param s Meldung als String
	 */
	public FWException(String s)
	{
		super(s);
	}
	
	/**
	 * Standard-Konstruktor mit Nutzertext für Exception einrichten.
	 * @param s Meldung als String
	 * @param t ursprüngliche Exception
	 */
	public FWException(String s, Throwable t)
	{
		super(s, t);
	}
	
	/**
	 * Meldung, die an den Benutzer gehen kann.
	 * @return String mit der Meldung.
	 */
	@Deprecated
	public String getUserMessage()
	{
		return getMessage();
	}

	/**
	 * Details, die zusätzlich zur Standardmeldung angezeigt werden können.
	 * @param details Meldung als String oder null, wenn es keine Details gibt.
	 */
	public void setDetails(String details)
	{
		mDetails = details;
	}

	/**
	 * Liefert den Text der Details, ersatzweise die Ursache als Text.
	 * @return String mit der Meldung oder null, wenn es keine Details gibt.
	 */
	public String getDetails()
	{
		// Explicitly set details win; otherwise the cause's toString, or null without a cause.
		if (mDetails != null) return mDetails;
		Throwable cause = getCause();
		return  cause == null ? null : cause.toString();
	}
}
