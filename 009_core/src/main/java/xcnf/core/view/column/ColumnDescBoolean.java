/*
 * Maps a boolean column onto SQL columns that are numeric, CHAR, VARCHAR or BOOLEAN. Reading turns
 * null, "false" and "0" into false. Numeric storage writes 1 or 0, native boolean storage writes
 * true or false, and character storage marks true with '1' and false with SQL null. The select
 * filter follows the same encoding, and selectNegated flips which state matches.
 */
package xcnf.core.view.column;

import java.sql.Types;

import xcnf.core.jdbc.JDBCTypes;
import xcnf.core.view.column.editor.BooleanEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.renderer.BooleanRenderer;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.form.pane.MaskField;

public class ColumnDescBoolean extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;

    public ColumnDescBoolean() {
        this(null);
    }

    public ColumnDescBoolean(final String columnName) {
        super(columnName);
        // Starts with false as the filter value, so getWhereTerm has a defined state before
        // loadSelectValue runs.
        this.setSelectValue(Boolean.FALSE);
        this.alignment = 0;
    }

    @Override
    public final void setSelectValue(final Object selectValue) {
        super.setSelectValue(selectValue);
    }

    @Override
    public final Class<Boolean> getColumnClass() {
        return Boolean.class;
    }

    /** @throws UnsupportedOperationException */
    @Override
    @Deprecated(forRemoval = false)
    protected String getSql() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean check() {
        if (isNumeric()) {
            return true;
        }
        return switch (this.sqlType) {
            case Types.CHAR, Types.VARCHAR, Types.BOOLEAN -> true;
            default -> false;
        };
    }

    @Override
    public String xmlType() {
        return "Boolean";
    }

    @Override
    public Object xmlDefault() {
        return Boolean.FALSE;
    }

    @Override
    public boolean isXmlDefault(final Object value) {
        return value == null || !(Boolean) value;
    }

    @Override
    public CellRenderer getRenderer() {
        final CellRenderer renderer = this.getCellRenderer();
        return renderer != null ? renderer : new BooleanRenderer();
    }

    @Override
    public Editor<?> newEditor() {
        return new BooleanEditor().getEditor(this.getViewContext(), this);
    }

    @Override
    public Editor<?> newSelectEditor() {
        return this.newEditor();
    }

    @Override
    public Object loadValue(final Object value) {
        // "0".equals matches only the String "0"; a numeric zero is handled further down, and only
        // for numeric column types.
        if ((value == null) || "false".equalsIgnoreCase(value.toString()) || "0".equals(value)) {
            return Boolean.FALSE;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (this.isNumeric() && value instanceof Number) {
            final int val = ((Number) value).intValue();
            return val == 0 ? Boolean.FALSE : Boolean.TRUE;
        }
        // Any other non-null value counts as true, for example the string "j", or an Integer 0
        // when the column type is CHAR.
        return Boolean.TRUE;
    }

    @Override
    public String storeValue(final Object value) {
        if (value == null) {
            return null;
        }
        // BIT is treated like BOOLEAN here, writing the Boolean's own "true" or "false".
        if (this.sqlType == Types.BOOLEAN || this.sqlType == Types.BIT) {
            return ((Boolean) value).toString();
        }
        final boolean val = (Boolean) value;
        if (this.isNumeric()) {
            return val ? "1" : "0";
        }
        // In character columns false is written as NULL, which matches getWhereTerm testing IS
        // NULL for false.
        return val ? "'1'" : "null";
    }

    @Override
    public Boolean loadInitialValue(final Object value) {
        // Only the exact strings "true" and "1" give true; null, "TRUE" or "yes" give false.
        return "true".equals(value) || "1".equals(value) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean loadSelectValue(final String value) {
        this.setSelectValue(this.loadInitialValue(value));
        // Always reports false after storing the parsed value.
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
        editBox.setSelectMode(true);
        return editBox;
    }

    @Override
    public String getWhereTerm() {
        if (!this.selectEnabled) {
            return null;
        }
        final String sql = this.getColumnSQL();
        final boolean val = this.getSelectValue() instanceof Boolean b && b;
        // xored is true when the filter should match false rows: either the value is false and not
        // negated, or the value is true and negated. Example: a true value that is negated, on a
        // numeric column, gives "coalesce(col,0) = 0".
        final boolean xored = !val && !this.selectNegated || val && this.selectNegated;
        if (this.isNumeric()) {
            // coalesce treats a NULL numeric column as 0, so null rows match the false filter.
            return xored ? "coalesce(" + sql + ",0) = 0" : "coalesce(" + sql + ",0) != 0";
        }
        return sql + " IS " + (xored ? "" : "NOT ") + "NULL";
    }

    private boolean isNumeric() {
        return JDBCTypes.isNumeric(this.sqlType);
    }

    @Override
    public String genVal(final Object value) {
        return (value != null) && (Boolean) value ? "true" : "false";
    }

    @Override
    public void setAlign(final int align) {
        // Alignment 0 is replaced by 1; the constructor assigns the field directly to 0 and does
        // not pass through here.
        super.setAlign(align == 0 ? 1 : align);
    }
}
