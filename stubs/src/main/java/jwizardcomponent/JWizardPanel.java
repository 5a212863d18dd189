/*
 * Stand-in for JWizardPanel of the jwizardcomponent library (a Swing wizard framework that no
 * package registry serves): one page of a wizard, shown by its DefaultRetraceableJWizardComponents.
 */
package jwizardcomponent;

import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * One page of a wizard. The page is shown through the {@link DefaultRetraceableJWizardComponents}
 * it was created with; {@link #update()} runs each time the page becomes the current one.
 */
public abstract class JWizardPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final transient DefaultRetraceableJWizardComponents wizardComponents;

	/**
	 * @param wizardComponents the components of the wizard this page belongs to, not null.
	 * @param title a title drawn around the page, or null for none.
	 */
	protected JWizardPanel(DefaultRetraceableJWizardComponents wizardComponents, String title) {
		this.wizardComponents = Objects.requireNonNull(wizardComponents);
		if (title != null) {
			setBorder(BorderFactory.createTitledBorder(title));
		}
	}

	public DefaultRetraceableJWizardComponents getWizardComponents() {
		return wizardComponents;
	}

	/**
	 * Brings the page up to date; called each time the page becomes the current one.
	 */
	public abstract void update();

	/**
	 * Goes on to the following page; run by the next button.
	 */
	public abstract void next();

	/**
	 * Goes back to the preceding page; run by the back button.
	 */
	public abstract void back();

	/**
	 * Makes the given page the current one.
	 *
	 * @param panel the page to show.
	 */
	public void switchPanel(JWizardPanel panel) {
		wizardComponents.setCurrentPanel(panel);
	}

	public void setFinishButtonEnabled(boolean enabled) {
		wizardComponents.getFinishButton().setEnabled(enabled);
	}
}
