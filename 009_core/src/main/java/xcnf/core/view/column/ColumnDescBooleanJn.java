/*
 * Boolean column stored in a CHAR column as the letters j and n. Reading yields true only for the
 * exact string "j", and writing produces a quoted 'j' or 'n'. The select filter compares the
 * column for equality with the letter for the current select value and has no negation handling.
 */
package xcnf.core.view.column;

import java.sql.Types;

import xcnf.core.view.column.editor.BooleanEditor;
import xcnf.core.view.form.pane.MaskField;

public final class ColumnDescBooleanJn extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;

    public ColumnDescBooleanJn() {
        this.setSelectValue(Boolean.FALSE);
    }

    @Override
    public final Class<Boolean> getColumnClass() {
        return Boolean.class;
    }

    @Override
    public boolean check() {
        // Only CHAR columns are accepted, since values are compared against single quoted letters.
        return this.sqlType == Types.CHAR;
    }

    @Override
    public String xmlType() {
        return "BooleanJn";
    }

    @Override
    public BooleanEditor newEditor() {
        return new BooleanEditor().getEditor(this.getViewContext(), this);
    }

    @Override
    public BooleanEditor newSelectEditor() {
        return this.newEditor();
    }

    @Override
    public Object loadValue(final Object value) {
        // Any other value, including "J", "n" or null, reads as false.
        return "j".equals(value);
    }

    @Override
    public String storeValue(final Object value) {
        if (value == null) {
            return null;
        }
        final boolean val = (Boolean) value;
        return val ? "'j'" : "'n'";
    }

    @Override
    public Object loadInitialValue(final Object value) {
        // Only the exact string "true" gives true.
        return "true".equals(value);
    }

    @Override
    public boolean loadSelectValue(final String value) {
        this.setSelectValue(this.loadInitialValue(value));
        return false;
    }

    @Override
    public MaskField createDataField() {
        return new EditBox();
    }

    @Override
    public MaskField createSelectField() {
        final EditBox editBox = new EditBox();
        editBox.setMultipleEdit(true);
        // Unlike ColumnDescBoolean, the select field is put in multiple edit but not in select
        // mode.
        return editBox;
    }

    @Override
    public String getWhereTerm() {
        if (!this.selectEnabled) {
            return null;
        }
        final String sql = this.getColumnSQL();
        final boolean val = this.getSelectValue() instanceof Boolean b && b;
        // Example: a true select value gives col='j', and a null or false value gives col='n', so
        // rows holding NULL are never matched.
        return sql + "=" + (val ? "'j'" : "'n'");
    }

    @Override
    protected String getSql() {
        return null;
    }

    @Override
    public String genVal(final Object value) {
        return (value != null) && (Boolean) value ? "true" : "false";
    }
}
