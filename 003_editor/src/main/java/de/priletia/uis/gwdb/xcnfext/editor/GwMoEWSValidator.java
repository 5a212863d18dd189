/*
 * Row validation is only the inherited coordinate check, with the result passed back unchanged,
 * exactly as in GwMoEWSNeuValidator.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;

public class GwMoEWSValidator extends SeldatorValidator
{
    @Override
    public Validator.ValidationResult validate( ViewModel Model, int rowIndex )
    {
        return validateCoordinates( Model, rowIndex );
    }

}
