/*
 * Shows the current structure type code as padded text and switches the structured view to another
 * type when the user picks one. setViewPanel finds the structured model behind the panel, reads
 * its type code into the field and displays it. setSelectorDesc must also have run before an edit
 * ends. onEditingStopped writes the new type to the model, reduces it through the type tree into
 * the selector's select value, then reinitialises, restarts and rebuilds the panel.
 */
package xcnf.core.view.structured;

import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.panel.ViewPanel;

/**
 * Text Field for typecodes.
 *
 */
public final class TypeTextField extends EditField {

    /**
     * Cached type code; loadVal returns it, so the display follows this field rather than
     * rereading the model.
     */
    private Integer type;
    private ViewPanel viewPanel;
    private AbstractStructuredViewModel structModel;
    private SelectorDesc selectorDesc;

    void setSelectorDesc(SelectorDesc selectorDesc) {
        this.selectorDesc = selectorDesc;
    }

    void setViewPanel(ViewPanel newViewPanel) {
        viewPanel = newViewPanel;

        if (viewPanel.getViewModel().getBaseModel() instanceof SequentialViewModelAdapter) {
            final SequentialViewModelAdapter seqViewModelAdapter = (SequentialViewModelAdapter) viewPanel.getViewModel().getBaseModel();
            structModel = (AbstractStructuredViewModel) seqViewModelAdapter.getBaseModel();
        } else {
            structModel = (AbstractStructuredViewModel) viewPanel.getViewModel().getBaseModel();
        }
        type = structModel.getTypeCode();
        loadValue(0);
    }

    @Override
    protected void onMousePressed(MouseEvent event) {
        // Presses on a disabled component are dropped before they reach the inherited handling.
        if (getComponent().isEnabled()) {
            super.onMousePressed(event);
        }
    }

    @Override
    protected Object loadVal() {
        return type;
    }

    @Override
    protected void updateComponent(Object value) {
        final CellRenderer renderer = getDataModel().getEditDesc(getColumn()).getRenderer();
        String text = renderer.getText(getDataModel(), value, getRow(), getColumn());

        // Centers short texts in about nine characters: "ABC" gets 1 + (7 - 3) / 2 = 3 blanks on
        // each side, an 8-character text gets one each, and 9 or more get none because (7 - 9) / 2
        // is -1 in integer division.
        int addBlanks = 1 + (7 - text.length()) / 2;
        StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < addBlanks; ++i) {
            textBuilder.append(' ');
        }
        textBuilder.append(text);
        for (int i = 0; i < addBlanks; ++i) {
            textBuilder.append(' ');
        }
        getComponent().setText(textBuilder.toString());
    }

    @Override
    public void onEditingStopped(ChangeEvent event) {
        final Object value = getEditor().getCellEditorValue();

        getEditor().removeCellEditorListener(getCelleEditorListener());

        // An unchanged value skips the model update and the panel rebuild; the field is closed and
        // redisplayed either way.
        if (!type.equals(value)) {
            type = (Integer) value;
            structModel.setTypeCode(type);

            TypeTree tree = structModel.getTypeTree();
            int code = tree.reduce(type);
            // A reduced code of 0 is stored as 1 in the selector.
            if (code == 0) {
                code = 1;
            }
            selectorDesc.setSelectValue(code);
            viewPanel.init();
            // The view panel is reset after the selector change so it picks up the new type; the
            // cast that follows requires its command panel to be a TypeCmdPanel.
            viewPanel.start();
            ((TypeCmdPanel) viewPanel.getCmdPanel()).rebuild();
        }
        setEditing(false);
        setOpened(false);
        loadValue(getRow());
    }
}
