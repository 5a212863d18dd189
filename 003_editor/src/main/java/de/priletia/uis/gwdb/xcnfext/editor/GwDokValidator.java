/*
 * Rejects a document row whose changed LANGNAME contains a character from a fixed set of forbidden
 * characters.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;

public class GwDokValidator extends SeldatorValidator implements DokConstants {
	public Validator.ValidationResult validate(ViewModel model, int row) {
		return validateDocument(model, row);
	}

	private Validator.ValidationResult validateDocument(ViewModel model, int row) {
		int colName = model.findColumn("LANGNAME");
		// Rows without a LANGNAME column, with an unchanged name or with a null name pass, so only
		// edited names are checked.
		if (colName < 0 || !model.isModified(row, colName)) {
			return Validator.ValidationResult.SUCCESS;
		}

		// Ein Dokumentname darf keines der verbotenen Zeichen enthalten.
		String name = (String) model.getValueAt(row, colName);
		if (name == null)
			return Validator.ValidationResult.SUCCESS;
		if (containsForbiddenChars(name)) {
			setMessage("Dokumentname \"" + name + "\" enth\u00e4lt eines dieser ung\u00fcltigen Zeichen: \\/:*?\"<>|,%&#`\u00b4+");
			return Validator.ValidationResult.INVALID;
		}
		return Validator.ValidationResult.SUCCESS;
	}

	private static boolean containsForbiddenChars(String name) {
		int len = name.length();
		for (int i = 0; i < len; i++) {
			char c = name.charAt(i);
			// Kept identical to the set that GwDokCmdPanel strips, so names it takes from file
			// names pass.
			if ("\\/:*?\"<>|,%&#`\u00b4+".indexOf(c) >= 0)
				return true;
		}
		return false;
	}
}
