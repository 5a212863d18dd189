/*
 * Password editor factory: entered text is encoded before it becomes the cell value, and editing
 * never starts from the stored value, because reconvert turns every value into null.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.column.value.Conversion;

/**
 * A password editor. The user can enter a password. The password is stored
 * encoded; the stored value is never shown for editing.
 * 
 */
public final class PasswordEditor implements EditorFactory<EditField, EditField> {

    /*
     * ------------------------------------------------------
     * Interface
     * ------------------------------------------------------
     */

    @Override
    public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
        return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
    }
    
    @Override
    public Editor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
        return getEditor(ctx, editDesc);
    }

    /*
     * ------------------------------------------------------
     * Implementation
     * ------------------------------------------------------
     */

    static final class Editor extends AbstractBasicTextEditor<EditField> implements Conversion<String> {

        private static final long serialVersionUID = 1L;

        @Override
        protected void updateValue() {
            String value = textField.getText();
            // An empty entry keeps the value already in the model, so leaving the field blank
            // neither clears nor re-encodes the stored password.
            myValue = Strings.isNullOrEmpty(value) ? myModel.getValueAt(myRow, myColumn) : convert(value);
            removeListeners();
        }

        @Override
        protected String getTextToEdit() {
            // reconvert always yields null, so the stored encoded value never reaches the text
            // field.
            return reconvert((String) myModel.getValueAt(myRow, myColumn));
        }

        @Override
        public String convert(String value) {
            // Empty input maps to null; any other text is passed to the encoder.
            return value.isEmpty() ? null : XCNFPasswordEncoder.encode(value);
        }

        @Override
        public String reconvert(String value) {
            return null;
        }
    }
}
