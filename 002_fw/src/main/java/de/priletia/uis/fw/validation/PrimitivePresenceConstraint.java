package de.priletia.uis.fw.validation;

/**
 * Constraint, der die Praesenz eines bestimmten numerischen Wertes nicht
 * zulaesst (Beispiel: eine Id muss mit nichttrivialem Wert belegt sein,
 * nicht jedoch mit <code>-1</code>).
 * 
 */
public class PrimitivePresenceConstraint extends AbstractConstraint
{
	/** Wert, der nicht auftreten darf */
	private final Object value;
	
	/**
	 * Konstruktor; generiert "Null-Constraint", das heisst -1.
	 */
	public PrimitivePresenceConstraint()
	{
		// Autoboxed to Integer, so this default fits only Integer values; other wrapper types fail
		// the cast in evaluateFor.
		value = -1;
	}
	
	/**
	 * Konstruktoren fuer die jeweiligen Attributtypen-
	 */
	public PrimitivePresenceConstraint(byte value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(Byte value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(short value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(Short value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(int value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(Integer value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(long value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(Long value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(float value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(Float value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(double value)
	{
		this.value = value;
	}
	public PrimitivePresenceConstraint(Double value)
	{
		this.value = value;
	}
	
	/**
	 * Liefert den "Null-Wert".
	 * 
	 * @return Null-Wert
	 */
	public Object getValue()
	{
		return value;
	}
	
	/**
	 * Prueft, ob der uebergebene Wert nicht "Null-Wert" ist - ist es so, so wird
	 * eine Exception entsprechenden Typs geworfen!
	 * 
	 * @param value Wert, der nicht "Null-Wert" sein muss
	 * @throws ConstraintEvaluationException Wird geworfen, falls der uebergebene
	 * Wert "Null-Wert" ist - geworfen wird hierbei eine Instanz von
	 * <code>ConstraintEvaluationException</code>
	 */
	public void evaluateFor(Object value)
			throws ConstraintEvaluationException
	{
		boolean violated = false;
		if (value instanceof Integer)
		{
			// Only equality with the stored value is a violation. Example: with the default -1, an
			// Integer value -1 is rejected and 0 is accepted.
			if (0 == Utility.compare((Integer)this.value, (Integer)value))
				violated = true;
		}
		else
		if (value instanceof Long)
		{
			if (0 == Utility.compare((Long)this.value, (Long)value))
				violated = true;
		}
		else
		if (value instanceof Float)
		{
			if (0 == Utility.compare((Float)this.value, (Float)value))
				violated = true;
		}
		else
		if (value instanceof Double)
		{
			if (0 == Utility.compare((Double)this.value, (Double)value))
				violated = true;
		}
		else
		if (value instanceof Short)
		{
			if (0 == Utility.compare((Short)this.value, (Short)value))
				violated = true;
		}
		else
		{
			// Null and non-numeric values fall through to the Byte cast and fail with a
			// ClassCastException rather than a constraint violation.
			if (0 == Utility.compare((Byte)this.value, (Byte)value))
				violated = true;
		}

		if (violated)
			throw new ConstraintEvaluationException(
					"Wert muss angegeben werden.", getSeverity());
	}
}
