package xcnf.core.view.form.builder;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.swing.XJButton;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Kommandopanel, das für ein Dialog passend einen OK- und einen Cancel-Knopf anbietet.
 */
final class CmdPanelDialog extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    // properties
    private final Consumer<Void> okAction;
    private final Consumer<Void> cancelAction;

    /**
     * Konstruiere aus den gegebenen Argumenten ein neues {@link CmdPanelDialog}.
     * @param parentDialog  Dialog zur Steuerung. Enthält das {@link CmdPanelDialog}.
     * @param okAction      Aktion für den OK-Knopf.
     * @param cancelAction  Aktion für den Cancel-Knopf.
     */
    CmdPanelDialog(ViewDialog parentDialog, Consumer<Void> okAction, Consumer<Void> cancelAction) {
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        // Closing the window by its frame control runs the cancel action, the same as the Cancel
        // button.
        parentDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                cancelAction.accept(null);
            }
        });
    }

    @Override
    public void init() {
        JPanel buttonPanel = new JPanel();

        JButton okButton = new XJButton("   OK    ");
        okButton.addActionListener(event -> doOK());
        buttonPanel.add(okButton);

        JButton cancelButton = new XJButton("Cancel");
        cancelButton.addActionListener(event -> doCancel());
        buttonPanel.add(cancelButton);

        add(buttonPanel);
    }

    /**
     * Führe die OK-Aktion durch und schließe das Dialogpanel.
     */
    private void doOK() {
        // The action runs before the dialog is closed, so it still sees the dialog's open state.
        this.okAction.accept(null);
        closeDialog();
    }

    /**
     * Führe die Cancel-Aktion durch und schließe das Dialogpanel.
     */
    private void doCancel() {
        this.cancelAction.accept(null);
        closeDialog();
    }

    /**
     * Schließe das Dialogpanel.
     */
    private void closeDialog() {
        // Hiding before dispose; the parent dialog is assumed non-null here, unlike in
        // CmdPanelRecovery.
        JDialog dialog = getViewPanel().getParentDialog();
        dialog.setVisible(false);
        dialog.dispose();
    }

}
