package de.priletia.uis.fw.validation;

/**
 * Constraint, der <code>null</code> und leere Zeichenketten nicht zulaesst
 * (Bsp.: der Name der Person muss belegt werden).
 * 
 */
public class PresenceConstraint extends AbstractConstraint
{
	/**
	 * Prueft, ob der uebergebene Wert nicht <code>null</code> und keine leere
	 * Zeichenkette ist - ist dem so, so wird eine Exception entsprechenden Typs
	 * geworfen!
	 * 
	 * @param value Wert, der nicht <code>null</code> sein muss
	 * @throws ConstraintEvaluationException Wird geworfen, falls der uebergebene
	 * Wert <code>null</code> oder eine leere Zeichenkette ist - geworfen wird
	 * hierbei eine Instanz von <code>ConstraintEvaluationException</code>
	 */
	public void evaluateFor(Object value)
			throws ConstraintEvaluationException
	{
		// Only String emptiness is checked; whitespace-only strings and empty collections pass.
		if (	value == null ||
				value instanceof String && 0 == ((String)value).length())
		{
			throw new ConstraintEvaluationException(
					"Wert muss angegeben werden.", getSeverity());
		}
	}
}
