/*
 * Combo box keylist editor factory whose editors never set the value of their own cell when they
 * update; outside select mode they only refresh the dependent columns.
 */
package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;

/**
 * Variant of {@link ComboBoxKeylistEditor} that does not update its own value,
 * only the dependent columns.
 */
@Deprecated(forRemoval = true, since = "17.1")
public final class NonUpdatingComboBoxKeylistEditor<K, V> extends ComboBoxKeylistEditor<K, V> {
    @Override
    public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
        return new Editor(ctx, editDesc);
    }

    @Override
    public Editor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
        final Editor editor = getEditor(ctx, editDesc);
        editor.setSelectMode();
        return editor;
    }

    public final class Editor extends ComboBoxKeylistEditor<K, V>.Editor {
        private static final long serialVersionUID = 1L;

        Editor(ViewContext ctx, EditDesc editDesc) {
            super(ctx, editDesc);
        }

        /**
         * Replaces the inherited update, so the edited cell keeps its value. In select mode, which
         * getSelectEditor sets, nothing is updated at all.
         */
        @Override
        protected void updateValue() {
            if (!isSelectMode) {
                updateDependentColumns();
            }
        }
    }
}
