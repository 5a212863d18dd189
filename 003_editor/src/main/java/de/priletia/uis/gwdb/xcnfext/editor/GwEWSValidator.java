/*
 * Accepts an EWS row exactly when the inherited coordinate check accepts it.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;

public class GwEWSValidator extends SeldatorValidator {

	public Validator.ValidationResult validate(ViewModel model, int row) {
		return validateCoordinates(model, row);
	}
}
