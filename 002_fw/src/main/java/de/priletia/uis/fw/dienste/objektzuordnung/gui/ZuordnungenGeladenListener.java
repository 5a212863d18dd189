package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import java.util.EventListener;

/**
 * Das Interface ZuordnungenGeladenListener ist ein Listener für Ereignisse, die
 * beim Laden der Zuordnungen generiert werden. Mit den
 * Werten im Event ZuordnungenGeladenEvent lässt sich der Status der
 * Benutzeroberfläche anpassen (z.B. Stopp-Aktion und Statusanzeige).<BR><BR>
 * Dieser Listener besitzt nur eine einzige Methode, die von dem
 * ZuordnungenBrowser Objekt aufgerufen wird.
 * @see ZuordnungenBrowser
 * @see ZuordnungenGeladenEvent
 * @see ZuordnungenView
 */
public interface ZuordnungenGeladenListener extends EventListener {
   
	/**
	 * Callback Methode, die von {@link ZuordnungenBrowser} aufgerufen wird.
	 * @param ev Aktuelles Ereignis während des Ladens von Zuordnungen.
	 * @see ZuordnungenBrowser
	 */
    void zuordnungenGeladen(ZuordnungenGeladenEvent ev);
}
