/*
 * Keylist column shown as a combo box. The editor factory comes from createEditorFactory and is
 * built lazily once, and the data editor is built once from it, so every data field is created by
 * that one shared editor. The select field instead builds a fresh keylist field from the select
 * editor's keylist and wraps it in a ComboBoxKeylistSelectField. The distinct, highlight and
 * tooltip settings for it are read from the factory.
 */
package xcnf.core.view.column;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.editor.ComboBoxKeylistEditor;
import xcnf.core.view.column.field.ComboBoxKeylistField;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.ComboBoxKeylistSelectField;

public final class ColumnDescComboBoxKeylist<K, V> extends ColumnDescKeylist {
    private static final long serialVersionUID = 1L;

    /**
     * Memoized so the factory is created on first use, after construction, and then reused; the
     * cast assumes createEditorFactory yields a ComboBoxKeylistEditor.
     */
    private final Supplier<ComboBoxKeylistEditor<K, V>> editorFactorySupplier = Suppliers
            .memoize(() -> (ComboBoxKeylistEditor<K, V>) this.createEditorFactory());

    /**
     * The lambda calls the factory supplier, so the factory always exists before the editor is
     * built.
     */
    private final Supplier<ComboBoxKeylistEditor<K, V>.Editor> editorSupplier = Suppliers.memoize(
            () -> this.editorFactorySupplier.get().getEditor(this.getViewContext(), this));

    @Override
    public MaskField createDataField() {
        return this.createKeylistField();
    }

    @Override
    public MaskField createSelectField() {
        final boolean distinctModus = this.editorFactorySupplier.get().isDistinctModus();
        final boolean highlightModus = this.editorFactorySupplier.get().isHighlightModus();
        final String tooltipColumnName = this.editorFactorySupplier.get().getTooltipColumnName();
        return new ComboBoxKeylistSelectField<>(this.getViewContext(),
                this.createKeylistField(this.getSelectEditor().getKeylist(), distinctModus, highlightModus,
                        tooltipColumnName),
                distinctModus);
    }

    private ComboBoxKeylistField<K, V> createKeylistField(final Keylist<K, V> keylist, final boolean distinctModus,
            final boolean highlightModus, final String tooltipColumnName) {
        // The field allows an empty choice only when neither isNotNull nor isUsrNotNull is set.
        final ComboBoxKeylistField<K, V> keylistField = new ComboBoxKeylistField<>(keylist,
                !this.isNotNull() && !this.isUsrNotNull(), distinctModus, highlightModus, tooltipColumnName);
        // init runs before the field is handed out.
        keylistField.init();
        return keylistField;
    }

    private ComboBoxKeylistField<K, V> createKeylistField() {
        return this.getEditor().newDataField();
    }

    @Override
    public ComboBoxKeylistEditor<K, V>.Editor getEditor() {
        return this.editorSupplier.get();
    }

    @Override
    public ComboBoxKeylistEditor<K, V>.Editor getSelectEditor() {
        // Not memoized: each call asks the factory for a select editor again.
        return this.editorFactorySupplier.get().getSelectEditor(this.getViewContext(), this);
    }

    @Override
    protected boolean isDistinctModus() {
        return this.editorFactorySupplier.get().isDistinctModus();
    }
}
