/*
 * Checks that a numeric value lies inside a fixed range whose bounds are stored as boxed wrappers
 * of one of six number types. evaluateFor picks the comparison branch from the lower bound's
 * runtime type and casts both bounds and the value to that type. It then compares them through
 * Utility.compare and throws a ConstraintEvaluationException carrying the constraint's severity
 * when either bound is crossed.
 */
package de.priletia.uis.fw.validation;

/**
 * Definiert eine Wertberiechs-Constraint, z.Bsp. fuer Zahlenwerte.
 * Die Grenzen werden inklusive geprueft
 */
public class ValueRangeConstraint extends AbstractConstraint {
	/**
	 * Both bounds always share one wrapper type, since every constructor takes two arguments of
	 * the same type; evaluateFor relies on this by testing only the lower bound's type.
	 */
	private final Object lowerBound;
	private final Object upperBound;

	/**
	 * Primitive arguments are autoboxed, so this constructor and the Byte one store the same state
	 * and land in the same branch of evaluateFor.
	 */
	public ValueRangeConstraint(byte lowerBound, byte upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
	public ValueRangeConstraint(Byte lowerBound, Byte upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public ValueRangeConstraint(short lowerBound, short upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
	public ValueRangeConstraint(Short lowerBound, Short upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public ValueRangeConstraint(int lowerBound, int upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
	public ValueRangeConstraint(Integer lowerBound, Integer upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public ValueRangeConstraint(long lowerBound, long upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
	public ValueRangeConstraint(Long lowerBound, Long upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public ValueRangeConstraint(float lowerBound, float upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
	public ValueRangeConstraint(Float lowerBound, Float upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	public ValueRangeConstraint(double lowerBound, double upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
	public ValueRangeConstraint(Double lowerBound, Double upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	/**
	 * Prüft, ob der übergebene Wert oder das Element innerhalb des ValueRanges liegt,
	 * ist dies nicht der Fall wird eine ConstraintEvaluationException geworfen.
	 * @param value Wert oder Element, welches/welcher übeprüft werden soll
	 * @throws ConstraintEvaluationException
	 */
	@Override
	public void evaluateFor(Object value) throws ConstraintEvaluationException {
		// The lower bound counts as crossed when compare(lower, value) is positive, the upper when
		// compare(upper, value) is negative; a zero result passes both tests, which keeps the
		// bounds inclusive.
		boolean lowerBoundCrossed = false;
		boolean upperBoundCrossed = false;

		// The value must be an instance of the bounds' wrapper type: an Integer range given a Long
		// value fails the cast with a ClassCastException before any comparison.
		if (this.lowerBound instanceof Integer) {
			if (Utility.compare((Integer)this.lowerBound, (Integer)value) > 0)
				lowerBoundCrossed = true;
			if (Utility.compare((Integer)this.upperBound, (Integer)value) < 0)
				upperBoundCrossed = true;
		} else if (this.lowerBound instanceof Long) {
			if (Utility.compare((Long)this.lowerBound, (Long)value) > 0)
				lowerBoundCrossed = true;
			if (Utility.compare((Long)this.upperBound, (Long)value) < 0)
				upperBoundCrossed = true;
		} else if (this.lowerBound instanceof Float) {
			if (Utility.compare((Float)this.lowerBound, (Float)value) > 0)
				lowerBoundCrossed = true;
			if (Utility.compare((Float)this.upperBound, (Float)value) < 0)
				upperBoundCrossed = true;
		} else if (this.lowerBound instanceof Double) {
			if (Utility.compare((Double)this.lowerBound, (Double)value) > 0)
				lowerBoundCrossed = true;
			if (Utility.compare((Double)this.upperBound, (Double)value) < 0)
				upperBoundCrossed = true;
		} else if (this.lowerBound instanceof Short) {
			if (Utility.compare((Short)this.lowerBound, (Short)value) > 0)
				lowerBoundCrossed = true;
			if (Utility.compare((Short)this.upperBound, (Short)value) < 0)
				upperBoundCrossed = true;
		} else {
			// Only Byte bounds reach this branch, because the other five constructor types are all
			// matched above.
			if (Utility.compare((Byte)this.lowerBound, (Byte)value) > 0)
				lowerBoundCrossed = true;
			if (Utility.compare((Byte)this.upperBound, (Byte)value) < 0)
				upperBoundCrossed = true;
		}

		// One message names both the value and the range; for value 11 and bounds 1 and 10 it
		// reads "Wert 11 liegt außerhalb des vorgeschriebenen Wertebereichs [1..10]."
		if (lowerBoundCrossed || upperBoundCrossed) {
			throw new ConstraintEvaluationException(
				"Wert " + value + " liegt außerhalb des vorgeschriebenen Wertebereichs [" + this.lowerBound + ".." + this.upperBound + "].",
				getSeverity()
			);
		}
	}
}
