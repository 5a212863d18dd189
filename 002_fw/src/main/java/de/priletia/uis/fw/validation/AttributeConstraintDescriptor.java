package de.priletia.uis.fw.validation;

import java.lang.reflect.Method;

/**
 * Klasse zum Beschreiben von Constraints fuer Eigenschaften von
 * Geschaeftsobjekt-Klassen (zum Beispiel wie oft in einem
 * Zeichenketten-Wertes ein bestimmtes Zeichen erscheinen d&uuml;rfe). Diese
 * Klasse stellt Methoden zur manuellen Validierung (Evaluierung) von Werten
 * gegen alle ihren Eigenschaftsdeskriptoren zugeordneten Constraints bereit.
 * 
 */
public class AttributeConstraintDescriptor extends ConstraintDescriptor
{
	/**
	 * Data Members
	 */
	///////////////////////////////////
	/** Eigenschaftsname als String */
	private String attributeName;
	/** Phaenomen */
	private Phenomenon phenomenon;
	/** Lese-Methode */
	private final Method readMethod;

	/**
	 * Konstruktoren
	 */
	///////////////////////////////////
	/**
	 * Konstruktor fuer uebergebene Constraints.
	 * 
	 * @param constraints Constraints
	 * @param attributeName Namen der Eigenschaft, fuer die
	 * Constraints deklariert werden
	 * @param constraintClass Klasse, fuer die Constraints definiert werden
	 * @throws IllegalArgumentException Wird geworfen, falls der uebergebene
	 * Eigenschaftsname <code>null</code> oder leer ist
	 * @throws NoSuchMethodException Wird geworfen, falls fuer die uebergebene
	 * Eigenschaft keine Lese-Methode existiert (gemaess
	 * Java-Bean-Konventionen fuer eine Eigenschaft foo vom Typ X ist dies
	 * <code>public X getFoo()</code>)
	 */
	public AttributeConstraintDescriptor(Constraint[] constraints,
			String attributeName, Class<?> constraintClass)
			throws IllegalArgumentException, NoSuchMethodException
	{
		// The superclass stores the array as given; a null array would fail later in evaluateWith,
		// not here.
		super(constraints);
		
		// Checked before the getter lookup so an empty name gives IllegalArgumentException instead
		// of a lookup of plain "get".
		if (attributeName == null || attributeName.length() == 0)
			throw new IllegalArgumentException("bad attribute name");
		
		setAttributeName(attributeName);
		String base = Utility.capitalize(attributeName);
		// Only public getters, including inherited ones, are found. Example: attributeName
		// "street" looks up getStreet() with no parameters; a boolean "isX" getter is not found.
		readMethod = constraintClass.getMethod("get" + base, (Class[])null);
	}

	/**
	 * Mutator und accessor methods
	 */
	///////////////////////////////////
	/**
	 * Eigenschaft <i>attributeName</i> setzen.
	 * 
	 * @param attributeName Name der Eigenschaft, deren Beschreibung
	 * mittles <code>AttributeConstraintDescriptor</code> erfolgt
	 */
	protected void setAttributeName(String attributeName)
	{
		this.attributeName = attributeName;
	}
	
	/**
	 * Liefert den Namen der Eigenschaft, deren Beschreibung mittles dieses
	 * <code>AttributeConstraintDescriptor</code>s erfolgt.
	 * 
	 * @return Eigenschaftsname
	 */
	public String getAttributeName()
	{
		return(attributeName);
	}

	/**
	 * Phaenomen setzen.
	 * 
	 * @param phenomenon
	 */
	public void setPhenomenon(Phenomenon phenomenon)
	{
		this.phenomenon = phenomenon;
	}

	/**
	 * Phaenomen zurueckliefern.
	 * 
	 * @return Phaenomen
	 */
	public Phenomenon getPhenomenon()
	{
		return phenomenon;
	}

	/**
	 * Liefert den anzuzeigenden Namen der Eigenschaft: den Anzeigenamen des
	 * Phaenomens, falls eines gesetzt ist, sonst den Eigenschaftsnamen.
	 * 
	 * @return Anzuzeigender Eigenschaftsname
	 */
	public String getAttributeDisplayName()
	{
		return phenomenon != null ? phenomenon.getDisplayName() : attributeName;
	}

	/**
	 * Liefert den Wert der Eigenschaft, ueber deren Konstraints dieser
	 * <code>AttributeConstraintDescriptor</code> Auskunft gibt, in dem uebergebenen
	 * <code>Objekt</code>.
	 * 
	 * @param obj Objekt, im dem nach der Eigenschaft gefragt wird, ueber die
	 * dieser <code>AttributeConstraintDescriptor</code> Auskunft gibt
	 * @return Wert der Eigenschaft fuer <code>obj</code>; es handelt sich um das
	 * Ergebnis des Aufrufs der get-Methode
	 */
	protected Object getAttributeValueFor(Object obj)
	{
		try
		{
			// A null examinee or an object of another class makes invoke fail; that failure
			// becomes the Error below.
			return readMethod.invoke(obj, (Object[])null);
		}
		catch (Exception e)
		{
			// Any reflection failure, including an exception thrown inside the getter, is turned
			// into an Error carrying only the exception text, so the cause and stack trace are
			// lost.
			throw new Error(e.toString());
		}
	}

