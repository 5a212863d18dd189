/*
 * Defines the contract for a form field that edits one column of a DataModel. It covers binding to
 * a model column, loading and clearing values, exposing the Swing component and its line count,
 * and holding the multi-edit state of enabled, negated and modifier. The selection-dialog, color,
 * editor and modifier hooks have defaults that do nothing or return fixed values, so
 * implementations override only what they support.
 */
package xcnf.core.view.form.pane;

import java.awt.Color;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.select.Selector;
import xcnf.core.view.table.DataModel;

public interface MaskField {

    int VALUE = 0;
    int ENABLED = 1;
    int NEGATED  = 2;
    int MODIFIER = 3;

    void setModel(DataModel dm, int columnIndex);

    default void setSelectDialogPanel(SelectDialogPanel sdp) { }
    void setSelectMode(boolean selectable);
    default void setColor(Color color) { }
    default void setEditColor(Color color) { }

    JComponent getComponent();
    default int getLines() {
        return 1;
    }

    void loadValue(int selectedRow);

    /**
     * A cell counts as empty only when it is editable, holds null and its column is marked not
     * null, so a read-only null cell is not empty.
     */
    default boolean isEmpty(int selectedRow) {
        return getDataModel().isCellEditable(selectedRow, getColumn())
               && getDataModel().getValueAt(selectedRow, getColumn()) == null
               && getDataModel().isNotNull(selectedRow, getColumn());
    }

    void clearValue();

    void addMListener(MouseListener adapter);

    default void setEditor(Editor<?> e) { }

    int getColumn();
    int getRow();
    DataModel getDataModel();

    Selector getSelector();
    void setButton(AbstractButton btn);

    Object getXValue();
    void setXValue(Object value);

    boolean isXEnabled();
    boolean isXNegated();
    Modifier getXModifier();
    void setMode(boolean enabled, boolean negated, Modifier modifier);
    void setMultipleEdit(boolean isME);

    default Modifier[] getModifiers() {
        return new Modifier[0];
    }

    /**
     * The not-null color is required only for an editable field that is not being edited, when
     * enableOnly is false and the column is marked not null. The value must then also be null, or
     * isUisBw must be set.
     */
    default boolean requireNotNullColor(Object value, boolean enableOnly) {
        return isEditable()
               && !isEditing() && !enableOnly
               && (value == null || XCNFSettings.getInstance().isUisBw())
               && getDataModel().isNotNull(getRow(), getColumn());
    }

    default void setModifier(Modifier modifier) { }

    void setFocus();
    boolean isEditable();
    boolean isEditing();

    /**
     * If the component already has focus, focus is first moved up one cycle, so the request that
     * follows is made while the component does not own it.
     */
    static void requestEditFocusFor(JComponent component) {
        if (component.hasFocus()) {
            component.transferFocusUpCycle();
        }
        component.requestFocusInWindow();
    }

}
