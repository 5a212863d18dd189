/*
 * Holds the plain attribute values of an address as a serializable bean: name and postal fields,
 * six telecom connection slots, search terms, bookkeeping fields and search options. Key objects
 * (Staat, Gemeinde, TkAnschlussTyp, Kreditinstitut, Suchbegriff, Dienststelle, Verfahren) are
 * transient fields; writeObject writes only their IDs after the default fields, and readObject
 * must read them back in exactly the same order, resolving each ID through
 * AbstractSchluessel.fuerId or Kreditinstitut.fuerId. initVerwInfo resets the bookkeeping fields
 * from a user context. The trailing Dienststelle/Verfahren and quick-search values are optional on
 * read, so streams without them still load.
 */
package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Gemeinde;
import de.priletia.uis.fw.dienste.schluessel.Staat;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Attribut-Klasse fuer Adressen.
 *
 */
public class AdresseAttr implements Serializable {

    /*
     * Konstanten
     */

    static final long serialVersionUID = -8193476135120697169L;

    /*
     * Attribute
     */

    private String firma;
    private String abteilung;
    private String anrede;
    private String titel;
    private String vorname;
    private String nachname;
    private String kuerzel;
    private String strasse;
    private String postleitzahl;
    private String postfach;
    private String plzPf;
    private String ort;
    /**
     * Transient like gemeinde: only the ID is written by writeObject, and readObject turns it back
     * into a key object.
     */
    private transient Staat staat;
    private transient Gemeinde gemeinde;
    /**
     * Six slots, one per TKANSCHLUSS_TYP_n constant of Adresse; transient, so readObject has to
     * allocate a new array because field initializers do not run on deserialization.
     */
    private transient TkAnschlussTyp[] tkAnschlussTyp = new TkAnschlussTyp[6];
    /**
     * Not transient, so default serialization carries the six numbers directly, null entries
     * included.
     */
    private String[] tkAnschlussNr = new String[6];
    private String kontoNr;
    private String ibanNr;
    /**
     * Restored through readKreditinstitut, which may leave it null even when an ID was written.
     */
    private transient Kreditinstitut blz;
    private String anmerkungen;
    /**
     * No default array: getSuchbegriff returns null and setSuchbegriff(int, ...) throws until an
     * array is set. writeObject writes a null array as an empty one.
     */
    private transient Suchbegriff[] suchbegriffe;
    /**
     * Both search options are plain booleans covered by default serialization.
     */
    private boolean grossKleinSchreibung;
    private boolean nurGanzesWortSuchen;
    private String anlageuser;
    private String aenderungsuser;
    private Timestamp anlagedatum;
    private Timestamp aenderungsdatum;
    private transient Dienststelle dienststelle;
    private transient Verfahren verfahren;
    /**
     * initVerwInfo sets this to null.
     */
    private Long id;
    /**
     * Transient and not written by writeObject, so it is always null after deserialization.
     */
    private transient BenutzerKontext benutzerKontext;
    /**
     * Transient, yet writeObject writes it explicitly, as it does aehnlichkeitssuche.
     */
    private transient String schnellsuche;
    private transient boolean aehnlichkeitssuche;

    /*
     * Methoden
     */

    public final void initVerwInfo(BenutzerKontext bk) {
        // Each value falls back to null when bk is null, so initVerwInfo(null) also clears the
        // creator, Verfahren and Dienststelle.
        String user = bk == null ? null : bk.getBenutzer();
        Verfahren verfahren = bk == null ? null : bk.getVerfahren();
        Dienststelle dst = bk == null ? null : bk.getDienststelle();
        setAnlageuser(user);
        // Creation date, changing user and change date are cleared here; only the creating user
        // comes from the context.
        setAnlagedatum(null);
        setAenderungsuser(null);
        setAenderungsdatum(null);
        setVerfahren(verfahren);
        setDienststelle(dst);
        setID(null);
        // The context is kept but, being transient, does not survive serialization.
        setBenutzerKontext(bk);
    }

    /**
     * Unlike the other setters this one is not final, so a subclass override also takes effect
     * inside initVerwInfo.
     */
    public void setBenutzerKontext(BenutzerKontext benutzerKontext) {
        this.benutzerKontext = benutzerKontext;
    }

