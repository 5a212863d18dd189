package xcnf.core.view.column.editor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import xcnf.core.view.column.EditArea;

/**
 * Editor of multi-line text in an {@link EditArea}. Its parameters are the number of lines and
 * optionally "wrap" or "nowrap". Enter starts a new line; Shift+Enter ends the edit, Escape
 * cancels it and Tab moves the focus on.
 */
public class TextAreaEditor extends TextEditor<EditArea> {

	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_LINES = 5;

	/**
	 * Five lines where no parameter or an empty one is given.
	 */
	private int lines = DEFAULT_LINES;

	private boolean wrap = true;

	private final KeyListener textAreaKeyHandler = new KeyAdapter() {

		@Override
		public void keyPressed(final KeyEvent event) {
			// Tab is consumed so no tab character enters the text; Shift+Tab moves the focus
			// backwards.
			if (event.getKeyCode() == KeyEvent.VK_TAB) {
				event.consume();
				if (event.isShiftDown()) {
					textField.transferFocusBackward();
				} else {
					textField.transferFocus();
				}
			} else if (event.getKeyCode() == KeyEvent.VK_ENTER && event.isShiftDown()) {
				event.consume();
				// Listeners hear of the end only if the edit really stopped; a rejected value
				// keeps the editor open.
				if (stopCellEditing()) {
					EditorControl.notifyListeners(true);
				}
			} else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
				event.consume();
				cancelCellEditing();
			}
		}
	};

	@Override
	public void parseParams(final String params) {
		if (params == null) {
			return;
		}
		final StringTokenizer tokenizer = new StringTokenizer(params);
		if (tokenizer.hasMoreTokens()) {
			// The first token must be an integer; other text throws a NumberFormatException.
			lines = Integer.parseInt(tokenizer.nextToken());
		}
		if (tokenizer.hasMoreTokens()) {
			final String token = tokenizer.nextToken();
			// Any other second token leaves wrapping as it was, on by default.
			if ("wrap".equals(token)) {
				wrap = true;
			} else if ("nowrap".equals(token)) {
				wrap = false;
			}
		}
	}

	@Override
	public EditArea newDataField() {
		return new EditArea(lines, wrap);
	}

	@Override
	protected KeyListener getKeyListener() {
		// in a table the single line field ends the edit by enter
		return getMaskField() == null ? super.getKeyListener() : textAreaKeyHandler;
	}

	@Override
	public boolean supportEditNext() {
		return false;
	}
}
