package de.priletia.uis.fw.validation;

/**
 * Loesen sich von ObjectValidator verwendete Evaluator von Klassen-Constraints
 * Exceptions, dann werden diese geworfen. Sie beinhalten Details zu einem
 * Constraint, der fuer eine Klassen-Konsistenzbedingung verletzt wurde.
 * <p>
 * Genauso wie die fuer Attribut-Konsistenzbedingungen generierte Exception
 * kann sie eine Liste von Details zu jeder Bedingung (dem zugehoerigen
 * Constraint) enthalten, fuer die die Klasse, deren Konsistenz geprueft wird,
 * konsistent ist.
 * 
 */
public class ClassConstraintEvaluationException
		extends ConstructedConstraintEvaluationException
{
	/**
	 * Data members
	 */
	///////////////////////////////////
	/** Serial version UID */
	private static final long serialVersionUID = -113641107321460733L;

	/**
	 * Konstruktoren
	 */
	///////////////////////////////////
	/**
	 * Konstruktor fuer Exception <code>message</code> mit Schweregrad
	 * <code>severity</code>.
	 * 
	 * @param message Nachricht
	 * @param severity Severity
	 */
	public ClassConstraintEvaluationException(String message, int severity)
	{
		// Only the message and severity are passed on; this type has no attribute name.
		super(message, severity);
	}
	
	/**
	 * Konstruktor fuer Exception <code>message</code>.
	 * 
	 * @param attributeName Name des Attributs, dessen Konsistenz geprueft wurde
	 * @param message Nachricht
	 */
	public ClassConstraintEvaluationException(String attributeName, String message)
	{
		// The attributeName argument is ignored; only the message is kept.
		super(message);
	}
	
	/**
	 * Konstruktor fuer Exception ohne weitere Details.
	 */
	public ClassConstraintEvaluationException()
	{
	}
}