    public final BenutzerKontext getBenutzerKontext() {
        return this.benutzerKontext;
    }

    public final void setFirma(String firma) {
        this.firma = firma;
    }

    public final String getFirma() {
        return firma;
    }

    public final void setAbteilung(String abteilung) {
        this.abteilung = abteilung;
    }

    public final String getAbteilung() {
        return abteilung;
    }

    public final void setAnrede(String anrede) {
        this.anrede = anrede;
    }

    public final String getAnrede() {
        return anrede;
    }

    public final void setTitel(String titel) {
        this.titel = titel;
    }

    public final String getTitel() {
        return titel;
    }

    public final void setVorname(String vorname) {
        this.vorname = vorname;
    }

    public final String getVorname() {
        return vorname;
    }

    public final void setNachname(String nachname) {
        this.nachname = nachname;
    }

    public final String getNachname() {
        return nachname;
    }

    public final void setKuerzel(String kuerzel) {
        this.kuerzel = kuerzel;
    }

    public final String getKuerzel() {
        return kuerzel;
    }

    public final void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    public final String getStrasse() {
        return strasse;
    }

    public final void setPostleitzahl(String postleitzahl) {
        this.postleitzahl = postleitzahl;
    }

    public final String getPostleitzahl() {
        return postleitzahl;
    }

    public final void setPostfach(String postfach) {
        this.postfach = postfach;
    }

    public final String getPostfach() {
        return postfach;
    }

    public final void setPlzPf(String plzPf) {
        this.plzPf = plzPf;
    }

    public final String getPlzPf() {
        return plzPf;
    }

    public final void setOrt(String ort) {
        this.ort = ort;
    }

    public final String getOrt() {
        return ort;
    }

    public final void setStaat(Staat staat) {
        this.staat = staat;
    }

    public final Staat getStaat() {
        return staat;
    }

    public final void setGemeinde(Gemeinde gemeinde) {
        this.gemeinde = gemeinde;
    }

    public final Gemeinde getGemeinde() {
        return gemeinde;
    }

    /**
     * Copies element by element into the existing array instead of keeping the given one; the
     * argument needs at least six elements, else an ArrayIndexOutOfBoundsException, and extra
     * elements are ignored.
     */
    public final void setTkAnschlussTyp(TkAnschlussTyp[] einTypArray) {
        for (int i = 0; i < 6; i++) {
            this.setTkAnschlussTyp(i, einTypArray[i]);
        }
    }

    /**
     * Returns the internal array itself, so changes to it alter this object.
     */
    public final TkAnschlussTyp[] getTkAnschlussTyp() {
        return tkAnschlussTyp;
    }

    public final void setTkAnschlussTyp(int index, TkAnschlussTyp tkAnschlussTyp) {
        // Valid indices are 0 to 5; anything else throws ArrayIndexOutOfBoundsException.
        this.tkAnschlussTyp[index] = tkAnschlussTyp;
    }

    public final TkAnschlussTyp getTkAnschlussTyp(int index) {
        return this.tkAnschlussTyp[index];
    }

    /**
     * Same copy rule as setTkAnschlussTyp(TkAnschlussTyp[]): six elements are copied, a shorter
     * array throws.
     */
    public final void setTkAnschlussNr(String[] einTkAdressArray) {
        for (int i = 0; i < 6; i++) {
            this.setTkAnschlussNr(i, einTkAdressArray[i]);
        }
    }

    public final String[] getTkAnschlussNr() {
        return tkAnschlussNr;
    }

    public final void setTkAnschlussNr(int index, String tkAnschlussNr) {
        this.tkAnschlussNr[index] = tkAnschlussNr;
    }

    public final String getTkAnschlussNr(int index) {
        return this.tkAnschlussNr[index];
    }

