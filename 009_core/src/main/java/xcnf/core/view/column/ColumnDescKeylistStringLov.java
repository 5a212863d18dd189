/*
 * String keylist column whose data field is a LovField and whose select editor comes from a
 * KeylistEditor fed with the keylist's name, not from the configured editor type.
 */
package xcnf.core.view.column;

import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.form.pane.MaskField;

public final class ColumnDescKeylistStringLov extends ColumnDescKeylistString {

	private static final long serialVersionUID = 1L;

	@Override
	public MaskField createDataField() {
		return new LovField();
	}

	@Override
	public Editor getSelectEditor() {
		EditorFactoryLegacy factory = new KeylistEditor<>();
		return factory.getSelectEditor(getViewContext(), myKeyList.getKeylistName());
	}
}
