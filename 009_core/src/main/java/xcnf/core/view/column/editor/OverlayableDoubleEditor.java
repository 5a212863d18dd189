/*
 * Factory for overlayable text editors that accept decimal numbers, optionally without a sign. The
 * configured unsigned flag picks the number filter once for each editor. Each editor also limits
 * the input length using the column's precision and scale. Select editors are built exactly like
 * normal ones.
 */
package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.jide.swing.Overlayable;

import javax.swing.text.DocumentFilter;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.text.PatternDocumentFilter;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Factory for editors that limit their values to numbers in a decimal notation.
 */

@Published
public final class OverlayableDoubleEditor implements EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>,
        AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    @ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "unsigned", label = "unsigned", description = "Die Eingabe erlaubt nur Werte ohne Vorzeichen.")
    @EditorBoolean.EdOptsBool
    private boolean unsigned;

    @Override
    public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
        return Editors.initalizeEditor(ctx, new Editor(unsigned), editDesc.editorParams);
    }

    @Override
    public xcnf.core.view.column.editor.Editor<OverlayableTextComponentField<?>> getSelectEditor(ViewContext ctx,
            EditDesc editDesc) {
        return getEditor(ctx, editDesc);
    }

    /*
     * ------------------------------------------------------
     * Implementation
     * ------------------------------------------------------
     */

    /*
     * The editor made from the factories properties.
     */
    static class Editor extends AbstractOverlayableNumberEditor<Double> {

        private static final long serialVersionUID = 1L;

        private final DocumentFilter numberFilter;

        /**
         * The no-argument form accepts signed numbers.
         */
        public Editor() {
            this(false);
        }

        /**
         * @param unsigned if the editor shall not accept prepending
         *        <code>+</code> or <code>-</code> signs for the input of numbers.
         */
        Editor(boolean unsigned) {
            // Unsigned editors build a PatternDocumentFilter from the unsigned pattern; signed
            // editors share DoubleEditor's static DOUBLE_FILTER.
            this.numberFilter = (unsigned ? PatternDocumentFilter.of(DoubleEditor.COMPILED_UNSIGNED_DOUBLE_PATTERN) : DoubleEditor.DOUBLE_FILTER);
        }

        @Override
        protected DocumentFilter createDocumentFilter(Overlayable overlayable) {
            // One extra character is allowed for the decimal separator when the scale is positive.
            // With precision 10 and scale 2 the limit is 11 characters; with scale 0 it stays at
            // 10. Without a precision a plain DocumentFilter is returned, which passes every edit
            // through unchanged.
            int separatorChars = getEditDesc().getDataScale().orElse(0) > 0 ? 1 : 0;

            return getEditDesc().getDataPrecision()
                    .<DocumentFilter>map(precsion -> LimitDocumentFilter.of(precsion + separatorChars, overlayable))
                    .orElseGet(DocumentFilter::new);
        }

        @Override
        final DocumentFilter getNumberFilter() {
            return numberFilter;
        }

    }

}
