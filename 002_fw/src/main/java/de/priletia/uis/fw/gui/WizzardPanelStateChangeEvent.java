package de.priletia.uis.fw.gui;

import java.util.EventObject;

public class WizzardPanelStateChangeEvent extends EventObject {

	private static final long serialVersionUID = 8895752001041972079L;

	/**
	 * panel activated
	 */
	public static final int PANEL_ACTIVATED = 0;

	/**
	 * panel deactivated
	 */
	public static final int PANEL_DEACTIVATED = 1;

	/**
	 * state changed
	 */
	public static final int STATE_CHANGED = 2;

	/**
	 * panel will be left forward
	 */
	public static final int WILL_LEAVE_FORWARD = 10;

	/**
	 * panel will be left backward
	 */
	public static final int WILL_LEAVE_BACKWARD = 11;

	private final int what;
	/**
	 * Leaving is allowed until permitLeave() is called. Nothing here sets the flag back to true,
	 * so one event answers only one query.
	 */
	private boolean allowGo = true;

	public WizzardPanelStateChangeEvent(Object source) {
		this(source, STATE_CHANGED);
	}

	/**
	 * details is stored unchecked; any int is accepted, not only the constants below.
	 */
	public WizzardPanelStateChangeEvent(Object source, int details) {
		super(source);
		this.what = details;
	}

	/**
	 * @return the details {@link #what}
	 */
	public int getDetails() {
		return what;
	}

	/**
	 * forbids leaving the panel (meant for {@link #getDetails()}
	 * {@link #WILL_LEAVE_FORWARD}
	 * {@link #WILL_LEAVE_BACKWARD}
	 */
	public void permitLeave() {
		this.allowGo = false;
	}

	/**
	 * {@link #WILL_LEAVE_FORWARD}
	 * {@link #WILL_LEAVE_BACKWARD}
	 * @return {@link #allowGo}
	 */
	public boolean leaveIsAllowed() {
		return allowGo;
	}
}
