package de.priletia.uis.fw.dienste.adressen;

import java.util.EventListener;

/**
 * Listener fuer die Ereignisse des {@link Adressdienst}es.
 *
 * Eine Klasse, die an diesen Ereignissen interessiert ist, implementiert dieses
 * Interface und wird mit {@link Adressdienst#addAdressdienstListener(AdressdienstListener)}
 * beim Adressdienst registriert. Tritt ein Ereignis ein, wird die passende
 * Methode aufgerufen.
 *
 * @see AdressdienstEvent
 */
public interface AdressdienstListener extends EventListener {

    /**
     * Adresse wurde erstellt.
     * Default-Implementierung ist eine leere Methode.
     * 
     * @param evt {@link AdressdienstEvent}
     */
    public default void adresseErstellt(AdressdienstEvent evt) {
    }

    /**
     * Adresse wurde geholt.
     * Default-Implementierung ist eine leere Methode.
     * 
     * @param evt {@link AdressdienstEvent}
     */
    public default void adresseGeholt(AdressdienstEvent evt) {
    }

    /**
     * Adressen wurden gefunden.
     * Default-Implementierung ist eine leere Methode.
     * 
     * @param evt {@link AdressdienstEvent}
     */
    public default void adressenGefunden(AdressdienstEvent evt) {
    }

    /**
     * Adresse wurde geaendert.
     * Default-Implementierung ist eine leere Methode.
     * 
     * @param evt {@link AdressdienstEvent}
     */
    public default void adresseGeaendert(AdressdienstEvent evt) {
    }

    /**
     * Adresse wurde ersetzt.
     * Default-Implementierung ist eine leere Methode.
     * 
     * @param evt {@link AdressdienstEvent}
     */
    public default void adresseErsetzt(AdressdienstEvent evt) {
    }

    /**
     * Adresse wurde geloescht.
     * Default-Implementierung ist eine leere Methode.
     * 
     * @param evt {@link AdressdienstEvent}
     */
    public default void adresseGeloescht(AdressdienstEvent evt) {
    }

    /**
     * Adressen wurden geloescht.
     * Default-Implementierung ist eine leere Methode.
     * 
     * @param evt {@link AdressdienstEvent}
     */
    public default void adressenGeloescht(AdressdienstEvent evt) {
    }

    /**
     * Aktualisieren aller Daten.
     * Default-Implementierung ist eine leere Methode.
     * 
     * @param evt {@link AdressdienstEvent}
     */
    public default void aktualisieren(AdressdienstEvent evt) {
    }
}
