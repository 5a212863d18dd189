/*
 * Collects the constraint failures of one validation run. Each ConstraintEvaluationException is
 * appended with addReason, and the validated object is kept via setExaminee. getMessage joins the
 * optional own message and each reason's message into one newline-separated text. The filter
 * methods pick reasons by subtype (attribute-level or class-level) and can flatten the reasons
 * nested inside class-level ones.
 */
package de.priletia.uis.fw.validation;

import de.priletia.uis.fw.FWException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Diese Exception wird geworfen, wenn bei einer Validierung mindestens eine Constraint verletzt wird.
 */
public class ValidationException extends FWException {
	private static final long serialVersionUID = -8107669189069213164L;

	private Object examinee;

	/**
	 * Holds the failures in the order addReason appended them; getReasons returns this very
	 * vector, so changes made through it affect getMessage and the filter methods.
	 */
	private final Vector<ConstraintEvaluationException> reasons = new Vector<>();

	public ValidationException(String reason) {
		super(reason);
	}
	public ValidationException() {
	}

	public void addReason(ConstraintEvaluationException e) {
		this.reasons.addElement(e);
	}

	public void setExaminee(Object o) {
		this.examinee = o;
	}
	public Object getExaminee() {
		return this.examinee;
	}

	public Vector<ConstraintEvaluationException> getReasons() {
		return this.reasons;
	}

	@Override
	public final String getMessage() {
		StringBuilder message = new StringBuilder();

		// If the own message is null, only the reasons are joined; with no reasons as well, the
		// result is the empty string.
		String reason = super.getMessage();
		if (reason != null) {
			message.append(reason);
			if (!this.reasons.isEmpty())
				message.append('\n');
		}

		Enumeration<ConstraintEvaluationException> en = this.reasons.elements();
		while (en.hasMoreElements()) {
			ConstraintEvaluationException e = en.nextElement();
			message.append(e.getMessage());
			// Separators go only between entries, so own message "X" with reasons "a" and "b"
			// yields "X\na\nb" with no trailing newline.
			if (en.hasMoreElements())
				message.append('\n');
		}
		return message.toString();
	}

	/**
	 * @deprecated Liefert dasselbe wie {@link #getMessage()}.
	 * @return die vollstaendige Meldung
	 */
	@Deprecated
	public String getShortMessage() {
		return getMessage();
	}

	public Vector<AttributeConstraintEvaluationException> getAttributeConstraintEvaluationExceptions() {
		Vector<AttributeConstraintEvaluationException> result = new Vector<>(this.reasons.size());

		for (ConstraintEvaluationException obj : this.reasons) {
			if (obj instanceof AttributeConstraintEvaluationException)
				result.addElement((AttributeConstraintEvaluationException)obj);
		}

		return result;
	}
	public Vector<ClassConstraintEvaluationException> getClassConstraintEvaluationExceptions() {
		Vector<ClassConstraintEvaluationException> result = new Vector<>(this.reasons.size());

		for (ConstraintEvaluationException obj : this.reasons) {
			if (obj instanceof ClassConstraintEvaluationException)
				result.addElement((ClassConstraintEvaluationException)obj);
		}

		return result;
	}
	/**
	 * Returns the first class-level reason in insertion order, or null if there is none.
	 */
	public ClassConstraintEvaluationException getClassConstraintEvaluationException() {
		for (ConstraintEvaluationException obj : this.reasons) {
			if (obj instanceof ClassConstraintEvaluationException)
				return (ClassConstraintEvaluationException)obj;
		}

		return null;
	}

	public Vector<ConstraintEvaluationException> getConstraintEvaluationExceptionsForClass() {
		Vector<ConstraintEvaluationException> result = new Vector<>();

		for (ConstraintEvaluationException obj : this.reasons) {
			if (obj instanceof ClassConstraintEvaluationException) {
				// Only one level is flattened: the inner reasons are added as they are, without
				// looking into any nested class-level ones.
				Vector<ConstraintEvaluationException> innerReasons = ((ClassConstraintEvaluationException)obj).getReasons();
				result.addAll(innerReasons);
			}
		}

		return result;
	}
}
