package xcnf.core.view.importer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import xcnf.core.Labels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Shows what an exchange import would change in a view (the merge panel) and lets the user go on
 * or cancel the whole import. Closing the window cancels.
 */
public final class ExchangeImportDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Starts true so any way of leaving but OK counts as cancelled.
     */
    private boolean cancelled = true;

    /**
     * @param mergePanel the panel of the pending changes
     * @param locator the component the dialog is shown over, may be null
     */
    public ExchangeImportDialog(final ViewPanel mergePanel, final Component locator) {
        // A null locator gives a dialog without an owner window.
        super(locator == null ? null : SwingUtilities.getWindowAncestor(locator), "Import " + mergePanel.getViewName(),
                ModalityType.APPLICATION_MODAL);
        JButton okButton = new JButton(Labels.okLabel());
        okButton.addActionListener(event -> {
            cancelled = false;
            // OK and Cancel only hide the dialog; only closing the window disposes it.
            setVisible(false);
        });
        JButton cancelButton = new JButton(Labels.cancelLabel());
        cancelButton.addActionListener(event -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(mergePanel.getComponent(), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                cancelled = true;
            }
        });
        pack();
        // After pack, so the size is known when placing; a null locator centres the dialog on the
        // screen.
        setLocationRelativeTo(locator);
    }

    /**
     * @return true unless the user confirmed with OK
     */
    public boolean isCancelled() {
        return cancelled;
    }
}
