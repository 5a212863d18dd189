package de.priletia.uis.fw.validation;

/**
 *
 * Ein Objekt, das die Faehigkeit besitzt, sich selbst zu validieren.
 */
public interface Validatable
{
	/**
	 * Validiere das Objekt selbst.
	 * @throws ValidationException
	 */
	public void validate() throws ValidationException;
}
