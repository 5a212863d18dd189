package xcnf.core.view.column.editor;

import java.awt.Component;

import javax.swing.JComponent;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.field.EditField;

/**
 * Editor of a keylist search criterion of several values: the values are chosen in a
 * {@link KeylistChoiceDialog}, the criterion is the text of the chosen values.
 */
public final class KeylistChoiceEditor extends AbstractBasicTextEditor<EditField> {

	private static final long serialVersionUID = 1L;

	private final JComponent field;

	private final boolean distinct;

	private Keylist<?, ?> keylist;

	/**
	 * @param ctx      the view context
	 * @param field    the field the dialog is shown at
	 * @param distinct true to choose among distinct values
	 */
	public KeylistChoiceEditor(final ViewContext ctx, final Component field, final boolean distinct) {
		setViewContext(ctx);
		// A field that is no JComponent is kept as null, and the dialog is then placed at the
		// editor's own text field.
		this.field = field instanceof JComponent component ? component : null;
		this.distinct = distinct;
	}

	/**
	 * @param keylistName the keylist whose values are chosen
	 */
	@Override
	public void parseParams(final String keylistName) {
		keylist = ViewContexts.getKeylist(getViewContext(), keylistName);
	}

	@Override
	public boolean editOnClick(final boolean selectMode) {
		// A click always opens the choice dialog, in search mode as well as outside it.
		return true;
	}

	@Override
	public boolean supportEditNext() {
		return false;
	}

	@Override
	protected void startCellEditing() {
		final KeylistChoiceDialog dialog = new KeylistChoiceDialog(Global.getMainFrame(), distinct);
		dialog.init(getViewContext(), keylist, null, field != null ? field : textField);
		dialog.loadFromValue(myValue);
		dialog.setVisible(true);
		dialog.dispose();
		// Cancelling leaves myValue as it was; otherwise the chosen value replaces it and the text
		// field shows it, an empty text for null.
		if (dialog.isCancelled()) {
			cancelCellEditing();
		} else {
			myValue = dialog.storeToValue();
			textField.setText(myValue == null ? "" : myValue.toString());
			stopCellEditing();
		}
	}
}
