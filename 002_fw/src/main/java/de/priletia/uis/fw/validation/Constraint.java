package de.priletia.uis.fw.validation;

/**
 * Interface zum Kapseln von Regel, die von Attributen und/oder
 * Geschaeftsobjekten validierbar sind.
 * 
 */
public interface Constraint
{
	/**
	 * Validiert (evaluiert) den uebergebenen Wert gegen die in der
	 * <code>Constraint</code>-Subklasse realisierte Konsistenzbedingung
	 * (zum Beispiel "Zeichenkette darf Ziffer nicht mehr als viermal
	 * enthalten").
	 * 
	 * @param value Wert, der validiert werden soll (im Fall der Evaluierung
	 * eines Attribut-Constraints der Wert des Attributs; im Fall der
	 * Evaluierung eines Klassen-Konsistenzbedingungs-Constraint eine Instanz
	 * der Geschaefts-Klasse, auf die der <code>ClassDescriptor</code>
	 * verweist
	 * @throws ConstraintEvaluationException Wird geworfen, falls der uebergebene
	 * Wert den Constraint verletzt
	 */
	public void evaluateFor(Object value)
			throws ConstraintEvaluationException;
	
	/**
	 * Validiert den uebergebenen Wert gegen die in der
	 * <code>Constraint</code>-Subklasse realisierte Konsistenzbedingung
	 * (zum Beispiel "Zeichenkette darf Ziffer nicht mehr als viermal
	 * enthalten").
	 * 
	 * @param value Wert, der validiert werden soll (im Fall der Evaluierung
	 * eines Attribut-Constraints der Wert des Attributs; im Fall der
	 * Evaluierung eines Klassen-Konsistenzbedingungs-Constraint eine Instanz
	 * der Geschaefts-Klasse, auf die der <code>ClassDescriptor</code>
	 * verweist
	 * @param context Kontext (zugehoeriges zu validierendes Objekt)
	 * @throws ConstraintEvaluationException Wird geworfen, falls der uebergebene
	 * Wert den Constraint verletzt
	 */
	public void evaluateFor(Object value, Object context)
			throws ConstraintEvaluationException;
}
