/*
 * Stand-in for the action type of the jwizardcomponent library (a Swing wizard framework that no
 * package registry serves): what the finish and cancel buttons of a wizard run.
 */
package jwizardcomponent;

/**
 * An action that a wizard runs when the user finishes or cancels it.
 */
@FunctionalInterface
public interface WizardAction {

	/**
	 * Runs the action.
	 */
	void performAction();
}
