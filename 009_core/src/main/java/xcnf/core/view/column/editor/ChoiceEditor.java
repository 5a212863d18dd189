package xcnf.core.view.column.editor;

import java.util.StringTokenizer;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.LovField;

/**
 * Editor choosing entries of a keylist in a dialog. The parameters are the keylist name and
 * optionally "ordered": then the value is the text of the chosen keys in their order, otherwise
 * the sum of the chosen bit keys. Search criteria are entered as text.
 */
public class ChoiceEditor extends AbstractBasicTextEditorFactory<LovField> {

	private static final long serialVersionUID = 1L;

	private static final int DIALOG_WIDTH = 250;

	private String keylistName;

	private boolean ordered;

	@Override
	public void parseParams(final String params) {
		// Blank-separated tokens, e.g. "COLORS ordered": the first names the keylist, only an
		// exact second token "ordered" orders the value, further tokens are ignored.
		final StringTokenizer tokenizer = new StringTokenizer(params == null ? "" : params);
		if (!tokenizer.hasMoreTokens()) {
			// Null or blank parameters are refused.
			throw new IllegalArgumentException("missing keylist name");
		}
		keylistName = tokenizer.nextToken();
		ordered = tokenizer.hasMoreTokens() && "ordered".equals(tokenizer.nextToken());
	}

	/**
	 * @return the name of the keylist whose entries are chosen
	 */
	public String getKeylistName() {
		return keylistName;
	}

	/**
	 * Makes the value a sum of bit keys, whatever the parameters say.
	 */
	protected final void setUnordered() {
		ordered = false;
	}

	@Override
	public LovField newDataField() {
		return new LovField();
	}

	@Override
	public boolean editOnClick(final boolean selectMode) {
		return !selectMode;
	}

	@Override
	public boolean supportEditNext() {
		return false;
	}

	@Override
	public void startCellEditing() {
		// In select mode a criterion is typed as text like in a plain text editor.
		if (isSelectMode) {
			super.startCellEditing();
			return;
		}
		final ChoiceDialog dialog = ordered
				? new OrderedChoiceDialog(getViewContext(), Global.getMainFrame(), getEditorComponent(), DIALOG_WIDTH)
				: new ChoiceDialog(getViewContext(), Global.getMainFrame(), getEditorComponent(), DIALOG_WIDTH, false);
		dialog.init(ViewContexts.getKeylist(getViewContext(), keylistName));
		dialog.setTitle(getEditDesc().getColumnLabel());
		dialog.setValue(myValue);
		// setVisible blocks until the dialog closes; push and pop bracket that time.
		EditorControl.push();
		dialog.setVisible(true);
		dialog.dispose();
		EditorControl.pop();
		if (dialog.isCancelled()) {
			cancelCellEditing();
		} else {
			// Kept in myValue so that stopCellEditing delivers it through getNewValue.
			myValue = dialog.getValue();
			stopCellEditing();
		}
	}

	@Override
	protected Object getNewValue() {
		return isSelectMode ? super.getNewValue() : myValue;
	}

	@Override
	protected void updateValue() {
		if (isSelectMode) {
			super.updateValue();
		} else {
			// Outside select mode the value already came from the dialog, so only the listeners
			// are removed.
			removeListeners();
		}
	}
}
