package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.field.OverlayableTextComponentField;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;

/**
 * Editor entering a value as text: in a mask it edits the mask's own text field, in a table an
 * own one. Enter ends the edit, Escape cancels it and in a table Tab and the arrow keys move on to
 * the next cell.
 */
public abstract class AbstractBasicTextEditor<T extends MaskField> extends AbstractEditor<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * the text component being edited, the mask's one or {@link #getOwnField()}
	 */
	protected JTextComponent textField;

	/**
	 * the key listener added to the text field while editing
	 */
	protected KeyListener keyListener = new KeyPressHandler(this);

	/**
	 * Created on first use only.
	 */
	private JTextField ownField;

	/**
	 * @return the text field used in a table
	 */
	protected final JTextField getOwnField() {
		if (ownField == null) {
			ownField = new XJTextField();
		}
		return ownField;
	}

	/**
	 * @return the key listener added to the text field while editing
	 */
	protected KeyListener getKeyListener() {
		return keyListener;
	}

	@Override
	protected void initEditorComponent() {
		final T maskField = getMaskField();
		// The overlayable field's text comes first, then a text component of the mask, and only
		// then the own field.
		if (maskField instanceof OverlayableTextComponentField<?> overlayableField) {
			textField = overlayableField.getTextComponent();
		} else if (maskField != null && maskField.getComponent() instanceof JTextComponent maskText) {
			textField = maskText;
		} else {
			textField = getOwnField();
		}
		textField.setText(getTextToEdit());
		final KeyListener listener = getKeyListener();
		if (listener != null) {
			// added once, also when the editor is opened again without having been stopped
			textField.removeKeyListener(listener);
			textField.addKeyListener(listener);
		}
	}

	/**
	 * @return the text shown for the value to edit
	 */
	protected String getTextToEdit() {
		return Objects.toString(myValue, "");
	}

	@Override
	protected Component getEditorComponent() {
		return textField != null ? textField : getOwnField();
	}

	/**
	 * @return the entered text, null if it is empty
	 */
	@Override
	protected Object getNewValue() {
		final String text = textField.getText();
		// Empty text clears the value; blanks alone are kept as text.
		return text.isEmpty() ? null : text;
	}

	@Override
	protected void setNewValue(final Object newValue) {
		textField.setText(Objects.toString(newValue, ""));
	}

	@Override
	protected void updateValue() {
		// The value is taken before the listeners go; after that, keys no longer end the edit.
		myValue = getNewValue();
		removeListeners();
	}

	@Override
	protected void startCellEditing() {
		textField.requestFocusInWindow();
	}

	@Override
	public void restoreCellEditing() {
		// Before the first edit there is no text field to restore.
		if (textField != null) {
			textField.setText(getTextToEdit());
		}
	}

	@Override
	public void refresh() {
		// the text field takes the value when editing starts
	}

	@Override
	protected void removeListeners() {
		final KeyListener listener = getKeyListener();
		if (textField != null && listener != null) {
			textField.removeKeyListener(listener);
		}
	}

	@Override
	public boolean supportEditNext() {
		return true;
	}

	/**
	 * Enter ends the edit and notifies the editor listener, Escape cancels the edit. In a table Tab
	 * and Up/Down, and Left/Right with Alt, move on to the next editable cell.
	 */
	public static class KeyPressHandler extends KeyAdapter {

		private final AbstractEditor<?> editor;

		public KeyPressHandler(final AbstractEditor<?> editor) {
			this.editor = editor;
		}

		@Override
		public void keyPressed(final KeyEvent keyEvent) {
			// A key already consumed, such as Down taken by the field, is left alone.
			if (keyEvent.isConsumed()) {
				return;
			}
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				keyEvent.consume();
				// The cell is selected whether or not stopping succeeded; listeners hear only of a
				// successful stop.
				final boolean stopped = editor.stopCellEditing();
				editor.selectCell();
				if (stopped) {
					EditorControl.notifyListeners(!editor.ignoreEnter);
				}
				// Reset so ignoreEnter affects a single Enter only.
				editor.ignoreEnter = false;
				break;
			case KeyEvent.VK_ESCAPE:
				keyEvent.consume();
				editor.cancelCellEditing();
				editor.selectCell();
				break;
			case KeyEvent.VK_TAB:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
				moveOn(keyEvent);
				break;
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
				// Without Alt, Left and Right keep moving the caret.
				if (keyEvent.isAltDown()) {
					moveOn(keyEvent);
				}
				break;
			default:
				break;
			}
		}

		private void moveOn(final KeyEvent keyEvent) {
			// Only in a table over a ViewModel; elsewhere the key is not consumed and focus
			// traversal handles it.
			if (editor.isTableModus && editor.myModel instanceof ViewModel) {
				keyEvent.consume();
				editor.editNext(keyEvent);
			}
		}
	}
}
