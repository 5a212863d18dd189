package de.priletia.uis.fw.validation;

/**
 * Basisklasse fuer Beschreibungen von Constraints.
 * 
 */
public abstract class ConstraintDescriptor
{
	/** Default Policy */
	private static final ConstraintEvaluationPolicy DEFAULT_POLICY =
			new DefaultConstraintEvaluationPolicy();

	/** Constraints im Sinne der fuer den Deskriptor zugelassenen Evaluationen */
	protected Constraint[] constraints;
	/** Policy, die bei Evaluierung von Constraints anzuwenden ist */
	private ConstraintEvaluationPolicy policy = DEFAULT_POLICY;
	
	/**
	 * Konstruktor.
	 * 
	 * @param constraints Constraints, die durch diesen
	 * <code>ConstraintDescriptor</code> beschrieben werden
	 */
	public ConstraintDescriptor(Constraint[] constraints)
	{
		// The array is kept by reference, so later changes to it by the caller affect evaluation.
		setConstraints(constraints);
	}

	/**
	 * Mutator und accessor functions
	 */
	///////////////////////////////////
	/**
	 * Setzt die Eigenschaft <i>constraints</i>.
	 * 
	 * @param constraints Constraints, die durch diesen
	 * <code>ConstraintDescriptor</code> zu beschreiben sind
	 */
	public void setConstraints(Constraint[] constraints)
	{
		this.constraints = constraints;
	}
	
	/**
	 * Liefert die Eigenschaft <i>constraints</i>.
	 * 
	 * @return Constraints
	 */
	public Constraint[] getConstraints()
	{
		return constraints;
	}
	
	/**
	 * Setzt die Eigenschaft <i>policy</i>.
	 * 
	 * @param policy Policy, die bei Evaluierung des Descriptors anzuwenden ist
	 */
	public void setPolicy(ConstraintEvaluationPolicy policy)
	{
		// A null policy is stored as is and would fail in the descriptor loops as soon as a
		// constraint is violated.
		this.policy = policy;
	}
	
	/**
	 * Liefert die Eigenschaft <i>policy</i>.
	 * 
	 * @return Zuvor gesetzte Policy; ohne Setzen die Default-Policy
	 */
	public ConstraintEvaluationPolicy getPolicy()
	{
		// Every descriptor shares the single DEFAULT_POLICY instance until setPolicy is called.
		return this.policy;
	}
}
