/*
 * Long keylist column that keeps the inherited LOV data field. Its search field is a LovSelField
 * in multiple-edit select mode, and its select editor comes from ColumnDescs, built from the view
 * model, editor params and column index.
 */
package xcnf.core.view.column;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.form.pane.MaskField;

/**
 *
 * Referenz in eine andere Tabelle auf Basis eines Long-Feldes
 *
 */
public final class ColumnDescKeylistLongLovSel extends ColumnDescKeylistLongLov {
    private static final long serialVersionUID = 1;

    @Override
    public MaskField createSelectField() {
        LovSelField selectField = new LovSelField();
        selectField.setMultipleEdit(true);
        selectField.setSelectMode(true);
        return selectField;
    }

    @Override
    public Editor getSelectEditor() {
        return ColumnDescs.createLovOrSelectEditor(getViewModel(), editorParams, columnIndex);
    }
}
