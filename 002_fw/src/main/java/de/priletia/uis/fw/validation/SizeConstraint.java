package de.priletia.uis.fw.validation;

/**
 * Constraint, der auf String-Attributen eine zulaessige Maximal-Laenge definiert,
 * das heisst eine Zahl von Zeichen.
 * 
 */
public class SizeConstraint extends AbstractConstraint
{
	/** Maximal zulaessige Anzahl von Zeichen */
	private final int size;
	
	/**
	 * Konstruktor.
	 * 
	 * @param size Maximal zulaessige Anzahl von Zeichen
	 */
	public SizeConstraint(int size)
	{
		// The limit is inclusive: with size 5, "abcde" passes and "abcdef" fails.
		this.size = size;
	}

	/**
	 * Prueft, ob der Wert <code>value</code> hoechstens <code>size</code>
	 * Zeichen beinhaltet - ist dem nicht so, so wird eine Exception geworfen.
	 * 
	 * @param value Wert, dessen Zeichenzahl zu untersuchen ist
	 * @throws ConstraintEvaluationException Wird geworfen, falls der
	 * vorgeschlagene Wert mehr als <code>size</code> Zeichen hat
	 */
	public void evaluateFor(Object value)
			throws ConstraintEvaluationException
	{
		// Non-String values and null are never checked and always pass. The length counts UTF-16
		// code units.
		if (value instanceof String && ((String)value).length() > size)
		{
			throw new ConstraintEvaluationException("Eingabe \u00fcberschreitet die" +
					" maximal zul\u00e4ssige L\u00e4nge von " + size + ".",
					getSeverity());
		}
	}
}
