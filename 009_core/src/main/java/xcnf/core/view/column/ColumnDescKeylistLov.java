package xcnf.core.view.column;

import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.form.pane.MaskField;

/**
 *
 * Referenz in eine andere Tabelle auf Basis eines Integer-Feldes
 *
 */
public class ColumnDescKeylistLov extends ColumnDescKeylist {

    private static final long serialVersionUID = 1;

    @Override
    public MaskField createDataField() {
        return new LovField();
    }

    /**
     * Liefert einen Editor um die Spalte zu filtern
     *
     * @return Editor
     */
    @Override
    public Editor getSelectEditor() {
        EditorFactoryLegacy factory = new KeylistEditor<>();
        // The filter editor is built only from the keylist name.
        return factory.getSelectEditor(getViewContext(), getKeylist().getKeylistName());
    }
}
