package ixrevel.ui.importwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Buttonleiste des {@link ImportWizardDialog}s: links der Knopf zum Speichern
 * des Profils, rechts Zurück, Weiter, Einlesen und Abbrechen.
 */
final class ImportWizardButtonPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * @param wizardComponents die Komponenten, deren Knöpfe angezeigt werden.
     */
    ImportWizardButtonPanel(ImportWizardComponents wizardComponents) {
        super(new BorderLayout());
        // Two pixels of empty space on the left and right, none above or below.
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

        JPanel profilePane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        profilePane.add(wizardComponents.getProfileButton());

        // Added in this order, so the buttons appear left to right as back, next, finish and
        // cancel.
        JPanel navigationPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        navigationPane.add(wizardComponents.getBackButton());
        navigationPane.add(wizardComponents.getNextButton());
        navigationPane.add(wizardComponents.getFinishButton());
        navigationPane.add(wizardComponents.getCancelButton());

        add(profilePane, BorderLayout.WEST);
        add(navigationPane, BorderLayout.EAST);
    }

}
