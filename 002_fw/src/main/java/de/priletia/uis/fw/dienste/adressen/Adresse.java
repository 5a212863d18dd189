package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.dienste.schluessel.Gemeinde;
import de.priletia.uis.fw.dienste.schluessel.Staat;

/**
 * Typsichere Schnittstelle einer abstrakten Adresse.
 *
 */
public interface Adresse extends FWFachObjekt {
    /**
     * Tabelle von Adresse.
     */
    String TABLE = "ADR_ADRESSE";

    /**
     * Key-Constraint von Adresse.
     */
    String ID = "ADRESS_NR";

    /**
     * Attribut FIRMA von Adresse.
     */
    String ATTR_FIRMA = "FIRMA";

    /**
     * Size-Constraint des Attributs FIRMA von Adresse.
     */
    int SIZE_CONSTRAINT_FIRMA = 80;

    /**
     * Attribut ABTEILUNG von Adresse.
     */
    String ATTR_ABTEILUNG = "ABTEILUNG";

    /**
     * Size-Constraint des Attributs ABTEILUNG von Adresse.
     */
    int SIZE_CONSTRAINT_ABTEILUNG = 80;

    /**
     * Attribut ANREDE von Adresse.
     */
    String ATTR_ANREDE = "ANREDE";

    /**
     * Size-Constraint des Attributs ANREDE von Adresse.
     */
    int SIZE_CONSTRAINT_ANREDE = 20;

    /**
     * Attribut TITEL von Adresse.
     */
    String ATTR_TITEL = "TITEL";

    /**
     * Size-Constraint des Attributs TITEL von Adresse.
     */
    int SIZE_CONSTRAINT_TITEL = 20;

    /**
     * Attribut VORNAME von Adresse.
     */
    String ATTR_VORNAME = "VORNAME";

    /**
     * Size-Constraint des Attributs VORNAME von Adresse.
     */
    int SIZE_CONSTRAINT_VORNAME = 20;

    /**
     * Attribut NAME von Adresse.
     */
    String ATTR_NACHNAME = "NAME";

    /**
     * Size-Constraint des Attributs NAME von Adresse.
     */
    int SIZE_CONSTRAINT_NACHNAME = 40;

    /**
     * Attribut KUERZEL von Adresse.
     */
    String ATTR_KUERZEL = "KURZNAME";

    /**
     * Size-Constraint des Attributs KUERZEL von Adresse.
     */
    int SIZE_CONSTRAINT_KURZNAME = 10;

    /**
     * Attribut STRASSE von Adresse.
     */
    String ATTR_STRASSE = "STRASSE";

    /**
     * Size-Constraint des Attributs STRASSE von Adresse.
     */
    int SIZE_CONSTRAINT_STRASSE = 50;

    /**
     * Attribut POSTLEITZAHL von Adresse.
     */
    String ATTR_POSTLEITZAHL = "PLZ";

    /**
     * Size-Constraint des Attributs POSTLEITZAHL von Adresse.
     */
    int SIZE_CONSTRAINT_POSTLEITZAHL = 10;

    /**
     * Attribut POSTFACH von Adresse.
     */
    String ATTR_POSTFACH = "POSTFACH";

    /**
     * Size-Constraint des Attributs POSTFACH von Adresse.
     */
    int SIZE_CONSTRAINT_POSTFACH = 10;

    /**
     * Attribut PLZPF von Adresse.
     */
    String ATTR_PLZPF = "PLZ_PF";

    /**
     * Size-Constraint des Attributs PLZPF von Adresse.
     */
    int SIZE_CONSTRAINT_PLZPF = 10;

    /**
     * Attribut ORT von Adresse.
     */
    String ATTR_ORT = "ORTSNAME";

    /**
     * Size-Constraint des Attributs ORT von Adresse.
     */
    int SIZE_CONSTRAINT_ORT = 50;

    /**
     * Attribut STAAT von Adresse.
     */
    String ATTR_STAAT = "STAAT_NR";

    /**
     * Attribut GEMEINDE von Adresse.
     */
    String ATTR_GEMEINDE = "GEMEINDE_NR";

