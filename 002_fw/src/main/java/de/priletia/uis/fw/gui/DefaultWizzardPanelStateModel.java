/*
 * Holds the state of one wizard page: the labels and enabled flags of its forward and backward
 * buttons, whether the page is active or suspended, and the listeners' verdict on leaving it. Each
 * label or enabled setter notifies listeners through stateChanged, and the fireWillLeave methods
 * ask every listener whether leaving is permitted. getForwardAllowed and getBackwardAllowed
 * combine the enabled flag with that verdict.
 */
package de.priletia.uis.fw.gui;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultWizzardPanelStateModel implements WizzardPanelStateModel {
	boolean backwardEnabled = true;
	boolean forwardEnabled = true;
	String forwardLabel = "Weiter >";
	String backwardLabel = "< Zurück";
	boolean stateIsActive = false;
	/**
	 * Verdicts from the last listener query; both start true, so moving is allowed until a
	 * listener objects.
	 */
	boolean allowBackwardChange = true;
	boolean allowForwardChange = true;
	boolean suspended = false;

	private static final Logger logger = LoggerFactory.getLogger(DefaultWizzardPanelStateModel.class);

	@Override
	public String getForwardButtonLabel() {
		return forwardLabel;
	}

	public void setForwardButtonLabel(final String wert) {
		forwardLabel = wert;
		fireWizzardPanelStateChanged();
	}

	@Override
	public String getBackwardButtonLabel() {
		return backwardLabel;
	}

	public void setBackwardButtonLabel(final String wert) {
		backwardLabel = wert;
		fireWizzardPanelStateChanged();
	}

	@Override
	public boolean getForwardEnabled() {
		return forwardEnabled;
	}

	public void setForwardEnabled(final boolean wert) {
		forwardEnabled = wert;
		fireWizzardPanelStateChanged();
	}

	@Override
	public boolean getBackwardEnabled() {
		return backwardEnabled;
	}

	public void setBackwardEnabled(final boolean wert) {
		backwardEnabled = wert;
		fireWizzardPanelStateChanged();
	}

	@Override
	public boolean getBackwardAllowed() {
		return backwardEnabled && allowBackwardChange;
	}

	@Override
	public boolean getForwardAllowed() {
		return forwardEnabled && allowForwardChange;
	}

	@Override
	public boolean isActive() {
		return stateIsActive;
	}

	protected void setActive(final boolean w) {
		// Fires only when the flag flips, so repeated calls with the same value notify nobody.
		if (w != stateIsActive) {
			stateIsActive = w;
			if (stateIsActive) {
				fireWizzardPanelStateActivated();
			} else {
				fireWizzardPanelStateDeactivated();
			}
		}
	}

	public boolean isSuspended() {
		if (logger.isTraceEnabled())
			logger.trace(this + ".isSuspended(): suspended = " + suspended);
		return suspended;
	}

	protected void setSuspended(boolean b) {
		if (logger.isTraceEnabled())
			logger.trace(this + ".setSuspended(" + b + ")");
		suspended = b;
	}

	EventListenerList listenerList = new EventListenerList();
	/**
	 * Holds the event most recently sent; a new instance is built for each listener.
	 */
	WizzardPanelStateChangeEvent wizzardPanelStateChangeEvent = null;

	@Override
	public void addWizzardPanelStateChangeListener(final WizzardPanelStateChangeListener l) {
		listenerList.add(WizzardPanelStateChangeListener.class, l);
	}

	@Override
	public void removeWizzardPanelStateChangeListener(final WizzardPanelStateChangeListener l) {
		listenerList.remove(WizzardPanelStateChangeListener.class, l);
	}

	private void fireWizzardPanelEvent(final int type) {
		boolean hf, hb, endf = true, endb = true;
		hf = hb = true;

		final Object[] listeners = listenerList.getListenerList();
		WizzardPanelStateChangeListener listener = null;
		// The list stores class/listener pairs, so the loop steps back two slots at a time and
		// calls the last-added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == WizzardPanelStateChangeListener.class) {
				wizzardPanelStateChangeEvent = new WizzardPanelStateChangeEvent(this, type);
				listener = (WizzardPanelStateChangeListener) listeners[i + 1];
				switch (type) {
				case 0:
					listener.panelActivated(wizzardPanelStateChangeEvent);
					break;
				case 1:
					listener.panelDeactivated(wizzardPanelStateChangeEvent);
					break;
				case 2:
					listener.stateChanged(wizzardPanelStateChangeEvent);
					break;
				case 10:
					hf = listener.willLeaveForward(wizzardPanelStateChangeEvent);
					break;
				case 11:
					hb = listener.willLeaveBackward(wizzardPanelStateChangeEvent);
					break;
				default:
					break;
				}
				// Answers are ANDed, so a single false blocks the move; answers true and false
				// give allowForwardChange false, and getForwardAllowed then returns false whatever
				// forwardEnabled says.
				endf &= hf;
				endb &= hb;
			}
			// Both flags are rewritten on every pass, so a forward query also resets
			// allowBackwardChange to true, and any other event with at least one listener resets
			// both to true; with no listeners neither changes.
			allowForwardChange = endf;
			allowBackwardChange = endb;
		}
	}

	protected void fireWizzardPanelStateChanged() {
		fireWizzardPanelEvent(2);
	}

	public void fireWizzardPanelStateActivated() {
		fireWizzardPanelEvent(0);
	}

	protected void fireWizzardPanelStateDeactivated() {
		fireWizzardPanelEvent(1);
	}

	void fireWillLeaveForward() {
		fireWizzardPanelEvent(10);
	}

	void fireWillLeaveBackward() {
		fireWizzardPanelEvent(11);
	}
}
