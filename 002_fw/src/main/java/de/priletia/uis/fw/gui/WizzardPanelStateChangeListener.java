package de.priletia.uis.fw.gui;

import java.util.EventListener;

/**
 * Listener for wizard panel events. The two leave queries can refuse through their return value or
 * through permitLeave() on the event.
 */
public interface WizzardPanelStateChangeListener extends EventListener {

	void stateChanged(WizzardPanelStateChangeEvent e);

	/**
	 * put's a question when leaving the current panel to access the next one
	 * @param e contains method permitLeave() to forbid leaving
	 * @return the answer of the wizzard (true..answered yes to leave - false.. stay on the panel)
	 */
	boolean willLeaveForward(WizzardPanelStateChangeEvent e);

	/**
	 * same as {@link #willLeaveForward(WizzardPanelStateChangeEvent)} but assume that the panel will
	 * be left backward
	 */
	boolean willLeaveBackward(WizzardPanelStateChangeEvent e);

	void panelActivated(WizzardPanelStateChangeEvent e);
	void panelDeactivated(WizzardPanelStateChangeEvent e);

}
