package de.priletia.uis.fw.validation;

/**
 * Interface zur Definition einer Policy, die bei der Evaluierung von
 * Deskriptoren greift.
 * 
 */
public interface ConstraintEvaluationPolicy
{
	/**
	 * Liefert, ob ungeachtet des Werfens der uebergebenen Exception mit der
	 * Validierung der Constraints, fuer die der
	 * <code>AttributeConstraintDescriptor</code> deklariert worden ist, fortgefahren
	 * werden soll. Ist dem nicht so, so wird die Evaluation der Constraints
	 * dieses Deskriptors abgebrochen.
	 * <p>
	 * Abgeleitete Klassen koennen diese Methode ueberschreiben, um ein besonderes
	 * Verhalten an den Tag zu legen.
	 * 
	 * @param e Von
	 * {@link ConstraintDescriptor#evaluateFor(Object) evaluateFor(Object)}
	 * geworfene Exception, die z.B. ignoriert werden kann
	 * @return <code>true</code>, falls trotz der uebergebenen Exception mit
	 * der Validierung fortgefahren werden soll; <code>false</code> sonst
	 */
	public boolean continueWithNextAttributeConstraintOn(
			ConstraintEvaluationException e);
	
	/**
	 * Liefert, ob ungeachtet des Werfens der uebergebenen Exception mit der
	 * Validierung der Constraints, fuer die der
	 * <code>ClassConstraintDescriptor</code> deklariert worden ist, fortgefahren
	 * werden soll.
	 * <p>
	 * Abgeleitete Klassen koennen diese Methode ueberschreiben, um ein besonderes
	 * Verhalten an den Tag zu legen.
	 * 
	 * @param e Von
	 * {@link ConstraintDescriptor#evaluateFor(Object) evaluateFor(Object)}
	 * geworfene Exception, die z.B. ignoriert werden kann
	 * @return <code>true</code>, falls trotz der uebergebenen Exception mit
	 * der Validierung fortgefahren werden soll; <code>false</code> sonst
	 */
	public boolean continueWithNextClassConstraintOn(
			ConstraintEvaluationException e);
}
