package de.priletia.uis.fw.validation;

/**
 * Klasse zum Beschreiben von Constraints fuer Klassen von
 * Geschaeftsobjekt-Klassen. Bei Constraints fuer Klassen handelt es sich
 * um auf mehreren oder gar allen Eigenschaften operierende Konsistenzregeln
 * (zum Beispiel muss diejenige Eigenschaft, die auf das in der Eigenschaft
 * <code>b</code> der uebergebenen Klasse beschriebene Objekt verweist, an
 * anderer Stelle das in der Eigenschaft <code>b</code> beschriebene Objekt
 * enthalten).
 * <p>
 * Diese Klasse stellt Methoden zur manuellen Validierung (Evaluierung) von
 * <code>Object</code>-Instanzen bereit.
 * 
 */
public class ClassConstraintDescriptor extends ConstraintDescriptor
{
	/**
	 * Konstruktoren
	 */
	///////////////////////////////////
	/**
	 * Konstruktor.
	 * 
	 * @param constraints Constraints, die durch diesen
	 * <code>ClassConstraintDescriptor</code> beschrieben werden
	 */
	public ClassConstraintDescriptor(Constraint[] constraints)
	{
		super(constraints);
	}

	/**
	 * Validiert das uebergebene <code>Objekt</code> (wobei vorausgesetzt wird,
	 * das uebergebene <code>Objekt</code> ist ein Objekt der Geschaefts-Klasse,
	 * deren Klasse der <code>ClassDescriptor</code> beschreibt - der Typ, der
	 * den <code>ClassConstraintDescriptor</code> besitzt).
	 * 
	 * @param examinee Objekt, das validiert werden soll
	 * @param context Kontext der Evaluierung
	 * @throws ClassConstraintEvaluationException Wird geworfen, falls das
	 * uebergebene Objekt einen oder mehrere Constraints verletzt
	 */
	public void evaluateFor(Object examinee, Object context)
			throws ClassConstraintEvaluationException
	{
		// Same lazy aggregation as for attributes; the whole examinee, not a single property
		// value, is passed to each constraint.
		ClassConstraintEvaluationException cce = null;
		
		for (int i = 0; i < constraints.length; i++)
		{
			try
			{
				constraints[i].evaluateFor(examinee, context);
			}
			catch (ConstraintEvaluationException e)
			{
				if (cce == null)
					cce = new ClassConstraintEvaluationException();
				cce.addReason(e);
				// The aggregate starts at INDETERMINATE (0) and is raised to the highest severity
				// among its reasons.
				cce.setSeverity(Math.max(cce.getSeverity(), e.getSeverity()));
				
				// When the policy declines to continue, the remaining constraints are not
				// evaluated at all.
				if (!getPolicy().continueWithNextClassConstraintOn(e))
					throw cce;
			}
		}
		
		if (cce != null)
			throw cce;
	}
	
	/**
	 * Validiert das uebergebene <code>Objekt</code> (wobei vorausgesetzt wird,
	 * das uebergebene <code>Objekt</code> ist ein Objekt der Geschaefts-Klasse,
	 * deren Klasse der <code>ClassDescriptor</code> beschreibt - der Typ, der
	 * den <code>ClassConstraintDescriptor</code> besitzt).
	 * 
	 * @param examinee Objekt, das validiert werden soll
	 * @throws ClassConstraintEvaluationException Wird geworfen, falls sich ein
	 * Problem ergibt
	 */
	public void evaluateFor(Object examinee)
			throws ClassConstraintEvaluationException
	{
		evaluateFor(examinee, null);
	}
}