    /**
     * Attribut TKANSCHLUSS_TYP_1 von Adresse.
     */
    String ATTR_TKANSCHLUSS_TYP_1 = "TKANSCHLUSS_TYP_1";

    /**
     * Attribut TKANSCHLUSS_NR_1 von Adresse.
     */
    String ATTR_TKANSCHLUSS_NR_1 = "TKANSCHLUSS_NR_1";

    /**
     * Attribut TKANSCHLUSS_TYP_2 von Adresse.
     */
    String ATTR_TKANSCHLUSS_TYP_2 = "TKANSCHLUSS_TYP_2";

    /**
     * Attribut TKANSCHLUSS_NR_2 von Adresse.
     */
    String ATTR_TKANSCHLUSS_NR_2 = "TKANSCHLUSS_NR_2";

    /**
     * Attribut TKANSCHLUSS_TYP_3 von Adresse.
     */
    String ATTR_TKANSCHLUSS_TYP_3 = "TKANSCHLUSS_TYP_3";

    /**
     * Attribut TKANSCHLUSS_NR_3 von Adresse.
     */
    String ATTR_TKANSCHLUSS_NR_3 = "TKANSCHLUSS_NR_3";

    /**
     * Attribut TKANSCHLUSS_TYP_4 von Adresse.
     */
    String ATTR_TKANSCHLUSS_TYP_4 = "TKANSCHLUSS_TYP_4";

    /**
     * Attribut TKANSCHLUSS_NR_4 von Adresse.
     */
    String ATTR_TKANSCHLUSS_NR_4 = "TKANSCHLUSS_NR_4";

    /**
     * Attribut TKANSCHLUSS_TYP_5 von Adresse.
     */
    String ATTR_TKANSCHLUSS_TYP_5 = "TKANSCHLUSS_TYP_5";

    /**
     * Attribut TKANSCHLUSS_NR_5 von Adresse.
     */
    String ATTR_TKANSCHLUSS_NR_5 = "TKANSCHLUSS_NR_5";

    /**
     * Attribut TKANSCHLUSS_TYP_6 von Adresse.
     */
    String ATTR_TKANSCHLUSS_TYP_6 = "TKANSCHLUSS_TYP_6";

    /**
     * Attribut TKANSCHLUSS_NR_6 von Adresse.
     */
    String ATTR_TKANSCHLUSS_NR_6 = "TKANSCHLUSS_NR_6";

    /**
     * Size-Constraint der TkAnschlussNr-Attribute von Adresse.
     */
    int SIZE_CONSTRAINT_TKANSCHLUSS_NR = 254;

    /**
     * Attribut KONTO_NR von Adresse.
     *
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    String ATTR_KONTO_NR = "KONTO_NR";

    /**
     * Size-Constraint des Attributs KONTO_NR von Adresse.
     *
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    int SIZE_CONSTRAINT_KONTO_NR = 20;

    /**
     * Attribut Iban von Adresse.
     *
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated
    String ATTR_IBAN_NR = "IBAN_NR";

    /**
     * Size-Constraint des Attributs Iban von Adresse.
     *
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated
    int SIZE_CONSTRAINT_IBAN_NR = 34;

    /**
     * Attribut BANKLEITZAHL von Adresse.
     *
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    String ATTR_BANKLEITZAHL = "BLZ";

    /**
     * Size-Constraint des Attributs BANKLEITZAHL von Adresse.
     *
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    int SIZE_CONSTRAINT_BLZ = 8;

    /**
     * Attribut ANMERKUNGEN von Adresse.
     */
    String ATTR_ANMERKUNGEN = "ANMERKUNGEN";

    /**
     * Size-Constraint des Attributs ANMERKUNGEN von Adresse.
     */
    int SIZE_CONSTRAINT_ANMERKUNGEN = 2000;

    /**
     * Attribut anlagedatum von Adresse.
     */
    String ATTR_ANLAGEDATUM = "ANLAGEDATUM";

    /**
     * Attribut ANLAGEUSER von Adresse.
     */
    String ATTR_ANLAGEUSER = "ANLAGEUSER_NAME";

    /**
     * Attribut änderungsdatum von Adresse.
     */
    String ATTR_AENDERUNGSDATUM = "AENDERUNGSDATUM";

