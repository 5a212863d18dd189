/*
 * Lets one value be shown and edited for several selected table rows at once. clearValue fetches
 * the selected model rows from the owning view panel and, when there are any, shows their common
 * value. loadVal leaves the text empty when the rows disagree. Stopping an edit writes the chosen
 * value into each selected row, after which loadValue(int) drops the selection and the field
 * returns to single-row behaviour.
 */
package xcnf.core.view.column;

import java.awt.Color;
import java.awt.Container;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.event.ChangeEvent;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTextComponents;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.table.DataModel;

public class MultipleChoiceKeylistField extends KeylistField {

    private static final long serialVersionUID = 1L;
    /**
     * Model rows edited together; null means single-row mode, where the overrides defer to the
     * parent.
     */
    private int[] mySelected;
    /**
     * Set by loadVal when the selection has no common value, telling loadValue to skip coloring.
     */
    private boolean cleared;

    /*
	 * @see xcnf.core.view.column.KeylistField#clearValue()
     */
    @Override
    public void clearValue() {

        mySelected = null;
        DataModel m = getDataModel();
        if (m instanceof ViewModel) {
            ViewPanel vp = ((ViewModel) m).getViewPanel();
            if (vp != null) {
                // Only a ViewModel with a view panel can supply a selection; otherwise mySelected
                // stays null.
                mySelected = ViewPanels.selectedModelRowsOf(vp);
            }
        }
        if (mySelected == null || mySelected.length == 0) {
            super.clearValue();
        } else {
            loadValue();
        }
    }

    /**
     * Loads the value shared by all selected rows.
     */
    public void loadValue() {

        Object o = null;
        // Requires at least one selected row; the first one decides editability and colors.
        myRow = mySelected[0];

        if (!myTf.isEnabled() && myEditor != null) {
            myTf.setEnabled(true);
        }

        o = loadVal();
        // Rows disagree: the field stays empty but enabled, so one value can still be chosen for
        // all of them.
        if (cleared) {
            myTf.setEnabled(true);
            myAb.setEnabled(true);
            return;
        }

        boolean b = getDataModel().isCellEditable(myRow, getColumn());
        XCNFSettings s = XCNFSettings.getInstance();
        Color fg = (b ? s.getEditableColor() : s.getReadonlyColor());
        myTf.setForeground(fg);
        if (isEditing == false) {
            myTf.setBackground(getDataModel().getMaskColor(myRow, getColumn()));
        }
        if (requireNotNullColor(o, mySelectMode)) {
            myTf.setBackground(s.getNotNullColor());
        }
        myAb.setEnabled(true);
    }

    /*
	 * @see xcnf.core.view.column.KeylistField#loadValue(int)
     */
    @Override
    public void loadValue(int row) {
        mySelected = null;
        super.loadValue(row);
    }

    /*
	 * @see xcnf.core.view.column.KeylistField#loadVal()
     */
    @Override
    protected Object loadVal() {
        cleared = false;
        if (mySelected == null) {
            return super.loadVal();
        }

        // The caret position is saved before the text is replaced and restored afterwards.
        final int pos = myTf.getCaretPosition();
        if (mySelected.length == 0) {
            super.clearValue();
            cleared = true;
            return null;
        }

        final int column = getColumn();
        DataModel dm = getDataModel();
        
        Object val = dm.getValueAt(mySelected[0], column);
        // Example: rows 3 and 7 both holding 2 show the rendered 2; holding 2 and 5, the field is
        // cleared. Index 0 compares the first row with itself.
        if (IntStream.range(0, mySelected.length)
                .mapToObj(i -> dm.getValueAt(mySelected[i], column))
                .anyMatch(v -> !Objects.equals(val, v))) {
            super.clearValue();
            cleared = true;
            return null;
        }

        String s = dm.getEditDesc(column).getRenderedValue(dm, mySelected[0], val);
        myTf.setText(s);
        JTextComponents.setCaretPosition(myTf, pos);
        return val;
    }

    /*
	 * @see xcnf.core.view.column.KeylistField#editingCanceled(javax.swing.event.ChangeEvent)
     */
    @Override
    public void editingCanceled(ChangeEvent e) {
        if (mySelected == null) {
            super.editingCanceled(e);
            return;
        }

        myEditor.removeCellEditorListener(this);
        isEditing = false;
        // After cancel, the shared value of the still-selected rows is shown again.
        loadValue();
        Container c = getComponent().getParent();
        if (c != null) {
            c.requestFocus();
        }
    }

    /*
	 * @see xcnf.core.view.column.KeylistField#editingStopped(javax.swing.event.ChangeEvent)
     */
    @Override
    public void editingStopped(ChangeEvent e) {

        if (mySelected == null) {
            super.editingStopped(e);
            return;
        }

        Object val = myEditor.getCellEditorValue();
        myEditor.removeCellEditorListener(this);
        // The same editor value is written into every selected row.
        for (int row : mySelected) {
            getDataModel().setValueAt(val, row, getColumn());
        }
        if (getComponent().hasFocus()) {
            myTf.setBackground(myEditColor);
            getComponent().getParent().requestFocus();
        }
        isEditing = false;
        // loadValue(int) resets mySelected to null, ending multi-row mode after the edit.
        loadValue(mySelected[0]);
    }
}
