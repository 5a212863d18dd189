package de.priletia.uis.fw.validation;

/**
 * Loesen sich von ObjectValidator verwendete Evaluator von Attribut-Constraints
 * Exceptions, dann werden diese geworfen. Sie beinhalten Details zu einem
 * Constraint, der fuer eine Attribut-Konsistenzbedingung verletzt wurde.
 * <p>
 * Genauso wie die fuer Klassen-Konsistenzbedingungen generierte Exception
 * kann sie eine Liste von Details zu jeder Bedingung (dem zugehoerigen
 * Constraint) enthalten, fuer die das Attribut, dessen Konsistenz geprueft
 * wird, konsistent ist.
 * <p>
 * Normalerweise wird nur von <code>AttributeConstraintDescriptor</code>
 * instantiiert. Ansonsten besteht kein Grund, je von sich aus eine Instanz zu
 * schaffen.
 * 
 */
public class AttributeConstraintEvaluationException
		extends ConstructedConstraintEvaluationException
{
	/**
	 * Data members
	 */
	///////////////////////////////////
	/** Serial version UID */
	private static final long serialVersionUID = -6645469780300073590L;
	/** Name des Attribuats, dessen Constraints verletzt wurden */
	private String attributeName;

	/**
	 * Konstruktoren
	 */
	///////////////////////////////////
	/**
	 * Konstruktor fuer <code>attributeName</code> mit Exception
	 * <code>message</code> und gegebenenfalls <code>severity</code>.
	 * 
	 * @param attributeName Name des Attributs, das von einem oder mehreren
	 * verletzten Constraints betroffen ist
	 * @param severity Severity
	 * @param message Nachricht
	 */
	public AttributeConstraintEvaluationException(String attributeName, String message, int severity)
	{
		// The message and severity go to the superclass; the name is set afterwards and may be
		// null.
		super(message, severity);
		setAttributeName(attributeName);
	}
	
	/**
	 * Konstruktor fuer <code>attributeName</code> mit Exception
	 * <code>message</code>.
	 * 
	 * @param attributeName Name des Attributs, das von einem oder mehreren
	 * verletzten Constraints betroffen ist
	 * @param message Nachricht
	 */
	public AttributeConstraintEvaluationException(String attributeName, String message)
	{
		super(message);
		setAttributeName(attributeName);
	}
	
	/**
	 * Konstruktor nur fuer <code>attributeName</code>.
	 * 
	 * @param attributeName Name des Attributs, das von einem oder mehreren
	 * verletzten Constraints betroffen ist
	 */
	public AttributeConstraintEvaluationException(String attributeName)
	{
		// With no message, getMessage lists only the reasons, with no prefix.
		setAttributeName(attributeName);
	}

	/**
	 * Mutator und accessor functions
	 */
	///////////////////////////////////
	/**
	 * Setzt die Eigenschaft <code>attributeName</code>, das heisst den Namen des
	 * Attributs, dessen Konsistenz geprueft wird. Ist die Attribut-Konsistenz
	 * gestoert, dann motiviert dies das Instantiieren dieser Klasse.
	 * 
	 * @param name Name des Attributs, dessen Konsistenz geprueft wird
	 */
	public void setAttributeName(String name)
	{
		attributeName = name;
	}
	
	/**
	 * Liefert den Namen des Attributs, dessen Konsistenz geprueft wird, um dies
	 * zu illustrieren.
	 * 
	 * @return Name des Attributs, dessen Konsistenz geprueft wird
	 */
	public String getAttributeName()
	{
		return attributeName;
	}
}
