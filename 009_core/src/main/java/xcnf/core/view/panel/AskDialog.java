package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import xcnf.core.Labels;
import xcnf.core.util.Utilities;

/**
 * Modal dialog in which the user enters the values of the asked columns of a copied row.
 */
final class AskDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private boolean confirmed;

    private AskDialog(Component anchor, String title, AskPane askPane) {
        // DOCUMENT_MODAL blocks the anchor's window, and setVisible(true) in open returns only
        // once the dialog is disposed.
        super(SwingUtilities.getWindowAncestor(anchor), title, ModalityType.DOCUMENT_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton okButton = new JButton(Labels.okLabel());
        okButton.addActionListener(event -> {
            // Set before dispose, since open reads it as soon as the modal wait ends.
            confirmed = true;
            dispose();
        });
        JButton cancelButton = new JButton(Labels.cancelLabel());
        cancelButton.addActionListener(event -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(askPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /**
     * Shows the ask pane filled with the given row until the user closes the dialog.
     *
     * @return true if the user confirmed the values, false if he cancelled
     */
    static boolean open(Component anchor, String title, AskPane askPane, int row) {
        // Filled before the dialog is built, so pack sizes the pane with the row's values.
        askPane.fill(row);
        AskDialog dialog = new AskDialog(anchor, title, askPane);
        Utilities.centerDialogToReference(dialog, anchor);
        dialog.setVisible(true);
        // Detaches the pane from the disposed dialog, because a Swing component has one parent and
        // a later dialog may add it again.
        dialog.getContentPane().remove(askPane);
        // Closing by the window frame leaves this false, the same as Cancel.
        return dialog.confirmed;
    }
}
