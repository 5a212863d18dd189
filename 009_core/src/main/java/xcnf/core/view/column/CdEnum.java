/*
 * Column description for enum values: classes come from the parameters and the editor type is set
 * to EnumEditor, data entry uses a KeylistField, and selection uses a plain text editor.
 */
package xcnf.core.view.column;

import xcnf.core.keylist.EnumEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.form.pane.MaskField;

public final class CdEnum extends ColumnDescString {
    private static final long serialVersionUID = 1L;

    @Override
    public void parseParams() {
        parseClasses();
        this.editorType = EnumEditor.class.getName();
    }

    @Override
    public MaskField createDataField() {
        return new KeylistField();
    }

    @Override
    public Editor<?> getSelectEditor() {
        return Editors.createTextEditor(getViewContext(), null);
    }
}
