package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.jide.swing.Overlayable;

import javax.swing.text.DocumentFilter;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;
import xcnf.core.view.column.field.OverlayableTextFieldField;

/**
 * The standard string editor. It allows to modify text fields. Input can be
 * limited to a certain size and the <em>trim</em> format can be selected.
 * 
 * <h3>JSON definition</h3>
 * 
 * <p>
 * A possible definition may look like this:
 * </p>
 * 
 * <blockquote>
 * 
 * <pre>
 * <code>	"editor": "xcnf.core.view.column.editor.OverlayableTextEditor",
 * 	"editorParams": {
 * 	  "trim" : true
 * 	}</code>
 * </pre>
 * 
 * </blockquote>
 * 
 * <h4>Parameters</h4>
 * 
 * <ul>
 * <li>{@code trim} controls whether the end user input shall be trimmed
 * (remove leading and trailing white space) when the edit is
 * complete (default: {@code true}).</li>
 * </ul>
 * 
 */
@Published
public final class OverlayableTextEditor implements EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>,
        AnnotatedConfigurable<Object, Object> {

    @ConfigurableField(editor = EditorBoolean.class, optional = true, label = "Trimmen", description = "Nach Abschluss der Eingabe werden Leerzeichen und Steuerzeichen (Zeilenumbrüche) am Anfang und Ende entfernt.")
    @EditorBoolean.EdOptsBool(dflt = true)
    private boolean trim;

    public OverlayableTextEditor() {
        setTrim(true);
    }

    @Override
    public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
        return Editors.initalizeEditor(ctx, new Editor(trim), editDesc.editorParams);
    }

    @Override
    public Editor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
        return getEditor(ctx, editDesc);
    }

    private void setTrim(boolean trim) {
        this.trim = trim;
    }

    /**
     * A single line editor for strings. It limits the input size to the data
     * size of the column when that is known. The input can optionally be
     * trimmed.
     */
    public static class Editor extends AbstractOverlayableEditor {

        private static final long serialVersionUID = 1L;

        private final boolean     trim;

        /**
         * Creates a default editor (that does not trim white space).
         */
        Editor() {
            this(false);
        }

        /**
         * Creates an editor.
         *
         * @param trim set this if the edited value's white space should be trimmed
         *        when the value is read.
         */
        Editor(boolean trim) {
            this.trim = trim;
        }

        @Override
        public OverlayableTextComponentField<?> newDataField() {
            OverlayableTextFieldField maskField = new OverlayableTextFieldField();
            maskField.init();
            return maskField;
        }

        @Override
        protected String getNewValue() {
            // Trimming is optional, but an empty result always becomes null, so blank input clears
            // the value.
            String value = editorField.getText();
            if (trim) {
                value = value.trim();
            }
            return Strings.emptyToNull(value);
        }

        @Override
        protected void updateValue() {
            String value = editorField.getText();
            if (trim) {
                value = value.trim();
            }
            // Same conversion as getNewValue, then the edit listeners are detached.
            myValue = Strings.emptyToNull(value);
            removeListeners();
        }

        @Override
        protected DocumentFilter createDocumentFilter(Overlayable overlayable) {
            // Input is limited to the column's data size when one is known.
            return getEditDesc().getDataSize()
                    .<DocumentFilter>map(dataSize -> LimitDocumentFilter.of(dataSize, overlayable))
                    .orElseGet(DocumentFilter::new);
        }
    }

}
