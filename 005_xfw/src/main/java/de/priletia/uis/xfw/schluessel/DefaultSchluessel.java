/*
 * Simple key whose ID, short name and long name are set once in the constructor and never changed;
 * the external ID is the same object as the ID, and the text form is the long name.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;

public class DefaultSchluessel implements Schluessel {
    
    private final Object id;
    private final String kurzname;
    private final String langname;

    public DefaultSchluessel(Object id, String langname) {
        // Without a short name the empty string is stored, which KurzOrLangname in
        // SchluesselFormat treats like null and replaces with the long name.
        this(id, "", langname);
    }

    public DefaultSchluessel(Object id, String kurzname, String langname) {
        this.id = id;
        this.kurzname = kurzname;
        this.langname = langname;
    }

    public Object getID() {
        return id;
    }

    public Object getExternalID() {
        return getID();
    }

    public String getKurzname() {
        return kurzname;
    }

    public String getLangname() {
        return langname;
    }

    @Override
    public String toString() {
    	return getLangname();
    }
}
