package de.priletia.uis.xfw.go.bdo;

import java.util.EventListener;

/**
 * Ereignis-Verarbeiter für Änderungen an Benutzerobjekten.
 */
@FunctionalInterface
public interface BenutzerobjektListener
extends EventListener
{
	/**
	 * Wird bei Änderungen des Benutzerobjekts gerufen.
	 * 
	 * <p>Ein Benutzerobjekt verwendet für alle seine Ereignisse
	 * dasselbe Ereignis-Objekt.</p>
	 * 
	 * @param ev Informationen zur Änderung.
	 */
	public void benutzerobjektChanged(BenutzerobjektEvent ev);

}
