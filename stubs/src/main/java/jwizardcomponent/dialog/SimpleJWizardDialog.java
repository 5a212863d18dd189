/*
 * Stand-in for SimpleJWizardDialog of the jwizardcomponent library (a Swing wizard framework that
 * no package registry serves): a dialog window around the pages and buttons of a wizard.
 */
package jwizardcomponent.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import jwizardcomponent.DefaultRetraceableJWizardComponents;
import jwizardcomponent.JWizardPanel;

/**
 * A dialog showing the current page of a wizard above a row of buttons. The finish and cancel
 * buttons run {@link #doFinish()} and {@link #doCancel()}.
 */
public class SimpleJWizardDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final transient DefaultRetraceableJWizardComponents wizardComponents;

	/**
	 * @param owner the window the dialog belongs to, may be null.
	 * @param modalityType which windows the dialog blocks while shown.
	 * @param wizardComponents the pages and buttons of the wizard, not null.
	 */
	public SimpleJWizardDialog(Window owner, ModalityType modalityType, DefaultRetraceableJWizardComponents wizardComponents) {
		super(owner, modalityType);
		// Set before makeButtonPanel runs, since subclasses build their buttons from the components.
		this.wizardComponents = Objects.requireNonNull(wizardComponents);
		wizardComponents.setFinishAction(this::doFinish);
		wizardComponents.setCancelAction(this::doCancel);

		JPanel buttonPane = new JPanel(new BorderLayout());
		buttonPane.add(new JSeparator(), BorderLayout.NORTH);
		buttonPane.add(makeButtonPanel(), BorderLayout.CENTER);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(wizardComponents.getWizardPanelsContainer(), BorderLayout.CENTER);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
	}

	public DefaultRetraceableJWizardComponents getWizardComponents() {
		return wizardComponents;
	}

	/**
	 * Brings the current page up to date before the dialog appears, so that settings made after
	 * the page was added are shown.
	 */
	@Override
	public void setVisible(boolean visible) {
		JWizardPanel currentPanel = wizardComponents.getCurrentPanel();
		if (visible && !isVisible() && currentPanel != null) {
			wizardComponents.setCurrentPanel(currentPanel);
		}
		super.setVisible(visible);
	}

	/**
	 * Run by the cancel button: closes the dialog.
	 */
	protected void doCancel() {
		setVisible(false);
		dispose();
	}

	/**
	 * Run by the finish button: closes the dialog.
	 */
	protected void doFinish() {
		setVisible(false);
		dispose();
	}

	/**
	 * @return the row of buttons shown below the pages: back, next, finish and cancel.
	 */
	protected JPanel makeButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(wizardComponents.getBackButton());
		buttonPanel.add(wizardComponents.getNextButton());
		buttonPanel.add(wizardComponents.getFinishButton());
		buttonPanel.add(wizardComponents.getCancelButton());
		return buttonPanel;
	}
}
