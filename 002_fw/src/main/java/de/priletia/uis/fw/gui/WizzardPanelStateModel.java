/*
 * The interface a wizard panel offers: adding and removing listeners, and reporting its forward
 * and backward button labels, enabled and allowed flags, and whether it is active.
 */
package de.priletia.uis.fw.gui;

public interface WizzardPanelStateModel {

	void addWizzardPanelStateChangeListener(
			WizzardPanelStateChangeListener l);
	void removeWizzardPanelStateChangeListener(
			WizzardPanelStateChangeListener l);

	String getForwardButtonLabel();
	String getBackwardButtonLabel();

	boolean getForwardEnabled();
	boolean getBackwardEnabled();

	boolean getForwardAllowed();
	boolean getBackwardAllowed();

	boolean isActive();
}
