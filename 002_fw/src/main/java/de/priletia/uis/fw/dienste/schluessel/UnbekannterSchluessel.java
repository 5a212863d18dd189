/*
 * Key for an ID that has no loaded entry; both names mark it as invalid and can be overwritten
 * with the setters.
 */
package de.priletia.uis.fw.dienste.schluessel;

/**
 * Platzhalter für einen Schlüssel, zu dem nur die ID bekannt ist.
 * Kurz- und Langname kennzeichnen den Schlüssel als ungültig.
 *
 */
public class UnbekannterSchluessel implements Schluessel {

    public Object id;

    public String kurzname;

    public String langname;

    public UnbekannterSchluessel( Object id ) {
        this.id = id;
        // Example: id 42 gives the names "42 (ungültig)".
        this.kurzname = id + " (ungültig)";
        this.langname = id + " (ungültig)";
    }

    public UnbekannterSchluessel( int id ) {
        // Boxes the int, so equals and hashCode compare Integer values.
        this( Integer.valueOf( id ) );

    }

    @Override
    public Object getID() {
        return id;

    }

    @Override
    public Object getExternalID() {
        // Internal and external ID are the same object.
        return getID();

    }

    @Override
    public String getKurzname() {
        return kurzname;

    }

    public void setKurzname( String wert ) {
        kurzname = wert;

    }

    @Override
    public String getLangname() {
        return langname;

    }

    public void setLangname( String wert ) {
        langname = wert;

    }

    @Override
    public boolean equals( Object einSchluessel ) {
        if ( einSchluessel instanceof UnbekannterSchluessel ) {
            // Only the id counts, and only against another UnbekannterSchluessel. id must be
            // non-null for equals and hashCode.
            return id.equals( ((UnbekannterSchluessel) einSchluessel).id );
        }
        return false;

    }

    @Override
    public int hashCode() {
        return id.hashCode();

    }

    @Override
    public String toString() {
        return langname;

    }
}
