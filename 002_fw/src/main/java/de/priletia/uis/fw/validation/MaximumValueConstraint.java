package de.priletia.uis.fw.validation;

/**
 * Constraint, der fuer numerische Attribut-Typen (genauer: Integer, Float,
 * Double, Short, Long und Byte) einen maximalen Wert vorschreibt.
 * 
 */
public class MaximumValueConstraint extends AbstractConstraint
{
	/** Schranke, die der Wert unterschreiten muss (exklusive) */
	private final Object value;
	
	/**
	 * Konstruktoren fuer die jeweiligen Attributtypen.
	 */
	public MaximumValueConstraint(byte value)
	{
		// The primitive is autoboxed, so the stored bound has the matching wrapper type; casts in
		// evaluateFor rely on this.
		this.value = value;
	}
	public MaximumValueConstraint(Byte value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(short value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(Short value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(int value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(Integer value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(long value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(Long value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(float value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(Float value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(double value)
	{
		this.value = value;
	}
	public MaximumValueConstraint(Double value)
	{
		this.value = value;
	}
	
	/**
	 * Prueft, ob der vorgeschlagene Wert kleiner als der maximale Wert ist -
	 * andernfalls wird eine Exception geworfen.
	 * 
	 * @param value Vorgeschlagener Wert, auf den der Constraint zeigt
	 * (muss eine Instanz von einem der folgenden Objekte sein:
	 * <code>Byte</code>, <code>Short</code>, <code>Integer</code>,
	 * <code>Long</code>, <code>Float</code> und <code>Double</code>)
	 * @throws ConstraintEvaluationException Wird geworfen, falls der
	 * vorgeschlagene Wert groesser als oder gleich dem maximalen ist
	 */
	public void evaluateFor(Object value)
			throws ConstraintEvaluationException
	{
		boolean violated = false;
		if (value instanceof Integer)
		{
			// A result below 1 means the bound is less than or equal to the value, so the value
			// itself is rejected. Example: bound 10 rejects 10 and 11 and accepts 9.
			if (Utility.compare((Integer)this.value, (Integer)value) < 1)
				violated = true;
		}
		else
		if (value instanceof Long)
		{
			if (Utility.compare((Long)this.value, (Long)value) < 1)
				violated = true;
		}
		else
		if (value instanceof Float)
		{
			if (Utility.compare((Float)this.value, (Float)value) < 1)
				violated = true;
		}
		else
		if (value instanceof Double)
		{
			if (Utility.compare((Double)this.value, (Double)value) < 1)
				violated = true;
		}
		else
		if (value instanceof Short)
		{
			if (Utility.compare((Short)this.value, (Short)value) < 1)
				violated = true;
		}
		else
		{
			// Any other type, including null, falls through to the Byte branch, so it fails with a
			// ClassCastException. The bound's type must also match the value's wrapper type, or
			// the cast fails.
			if (Utility.compare((Byte)this.value, (Byte)value) < 1)
				violated = true;
		}
		if (violated)
			throw new ConstraintEvaluationException("Wert " + value +
					" ist gr\u00f6\u00dfer als oder gleich wie der maximal" +
					" zul\u00e4ssige Wert " + this.value + ".",
					getSeverity());
	}
}
