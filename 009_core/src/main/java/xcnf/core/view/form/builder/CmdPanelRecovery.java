/*
 * Command panel for a dialog in which the user picks a row. OK or a double-click records the
 * selected model row of the view panel, Cancel records -1, and either one closes the parent dialog
 * so that getRow can be read afterwards.
 */
package xcnf.core.view.form.builder;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Kommandopanel, das für ein Dialog passend einen OK- und einen Cancel-Knopf anbietet.
 */
public final class CmdPanelRecovery extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    /**
     * -1 means no row was chosen, and it stays so until OK runs with a selection.
     */
    private int myRow = -1;

    @Override
    public void init() {
        JPanel buttonPanel = new JPanel();

        JButton okButton = new XJButton(Labels.okLabel());
        okButton.addActionListener(event -> doOK());
        buttonPanel.add(okButton);

        JButton cancelButton = new XJButton(Labels.cancelLabel());
        cancelButton.addActionListener(event -> doCancel());
        buttonPanel.add(cancelButton);

        add(buttonPanel);
    }

    @Override
    public void doubleClick() {
        doOK();
    }

    private void doOK() {
        int rows = ViewPanels.getSelectedRowCount(getViewPanel());
        // The selected count is checked first, so an empty selection yields -1 instead of asking
        // for a row.
        myRow = rows > 0 ? ViewPanels.selectedModelRowOf(getViewPanel()) : -1;
        closeDialog();
    }

    private void doCancel() {
        myRow = -1;
        closeDialog();
    }

    private void closeDialog() {
        JDialog dialog = getViewPanel().getParentDialog();
        // Without a parent dialog nothing is closed, but myRow has already been set.
        if (dialog == null) {
            return;
        }
        dialog.setVisible(false);
        dialog.dispose();
    }

    @Override
    public int getRow() {
        return myRow;
    }
}
