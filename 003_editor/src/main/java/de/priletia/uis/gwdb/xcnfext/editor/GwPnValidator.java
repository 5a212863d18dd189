package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;

/**
 * Validator, der die Koordinaten eines Datensatzes prüft.
 * 
 * @see GwPnModel
 * @see SeldatorValidator
 */
public class GwPnValidator extends SeldatorValidator {

	//-------------------------------------------------------------------
	//	public methods
	//-------------------------------------------------------------------
	//implements Validator
	@Override
	public Validator.ValidationResult validate(ViewModel model, int row) {
		// Validation checks only the coordinates of the row.
		return validateCoordinates(model, row);
	}

}