	/**
	 * Validiert die Eigenschaft, ueber die dieser
	 * <code>AttributeConstraintDescriptor</code> Aussagen macht, im uebergebenen
	 * <code>Objekt</code> (wobei vorausgesetzt wird, das uebergebene
	 * <code>Objekt</code> ist ein Objekt der Geschaefts-Klasse, deren Eigenschaft
	 * der <code>AttributeDescriptor</code> beschreibt - der Typ, der den
	 * <code>AttributeConstraintDescriptor</code> besitzt).
	 * 
	 * @param examinee Objekt, dessen Eigenschaft, ueber die der
	 * <code>AttributeConstraintDescriptor</code> Aussagen macht, validiert werden
	 * soll
	 * @param context Kontext der Evaluierung
	 * @throws AttributeConstraintEvaluationException Wird geworfen, falls die
	 * Eigenschaft, ueber die dieser <code>AttributeConstraintDescriptor</code>
	 * Aussagen macht, im uebergebenen <code>examinee</code> einen oder mehrere
	 * Constraints verletzt
	 */
	public void evaluateFor(Object examinee, Object context)
		throws AttributeConstraintEvaluationException
	{
		Object attributeValue = getAttributeValueFor(examinee);
		evaluateWith(attributeValue, context);
	}
	
	/**
	 * Validiert die Eigenschaft, ueber die dieser
	 * <code>AttributeConstraintDescriptor</code> Aussagen macht, im uebergebenen
	 * <code>Objekt</code> (wobei vorausgesetzt wird, das uebergebene
	 * <code>Objekt</code> ist ein Objekt der Geschaefts-Klasse, deren Eigenschaft
	 * der <code>AttributeDescriptor</code> beschreibt - der Typ, der den
	 * <code>AttributeConstraintDescriptor</code> besitzt).
	 * 
	 * @param examinee Objekt, dessen Eigenschaft, ueber die der
	 * <code>AttributeConstraintDescriptor</code> Aussagen macht, validiert werden
	 * soll
	 * @throws AttributeConstraintEvaluationException Wird geworfen, falls sich ein
	 * Problem ergibt
	 */
	public void evaluateFor(Object examinee)
		throws AttributeConstraintEvaluationException
	{
		evaluateFor(examinee, null);
	}
	
	/**
	 * Validiert den uebergebenen Wert gegen die Eigenschaft, ueber die dieser
	 * <code>AttributeConstraintDescriptor</code> Aussagen macht.
	 * 
	 * @param attributeValue Wert, der validiert werden soll (die Gueltigkeit des
	 * Wertes gegen den Constraint wird geprueft, nicht der Wert gegen derzeitigen
	 * Wert der der Eigenschaft, den der <code>AttributeDescriptor</code>
	 * illustriert; insofern <code>attributeValue</code> nicht mit dem derzeitigen
	 * Wert uebereinstimmt, kann ein Constraint erfuellt, der andere fuer diesen
	 * Wert verletzt sein)
	 * @throws AttributeConstraintEvaluationException
	 */
	public void evaluateWith(Object attributeValue, Object context)
		throws AttributeConstraintEvaluationException
	{
		// Created lazily so that no exception object exists when every constraint passes.
		AttributeConstraintEvaluationException accee = null;
		for (int i = 0; i < constraints.length; i++)
		{
			try
			{
				constraints[i].evaluateFor(attributeValue, context);
			}
			catch (ConstraintEvaluationException cee)
			{
				if (accee == null)
					accee = new AttributeConstraintEvaluationException(
							attributeName, getAttributeDisplayName());
				accee.addReason(cee);
				// The aggregate keeps the highest severity seen. Example: reasons with WARNING (1)
				// and MAJOR (3) give 3.
				accee.setSeverity(Math.max(accee.getSeverity(), cee.getSeverity()));
				
				// The policy sees only the current violation, not the aggregate; when it says
				// stop, the reasons collected so far are thrown at once.
				if (!getPolicy().continueWithNextAttributeConstraintOn(cee))
					throw accee;
			}
		}
		// Reached only when the policy let every violation pass; all collected reasons are thrown
		// together.
		if (accee != null)
			throw accee;
	}
	
	/**
	 * Validiert den uebergebenen Wert gegen die Eigenschaft, ueber die dieser
	 * <code>AttributeConstraintDescriptor</code> Aussagen macht.
	 * 
	 * @param attributeValue Wert, der validiert werden soll (die Gueltigkeit des
	 * Wertes gegen den Constraint wird geprueft, nicht der Wert gegen derzeitigen
	 * Wert der der Eigenschaft, den der <code>AttributeDescriptor</code>
	 * illustriert; insofern <code>attributeValue</code> nicht mit dem derzeitigen
	 * Wert uebereinstimmt, kann ein Constraint erfuellt, der andere fuer diesen
	 * Wert verletzt sein)
	 * @throws AttributeConstraintEvaluationException
	 */
	public void evaluateWith(Object attributeValue)
		throws AttributeConstraintEvaluationException
	{
		evaluateWith(attributeValue, null);
	}
}
