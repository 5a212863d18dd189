package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorInt;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextAreaField;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * This class creates multi-line editing fields that allow editing strings that
 * span several lines.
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
 * <code>	"editor": "xcnf.core.view.column.editor.OverlayableTextAreaEditor",
 * 	"editorParams": {
 * 	  "lines" : 10,
 * 	  "wrap" : false,
 * 	  "trim" : false
 * 	}</code>
 * </pre>
 * 
 * </blockquote>
 * 
 * <h4>Parameters</h4>
 * 
 * <ul>
 * <li>{@code lines}: The number of lines. Initial height of the {@code
 * JTextArea} (default: {@code 10})</li>
 * <li>{@code wrap}: {@code true} if lines shall be automatically wrapped in the
 * display. This has no effect on the stored text, which still contains its
 * original line breaks.</li>
 * <li>{@code trim}: {@code true} if the end user input shall be trimmed
 * (removal of leading and trailing white space, default: {@code true})</li>
 * </ul>
 * 
 */
@Published
public final class OverlayableTextAreaEditor
        implements EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>, AnnotatedConfigurable<Object, Object> {

    @ConfigurableField(editor = EditorInt.class, label = "Zeilenanzahl", description = "Anzahl angezeigter Zeilen im Editor.")
    @EditorInt.EdOptsInt(min = 1, max = 100, dflt = 10)
    private int lines;

    @ConfigurableField(editor = EditorBoolean.class, optional = true, label = "Umbrechen", description = "Zeilen in der Anzeige werden automatisch umgebrochen.")
    @EditorBoolean.EdOptsBool
    private boolean wrap;

    @ConfigurableField(editor = EditorBoolean.class, optional = true, label = "Trimmen", description = "Nach Abschluss der Eingabe werden Leerzeichen und Steuerzeichen (Zeilenumbrüche) am Anfang und Ende entfernt.")
    @EditorBoolean.EdOptsBool(dflt = true)
    private boolean trim;

    public OverlayableTextAreaEditor() {
        setTrim(true);
    }

    @Override
    public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
        return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
    }

    @Override
    public xcnf.core.view.column.editor.Editor<OverlayableTextComponentField<?>> getSelectEditor(ViewContext ctx,
            EditDesc editDesc) {
        // Take the editor from OverlayableTextEditor
        return Editors.initalizeEditor(ctx, new OverlayableTextEditor.Editor(), null);
    }

    private void setTrim(boolean trim) {
        this.trim = trim;
    }

    /**
     * An editor which uses a {@code JTextArea} (in a {@code JScrollPane}) to edit
     * string values.
     */
    public final class Editor extends OverlayableTextEditor.Editor {

        private static final long serialVersionUID = 1L;

        private final KeyListener textAreaKeyHandler;

        /**
         * Constructs an editor with the settings of the enclosing factory.
         */
        Editor() {
            super(trim);
            textAreaKeyHandler = new KeyPressHandler(this);
        }

        @Override
        public OverlayableTextComponentField<?> newDataField() {
            OverlayableTextAreaField maskField = new OverlayableTextAreaField(lines, wrap);
            maskField.init();
            return maskField;
        }

        @Override
        protected KeyListener getKeyListener() {
            // Before the field exists the inherited listener is used. Afterwards Tab and
            // Shift+Enter are handled by the text area handler.
            return (getMaskField() == null ? super.getKeyListener() : textAreaKeyHandler);
        }

        @Override
        public void startCellEditing() {
            // ensure that the JTextArea has key strokes send to it
            editorField.requestFocusInWindow();
        }

    }

    private static final class KeyPressHandler extends KeyAdapter {

        private final Editor editor;

        public KeyPressHandler(Editor editor) {
            this.editor = editor;
        }

        @Override
        public void keyPressed(KeyEvent event) {
            // On the JTextArea: TAB and Shift+TAB will change focus to next or previous
            // component instead of inserting a tab character.

            if (event.getKeyChar() == '\t') {
                event.consume(); // do not insert the tab character into the text area

                if (event.isShiftDown()) {
                    editor.getEditorComponent().transferFocusBackward();
                } else {
                    editor.getEditorComponent().transferFocus();
                }
            }
            // Shift+ENTER will hand over the input to the next component; but only if
            // there is a connected component.
            else if (event.getKeyCode() == KeyEvent.VK_ENTER && event.isShiftDown()) {
                event.consume();
                editor.stopCellEditing();
                if (editor.getEditorComponent() != null) {
                    editor.getEditorComponent()
                          .transferFocusUpCycle();
                }
            }
        }
    }

}
