package de.priletia.uis.fw.validation;

/**
 * Basisklasse fuer Constraints.
 * 
 */
public abstract class AbstractConstraint implements Constraint, Severity
{
	/**
	 * Data Members
	 */
	///////////////////////////////////
	/** Schweregrad */
	private int severity;

	/**
	 * Konstruktoren
	 */
	///////////////////////////////////
	/**
	 * Konstruktor.
	 * 
	 * @param severity Schweregrad
	 */
	public AbstractConstraint(int severity)
	{
		// The value is stored as given; no range check is made, so any int is accepted, though the
		// policies compare it against Severity.MINOR.
		setSeverity(severity);
	}

	/**
	 * Konstruktor.
	 */
	public AbstractConstraint()
	{
		// Without an explicit severity the constraint reports INDETERMINATE (0), which the default
		// policy treats as below MINOR, so evaluation continues.
		setSeverity(ConstraintEvaluationException.INDETERMINATE);
	}

	/**
	 * Mutator und accessor methods
	 */
	///////////////////////////////////
	/**
	 * Eigenschaft <i>severity</i> setzen.
	 * 
	 * @param severity Severity
	 */
	public void setSeverity(int severity)
	{
		this.severity = severity;
	}

	public int getSeverity()
	{
		return severity;
	}

	/**
	 * Default-Implementierung, vernachlaessigt den Kontext.
	 * 
	 * @param value Wert, der gegen den Constraint validiert wird
	 * @param context Kontext der Validierung
	 * @throws ConstraintEvaluationException Wird geworfen, falls der
	 * Constraint verletzt ist
	 */
	public void evaluateFor(Object value, Object context)
			throws ConstraintEvaluationException
	{
		// The context is dropped here; subclasses that need it must override this two-argument
		// form.
		evaluateFor(value);
	}
}
