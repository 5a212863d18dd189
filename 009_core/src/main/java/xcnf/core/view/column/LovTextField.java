/*
 * Combines an EditField with the list-of-values behaviour inherited from LovField. The EditField
 * owns the text component, and the model, mode, color and value calls go to it first. The arrow
 * button and the down key both fetch the column's list editor lazily and call openLov. openLov
 * starts editing only when the field and cell are editable, this field is not already editing and
 * any other active edit could be stopped. When editing is cancelled or stopped, the hooks drop the
 * editor, so the next open fetches it again.
 */
package xcnf.core.view.column;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import xcnf.core.keylist.KeylistEditor;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * Text field with a list of values, opened by the arrow button or the
 * down key.
 */
public final class LovTextField extends LovField {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Cached after the first lookup and stays null until the arrow button or down key is used.
	 */
	private Editor lovEditor;
	private EditField editField;
	
	private Editor getLovEditor() {
		
		if (lovEditor == null) {
			// The cast assumes the column's edit description is a ColumnDescLovText; any other
			// kind throws ClassCastException.
			ColumnDescLovText columnDesc = (ColumnDescLovText)myModel.getEditDesc(myColumn);
			lovEditor = columnDesc.getLovEditor();
		}
		return lovEditor;
	}
	
	/* (non-Javadoc)
	 * @see xcnf.core.view.column.SelectField#makeTextField()
	 */
	@Override
	protected XJTextField makeTextField() {
		
		// Kept in a field because most later setters delegate to it, so they fail with
		// NullPointerException if called before this method.
		editField = new EditField();
		return editField.getComponent();
	}
	
	/* (non-Javadoc)
	 * @see xcnf.core.view.column.SelectField#makeArrowActionListener()
	 */
	@Override
	protected ActionListener makeArrowActionListener() {
		
		return e -> {
			// openLov checks myEditor, so a column without a list editor makes the click do
			// nothing.
			myEditor = getLovEditor();
			openLov();
		};
	}
	
	@Override
	protected KeyListener getKeyListener() {
		
		return new KeyAdapter() {
			
			/* (non-Javadoc)
			 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
			 */
			@Override
			public void keyPressed(KeyEvent e) {
				
				switch (e.getKeyCode()) {
					
					case KeyEvent.VK_DOWN:
						// Consumed so the text component does not also handle the down key; all
						// other keys pass through untouched.
						e.consume();
						processKey(e);
						break;
						
					
					default:
						break;
				}
			}
		};
	}
	
	@Override
	protected void processKey(KeyEvent e) {
		
		switch (e.getKeyCode()) {
			
			case KeyEvent.VK_DOWN:
				myEditor = getLovEditor();
				openLov();
				break;
				
		}
	}
	
	@Override
	public void setModel(DataModel model, int column) {
		
		editField.setModel(model, column);
		super.setModel(model, column);
	}
	
	@Override
	public void setSelectDialogPanel(SelectDialogPanel dialogPanel) {
		
		editField.setSelectDialogPanel(dialogPanel);
	}
	
	@Override
	public void setSelectMode(boolean selectMode) {
		
		editField.setSelectMode(selectMode);
		super.setSelectMode(selectMode);
	}
	
	@Override
	public void setColor(Color c) {
		
		editField.setColor(c);
	}
	
	@Override
	public void setBackground(Color c) {
		
		if (myTf != null) {
			myTf.setBackground(c);
		}
	}
	
	/* (non-Javadoc)
	 * @see xcnf.core.view.column.SelectField#setBg(java.awt.Color)
	 */
	@Override
	public void setBg(Color c) {
		
		if (myTf != null) {
			myTf.setBackground(c);
		}
	}
	
	@Override
	public void setEditColor(Color c) {
		
		editField.setEditColor(c);
	}
	
	@Override
	public void loadValue(int row) {
		
		// Reloading while the user is typing would overwrite the unfinished text, so only the row
		// and the arrow button state are refreshed then.
		if (!editField.isEditing()) {
			editField.loadValue(row);
		}
		myRow = row;
		boolean r = myModel.isCellEditable(row, myColumn);
		myAb.setEnabled(r);
	}
	
	@Override
	public boolean isEditable() {
		
		return editField.isEditable();
	}
	
	@Override
	public boolean isEmpty(int row) {
		
		return editField.isEmpty(row);
	}
	
	@Override
	public void clearValue() {
		
		editField.clearValue();
	}
	
	@Override
	public void setEditor(Editor editor) {
		
		editField.setEditor(editor);
		super.setEditor(editor);
	}
	
	@Override
	public void setMode(boolean b, boolean isRegex, Modifier modifier) {
		
		editField.setMode(b, isRegex, modifier);
		super.setMode(b, isRegex, modifier);
	}
	
	@Override
	public void setMultipleEdit(boolean mEdit) {
		
		editField.setMultipleEdit(mEdit);
		super.setMultipleEdit(mEdit);
	}
	
	private void openLov() {
		
		if (myEditor == null) {
			return;
		}
		// Nested checks: field enabled and cell editable, no edit of this field running, any other
		// active edit stopped successfully, and neither row nor column is -1.
		if (myTf.isEnabled() && myModel.isCellEditable(myRow, myColumn)) {
			if (!isEditing) {
				if (EditorControl.stopEditing()) {
					if (myRow != -1 && myColumn != -1) {
						isEditing = true;
						myTf.setBackground(myEditColor);
						// A keylist editor is told the open came from a click before editing
						// starts.
						if (myEditor instanceof KeylistEditor) {
							((KeylistEditor)myEditor).setClicked(true);
						}
						doEdit();
					}
				}
			}
		}
	}
	
	@Override
	protected void editingCanceledHook() {
		
		// Clearing the editor after cancel or stop forces the next open to go through getLovEditor
		// again.
		myEditor = null;
	}
	
	@Override
	protected void editingStoppedHook() {
		
		myEditor = null;
	}
	
	@Override
	public void setFocus() {
		
		MaskField.requestEditFocusFor(editField.getComponent());
	}
	
	@Override
	public void focusGained(FocusEvent e) {
	}
	
	@Override
	public void focusLost(FocusEvent e) {
	}
	
}
