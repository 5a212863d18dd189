package xcnf.core.keylist;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;

/**
 * Editor choosing the key of a keylist by its value: the value is typed into the text field,
 * which filters the list of values shown below it, or chosen from that list. Down opens the list,
 * Enter takes the chosen value, Escape closes the list or cancels the edit.
 *
 * @param <T> the mask field type
 */
public class KeylistEditor<T extends KeylistField> extends AbstractKeylistEditor<T> {

	private static final long serialVersionUID = 1L;

	private static final int VISIBLE_ROWS = 10;

	/**
	 * the text field the value is typed into
	 */
	protected JTextField editorComponent;

	/**
	 * whether the list is open
	 */
	protected Editor.Status editorStatus = Editor.Status.CLOSED;

	private final JList<Object> list = new JList<>();

	private final JPopupMenu popup = new JPopupMenu();

	private KeylistListModel listModel;

	private XJTextField ownField;

	private boolean clicked;

	private boolean distinctOn;

	private final KeyListener keyHandler = new KeyHandler();

	private final MouseListener listMouseHandler = new MouseAdapter() {

		@Override
		public void mouseClicked(final MouseEvent event) {
			// stopEdt first copies the clicked value into the text field, because stopCellEditing
			// reads the new value from it.
			stopEdt(true);
			if (stopCellEditing()) {
				EditorControl.notifyListeners(false);
			}
		}
	};

	public KeylistEditor() {
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The list and the popup take no focus, so keys keep going to the text field and its key
		// handler.
		list.setFocusable(false);
		list.setVisibleRowCount(VISIBLE_ROWS);
		list.addMouseListener(listMouseHandler);
		popup.setFocusable(false);
		popup.add(new JScrollPane(list));
	}

	/**
	 * Creates the editor for the parameters; in filter mode the select keylist applies.
	 */
	public KeylistEditor<T> getEditor(final ViewContext ctx, final String params, final boolean filterModus) {
		setFilterModus(filterModus);
		getEditor(ctx, params);
		return this;
	}

	/**
	 * Shows the distinct values of the list, if the parameters ask for it.
	 */
	public void setDistinctModusOn() {
		// Remembered so a list model rebuilt by initEditorComponent is switched to distinct mode
		// again.
		distinctOn = distinctModus;
		if (listModel != null) {
			listModel.setDistinctModusOn();
		}
	}

	/**
	 * @param clicked true to open the list as soon as the edit starts
	 */
	public void setClicked(final boolean clicked) {
		this.clicked = clicked;
	}

	@Override
	protected void initEditorComponent() {
		// The handler is removed from the previous field first; a reused mask field would
		// otherwise get it twice.
		if (editorComponent != null) {
			editorComponent.removeKeyListener(keyHandler);
		}
		final T maskField = getMaskField();
		if (maskField != null) {
			editorComponent = maskField.getTextField();
		} else {
			if (ownField == null) {
				ownField = new XJTextField();
			}
			editorComponent = ownField;
		}
		editorComponent.setText(renderedValueOf(myValue));
		final EditDesc editDesc = getEditDesc();
		// The old model's listener is removed before the model is replaced.
		if (listModel != null) {
			listModel.removeListener();
		}
		listModel = new KeylistListModel(getKeylist(), editDesc.isNotNull() || editDesc.isUsrNotNull(), isSelectMode,
				distinctModus);
		if (distinctOn) {
			listModel.setDistinctModusOn();
		}
		list.setModel(listModel);
		editorComponent.addKeyListener(keyHandler);
		editorStatus = Editor.Status.CLOSED;
	}

