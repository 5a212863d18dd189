package xcnf.core.view.column;

import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.AbstractKeylistEditor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistTextEditor;
import xcnf.core.view.form.pane.MaskField;

/**
 * This ColumnDescs represents a column which can have a value from an associated
 * keylist. The keylist is identified by its name.
 */
public class ColumnDescKeylistText extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	/**
	 * the keylist managed by this column.
	 */
	protected Keylist<String, Object> keylist;

	/**
	 * The keylist stays null until parseParams runs; the editor methods below depend on it.
	 */
	public ColumnDescKeylistText() {
		super();
	}

	public final Keylist<String, Object> getKeylist() {
		return keylist;
	}

	@Override
	public void parseParams() {
		// The whole parsed params string is taken as the keylist name.
		keylist = ViewContexts.getKeylist(getViewContext(), parseClasses());
	}

	@Override
	public MaskField createDataField() {
		return new KeylistTextField();
	}

	@Override
	public MaskField createSelectField() {
		KeylistTextField field = new KeylistTextField();
		field.setMultipleEdit(true);
		// The select field reuses the data field type, switched to multiple-edit and select mode.
		field.setSelectMode(true);
		return field;
	}

	@Override
	protected AbstractKeylistEditor<KeylistField> newEditor() {
		// Both editors are built from the keylist name, so the keylist must already be resolved.
		return new KeylistTextEditor().getEditor(getViewContext(), keylist.getKeylistName());
	}

	@Override
	protected AbstractKeylistEditor<KeylistField> newSelectEditor() {
		return new KeylistTextEditor().getSelectEditor(getViewContext(), keylist.getKeylistName());
	}
}
