/*
 * Table cell editor that edits through an IntegerInputField and returns the field's Integer value,
 * or null when the field is empty.
 */
package de.priletia.uis.fw.gui;

public class IntegerEditor extends FWDefaultCellEditor {

    private static final long serialVersionUID = -1264568152542979425L;
    private IntegerInputField inputField;

    /**
     * The column argument becomes the field's maximum digit count; zero or less gives eight
     * columns with no length limit.
     */
    public IntegerEditor(int column) {
        this(new IntegerInputField(column));
    }

    public IntegerEditor(IntegerInputField inputField) {
        super(inputField);
        this.inputField = inputField;
    }

    public Object getCellEditorValue() {
        return inputField.getIntegerValue();
    }
}
