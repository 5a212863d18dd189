/*
 * Validates a row by delegating to the inherited validateCoordinates and returning its result
 * unchanged.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;

public class GwMstValidator extends SeldatorValidator {

	//-------------------------------------------------------------------
	//	public methods
	//-------------------------------------------------------------------
	//implements Validator
	@Override
	public Validator.ValidationResult validate(ViewModel model, int row) {
		return validateCoordinates(model, row);
	}

}
