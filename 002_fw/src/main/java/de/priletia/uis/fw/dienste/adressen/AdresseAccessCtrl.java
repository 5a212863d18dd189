package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;

/**
 * Datensichtbarkeitskontrolle von abstrakten Adressen.
 * <p>
 * Erzeugt Check-SQL für lesbare Adressen sowie Lese-, Schreib- und Löschprüfungen anhand der zuständigen
 * Dienststelle. Adressen ohne Dienststelle (oder mit Dienststelle 0) sind öffentlich lesbar.
 * <p>
 * Diese Klasse verwaltet lediglich den Sichtbarkeitsschlüssel von Adressen. Sie reagiert nicht auf weitere Kennungen
 * von Adressen, beispielsweise den Zugehörigkeitstyp.
 */
public class AdresseAccessCtrl {

    /**
     * Filter for public addresses, i.e. no responsible office or office 0. Every readable-check
     * SQL starts with this, so public addresses always stay visible regardless of context.
     */
    private static final String DEFAULT_VISIBLE = "ZUSTAENDIGE_DST_NR is null OR ZUSTAENDIGE_DST_NR=0";

    /**
     * Identifiziert die Dienststelle, deren Adressenbuch angezeigt werden soll.
     *
     * @param kontext wobei die Sicht angezeigt werden soll
     * @return Dienststelle zu der Sicht
     */
    protected Dienststelle getDienststelle(BenutzerKontext kontext) {
        // A null context gives a null office, and the caller then falls back to public addresses
        // only.
        return kontext == null ? null : kontext.getDienststelle();
    }

    /**
     * Erzeugt und liefert das Check-SQL für lesbare Adressen von dem Kontext der Dienststelle. Es werden sowohl
     * öffentliche als auch private Adressen zurückgeliefert.
     *
     * @param kontext Nutzerkontext (Dienststelle), wessen Adressen gesucht werden sollen.
     * @return SQL für die where-Bedingung
     */
    public String getReadableCheckSQL(BenutzerKontext kontext) {
        Dienststelle dst = getDienststelle(kontext);
        String result = DEFAULT_VISIBLE;
        // Office 0 is skipped because DEFAULT_VISIBLE already covers ZUSTAENDIGE_DST_NR=0.
        // Example: office id 42 gives "... OR ZUSTAENDIGE_DST_NR=0 OR ZUSTAENDIGE_DST_NR=42".
        if (dst != null && dst.id != 0) {
            // The result holds no surrounding parentheses, so a caller combining it with AND must
            // wrap it itself, or the OR terms bind wrongly.
            result = result + " OR ZUSTAENDIGE_DST_NR=" + dst.id;
        }
        return result;
    }

    /**
     * Prüft ob eine Adresse zugreifbar ist. Liefert immer true.
     *
     * @param adresse die zu prüfende Adresse.
     * @param kontext wobei die Sicht angezeigt werden soll
     * @return true
     */
    public boolean isAccessible(Adresse adresse, BenutzerKontext kontext) {
        return true;
    }

    /**
     * Prüft ob eine Adresse lesbar ist. Dabei wird nur der Sichtbarkeitsschlüssel betrachtet.
     *
     * @param adresse die zu prüfende Adresse.
     * @param kontext wobei die Sicht angezeigt werden soll
     * @return true bei lesendem Zugriff
     */
    public boolean isReadable(Adresse adresse, BenutzerKontext kontext) {
        Dienststelle adrDst = adresse.getDienststelle();
        // Matches the SQL filter: public addresses are readable by anyone, others only when the
        // context's office equals the address's office.
        return adrDst == null || adrDst.id == 0 || adrDst.equals(getDienststelle(kontext));
    }

    /**
     * Prüft ob eine Adresse veränderbar ist. Dabei wird nur der Sichtbarkeitsschlüssel betrachtet.
     *
     * @param adresse die zu prüfende Adresse.
     * @param kontext wobei die Sicht angezeigt werden soll
     * @return true wenn die Adresse veränderbar ist
     */
    public boolean isWritable(Adresse adresse, BenutzerKontext kontext) {
        Dienststelle adrDst = adresse.getDienststelle();
        // Unlike reading, a public address (no office) is never writable; office 0 still passes if
        // the context's office equals it.
        return adrDst != null && adrDst.equals(getDienststelle(kontext));
    }

    /**
     * Prüft ob eine Adresse löschbar ist.
     *
     * <p>Diese Methode verwaltet lediglich den Sichtbarkeitsschlüssel einer Adresse. Entspricht isWritable.</p>
     *
     * @param adresse    die zu prüfende Adresse.
     * @param kontext wobei die Sicht angezeigt werden soll
     * @return true wenn die Adresse gelöscht werden kann
     */
    public boolean isDeletable(Adresse adresse, BenutzerKontext kontext) {
        // Deletion rights are exactly the write rights; changing isWritable changes both.
        return isWritable(adresse, kontext);
    }

    /**
     * Prüft ob eine Adresse lesbar ist.
     *
     * @param adresse die zu prüfende Adresse.
     * @param kontext wobei die Sicht angezeigt werden soll
     * @throws FWDBException falls nicht lesbar
     */
    public void checkRead(Adresse adresse, BenutzerKontext kontext) throws FWDBException {
        if (!isReadable(adresse, kontext)) {
            throw new FWDBException("Keine Berechtigung für den lesenden Zugriff auf eine Adresse.\n"
                    + details(adresse));
        }
    }

    /**
     * Prüft ob eine Adresse schreibbar ist.
     *
     * @param adresse die zu prüfende Adresse.
     * @param kontext wobei die Sicht angezeigt werden soll
     * @throws FWDBException falls nicht schreibbar
     */
    public void checkWrite(Adresse adresse, BenutzerKontext kontext) throws FWDBException {
        if (!isWritable(adresse, kontext)) {
            throw new FWDBException("Keine Berechtigung für den schreibenden Zugriff auf eine Adresse.\n"
                    + details(adresse));
        }
    }

    /**
     * Prüft ob eine Adresse löschbar ist.
     *
     * @param adresse die zu prüfende Adresse.
     * @param kontext wobei die Sicht angezeigt werden soll
     * @throws FWDBException falls nicht löschbar
     */
    public void checkDelete(Adresse adresse, BenutzerKontext kontext) throws FWDBException {
        if (!isDeletable(adresse, kontext)) {
            throw new FWDBException("Keine Berechtigung für das Löschen einer Adresse.\n"
                    + details(adresse));
        }
    }

    /**
     * Erzeugt Informationen über eine Adresse.
     *
     * @param adr Adresse der die Informationen entlockt werden
     * @return Zeichenkette mit den Informationen über eine Adresse
     */
    public static String details(Adresse adr) {
        Dienststelle dst = adr.getDienststelle();
        // Used in the permission error texts; a missing office is shown as "-".
        return "Adresse: " + adr.getIdentificationName()
                + "\nDienststelle: " + (dst == null ? "-" : dst.toString());
    }

}
