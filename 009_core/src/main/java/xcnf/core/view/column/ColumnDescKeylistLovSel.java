package xcnf.core.view.column;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.form.pane.MaskField;

/**
 *
 * Referenz in eine andere Tabelle auf Basis eines Integer-Feldes
 *
 */
public final class ColumnDescKeylistLovSel extends ColumnDescKeylistLov {

    private static final long serialVersionUID = 1;

    /**
     * Erzeugt für die Spalte ein Suchfeld
     *
     * @return Das Selektionsfeld
     */
    @Override
    public MaskField createSelectField() {
        LovSelField selectField = new LovSelField();
        selectField.setMultipleEdit(true);
        selectField.setSelectMode(true);
        return selectField;
    }

    @Override
    public Editor getSelectEditor() {
        // The editor choice depends on editorParams and on this column's position in the view
        // model.
        return ColumnDescs.createLovOrSelectEditor(getViewModel(), editorParams, columnIndex);
    }
}