	private String renderedValueOf(final Object value) {
		if (value == null) {
			return "";
		}
		return myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, value);
	}

	@Override
	public Component getEditorComponent() {
		return editorComponent;
	}

	@Override
	public void startCellEditing() {
		// Filter and listener are set before focusing. selectAll lets the first typed key replace
		// the shown value.
		setFilter();
		listModel.addListener();
		listModel.startEditing();
		editorStatus = Editor.Status.FOCUSED;
		editorComponent.requestFocusInWindow();
		editorComponent.selectAll();
		if (clicked || isTableModus) {
			openList();
		}
		// Reset so a click opens the list for this one edit only.
		clicked = false;
	}

	/**
	 * Shows the list below the text field, with the current value chosen.
	 */
	protected final void openList() {
		// JPopupMenu.show needs its invoker on screen.
		if (!editorComponent.isShowing()) {
			return;
		}
		list.setSelectedValue(editorComponent.getText(), true);
		// Width is the larger of the field width and the list width plus 20. Example: field 120,
		// list 150, popup width 170.
		popup.setPreferredSize(new Dimension(Math.max(editorComponent.getWidth(), list.getPreferredScrollableViewportSize().width + 20),
				list.getPreferredScrollableViewportSize().height + 6));
		popup.show(editorComponent, 0, editorComponent.getHeight());
		editorStatus = Editor.Status.OPEN;
	}

	/**
	 * Hides the list; the filter by the typed text is removed.
	 *
	 * @param editorHasFocus true if the text field keeps the focus
	 */
	public void closeList(final boolean editorHasFocus) {
		popup.setVisible(false);
		if (listModel != null) {
			listModel.deselect();
		}
		editorStatus = editorHasFocus ? Editor.Status.FOCUSED : Editor.Status.CLOSED;
	}

	/**
	 * Ends the choice from the list: the chosen value goes into the text field and the list is
	 * hidden.
	 *
	 * @param editorHasFocus true if the text field keeps the focus
	 */
	public void stopEdt(final boolean editorHasFocus) {
		if (editorStatus == Editor.Status.OPEN) {
			final Object chosen = list.getSelectedValue();
			if (chosen != null) {
				editorComponent.setText(chosen.toString().trim());
			}
			closeList(editorHasFocus);
		}
		// After stopEdt the status is always FOCUSED, also when the list was not open.
		editorStatus = Editor.Status.FOCUSED;
	}

	/**
	 * @return the key of the entered value; a text that is no value of the keylist is returned as
	 *         it is, in search mode as criterion
	 */
	@Override
	protected Object getNewValue() {
		final String text = editorComponent.getText().trim();
		if (text.isEmpty()) {
			return null;
		}
		final Object key = getKeylist().getKey(text);
		// A text without key comes back as a String; checkValue tells an unknown text by
		// instanceof String.
		return key != null ? key : text;
	}

	@Override
	protected void setNewValue(final Object newValue) {
		editorComponent.setText(renderedValueOf(newValue));
	}

	/**
	 * Refuses a text that is no value of the keylist, unless the column holds texts, converts
	 * texts itself or it is a search criterion.
	 */
	@Override
	protected String checkValue() {
		final Object newValue = getNewValue();
		// A String column is exempt because there a String key can't be told from an unknown text.
		if (!isSelectMode && requiresKeylistValue() && newValue instanceof String text
				&& !String.class.equals(getEditDesc().getColumnClass())) {
			return "ungültiger Wert: " + text;
		}
		return super.checkValue();
	}

	/**
	 * @return true if only values of the keylist may be entered
	 */
	protected boolean requiresKeylistValue() {
		return true;
	}

	@Override
	public void cancelCellEditing() {
		// The list is closed before the edit is cancelled, so the popup does not stay visible.
		closeList(false);
		super.cancelCellEditing();
	}

	@Override
	public boolean transferCellEditing() {
		// The value chosen in the list is copied into the text field before the edit is stopped.
		stopEdt(false);
		return stopCellEditing();
	}

	@Override
	protected void removeListeners() {
		popup.setVisible(false);
		if (editorComponent != null) {
			editorComponent.removeKeyListener(keyHandler);
		}
		if (listModel != null) {
			listModel.deselect();
			listModel.removeListener();
		}
		removeFilter();
		editorStatus = Editor.Status.CLOSED;
	}

	@Override
	public void refresh() {
		// Reloads only when the keylist asks for it; a failure is rethrown unchecked.
		if (getKeylist().mustReload()) {
			try {
				getKeylist().reload();
			} catch (Exception failure) {
				throw new IllegalStateException("can't reload keylist " + getKeylist().getKeylistName(), failure);
			}
		}
	}

	@Override
	public void restoreCellEditing() {
		if (editorComponent != null) {
			editorComponent.setText(renderedValueOf(myValue));
		}
	}

	/**
	 * Opens the edit again after a refused value.
	 */
	@Override
	protected void reOpen() {
		// Shows the value from before the refused edit.
		editorComponent.setText(renderedValueOf(myOldValue));
		editorStatus = Editor.Status.FOCUSED;
		editorComponent.requestFocusInWindow();
		openList();
	}

	@Override
	public AbstractComboBoxEditor<T> makeClone() {
		final KeylistEditor<T> clone = new KeylistEditor<>();
		cloneCopy(clone);
		return clone;
	}

	private void moveSelection(final int step) {
		// The first Up or Down only opens the list and moves nothing.
		if (editorStatus != Editor.Status.OPEN) {
			openList();
			return;
		}
		final int size = list.getModel().getSize();
		if (size == 0) {
			return;
		}
		// Clamped to the list. Example: size 5, nothing selected (-1) and step 1 gives 0; index 4
		// and step 1 stays 4.
		final int index = Math.max(0, Math.min(size - 1, list.getSelectedIndex() + step));
		list.setSelectedIndex(index);
		list.ensureIndexIsVisible(index);
	}

	private void filterByText() {
		final String text = editorComponent.getText();
		if (text.isEmpty()) {
			listModel.deselect();
		} else {
			// The wildcard appended makes the text a prefix: "Ma" finds every value starting with
			// "Ma".
			listModel.select(text + XCNFSettings.getInstance().getWildcardString());
		}
		if (editorStatus != Editor.Status.OPEN) {
			openList();
		} else if (list.getModel().getSize() > 0) {
			// While open, the first match is chosen so Enter takes it.
			list.setSelectedIndex(0);
		}
	}

	/**
	 * Keys of the text field.
	 */
	private final class KeyHandler extends KeyAdapter {

		@Override
		public void keyPressed(final KeyEvent event) {
			switch (event.getKeyCode()) {
			case KeyEvent.VK_DOWN:
				// Consumed so the text field does not also act on the key.
				event.consume();
				moveSelection(1);
				break;
			case KeyEvent.VK_UP:
				event.consume();
				moveSelection(-1);
				break;
			case KeyEvent.VK_ENTER:
				event.consume();
				stopEdt(true);
				// stopCellEditing runs before selectCell, and listeners are only told when the
				// edit did stop. ignoreEnter applies to this one Enter only.
				final boolean stopped = stopCellEditing();
				selectCell();
				if (stopped) {
					EditorControl.notifyListeners(!ignoreEnter);
				}
				ignoreEnter = false;
				break;
			case KeyEvent.VK_ESCAPE:
				event.consume();
				// The first Escape closes the list, a second one cancels the edit.
				if (editorStatus == Editor.Status.OPEN) {
					closeList(true);
				} else {
					cancelCellEditing();
				}
				break;
			case KeyEvent.VK_TAB:
				// Not consumed, so Tab still moves the focus.
				stopEdt(false);
				break;
			default:
				break;
			}
		}

		@Override
		public void keyReleased(final KeyEvent event) {
			// Only keys that type a character filter; arrows, Enter, Escape, Tab and keys with no
			// character are left out.
			if (!event.isActionKey() && event.getKeyCode() != KeyEvent.VK_ENTER && event.getKeyCode() != KeyEvent.VK_ESCAPE
					&& event.getKeyCode() != KeyEvent.VK_TAB && !Objects.equals(event.getKeyChar(), KeyEvent.CHAR_UNDEFINED)) {
				filterByText();
			}
		}
	}
}
