package de.priletia.uis.fw.validation;

import java.util.Hashtable;

/**
 * Komponente, die zum Validieren der Objekte einer Klasse zustaendig ist, im
 * die Klasse beschreibenden <code>ConstraintInfo</code> beschriebenen
 * Konsistenzregeln.
 * 
 */
public class ConstraintValidator implements Validator
{
	/**
	 * Data Members
	 */
	///////////////////////////////////
	/**
	 * Tabelle, die die (bei Rueckgriff auf die interne
	 * <code>AttributeConstraintDescriptor</code>-Reihung da seienden) Instanzen
	 * von <code>AttributeConstraintDescriptor</code> nach Attribut zugreifbar
	 * macht.
	 */
	private final Hashtable<String, AttributeConstraintDescriptor> attributeConstraintDescriptorTable =
			new Hashtable<String, AttributeConstraintDescriptor>();
	/**
	 * Attribut-Constraint-Deskriptoren (und damit mittelbar Attribut-Validatoren)
	 * fuer die Klasse, deren Instanzen der <code>ConstraintValidator</code>
	 * validiert
	 */
	private AttributeConstraintDescriptor[] attributeConstraintDescriptors;
	/**
	 * Klassen-Constraint-Deskriptor (und damit mittelbar Klassen-Validator) fuer
	 * die Klasse, deren Instanzen der <code>ConstraintValidator</code> validiert
	 */
	private ClassConstraintDescriptor classConstraintDescriptor;
	/**
	 * Validierungskontext
	 */
	private Object mValidationContext;

	/**
	 * Konstruktoren
	 */
	///////////////////////////////////
	/**
	 * Konstruktor.
	 * 
	 * @param constraintInfo Constraint-Info, die fuer die Evaluation zu
	 * verwenden ist
	 */
	public ConstraintValidator(ConstraintInfo constraintInfo)
	{
		// Descriptors are fetched once here; later changes in the ConstraintInfo are not seen by
		// this validator.
		setAttributeConstraintDescriptors(
				constraintInfo.getAttributeConstraintDescriptors());
		setClassConstraintDescriptor(
				constraintInfo.getClassConstraintDescriptor());
	}
	
	/**
	 * Mutator (und ggf. accessor)-Methoden
	 */
	///////////////////////////////////
	/**
	 * Setzt die Eigenschaft <i>classConstraintDescriptor</i>.
	 * 
	 * @param ccd Klassen-Constraint-Deskriptor (und damit wiederum
	 * mittelbar Klassen-Validator) fuer die Klasse, deren Instanzen der
	 * <code>ConstraintValidator</code> validiert
	 */
	private void setClassConstraintDescriptor(ClassConstraintDescriptor ccd)
	{
		classConstraintDescriptor = ccd;
	}
	
	/**
	 * Setzt die Eigenschaft <i>attributeConstraintDescriptors</i> und traegt die
	 * Deskriptoren nach Attributnamen in die Tabelle ein.
	 * 
	 * @param acda Attribut-Constraint-Deskriptoren (und damit mittelbar
	 * Attribut-Validatoren) fuer die Klasse, deren Instanzen der
	 * <code>ConstraintValidator</code> validiert
	 */
	private void setAttributeConstraintDescriptors(
			AttributeConstraintDescriptor[] acda)
	{
		attributeConstraintDescriptors = acda;
		// Duplicate attribute names overwrite each other in the table, so name lookup finds only
		// the last one, while the full validation still runs them all.
		if (acda != null)
			for (int i = 0; i < acda.length; i++)
				attributeConstraintDescriptorTable.put(acda[i].getAttributeName(),
						acda[i]);
	}
		
	/**
	 * Evaluiert die Klasse, fuer die dieser <code>ConstraintValidator</code>
	 * da ist, im uebergebenen Objekt (mit <code>parameter</code> gingen verschiedene
	 * Dinge, und eine gewisse Flexibilitaet wird hier gewahrt - dennoch entscheidet
	 * sich ein jeder Object-Validator frei, was er hier arbeitet).
	 * 
	 * @param examinee Objekt, dessen Klasse evaluiert werden soll
	 * @throws ValidationException Wird geworfen, falls die Klassen-Konsistenz
	 * im uebergebenen Objekt nicht durch sein Zusammenspiel von Attributen gewahrt
	 * ist, oder bereits eine Attributkonsistenz verletzt wird
	 */
	public void validate(Object examinee)
			throws ValidationException
	{
		validate(examinee, false);
	}
	
	/**
	 * Setzt Validierungskontext.
	 * 
	 * @param validationContext
	 */
	public void setValidationContext(Object validationContext)
	{
		// This context is passed to every descriptor evaluation until it is replaced; it starts as
		// null.
		mValidationContext = validationContext;
	}

