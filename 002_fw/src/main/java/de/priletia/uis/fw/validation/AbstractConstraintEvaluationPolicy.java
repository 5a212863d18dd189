package de.priletia.uis.fw.validation;

/**
 * Basisimplementierung fuer <code>ConstraintEvaluationPolicy</code>n -
 * stellt Dummy-Implementierungen aller Methoden des in
 * <code>ConstraintEvaluationPolicy</code> definierten Interfaces bereit.
 * Abgeleitete Klassen koennen sich auf die Implementierung der Methoden
 * beschraenken, die fuer das entsprechende Verhalten relevant sind, wobei
 * das relevante Verhalten dann ueberschrieben wird - alternativ koennen
 * abgeleitete Klassen natuerlich wie bei Interfaces ueblich sich selbst um
 * die gesamte Methoden-Implementierung kuemmern.
 * 
 */
public abstract class AbstractConstraintEvaluationPolicy
		implements ConstraintEvaluationPolicy
{
	/**
	 * Dummy-Implementierung fuer
	 * {@link ConstraintEvaluationPolicy#continueWithNextAttributeConstraintOn(ConstraintEvaluationException)}.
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
		// Returning false means the first violated attribute constraint stops the descriptor's
		// loop, whatever its severity.
		return false;
	}
	
	/**
	 * Dummy-Implementierung fuer
	 * {@link ConstraintEvaluationPolicy#continueWithNextClassConstraintOn(ConstraintEvaluationException)}.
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
		// Same stop-on-first-violation rule for class constraints; subclasses override either
		// method to change this.
		return false;
	}
}
