package de.priletia.uis.fw.validation;

/**
 * Loesen sich von Constraints gesteuerte Objekt-Evaluationen mit
 * Konsistenzfehlern ab, wird diese Exception geworfen. Sie beinhaltet Details
 * zum Grund der verletzten Konsistenzbedingung. Bei Constraints zur
 * Abfuehrung von Validierungen auf Attributen kann beim Instantiieren die
 * Eigenschaft ausserdem der betreffende Attributname artikuliert werden: dies
 * motiviert die auch die konkrete Klasse - ansonsten besteht fuer
 * Anwendungscode kein Grund, selbst von dieser Klasse Instanzen zu schaffen.
 * 
 */
public class ConstraintEvaluationException extends Exception implements Severity
{
	/**
	 * Data members
	 */
	///////////////////////////////////
	/** Serial version UID */
	private static final long serialVersionUID = 3807224164819101995L;
	
	/** Schweregrad des durch die Exception indizierten Fehlers */
	private int severity;
	
	/**
	 * Konstruktoren
	 */
	///////////////////////////////////
	/**
	 * Konstruktor fuer Exception <code>message</code> mit Schweregrad
	 * <code>severity</code>.
	 * 
	 * @param message Nachricht
	 * @param severity Schwere des Effektes der Reason
	 */
	public ConstraintEvaluationException(String message, int severity)
	{
		super(message);
		// No range check is made; callers are expected to pass one of the Severity levels.
		setSeverity(severity);
	}
	
	/**
	 * Konstruktor fuer Exception <code>message</code>.
	 * 
	 * @param message Nachricht
	 */
	public ConstraintEvaluationException(String message)
	{
		super(message);
		// Without a severity the violation counts as INDETERMINATE (0), so the default policy
		// continues after it.
		setSeverity(INDETERMINATE);
	}
	
	/**
	 * Konstruktor fuer Exception ohne Parameter.
	 */
	public ConstraintEvaluationException()
	{
		setSeverity(INDETERMINATE);
	}
	
	/**
	 * Mutator und accessor functions
	 */
	///////////////////////////////////
	/**
	 * Setzt die Eigenschaft <code>severity</code>: sie ist der Schweregrad
	 * des durch die Exception indizierten Fehlers gemaess
	 * <code>Severity</code>.
	 * 
	 * @param severity Schweregrad des durch die Exception indizierten Fehlers
	 */
	public void setSeverity(int severity)
	{
		this.severity = severity;
	}
	
	/**
	 * Liefert den Schweregrad des durch die Exception indizierten Fehlers
	 * gemaess <code>Severity</code>.
	 * 
	 * @return Schweregrad des durch die Exception indizierten Fehlers
	 * (<code>Severity.INDETERMINATE</code>, wenn keine konkrete Angabe
	 * existiert
	 */
	public int getSeverity()
	{
		return severity;
	}
	
	/**
	 * Liefert kurze Beschreibung des Inhalts der Exception.
	 * 
	 * @deprecated Da <code>Throwable.getMessage()</code> genau das Gleiche
	 * liefert
	 * @return Kurze Beschreibung des Fehlers
	 */
	@Deprecated
	public String getShortMessage()
	{
		// This may return the aggregated multi-line text when the exception is a
		// ConstructedConstraintEvaluationException.
		return getMessage();
	}
}
