/*
 * Table cell editor that edits free text in a TextInputField and reports that field's own value as
 * the edited result.
 */
package de.priletia.uis.fw.gui;

/**
 * Cell editor for free text.
 */
public class TextEditor extends FWDefaultCellEditor {

	private static final long serialVersionUID = -8860698177541483864L;

	/**
	 * The same field handed to the superclass, kept so the value can be read back.
	 */
	private final TextInputField textField;

	public TextEditor(int maxChar, int columns) {
		this(new TextInputField(maxChar, columns));
	}

	public TextEditor(int maxChar) {
		this(new TextInputField(maxChar));
	}

	public TextEditor(TextInputField textField) {
		super(textField);
		this.textField = textField;
	}

	@Override
	public Object getCellEditorValue() {
		// Taken from the field's getValue.
		return textField.getValue();
	}

}