	/**
	 * Evaluiert die Klasse, fuer die dieser <code>ConstraintValidator</code>
	 * da ist, im uebergebenen Objekt. Das Flag <i>excludeAttributeConstraintValidation</i>
	 * erlaubt dem die Evaluation der Attribute ebenfalls ausloesenden Aufrufer der
	 * Methode, das Ausloesen der Attribut-Evaluierung zu beeinflussen.
	 * 
	 * @param examinee Objekt, dessen Klasse evaluiert werden soll
	 * @param excludeAttributeConstraintValidation Flag, ob bei der Evaluierung
	 * das Evaluieren der Attribut-Konsistenz ausgespart werden soll
	 * @throws ValidationException Wird geworfen, falls die Klassen-Konsistenz
	 * im uebergebenen Objekt nicht durch sein Zusammenspiel von Attributen gewahrt
	 * ist, oder bereits eine Attributkonsistenz verletzt wird (wenn
	 * <code>excludeAttributeConstraintValidation</code> zum Erzielen dieses
	 * Ergebnisses zu <code>FALSE</code> gesetzt werden muss
	 */
	public void validate(Object examinee,
			boolean excludeAttributeConstraintValidation) throws ValidationException
	{
		// Constraints sind zweigeteilt, daher auch zwei try-catches...
		ValidationException exception = null;
		// Attribute failures are caught rather than thrown, so class constraints still run and
		// both results end up in one exception.
		if (!excludeAttributeConstraintValidation)
		{
			try
			{
				validateAttributesFor(examinee);
			}
			catch (ValidationException e)
			{
				exception = e;
			}
		}
		if (classConstraintDescriptor != null)
		{
			try
			{
				classConstraintDescriptor.evaluateFor(examinee, mValidationContext);
			}
			catch (ClassConstraintEvaluationException cce)
			{
				if (exception == null)
				{
					// Created only when no attribute exception exists yet; otherwise the class
					// reason is added to that one.
					exception = new ValidationException();
					exception.setExaminee(examinee);
				}
				exception.addReason(cce);
			}
		}

		if (exception != null)
		{
			// Reached with both kinds of reasons when attribute and class checks both failed.
			throw(exception);
		}
	}

	/**
	 * Evaluiert alle Constraints, fuer die die Attribute der Klasse dieses
	 * <code>ConstraintValidator</code>s da sind, im uebergebenen Objekt (mit
	 * <code>parameter</code> gingen verschiedene Dinge, und eine gewisse
	 * Flexibilitaet wird hier gewahrt - dennoch entscheidet sich ein jeder Object-
	 * Validator frei, was er hier arbeitet).
	 * 
	 * @param examinee Objekt, dessen Klasse evaluiert werden soll
	 * @throws ValidationException Wird geworfen, falls die Klassen-Konsistenz
	 * im uebergebenen Objekt nicht durch sein Zusammenspiel von Attributen gewahrt
	 * ist, oder bereits eine Attributkonsistenz verletzt wird
	 */
	public void validateAttributesFor(Object examinee)
		throws ValidationException
	{
		// Keine Attribut-Constraints deklariert
		if (attributeConstraintDescriptors == null)
			return;
		// Failures from each descriptor are collected so that every attribute is checked before
		// anything is thrown.
		ValidationException exception = null;
		AttributeConstraintDescriptor acd;
		for (int i = 0; i < attributeConstraintDescriptors.length; i++)
		{
			try
			{
				acd = attributeConstraintDescriptors[i];
				// Only AttributeConstraintEvaluationException is caught; an Error from the
				// reflective getter ends the loop.
				acd.evaluateFor(examinee, mValidationContext);
			}
			catch (AttributeConstraintEvaluationException e)
			{
				if (exception == null)
				{
					exception = new ValidationException();
					exception.setExaminee(examinee);
				}
				exception.addReason(e);
			}
		}

		if (exception != null)
		{
			throw(exception);
		}
	}
	
	/**
	 * Prueft, ob das Attribut <code>attributeName</code> des uebergebenen
	 * Objekts die fuer diese Eigenschaft hinterlegten Constraints verletzt.
	 * 
	 * @param object Objekt, dessen Attribut <code>attributeName</code> zu
	 * pruefen ist
	 * @param attributeName Name der Eigenschaft, deren Konsistenz gefordert wird
	 * @throws AttributeConstraintEvaluationException Wird geworfen, wenn
	 * Constraints verletzt sind
	 */
	public void evaluateAttributeConstraintsFor(Object object,
			String attributeName)
			throws AttributeConstraintEvaluationException
	{
		AttributeConstraintDescriptor acd =
				attributeConstraintDescriptorTable.get(attributeName);
		// An unknown attribute name, or a validator with no attribute descriptors, passes
		// silently.
		if (acd != null)
		{
			acd.evaluateFor(object, mValidationContext);
		}
	}

	/**
	 * Prueft, ob der uebergebene Wert <code>attributeValue</code> gegen die
	 * Eigenschaft mit Namen <code>attributeName</code> hinterlegten Constraints
	 * verletzt.
	 * 
	 * @param attributeName Name der Eigenschaft
	 * <code>attributeValue</code>, deren Konsistenz gefordert wird
	 * @param attributeValue Wert, der geprueft werden soll
	 * @throws AttributeConstraintEvaluationException Wird geworfen, wenn
	 * Constraints verletzt sind
	 */
	public void evaluateAttributeConstraintsWith(String attributeName,
			Object attributeValue)
			throws AttributeConstraintEvaluationException
	{
		AttributeConstraintDescriptor acd =
			attributeConstraintDescriptorTable.get(attributeName);
		if (acd != null)
		{
			// Checks a proposed value without reading it from an object, for example before a
			// setter is called.
			acd.evaluateWith(attributeValue, mValidationContext);
		}
	}
}
