package de.priletia.uis.xfw.go.bdo;

import java.util.EventListener;

/**
 * Ereignis-Verarbeiter für Änderungen an den Objekten des Verwalters.
 */
public interface BenutzerobjektVerwalterChangeListener
extends EventListener
{
   	/**
   	 * Objekt-Änderungs-Ereignis.
   	 * 
   	 * @param e Ereignis mit den Angaben zur Änderung.
  	 */
	abstract void benutzerobjektVerwalterChange(BenutzerobjektVerwalterChangeEvent e);
}
