/*
 * Shows a value as text in an XJConfigurable component, which is built with this field as its
 * owner and handles almost every call: configuration, parameters, line count, editability and
 * popup closing. updateComponent turns the model value into text. Mouse presses outside the
 * component's text area start editing directly when the same lock, stop-editing and editability
 * checks as the other fields pass.
 */
package xcnf.core.view.column.field;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.awt.event.MouseEvent;

import xcnf.core.configurable.XJConfigurable;
import xcnf.core.configurable.XcnfEditContext;
import xcnf.core.view.column.editor.AbstractEditor;
import xcnf.core.view.column.editor.EditorControl;

public final class ConfigurableField extends AbstractMaskField implements Configurable<Object, XcnfEditContext> {

    private final XJConfigurable component = new XJConfigurable(this);

    @Override
    public void configure(JsonElement configElem, Object context, XcnfEditContext edtCtx, ConfigEditor<?> configEditor) throws ConfigurationException {
        // The configEditor argument is not passed on; the component gets null in its place.
        this.component.configure(configElem, context, edtCtx, null);
    }

    @Override
    public ConfigEditor<?> getConfigEditor(Object context, XcnfEditContext edtCtx) {
        return this.component.getConfigEditor(context, edtCtx);
    }

    public void parseParams(String params) {
        this.component.parseParams(params);
    }

    @Override
    public int getLines() {
        return this.component.getLines();
    }

    @Override
    public boolean isEditable() {
        return this.component.isEditable();
    }

    @Override
    protected void setEditable(boolean editable) {
        this.component.setEditable(editable);
    }

    @Override
    public XJConfigurable getComponent() {
        return this.component;
    }

    @Override
    protected void updateComponent(Object value) {
        // A null value is shown as an empty string, and anything else through toString().
        if (value == null)
            this.component.setValue("");
        else 
            this.component.setValue(value.toString());
    }

    @Override
    protected void onMousePressed(MouseEvent event) {
        if (event.getSource() == getComponent().getTextArea())
            super.onMousePressed(event);
        else {
            // Each check returns early. stopEditing() is asked only when this field is not already
            // editing, and doEdit runs before the field is marked as editing.
            if (AbstractEditor.locked)
                return;
            if (!isEditing() && !EditorControl.stopEditing())
                return;
            if (!isEditable())
                return;
            doEdit();
            setEditing(true);
        }
    }

    public void closePopup() {
        this.component.hidePopup();
    }

    public String getColumnLabel() {
        // Needs a data model; it reads the label from the column's edit description.
        return getDataModel().getEditDesc(getColumn()).getColumnLabel();
    }

}
