/*
 * Stand-in for DefaultRetraceableJWizardComponents of the jwizardcomponent library (a Swing wizard
 * framework that no package registry serves): the pages of a wizard, the card panel that shows the
 * current one and the back, next, finish and cancel buttons.
 */
package jwizardcomponent;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Holds the pages of a wizard and the buttons that move between them. Pages are shown one at a
 * time in {@link #getWizardPanelsContainer()}; back goes to the page the current one was reached
 * from (see {@link RetraceableJWizardPanel}), next runs the current page's {@link JWizardPanel#next()},
 * finish and cancel run the actions the wizard window sets.
 */
public class DefaultRetraceableJWizardComponents {

	private final List<JWizardPanel> panels = new ArrayList<>();

	private final CardLayout cardLayout = new CardLayout();

	private final JPanel wizardPanelsContainer = new JPanel(cardLayout);

	private final JButton backButton = new JButton("< Zur\u00fcck");

	private final JButton nextButton = new JButton("Weiter >");

	private final JButton finishButton = new JButton("Fertig");

	private final JButton cancelButton = new JButton("Abbrechen");

	private JWizardPanel currentPanel;

	private WizardAction finishAction;

	private WizardAction cancelAction;

	public DefaultRetraceableJWizardComponents() {
		backButton.addActionListener(event -> getCurrentPanel().back());
		nextButton.addActionListener(event -> getCurrentPanel().next());
		finishButton.addActionListener(event -> getFinishAction().performAction());
		cancelButton.addActionListener(event -> getCancelAction().performAction());
		// Without a page there is nowhere to go; cancel stays enabled throughout.
		backButton.setEnabled(false);
		nextButton.setEnabled(false);
		finishButton.setEnabled(false);
	}

	/**
	 * Adds a page to the wizard. The first page added becomes the current one.
	 *
	 * @param panel the page.
	 */
	public void addWizardPanel(JWizardPanel panel) {
		panels.add(panel);
		wizardPanelsContainer.add(panel, cardName(panel));
		if (currentPanel == null) {
			currentPanel = panel;
			cardLayout.show(wizardPanelsContainer, cardName(panel));
			updateComponents();
		}
	}

	/**
	 * Shows the given page (adding it first if it is not yet part of the wizard), sets the buttons
	 * for it and lets the page {@link JWizardPanel#update() update} itself.
	 *
	 * @param panel the page to show.
	 */
	public void setCurrentPanel(JWizardPanel panel) {
		if (!panels.contains(panel)) {
			addWizardPanel(panel);
		}
		currentPanel = panel;
		cardLayout.show(wizardPanelsContainer, cardName(panel));
		growWindowToFit();
		updateComponents();
		panel.update();
	}

	/**
	 * Pages are added while the wizard runs, so a shown window grows when a page needs more room.
	 */
	private void growWindowToFit() {
		Window window = SwingUtilities.getWindowAncestor(wizardPanelsContainer);
		if (window != null && window.isShowing()) {
			Dimension preferred = window.getPreferredSize();
			Dimension size = window.getSize();
			if (preferred.width > size.width || preferred.height > size.height) {
				window.setSize(Math.max(preferred.width, size.width), Math.max(preferred.height, size.height));
				window.validate();
			}
		}
	}

	public JWizardPanel getCurrentPanel() {
		return currentPanel;
	}

	/**
	 * @return {@code true} if the current page is the last page added.
	 */
	public boolean onLastPanel() {
		return !panels.isEmpty() && currentPanel == panels.get(panels.size() - 1);
	}

	/**
	 * Sets the buttons for the current page: back only where there is a page to return to, next
	 * everywhere but on the last page, finish only there.
	 */
	public void updateComponents() {
		boolean lastPanel = onLastPanel();
		backButton.setEnabled(currentPanel instanceof RetraceableJWizardPanel
				&& ((RetraceableJWizardPanel) currentPanel).getPreviousPanel() != null);
		nextButton.setEnabled(currentPanel != null && !lastPanel);
		finishButton.setEnabled(lastPanel);
	}

	/**
	 * @return the panel that shows the current page; the wizard window lays it out.
	 */
	public JPanel getWizardPanelsContainer() {
		return wizardPanelsContainer;
	}

	public JButton getBackButton() {
		return backButton;
	}

	public JButton getNextButton() {
		return nextButton;
	}

	public JButton getFinishButton() {
		return finishButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public WizardAction getFinishAction() {
		return finishAction;
	}

	public void setFinishAction(WizardAction finishAction) {
		this.finishAction = finishAction;
	}

	public WizardAction getCancelAction() {
		return cancelAction;
	}

	public void setCancelAction(WizardAction cancelAction) {
		this.cancelAction = cancelAction;
	}

	/**
	 * @return the page added right after the given one, or null if it is the last.
	 */
	JWizardPanel panelAfter(JWizardPanel panel) {
		int index = panels.indexOf(panel);
		return index >= 0 && index + 1 < panels.size() ? panels.get(index + 1) : null;
	}

	private static String cardName(JWizardPanel panel) {
		// The identity hash tells pages of the same class apart.
		return panel.getClass().getName() + '@' + System.identityHashCode(panel);
	}
}
