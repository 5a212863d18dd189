package xcnf.core.swing.dialog;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * Listens to the buttons ok, cancel, help, close and accept of a dialog. The variants with the
 * event hand on to those without.
 */
public interface DialogButtonEventListener extends EventListener {

	/** 'OK' was clicked */
	void okClicked();

	/**
	 * 'OK' was clicked
	 *
	 * @param event the action event
	 */
	default void okClicked(ActionEvent event) {
		// These defaults drop the event. Implementers override the method without the event, or
		// this variant when they need the event.
		okClicked();
	}

	/** 'Cancel' was clicked */
	void cancelClicked();

	/**
	 * 'Cancel' was clicked
	 *
	 * @param event the action event
	 */
	default void cancelClicked(ActionEvent event) {
		cancelClicked();
	}

	/** 'Help' was clicked */
	void helpClicked();

	/**
	 * 'Help' was clicked
	 *
	 * @param event the action event
	 */
	default void helpClicked(ActionEvent event) {
		helpClicked();
	}

	/** 'Close' (or the window's close control) was clicked */
	void closeClicked();

	/**
	 * 'Close' (or the window's close control) was clicked
	 *
	 * @param event the action event
	 */
	default void closeClicked(ActionEvent event) {
		// The window's close control reaches this method too.
		closeClicked();
	}

	/** 'Accept' was clicked */
	void acceptClicked();

	/**
	 * 'Accept' was clicked
	 *
	 * @param event the action event
	 */
	default void acceptClicked(ActionEvent event) {
		acceptClicked();
	}
}