    /**
     * @param kontoNr setter fuer kontonummer
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    public final void setKontoNr(String kontoNr) {
        this.kontoNr = kontoNr;
    }

    /**
     * Getter fuer kontonummer.
     *
     * @return kontonummer
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    public final String getKontoNr() {
        return kontoNr;
    }

    /**
     * Setter fuer Iban.
     *
     * @param ibanNr setter fuer Iban
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated
    public final void setIBANNr(String ibanNr) {
        this.ibanNr = ibanNr;
    }

    /**
     * Getter fuer Iban.
     *
     * @return Iban
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated
    public final String getIBANNr() {
        return ibanNr;
    }

    /**
     * @param blz setter fuer bankleitzahl
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    public final void setBlz(Kreditinstitut blz) {
        this.blz = blz;
    }

    /**
     * @return blz Bankleitzahl
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    public final Kreditinstitut getBlz() {
        return blz;
    }

    public final void setAnmerkungen(String anmerkungen) {
        this.anmerkungen = anmerkungen;
    }

    public final String getAnmerkungen() {
        return anmerkungen;
    }

    /**
     * Throws NullPointerException while no array has been set and ArrayIndexOutOfBoundsException
     * outside its length.
     */
    public final void setSuchbegriff(int index, Suchbegriff suchbegriff) {
        this.suchbegriffe[index] = suchbegriff;
    }

    public final Suchbegriff getSuchbegriff(int index) {
        return suchbegriffe[index];
    }

    /**
     * Keeps the given array reference, so its length decides which indices setSuchbegriff(int,
     * ...) accepts.
     */
    public final void setSuchbegriff(Suchbegriff[] suchbegriffe) {
        this.suchbegriffe = suchbegriffe;
    }

    /**
     * Null on a new object; after deserialization it is at least an empty array.
     */
    public final Suchbegriff[] getSuchbegriff() {
        return suchbegriffe;
    }

    public final void setGrossKleinSchreibung(boolean grossKleinSchreibung) {
        this.grossKleinSchreibung = grossKleinSchreibung;
    }

    public final boolean getGrossKleinSchreibung() {
        return this.grossKleinSchreibung;
    }

    public final void setNurGanzesWortSuchen(boolean nurGanzesWortSuchen) {
        this.nurGanzesWortSuchen = nurGanzesWortSuchen;
    }

    public final boolean getNurGanzesWortSuchen() {
        return nurGanzesWortSuchen;
    }

    public final void setAnlageuser(String val) {
        this.anlageuser = val;
    }

    public final String getAnlageuser() {
        return this.anlageuser;
    }

    public final void setAenderungsuser(String val) {
        this.aenderungsuser = val;
    }

    public final String getAenderungsuser() {
        return this.aenderungsuser;
    }

    public final void setAnlagedatum(Timestamp val) {
        this.anlagedatum = val;
    }

    public final Timestamp getAnlagedatum() {
        return anlagedatum;
    }

    public final void setAenderungsdatum(Timestamp val) {
        this.aenderungsdatum = val;
    }

    public final Timestamp getAenderungsdatum() {
        return this.aenderungsdatum;
    }

    public final void setDienststelle(Dienststelle val) {
        this.dienststelle = val;
    }

    public final Dienststelle getDienststelle() {
        return this.dienststelle;
    }

    public final void setVerfahren(Verfahren val) {
        this.verfahren = val;
    }

    public final Verfahren getVerfahren() {
        return this.verfahren;
    }

    // --- ID

    public final Long getID() {
        return this.id;
    }

    public final void setID(Long id) {
        this.id = id;
    }

    // --- Sonstiges

    public final void setSchnellsuche(String text) {
        // The quick-search text is written by writeObject although the field is transient.
        this.schnellsuche = text;
    }

    public final String getSchnellsuche() {
        return this.schnellsuche;
    }

    public final void setAehnlichkeitssuche(boolean val) {
        this.aehnlichkeitssuche = val;
    }

    public final boolean getAehnlichkeitssuche() {
        return this.aehnlichkeitssuche;
    }

