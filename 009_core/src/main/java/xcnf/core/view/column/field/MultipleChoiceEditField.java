/*
 * Edits one column across all rows selected in the owning view panel. When the selected rows hold
 * equal values, their shared value is shown and an edit is written to every selected row. When
 * they differ, the field is cleared but left editable. With no selection, or when the model is not
 * a ViewModel, every path falls back to EditField's single-row behaviour.
 */
package xcnf.core.view.column.field;

import java.awt.Color;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.event.ChangeEvent;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

public class MultipleChoiceEditField extends EditField {

    /**
     * Set by loadVal when the selected rows differ; loadValue reads it right after to skip the
     * colour setup.
     */
    private boolean cleared;

    @Override
    public void clearValue() {
        // With no selection the field is made read-only and cleared; otherwise the first selected
        // row becomes current and is loaded.
        final int[] selected = getSelected();
        if (selected.length == 0) {
            getComponent().setEditable(false);
            super.clearValue();
        }
        else
            loadValue(selected);
    }

    private void loadValue(final int[] selected) {
        setRow(selected[0]);
        final Object value = loadVal();
        // After a clear caused by differing values, the field stays enabled and editable so one
        // typed value can replace them all; the colours below are left unchanged.
        if (cleared) {
            getComponent().setEnabled(true);
            getComponent().setEditable(true);
            return;
        }
        final boolean      editable = getDataModel().isCellEditable(getRow(), getColumn());
        final XCNFSettings settings = XCNFSettings.getInstance();
        getComponent().setEditable(editable);
        getComponent().setForeground(editable ? settings.getEditableColor() : settings.getReadonlyColor());

        // Cell-specific background and foreground apply only outside editing, so an active edit
        // keeps its edit colours.
        if (!isEditing()) {
            getComponent().setBackground(getDataModel().getMaskColor(getRow(), getColumn()));
            final Optional<Color> cellFgColor = getDataModel().getForegroundColor(getRow(), getColumn());

            if (cellFgColor.isPresent()) {
                getComponent().setForeground(cellFgColor.get());
            }
        }
        // Applied last, so the not-null colour overrides the cell background.
        if (requireNotNullColor(value, isSelectMode())) {
            getComponent().setBackground(settings.getNotNullColor());
        }
    }

    @Override
    protected Object loadVal() {
        cleared = false;
        final int[] selected = getSelected();
        if (selected.length == 0)
            return super.loadVal();
        else {
            final int pos = getComponent().getCaretPosition();

            // is it possible to edit those records together?
            final Object fitstSelectedValue = getDataModel().getValueAt(selected[0], getColumn());

            // Each selected row after the first is compared with the first through Objects.equals.
            // For rows {3, 7, 9} holding "A", "A", "B", row 9 differs, so the field is cleared and
            // null is returned.
            if (IntStream.range(1, selected.length).mapToObj(selectedIndex -> getDataModel().getValueAt(selected[selectedIndex], getColumn())).anyMatch(value -> !Objects.equals(fitstSelectedValue, value))) {
                super.clearValue();
                getComponent().setEnabled(true);
                cleared = true;
                return null;
            }

            // The text is rendered from the first selected row, which is the same value on every
            // selected row at this point.
            final String text = getDataModel().getEditDesc(getColumn()).getRenderedValue(getDataModel(), selected[0], fitstSelectedValue);
            getComponent().setText(text);

            setCaretPositionWithFallback(pos);

            return fitstSelectedValue;
        }

    }

    @Override
    protected void onEditingCanceled(final ChangeEvent event) {

        final int[] selected = getSelected();

        if (selected.length == 0) {
            super.onEditingCanceled(event);
            return;
        }
        getEditor().removeCellEditorListener(getCelleEditorListener());
        if (getComponent().hasFocus()) {
            getComponent().setBackground(getEditColor());
            // Focus goes to the parent so the field can lose focus once the edit has ended.
            getComponent().getParent().requestFocus();
        }
        setFocusReleased(true);
        setEditing(false);
        loadValue(selected[0]);
    }

    @Override
    public void onEditingStopped(final ChangeEvent event) {
        final int[] selected = getSelected();

        if (selected.length == 0) {
            super.onEditingStopped(event);
            return;
        }

        final Object value = getEditor().getCellEditorValue();
        getEditor().removeCellEditorListener(getCelleEditorListener());
        // The editor value is written to every selected row; for rows {3, 7, 9} each one gets the
        // same value in this column.
        for (final int element : selected)
            getDataModel().setValueAt(value, element, getColumn());
        if (getComponent().hasFocus()) {
            getComponent().setBackground(getEditColor());
            getComponent().getParent().requestFocus();
        }
        setFocusReleased(true);
        setEditing(false);
        loadValue(selected[0]);
    }

    private int[] getSelected() {
        if (getDataModel() instanceof ViewModel) {
            final ViewPanel parent = ((ViewModel) getDataModel()).getViewPanel();
            if (parent != null)
                return ViewPanels.selectedModelRowsOf(parent);
        }
        // An empty array means "no multi-selection" and sends the callers to the single-row
        // behaviour of EditField.
        return new int[0];
    }

}
