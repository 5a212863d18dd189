package de.priletia.uis.fw.validation;

/**
 * Interface um die Semantik einer Validatorklasse auszudrücken.
 */
public interface Validator {
	/**
	 * Throws if the examinee violates at least one constraint. Returning normally means it passed.
	 */
	public void validate(Object examinee) throws ValidationException;
}
