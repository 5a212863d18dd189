/*
 * Empty implementation of the wizard listener, so subclasses override only what they need. Both
 * leave checks return true and never block navigation.
 */
package de.priletia.uis.fw.gui;

public class WizzardPanelStateChangeAdapter implements WizzardPanelStateChangeListener {

	public void stateChanged(WizzardPanelStateChangeEvent e) {
	}

	public boolean willLeaveForward(WizzardPanelStateChangeEvent e) {
		return true;
	}

	public boolean willLeaveBackward(WizzardPanelStateChangeEvent e) {
		return true;
	}

	public void panelActivated(WizzardPanelStateChangeEvent e) {
	}

	public void panelDeactivated(WizzardPanelStateChangeEvent e) {
	}

}
