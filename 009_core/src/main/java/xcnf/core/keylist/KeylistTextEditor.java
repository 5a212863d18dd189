package xcnf.core.keylist;

import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;

/**
 * Editor of a text column proposing the values of a keylist: the entered text is the value.
 */
public final class KeylistTextEditor extends KeylistEditor<KeylistField> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the entered text, null if it is empty
	 */
	@Override
	protected Object getNewValue() {
		// The text itself is the value even if it is a value of the keylist; checkValue refuses it
		// unless the column class is String.
		final String text = editorComponent.getText().trim();
		return text.isEmpty() ? null : text;
	}

	@Override
	public AbstractComboBoxEditor<KeylistField> makeClone() {
		final KeylistTextEditor clone = new KeylistTextEditor();
		cloneCopy(clone);
		return clone;
	}
}
