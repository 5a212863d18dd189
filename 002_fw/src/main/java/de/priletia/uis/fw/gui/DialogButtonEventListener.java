package de.priletia.uis.fw.gui;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * Listens to ok, cancel, help, close, accept for a dialog
 */
public interface DialogButtonEventListener extends EventListener {
	/**
	 * Invoked when 'OK' was clicked
	 */
	void okClicked();

	/**
	 * Invoked when 'OK' was clicked
	 * @param e the action event
	 */
	default void okClicked(final ActionEvent e) {
		// Implementors only need the no-argument method; the event overload forwards to it.
		okClicked();
	}

	/**
	 * Invoked when 'Cancel' was clicked
	 */
	void cancelClicked();

	/**
	 * Invoked when 'Cancel' was clicked
	 * @param e the action event
	 */
	default void cancelClicked(final ActionEvent e) {
		// Forwards to the no-argument version, so the event is dropped.
		cancelClicked();
	}

	/**
	 * Invoked when 'Help' was clicked
	 */
	void helpClicked();
	
	/**
	 * Invoked when 'Help' was clicked
	 * @param e the action event
	 */
	default void helpClicked(final ActionEvent e) {
		// Forwards to the no-argument version.
		helpClicked();
	}

	/**
	 * Invoked when 'Close' was clicked
	 */
	void closeClicked();

	/**
	 * Invoked when 'Close' was clicked
	 * @param e the action event
	 */
	default void closeClicked(final ActionEvent e) {
		// Forwards to the no-argument version.
		closeClicked();
	}

	/**
	 * Invoked when 'Accept' was clicked
	 */
	void acceptClicked();

	/**
	 * Invoked when 'Accept' was clicked
	 * @param e the action event
	 */
	default void acceptClicked(final ActionEvent e) {
		// Forwards to the no-argument version.
		acceptClicked();
	}
}
