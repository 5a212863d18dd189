package de.priletia.uis.fw.validation;

/**
 * Default <code>ConstraintEvaluationPolicy</code>, die darauf abstellt, nach der
 * Validierung des gerade evaluierten Constraints mit der eigentlichen Evaluierung
 * fortzufahren, sofern die verletzte Constraintbedingung nicht zumindest einen
 * gewissen Schwere-Grad aufweist. Ab einem Schweregrad von
 * <code>Severity.MINOR</code> wird die Evaluierung abgebrochen.
 * 
 */
public class DefaultConstraintEvaluationPolicy
		extends AbstractConstraintEvaluationPolicy
{
	/**
	 * Implementierung zum Durchfuehren des Default-Verhaltens (es wird
	 * mit der Evaluierung fortgefahren, sofern der uebergebene Constraint
	 * einen Schweregrad unterhalb von <code>Severity.MINOR</code> besitzt).
	 * 
	 * @param e Von
	 * {@link ConstraintDescriptor#evaluateFor(Object) evaluateFor(Object)}
	 * geworfene Exception, die z.B. ignoriert werden kann
	 * @return <code>true</code>, falls trotz der uebergebenen Exception mit
	 * der Validierung fortgefahren werden soll; <code>false</code> sonst
	 * @see ConstraintEvaluationPolicy#continueWithNextAttributeConstraintOn(ConstraintEvaluationException)
	 */
	public boolean continueWithNextAttributeConstraintOn(
			ConstraintEvaluationException e)
	{
		// Continue only below MINOR (2), meaning INDETERMINATE and WARNING; MINOR, MAJOR and
		// CRITICAL stop.
		return e.getSeverity() < Severity.MINOR;
	}
	
	/**
	 * Implementierung zum Durchfuehren des Default-Verhaltens (es wird
	 * mit der Evaluierung fortgefahren, sofern der uebergebene Constraint
	 * einen Schweregrad unterhalb von <code>Severity.MINOR</code> besitzt).
	 * 
	 * @param e Von
	 * {@link ConstraintDescriptor#evaluateFor(Object) evaluateFor(Object)}
	 * geworfene Exception, die z.B. ignoriert werden kann
	 * @return <code>true</code>, falls trotz der uebergebenen Exception mit
	 * der Validierung fortgefahren werden soll; <code>false</code> sonst
	 * @see ConstraintEvaluationPolicy#continueWithNextClassConstraintOn(ConstraintEvaluationException)
	 */
	public boolean continueWithNextClassConstraintOn(
			ConstraintEvaluationException e)
	{
		// Same threshold as for attributes: severity 0 or 1 continues, 2 or more stops.
		return e.getSeverity() < Severity.MINOR;
	}
}
