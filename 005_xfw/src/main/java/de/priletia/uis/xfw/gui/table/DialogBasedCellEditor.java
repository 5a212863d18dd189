/*
 * Edits a table cell through a button that opens a selection dialog. When editing starts, the
 * dialog is seeded with the cell value and prepared for the table, and the button shows the
 * value's text. A click shows the dialog and then ends editing, so the table takes the dialog's
 * current selection as the new value.
 */
package de.priletia.uis.xfw.gui.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class DialogBasedCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = -1063492902635250806L;

    /**
     * Dialog contract: getSelectedItem must return the chosen value after setVisible(true)
     * returns, because the editor reads it at once.
     */
    public interface SelectingDialog {

        public Object getSelectedItem();

        public void setSelectedItem(Object item);

        public void setVisible(boolean visible);

        public void prepare(JTable table);

        public void handleInitialFocus();

        /**
         * With no table, the dialog is centred on its owner; otherwise it is centred on the
         * table's parent, or on the table itself when there is no parent.
         */
        public static void locateDialog(JDialog dialog, JTable table) {
            if (table == null) {
                dialog.setLocationRelativeTo(dialog.getOwner());
                return;
            }
            /*
             * Locate relative to the table's parent (if any)
             */
            Component comp = table.getParent();
            if (comp == null)
                comp = table;
            dialog.setLocationRelativeTo(comp);
        }
    }

    private final JButton editButton = new JButton();

    private final SelectingDialog dialog;

    public DialogBasedCellEditor(SelectingDialog dialog) {
        editButton.addActionListener(this::buttonClicked);
        this.dialog = dialog;
    }

    @Override
    public Object getCellEditorValue() {
        return dialog.getSelectedItem();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The item is set before prepare, so prepare sees the current value.
        dialog.setSelectedItem(value);
        dialog.prepare(table);
        
        // A null value shows as an empty button label rather than "null".
        editButton.setText(value == null? "": value.toString());
        return editButton;
    }

    private void buttonClicked(ActionEvent e) {
        // Focus handling is queued before setVisible; if the dialog is modal, setVisible blocks
        // and the queued call runs while the dialog is on screen.
        SwingUtilities.invokeLater(dialog::handleInitialFocus);
        dialog.setVisible(true);
        /*
         * interrupt editing in table
         */
        stopCellEditing();
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            // Mouse starts need a double-click; keyboard and programmatic starts are always
            // allowed.
            return ((MouseEvent) event).getClickCount() > 1;
        }
        return true;
    }
}
