/*
 * Supplies editors for a column whose value is edited through a configurable field. The factory
 * keeps any configuration it receives and hands it to each new Editor, and falls back to the edit
 * description's parameter string when none was given, while select editors are plain text editors.
 * Each Editor wraps one ConfigurableField, reads its text area as the value and routes table
 * navigation keys to editNext.
 */
package xcnf.core.view.column.editor;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.annotation.Internal;
import xcnf.core.configurable.XcnfEditContext;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.ConfigurableField;
import xcnf.core.view.model.ViewModel;

/**
 * An Editor for the Configurable
 */
@Internal
public final class ConfigurableEditor implements EditorFactory<ConfigurableField, ConfigurableField>, Configurable<Object, XcnfEditContext> {

    private static final Logger logger = LoggerFactory.getLogger(ConfigurableEditor.class);

    /**
     * Stays null until configure is called; getEditor uses this to choose between the JSON
     * configuration and the editor parameters.
     */
    private JsonElement config;
    private Object context;
    private XcnfEditContext edtCtx;

    @Override
    public final xcnf.core.view.column.editor.Editor<ConfigurableField> getEditor(ViewContext ctx, EditDesc editDesc) {
        final var editor = new Editor(ctx);
        if (config != null) {
            try {
                editor.configure(config, context, edtCtx, null);
            } catch (ConfigurationException exc) {
                // A failing configuration is rethrown unchecked, since getEditor declares no
                // checked exception.
                throw new IllegalStateException(exc);
            }
        } else {
            editor.parseParams(editDesc.editorParams);
        }
        return editor;
    }

    @Override
    public xcnf.core.view.column.editor.Editor<ConfigurableField> getSelectEditor(ViewContext ctx, EditDesc editDesc) {
        // Selection uses a plain text editor built from the same parameters, not a configurable
        // field.
        return Editors.createTextEditor(ctx, editDesc.editorParams);
    }

    @Override
    public void configure(final JsonElement config, final Object context, final XcnfEditContext edtCtx, final ConfigEditor<?> configEditor) {
        this.config = config;
        this.context = context;
        this.edtCtx = edtCtx;
    }

    @Override
    public ConfigEditor<?> getConfigEditor(final Object context, final XcnfEditContext edtCtx) {
        // A throwaway Editor without a view context is enough here, since only its data field is
        // asked for the config editor.
        return new ConfigurableEditor.Editor(null).getConfigEditor(context, edtCtx);
    }

    public static final class Editor extends AbstractEditor<ConfigurableField> implements Configurable<Object, XcnfEditContext> {

        private static final long serialVersionUID = 1L;

        /**
         * Created once per Editor; newDataField re-initializes and returns this same instance on
         * every call.
         */
        private final ConfigurableField dataField = new ConfigurableField();

        Editor(ViewContext ctx) {
            setViewContext(ctx);
            // The key listener is attached once in the constructor, so it stays on the text area
            // for the editor's lifetime.
            dataField.getComponent().getTextArea().addKeyListener(new KeyPressHandler());
        }

        @Override
        public void configure(final JsonElement config, final Object context, final XcnfEditContext edtCtx, final ConfigEditor<?> configEditor)
                throws ConfigurationException {
            dataField.configure(config, context, edtCtx, configEditor);
        }

        @Override
        public ConfigEditor<?> getConfigEditor(Object context, XcnfEditContext edtCtx) {
            return dataField.getConfigEditor(context, edtCtx);
        }

        @Override
        public void parseParams(String params) {
            dataField.parseParams(params);
        }

        @Override
        public ConfigurableField newDataField() {
            dataField.init();
            return dataField;
        }

        @Override
        public void setEditing(boolean editing) {
            super.setEditing(editing);
            // Leaving editing also closes the field's popup.
            if (!editing) {
                dataField.closePopup();
            }
        }

        @Override
        public void refresh() {
            // noop
        }

        @Override
        protected void initEditorComponent() {
            // noop
        }

        @Override
        protected Component getEditorComponent() {
            return dataField.getComponent();
        }

        @Override
        protected Object getNewValue() {
            final JTextArea formattedTextField = dataField.getComponent().getTextArea();
            return formattedTextField.getText();
        }

        @Override
        protected void setNewValue(final Object value) {
            dataField.getComponent().setValue(value.toString());
        }

        @Override
        protected void updateValue() {
            try {
                // On a parse error the failure is logged and myValue keeps its previous value.
                myValue = getEditDesc().parseValue(dataField.getComponent().getTextArea().getText());
            } catch (ParseException exc) {
                logger.error("Can not parse entered value", exc);
            }
        }

        @Override
        protected void startCellEditing() {
            // noop
        }

        @Override
        public boolean isCellEditable(EventObject event) {
            // Always false, so no event starts editing through this method.
            return false;
        }

        @Override
        public Object getCellEditorValue() {
            // In select mode the raw text is returned without parsing.
            if (isSelectMode) {
                return ((JTextComponent) getEditorComponent()).getText();
            }
            return super.getCellEditorValue();
        }

        @Override
        public void restoreCellEditing() {
            // noop
        }

        @Override
        protected void removeListeners() {
            // noop
        }

        class KeyPressHandler extends KeyAdapter {

            /**
             * Consuming the event keeps the text area from also handling the key, such as
             * inserting a tab, before editNext moves on.
             */
            private void handleKeyEvent(KeyEvent event) {
                event.consume();
                editNext(event);
            }

            @Override
            public void keyPressed(KeyEvent event) {
                // Events already consumed elsewhere are left alone.
                if (event.isConsumed())
                    return;
                // Navigation applies only inside a table whose model is a ViewModel. Tab, Up and
                // Down always move on, while Left and Right do so only with Alt, so plain arrow
                // keys still move the caret.
                if (isTableModus && myModel instanceof ViewModel) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.VK_TAB:
                        case KeyEvent.VK_UP:
                        case KeyEvent.VK_DOWN:
                            handleKeyEvent(event);
                            break;
                        case KeyEvent.VK_LEFT:
                        case KeyEvent.VK_RIGHT:
                            if (event.isAltDown()) {
                                handleKeyEvent(event);
                            }
                            break;
                        default:
                    }
                }
            }
        }
    }
}