    /**
     * Attribut änderungsUSER von Adresse.
     */
    String ATTR_AENDERUNGSUSER = "AENDERUNGSUSER_NAME";

    /**
     * Attribut DIENSTSTELLE von Adresse.
     */
    String ATTR_DIENSTSTELLE = "ZUSTAENDIGE_DST_NR";

    /**
     * Attribut VERFAHREN von Adresse.
     */
    String ATTR_VERFAHREN = "EDV_VERFAHREN_NR";

    /**
     * Getter für das Attribute Firma der Adresse.
     *
     * @return Firma
     */
    String getFirma();

    /**
     * Getter für das Attribute Abteilung der Adresse.
     *
     * @return Abteilung
     */
    String getAbteilung();

    /**
     * Getter für das Attribute Anrede der Adresse.
     *
     * @return Anrede
     */
    String getAnrede();

    /**
     * Getter für das Attribute Titel der Adresse.
     *
     * @return Titel
     */
    String getTitel();

    /**
     * Getter für das Attribute Vorname der Adresse.
     *
     * @return Vorname
     */
    String getVorname();

    /**
     * Getter für das Attribute Nachname der Adresse.
     *
     * @return Nachname
     */
    String getNachname();

    /**
     * Getter für das Attribute Kuerzel der Adresse.
     *
     * @return Kuerzel
     */
    String getKuerzel();

    /**
     * Getter für das Attribute Strasse der Adresse.
     *
     * @return Strasse
     */
    String getStrasse();

    /**
     * Getter für das Attribute Postleitzahl der Adresse.
     *
     * @return Postleitzahl
     */
    String getPostleitzahl();

    /**
     * Getter für das Attribute Postfach der Adresse.
     *
     * @return Postfach
     */
    String getPostfach();

    /**
     * Getter für das Attribute PlzPF der Adresse.
     *
     * @return PlzPF
     */
    String getPlzPf();

    /**
     * Getter für das Attribute Ort der Adresse.
     *
     * @return Ort
     */
    String getOrt();

    /**
     * Getter für das Attribute Staat der Adresse.
     *
     * @return Staat
     */
    Staat getStaat();

    /**
     * Getter für das Attribute Gemeinde der Adresse.
     *
     * @return Gemeinde
     */
    Gemeinde getGemeinde();

    /**
     * Getter für das Attribute TkAnschlussTyp Array der Adresse.
     *
     * @return TkAnschlussTyp Array
     */
    TkAnschlussTyp[] getTkAnschlussTyp();

    /**
     * Getter für das Attribute TkAnschlussTyp der Adresse.
     *
     * @param index Index
     * @return TkAnschlussTyp des jeweiligen Index
     */
    TkAnschlussTyp getTkAnschlussTyp(int index);

    /**
     * Getter für das Attribute TkAnschlussNr Array der Adresse.
     *
     * @return TkAnschlussNr Array
     */
    String[] getTkAnschlussNr();

    /**
     * Getter für das Attribute TkAnschlussNr der Adresse.
     *
     * @param index Index
     * @return TkAnschlussNr des jeweiligen Index
     */
    String getTkAnschlussNr(int index);

    /**
     * Getter für das Attribute Kontonummer der Adresse.
     *
     * @return kontonummer
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    String getKontoNr();

    /**
     * Getter für das Attribute IbanNr der Adresse.
     *
     * @return IbanNr
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated
    String getIBANNr();

    /**
     * Getter für das Attribute Bankleitzahl der Adresse.
     *
     * @return Bankleitzahl
     * @deprecated Nicht mehr verwenden.
     */
    @Deprecated(forRemoval = true, since = "2022")
    Kreditinstitut getBlz();

    /**
     * Getter für das Attribute Anmerkungen der Adresse.
     *
     * @return Anmerkungen
     */
    String getAnmerkungen();

    /**
     * Getter für das Attribute Suchbegriff der Adresse.
     *
     * @return Suchbegriff
     */
    Suchbegriff[] getSuchbegriff();

    /**
     * Getter für das gesamte Attributobjekt der Adresse.
     *
     * @return Attributobjekt der Adresse
     */
    AdresseAttr getAttribute();

}
