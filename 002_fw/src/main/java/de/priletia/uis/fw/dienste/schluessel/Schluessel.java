/*
 * Contract for keys with an ID, an external ID, a short name and a long name; MitRang adds a rank
 * that SchluesselComparator.byRang sorts by.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaet;

//Interface für Kurz- und Langname-Schlüssel

public interface Schluessel extends FWEntitaet {

    public static final String ID = "ID";
    public static final String ATTR_KURZNAME = "KURZNAME";
    public static final String ATTR_LANGNAME = "LANGNAME";

    Object getID();
    Object getExternalID();

    String getKurzname();
    String getLangname();
    
    public interface MitRang extends Schluessel {
        public static final String ATTR_RANG = "RANG";
        
        int getRang();
    }
}
