package xcnf.core.keylist;

import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;

/**
 * Editor of a double column with a keylist: the entered text is either a value of the keylist or
 * a number, which the column converts.
 */
public final class KeylistDoubleEditor extends KeylistEditor<KeylistField> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the entered text, null if it is empty; the column maps it to its key or number
	 */
	@Override
	protected Object getNewValue() {
		// The raw text is returned without a key lookup, so a number that is no value of the
		// keylist still reaches the column.
		final String text = editorComponent.getText().trim();
		return text.isEmpty() ? null : text;
	}

	/**
	 * The column takes numbers as well and refuses texts that are neither a value nor a number.
	 */
	@Override
	protected boolean requiresKeylistValue() {
		// With false, checkValue does not refuse a text that is no value of the keylist.
		return false;
	}

	@Override
	public AbstractComboBoxEditor<KeylistField> makeClone() {
		final KeylistDoubleEditor clone = new KeylistDoubleEditor();
		cloneCopy(clone);
		return clone;
	}
}
