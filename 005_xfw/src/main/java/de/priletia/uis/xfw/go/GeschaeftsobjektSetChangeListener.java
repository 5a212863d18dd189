package de.priletia.uis.xfw.go;

import java.util.EventListener;

/**
 * Listener auf Mitgliederaenderungen des Sets.
 */
public interface GeschaeftsobjektSetChangeListener extends EventListener {
	/**
	 * Called for every change; check the event's mode and moreFollows.
	 */
	public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent ev);
}
