/*
 * Stand-in for RetraceableJWizardPanel of the jwizardcomponent library (a Swing wizard framework
 * that no package registry serves): a wizard page that remembers the page it was reached from.
 */
package jwizardcomponent;

/**
 * A wizard page that remembers from which page it was reached, so {@link #back()} returns along
 * the path the user actually took, whatever order the pages were added in.
 */
public abstract class RetraceableJWizardPanel extends JWizardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The page this one was reached from by {@link #switchPanel(JWizardPanel)}; null for the start
	 * page.
	 */
	private JWizardPanel previousPanel;

	protected RetraceableJWizardPanel(DefaultRetraceableJWizardComponents wizardComponents, String title) {
		super(wizardComponents, title);
	}

	/**
	 * Shows the given page and records this page as the one to return to from there.
	 */
	@Override
	public void switchPanel(JWizardPanel panel) {
		// A page never returns to itself, so switching to the current page keeps its way back.
		if (panel != this && panel instanceof RetraceableJWizardPanel) {
			((RetraceableJWizardPanel) panel).previousPanel = this;
		}
		super.switchPanel(panel);
	}

	/**
	 * Returns to the page this one was reached from; on the start page nothing happens.
	 */
	@Override
	public void back() {
		if (previousPanel != null) {
			getWizardComponents().setCurrentPanel(previousPanel);
		}
	}

	/**
	 * Goes on to the page added after this one, if there is one.
	 */
	@Override
	public void next() {
		JWizardPanel following = getWizardComponents().panelAfter(this);
		if (following != null) {
			switchPanel(following);
		}
	}

	JWizardPanel getPreviousPanel() {
		return previousPanel;
	}
}
