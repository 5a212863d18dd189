package de.priletia.uis.fw.dienste.adressen;

import java.util.EventObject;

/**
 * Ereignis des {@link Adressdienst}es.
 *
 * Die Daten des Ereignisses sind je nach Ereignis eine einzelne
 * {@link Adresse} (erstellt, geholt, geaendert, ersetzt, geloescht), eine
 * Liste von Adressen (gefunden, geloescht) oder <code>null</code>
 * (aktualisieren).
 *
 * @see AdressdienstListener
 */
public class AdressdienstEvent extends EventObject {

    private static final long serialVersionUID = 3538216473915390754L;

    /** Adresse oder Liste von Adressen */
    private final transient Object mData;

    /**
     * @param source Die Quelle des Events
     * @param data Adresse, Liste von Adressen oder <code>null</code>
     */
    public AdressdienstEvent(Object source, Object data) {
        super(source);
        mData = data;
    }

    /**
     * Liefert die Daten des Ereignisses.
     *
     * @return Adresse, Liste von Adressen oder <code>null</code>
     */
    public Object getData() {
        // Null for the update event, and also after deserialization, because the field is
        // transient.
        return mData;
    }
}
