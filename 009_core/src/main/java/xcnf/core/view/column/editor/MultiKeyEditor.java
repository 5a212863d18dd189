package xcnf.core.view.column.editor;

import java.util.StringTokenizer;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.field.EditField;

/**
 * Editor of a filter on several keys of a keylist: the keys are chosen in a
 * {@link KeylistChoiceDialog}. The parameters are the keylist name and optionally "distinct" for
 * choosing among distinct values.
 */
public final class MultiKeyEditor extends AbstractBasicTextEditorFactory<EditField> {

	private static final long serialVersionUID = 1L;

	private Keylist<?, ?> keylist;

	private boolean distinct;

	@Override
	public void parseParams(final String params) {
		// A null parameter counts as empty and fails below with a missing keylist name.
		final StringTokenizer tokenizer = new StringTokenizer(params == null ? "" : params);
		if (!tokenizer.hasMoreTokens()) {
			throw new IllegalArgumentException("missing keylist name");
		}
		keylist = ViewContexts.getKeylist(getViewContext(), tokenizer.nextToken());
		// Any second token but "distinct" leaves distinct false; further tokens are ignored.
		distinct = tokenizer.hasMoreTokens() && "distinct".equals(tokenizer.nextToken());
	}

	@Override
	public boolean editOnClick(final boolean selectMode) {
		return true;
	}

	@Override
	public boolean supportEditNext() {
		return false;
	}

	@Override
	protected void startCellEditing() {
		final KeylistChoiceDialog dialog = new KeylistChoiceDialog(Global.getMainFrame(), distinct);
		// The dialog is always placed at this editor's own text field.
		dialog.init(getViewContext(), keylist, null, textField);
		dialog.loadFromValue(myValue);
		dialog.setVisible(true);
		dialog.dispose();
		if (dialog.isCancelled()) {
			cancelCellEditing();
		} else {
			// myValue keeps the value the dialog opened with; only the text field gets the chosen
			// one.
			final Object value = dialog.storeToValue();
			textField.setText(value == null ? "" : value.toString());
			stopCellEditing();
		}
	}
}