    // --- Implementierung von Serializable ---

    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Writes all non-transient fields first; readObject relies on this by calling
        // defaultReadObject before reading the IDs.
        stream.defaultWriteObject();
        // Null is written for a missing key object, and readObject then leaves the field
        // untouched.
        stream.writeObject(this.getStaat() == null ? null : this.getStaat().getID());
        stream.writeObject(this.getGemeinde() == null ? null : this.getGemeinde().getID());
        // Always six entries, null ones included, so readObject can read a fixed count without a
        // length.
        for (int i = 0; i < 6; i++) {
            stream.writeObject(this.getTkAnschlussTyp(i) == null ? null : this.getTkAnschlussTyp(i).getID());
        }
        stream.writeObject(this.getBlz() == null ? null : this.getBlz().getID());
        // The length goes first so readObject can size the array; a null search term array is
        // written as length 0.
        int anzahlSuchbegriffe = this.getSuchbegriff() == null ? 0 : this.getSuchbegriff().length;
        // Written boxed as an Integer and read back with a cast; for an array of three whose
        // middle entry is null the stream gets 3, ID, null, ID.
        stream.writeObject(anzahlSuchbegriffe);
        for (int i = 0; i < anzahlSuchbegriffe; i++) {
            stream.writeObject(this.getSuchbegriff(i) == null ? null : this.getSuchbegriff(i).getID());
        }
        // Verfahren und Dienststelle sind beim Lesen optional
        stream.writeObject(this.getDienststelle() == null ? null : this.getDienststelle().getID());
        // Dienststelle goes before Verfahren, matching the read order inside readObject's first
        // try block.
        stream.writeObject(this.getVerfahren() == null ? null : this.getVerfahren().getID());
        // Schnellsuche
        stream.writeObject(this.getSchnellsuche());
        // Primitive boolean, read back with readBoolean rather than readObject.
        stream.writeBoolean(this.getAehnlichkeitssuche());
    }

    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        Object id = stream.readObject();
        if (id != null) {
            // Resolves the key object for the stored ID; the Staat field stays null when the
            // stream holds null.
            this.setStaat(AbstractSchluessel.fuerId(Staat.class, id));
        }
        id = stream.readObject();
        if (id != null) {
            this.setGemeinde(AbstractSchluessel.<Gemeinde>fuerId(Gemeinde.class, id));
        }
        // Needed because the transient array is null after defaultReadObject; without it
        // setTkAnschlussTyp(int, ...) would throw.
        this.tkAnschlussTyp = new TkAnschlussTyp[6];
        for (int i = 0; i < 6; i++) {
            id = stream.readObject();
            if (id != null) {
                this.setTkAnschlussTyp(i, AbstractSchluessel.fuerId(TkAnschlussTyp.class, id));
            }
        }
        // The Kreditinstitut ID is always consumed here so the following reads stay aligned.
        readKreditinstitut(stream);
        Integer nb = (Integer) stream.readObject();
        // writeObject always writes an int count here, 0 for a null array, so the array built next
        // is never null.
        int n = nb;
        this.setSuchbegriff(new Suchbegriff[n]);
        for (int i = 0; i < n; i++) {
            id = stream.readObject();
            if (id != null) {
                this.setSuchbegriff(i, AbstractSchluessel.fuerId(Suchbegriff.class, id));
            }
        }
        // If the stream ends before these values, the read throws an IOException such as
        // OptionalDataException, which is caught so the fields stay null.
        try {
            // Verfahren und Dienststelle sind optional
            id = stream.readObject();
            if (id != null) {
                this.setDienststelle(AbstractSchluessel.fuerId(Dienststelle.class, id));
            }
            id = stream.readObject();
            if (id != null) {
                this.setVerfahren(AbstractSchluessel.fuerId(Verfahren.class, id));
            }
        } catch (IOException e) {
            // Felder nicht im Datenstrom vorhanden.
        }
        try {
            // Schnellsuche
            Object schnellsuche = stream.readObject();
            // Converted with toString instead of a cast, so any non-null object read here becomes
            // text.
            this.setSchnellsuche(schnellsuche == null ? null : schnellsuche.toString());
            // If reading this boolean fails after the text was read, the text stays set and
            // aehnlichkeitssuche keeps its default false.
            this.setAehnlichkeitssuche(stream.readBoolean());
        } catch (IOException e) {
            // Felder nicht im Datenstrom vorhanden.
        }
    }

    private void readKreditinstitut(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        Object id = stream.readObject();
        if (id != null) {
            // Kreditinstitut.fuerId returns null while Schema.KEEP_BANKVERBINDUNG_MAPPING is off,
            // so blz may stay null even with a stored ID.
            this.setBlz(Kreditinstitut.fuerId(id));
        }
    }
}
