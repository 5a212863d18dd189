/*
 * Describes an integer column. Values are reported as Integer, loaded through loadIntegerValueOf
 * and parsed from text with Integer.valueOf. They are edited with an IntegerEditor, limited by the
 * data precision when one is known. Cells are drawn by a lazily created IntegerRenderer that
 * prints the int part of any Number. check accepts only exact numeric SQL types.
 */
package xcnf.core.view.column;

import java.util.Objects;

import javax.swing.JLabel;

import xcnf.core.jdbc.JDBCTypes;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.IntegerEditor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.table.DataModel;

/**
 * Datenbankfeldbeschreibung für Integer-Felder
 *
 */
public class ColumnDescInteger extends ColumnDescDecimal {

    private static final long serialVersionUID = 1;

    public ColumnDescInteger() {
        this(null);
    }

    /**
     * @param columnName Name der Spalte
     */
    public ColumnDescInteger(String columnName) {
        super(columnName);
    }

    /**
     * @return Integer.class
     */
    @Override
    public final Class<Integer> getColumnClass() {
        return Integer.class;
    }

    @Override
    public Editor<?> newEditor() {
        // With a known precision the IntegerEditor is built with it; otherwise its no-argument
        // constructor is used. The second argument to initalizeEditor is always null here.
        return Editors.initalizeEditor(getViewContext(),  
                getDataPrecision().isPresent() ? //
                        new IntegerEditor(getDataPrecision().get()) : //
                        new IntegerEditor() //
        , null);
    }

    /**
     * Prüfung, ob das Feld akzeptiert wird.
     *
     * @return true für exakt numerische Felder
     */
    @Override
    public boolean check() {
        return JDBCTypes.isExactNumeric(sqlType);
    }

    /**
     * Methode, um ein Renderer Objekt zurückzugeben, welches die renderComponent Methode implementiert
     * 
     * @return der Renderer
     */
    @Override
    public CellRenderer getRenderer() {
        // The renderer is created on first call and cached, so later calls return the same
        // instance until setCellRenderer replaces it.
        if (getCellRenderer() == null) {
            setCellRenderer(new IntegerRenderer());
        }
        return getCellRenderer();
    }

    @Override
    public Object loadValue(Object value) {
        // null passes through unchanged; any other value goes to loadIntegerValueOf.
        return value == null ? null : loadIntegerValueOf(value);
    }

    @Override
    public Integer parseValue(Object value) {
        // The cast throws ClassCastException for non-String input. Integer.valueOf throws
        // NumberFormatException for text such as "1.5" or "".
        return Integer.valueOf((String) value);
    }

    private static class IntegerRenderer extends XcnfDefaultRenderer {

        public IntegerRenderer() {
        }

        /**
         * Copy constructor used by makeClone so that clones keep the state copied by the base
         * renderer.
         */
        protected IntegerRenderer(IntegerRenderer original) {
            super(original);
        }

        @Override
        public CellRenderer makeClone() {
            return new IntegerRenderer(this);
        }

        /**
         * rendert value in der Komponente
         */
        @Override
        public JLabel getModelCellRendererComponent(DataModel model, Object value, int row, int column) {
            setText(renderValue(value));
            return getLabel();
        }

        private static String renderValue(Object value) {
            // Numbers are cut to their int part with intValue: 3.9 renders as "3", and a long
            // outside the int range wraps. null renders as "", and other objects use their
            // toString.
            return value instanceof Number numberValue ? Integer.toString(numberValue.intValue()) : Objects.toString(value, "");
        }

        @Override
        public boolean isNumber() {
            return true;
        }
    }
}
