package de.priletia.uis.fw.sql;

/** Die Klasse GleichheitTerm modelliert den Gleichheitsterm der Relationenalgebra.

 */
public class GleichheitTerm extends Term {

  /**
   * If this is null, zuSql throws NullPointerException.
   */
  private Attribut iAttribut;

/** Konstruiert einen GleichheitTerm mit dem übergebenen Attribut.
 */

  public GleichheitTerm( Attribut einAttribut ) {
    setAttribut( einAttribut );
  }

/** Setzt das übergebene Attribut als Attribut des GleichheitTerms.
 *
 *  @param einAttribut   Das Attribut, das im Term vorkommt.

 */

  private void
  setAttribut( Attribut einAttribut ) {

    iAttribut = einAttribut;
  }

/** Liefert das Attribut des GleichheitTerms.
 *
 *  @return Das Attribut, das im Term vorkommt.

 */

  public Attribut
  getAttribut() {

    return iAttribut;
  }

  /** Erzeugt den SQL-String für diesen Term
    */
  @Override
  public StringBuffer
  zuSql(StringBuffer einStringBuffer, boolean eineNullAbfrage ) {

    // Delegates to Attribut with "=". A null value becomes IS NULL or 1=1 there, depending on
    // eineNullAbfrage.
    return getAttribut().zuSql( einStringBuffer, eineNullAbfrage, "=" );
  }
}
