/*
 * Legacy double editor factory whose parsed values are rounded to the nearest whole number before
 * they are stored.
 */
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.field.EditField;

/**
 * Factory for {@code RoundedDoubleEditor} columns. Additionally to the
 * {@code DoubleEditor} values entered will always be <em>rounded</em>.
 * 
 */
public final class RoundedDoubleEditor implements EditorFactoryLegacy<EditField, EditField> {

    @Override
    public Editor getEditor(ViewContext ctx, String params) {
        return Editors.initalizeEditor(ctx, new Editor(), params);
    }

    @Override
    public Editor getSelectEditor(ViewContext ctx, String params) {
        return getEditor(ctx, params);
    }

    private static class Editor extends DoubleEditor {
        
        private static final long serialVersionUID = 1L;

        @Override
        protected Double parseValue(String string) {
            // Math.round rounds halves upward, so 2.5 becomes 3.0 and -2.5 becomes -2.0; the long
            // result is widened back to a double.
            Double parsedValue = super.parseValue(string);
            return (double) Math.round(parsedValue);
        }
    }

}
