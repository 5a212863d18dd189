/*
 * Adapts a MaskField to the MaskItem interface by forwarding model binding, value loading,
 * clearing, colouring and select-dialog wiring to the wrapped field, while subclasses supply the
 * label component of type L. The one decision made here is which editor to install: setModel asks
 * the column's EditDesc for either the select editor or the normal editor, depending on the
 * select-mode flag. So setSelectMode must be called before setModel for the choice to take effect.
 */
package xcnf.core.view.column;

import java.awt.Color;

import javax.swing.JComponent;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

public abstract class AbstractMaskItem<M extends MaskField, L extends JComponent> implements MaskItem {

    private final M maskField;

    /**
     * Read only by setModel, so changing it afterwards does not swap an editor already installed
     * on the field.
     */
    protected boolean mySelectMode;

    AbstractMaskItem(final M maskField) {
        super();
        this.maskField = maskField;
    }

    @Override
    public final M getMaskField() {
        return maskField;
    }

    @Override
    public abstract L getLabel();

    @Override
    public void setModel(final DataModel model, final int column) {
        // The field is bound to the model and column before the editor is looked up, so the editor
        // is attached to an already bound field.
        this.maskField.setModel(model, column);
        final EditDesc editDesc = model.getEditDesc(column);
        final Editor<?> editor = this.mySelectMode ? editDesc.getSelectEditor() : editDesc.getEditor();
        this.maskField.setEditor(editor);
    }

    @Override
    public void setSelectDialogPanel(final SelectDialogPanel dialogPanel) {
        this.maskField.setSelectDialogPanel(dialogPanel);
    }

    @Override
    public void setEditColor(final Color color) {
        this.maskField.setEditColor(color);
    }

    @Override
    public int getLines() {
        return this.maskField.getLines();
    }

    @Override
    public void loadValue(final int row) {
        this.maskField.loadValue(row);
    }

    @Override
    public boolean isEmpty(final int row) {
        return this.maskField.isEmpty(row);
    }

    @Override
    public void clearValue() {
        this.maskField.clearValue();
    }

    @Override
    public void clearItem() {
        // Routed through clearValue, so a subclass that overrides clearValue changes both clearing
        // paths.
        this.clearValue();
    }

    public void setEditor(final Editor<? extends MaskField> editor) {
        this.maskField.setEditor(editor);
    }

    @Override
    public int getColumn() {
        return this.maskField.getColumn();
    }

    @Override
    public DataModel getDataModel() {
        return this.maskField.getDataModel();
    }

    @Override
    public void setSelectMode(final boolean selectMode) {
        this.mySelectMode = selectMode;
    }
}
