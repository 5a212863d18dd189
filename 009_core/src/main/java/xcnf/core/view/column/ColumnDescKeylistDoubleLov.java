package xcnf.core.view.column;

import xcnf.core.keylist.KeylistDoubleEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;

/**
 * Spezielle Spalte um double aus einer Keyliste zu bekommen
 * 
 */
public final class ColumnDescKeylistDoubleLov extends ColumnDescKeylistDouble {
    private static final long serialVersionUID = 1;

    // -- Konstruktor
    // ------------------------------------------------------

    /**
     * Konstruktor
     */
    public ColumnDescKeylistDoubleLov() {
    }

    // -- Eigene Methoden
    // --------------------------------------------------------

    @Override
    public LovField createDataField() {
        return new LovField();
    }

    /**
     * Liefert einen Editor um die Spalte zu filtern
     *
     * @return Editor
     */
    @Override
    public Editor getSelectEditor() {
        EditorFactoryLegacy factory = new KeylistDoubleEditor();
        // The keylist must be set by parseParams before this is called, or this throws
        // NullPointerException.
        return factory.getSelectEditor(getViewContext(), keylist.getKeylistName());
    }
}
