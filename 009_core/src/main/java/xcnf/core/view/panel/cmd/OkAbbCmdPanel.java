/*
 * Shows an ok and a cancel button that both hide the view panel's parent dialog or frame, while a
 * flag records which one was pressed so a caller can ask isCancelled after the window closes. The
 * buttons get their listeners only in init, so they do nothing before init runs.
 */
package xcnf.core.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;

import javax.swing.JButton;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.view.frame.ViewFrame;

/**
 * A panel with ok and cancel buttons that closes its parent.
 */
public final class OkAbbCmdPanel extends AbstractCmdPanel
	implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	/**
	 * SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * True if cancelled.
	 */
	private boolean cancelled;

	/**
	 * The ok Button.
	 */
	private final JButton okButton;

	/**
	 * Constructor.
	 */
	public OkAbbCmdPanel() {
		super(new BorderLayout());
		// Starts as true, so a window closed other than by the ok button reads as cancelled.
		cancelled = true;

		okButton = new XJButton(Labels.okLabel());
	}

	@Override
	public void init() {
		okButton.addActionListener(event -> doOk());
		JButton cancelButton = new XJButton(Labels.cancelLabel());
		cancelButton.addActionListener(event -> doCancel());
		add(JDialogs.newOkCancelOptionPane(okButton, cancelButton), BorderLayout.CENTER);
	}

	/**
	 * @return the ok button.
	 */
	public JButton getOkButton() {
		return okButton;
	}

	/**
	 * Ok action.
	 */
	private void doOk() {
		// Set before hiding, so the flag is already correct when a caller that waited on the
		// window resumes.
		cancelled = false;
		closeParent();
	}

	/**
	 * Cancel action.
	 */
	private void doCancel() {
		cancelled = true;
		closeParent();
	}

	/**
	 * Closes parent.
	 */
	private void closeParent() {
		// Dialog and frame are checked separately, so both are hidden when both are present.
		if (getViewPanel().getParentDialog() != null) {
			getViewPanel().getParentDialog().setVisible(false);
		}
		if (getViewPanel().getParentFrame() != null) {
			((ViewFrame) getViewPanel().getParentFrame()).setVisible(false);
		}
	}

	/**
	 * @return Returns cancelled.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

}
