package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dienste.adressen.modell.Schema;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Staat;

import java.util.Vector;

/**
 * Schluesselobjekt fuer Kreditinstitute.
 *
 * @deprecated Nicht mehr verwenden.
 */
@Deprecated(forRemoval = true, since = "2022")
public class Kreditinstitut extends AbstractSchluessel {

  /**
   * Tabelle eines Kreditinstitut-Schluesselobjektes.
   */
  public static final String TABLE = "ADR_SL_KREDITINSTITUT";
  
  /**
   * Key-Constraint des Kreditinstituts.
   */
  public static final String ID = "BLZ";
  
  /**
   * Attribut postleitzahl der Kreditinstitut Klasse.
   */
  public static final String ATTR_PLZ = "PLZ";

  /**
   * Attribut ortsname der Kreditinstitut Klasse.
   */
  public static final String ATTR_ORTSNAME = "ORTSNAME";
  
  /**
   * Size-Constraint des Attributs ortsname der Kreditinstitut Klasse.
   */
  public static final int SIZE_CONSTRAINT_ORTSNAME = 35;

  /**
   * Attribut PAN der Kreditinstitut Klasse.
   */
  public static final String ATTR_PAN = "PAN";
  
  /**
   * Attribut BIC der Kreditinstitut Klasse.
   */
  public static final String ATTR_BIC = "BIC";

  /**
   * Attribut Staat der Kreditinstitut Klasse.
   */
  public static final String ATTR_STAAT = "STAAT_NR";
  
  /**
   * Postleitzahl des Kreditinstituts.
   */
  public int plz;
  
  /**
   * Ortsname des Kreditinstituts.
   */
  public String ortsname;

  /**
   * Pan des Kreditinstituts.
   */
  public Integer pan;

  /**
   * BIC des Kreditinstituts.
   */
  public String bic;

  /**
   * Staat des Kreditinstituts.
   */
  public Staat staat;

  /**
   * Liefert ein Kreditinstitut anhand seines Schlüssels, oder null wenn das Bankverbindungs-Mapping abgeschaltet ist.
   *
   * @param id Primärschlüssel des Kreditinstituts
   * @return Kreditinstitut
   * @deprecated Nicht mehr verwenden.
   */
  @Deprecated(forRemoval = true, since = "2022")
  public static Kreditinstitut fuerId(Object id) {
    // When KEEP_BANKVERBINDUNG_MAPPING is off, the result is always null, whatever the id.
    return Schema.KEEP_BANKVERBINDUNG_MAPPING ? AbstractSchluessel.fuerId(Kreditinstitut.class, id) : null;
  }
  
  /**
   * Liefert alle Kreditinstitute gemäß der Bedingung, oder einen leeren Vector wenn das Bankverbindungs-Mapping
   * abgeschaltet ist.
   *
   * @param clause clause
   * @return Alle Kreditinstitute
   * @deprecated Nicht mehr verwenden.
   */
  @Deprecated(forRemoval = true, since = "2022")
  public static Vector<Kreditinstitut> retrieveAll(String clause) {
    // When the mapping is off, the result is an empty Vector, never null, so callers can iterate
    // without a check.
    return Schema.KEEP_BANKVERBINDUNG_MAPPING ? FWRetrieve.all(Kreditinstitut.class, clause) : new Vector<>(0);
  }


  /**
   * Liefert eine String-Repräsentation des Kreditinstitutes: dessen ID.
   *
   * @return String-Repräsentation
   */
  @Override
  public String toString() {
    // Throws NullPointerException if no ID is set.
    return getID().toString();
  }

  /**
   * Liefert die BLZ des Kreditinstitutes.
   *
   * @return BLZ des Kreditinstitutes
   */
  public final int getBLZ() {
    // The inherited id is returned as the bank code, since ID maps to the BLZ column.
    return this.id;
  }

  /**
   * Liefert die Postleitzahl des Kreditinstitutes.
   *
   * @return Postleitzahl des Kreditinstitutes
   */
  public int getPostleitzahl() {
    return this.plz;
  }

  /**
   * Liefert den Ortsnamen des Kreditinstitutes.
   *
   * @return Ortsname des Kreditinstitutes
   */
  public String getOrtsname() {
    return this.ortsname;
  }

  /**
   * Liefert die Pan des Kreditinstitutes.
   *
   * @return Pan des Kreditinstitutes
   */
  public Integer getPAN() {
    return this.pan;
  }

  /**
   * Liefert die BIC des Kreditinstitutes.
   *
   * @return BIC des Kreditinstitutes
   */
  public String getBIC() {
    return this.bic;
  }

  /**
   * Liefert den Staat des Kreditinstitutes.
   *
   * @return Staat des Kreditinstitutes
   */
  public Staat getStaat() {
    return this.staat;
  }

  /**
   * @param kontoNr kontoNr
   * @return null, da diese Methode veraltet ist.
   * @throws FWException nie
   * @deprecated Nicht mehr verwenden.
   */
  @Deprecated(forRemoval = true, since = "2022")
  public String calculateIBANNr(String kontoNr) throws FWException {
    // Always returns null and never throws, despite the declared FWException; callers must handle
    // null.
    return null;
  }


  /**
   * @param kontoNr kontoNr
   * @param blz Bankleitzahl
   * @return null, da diese Methode veraltet ist.
   * @throws FWException nie
   * @deprecated Nicht mehr verwenden.
   */
  @Deprecated(forRemoval = true, since = "2022")
  public static String calculateIBANNr(String kontoNr, int blz) throws FWException {
    // Always returns null and never throws, like the instance variant.
    return null;
  }
}
