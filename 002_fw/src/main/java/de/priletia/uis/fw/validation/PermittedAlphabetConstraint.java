package de.priletia.uis.fw.validation;

/**
 * Constraint, bei dem lediglich die uebergebene Klasse fuer den
 * attributwert zulaessig ist.
 * 
 */
public class PermittedAlphabetConstraint extends AbstractConstraint
{
	/** Alphabet, in dem der Wert formuliert sein muss */
	private final Class<?> alphabet;
	
	/**
	 * Konstruktor.
	 * 
	 * @param alphabet Alphabet, das nur erlaubt ist
	 */
	public PermittedAlphabetConstraint(Class<?> alphabet)
	{
		// The comparison is exact class identity, so subclasses of the given class are rejected.
		this.alphabet = alphabet;
	}
	
	/**
	 * Prueft, ob der Wert der gleichen Klasse wie der des ebenfalls
	 * angegebenen Alphabets ist - ist die Klasse von <code>value</code>
	 * unterschiedlich als die von <code>alphabet</code>, so wird eine
	 * Exception entsprechenden Typs geworfen!
	 * 
	 * @param value Wert, dessen Alphabet mit dem vorgegebenen
	 * identisch sein muss
	 * @throws ConstraintEvaluationException Wird geworfen, falls der
	 * vorgeschlagene Wert nicht dem vorgegebenen Alphabet stammt
	 */
	public void evaluateFor(Object value)
			throws ConstraintEvaluationException
	{
		// Null passes; combine with PresenceConstraint to require a value.
		if (value != null && value.getClass() != alphabet)
			throw new ConstraintEvaluationException("Ung\u00fcltiger Wert " + value,
					getSeverity());
	}
}
