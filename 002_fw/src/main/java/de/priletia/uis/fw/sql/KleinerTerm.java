package de.priletia.uis.fw.sql;

/** Die Klasse KleinerTerm (bzw. GroesserTerm) modelliert den
    Kleiner-(Grösser-)term der Relationenalgebra.
 *
 */
public
    class
        KleinerTerm
    extends
        Term

{

  private Attribut iAttribut;

/** Konstruiert einen KleinerTerm mit dem übergebenen Attribut.
 */

  public KleinerTerm(Attribut einAttribut) {
    setAttribut(einAttribut);
  }

/** Setzt das übergebene Attribut als Attribut des KleinerTerms.
 *
 *  @param einAttribut   Das Attribut, das im Term vorkommt.

 */

  private void
  setAttribut(Attribut einAttribut) {

    iAttribut = einAttribut;
  }

/** Liefert das Attribut des KleinerTerms.
 *
 *  @return Das Attribut, das im Term vorkommt.

 */

  public Attribut
  getAttribut() {

    return iAttribut;
  }

  /** Erzeugt den SQL-String für diesen Term.
    */
  @Override
  public
    StringBuffer
    zuSql
            (StringBuffer einStringBuffer, boolean eineNullAbfrage)
  {

    // Writes "name<value" with no spaces. A null value yields IS NULL or 1=1 instead of a
    // comparison.
    return getAttribut().zuSql(einStringBuffer, eineNullAbfrage, "<");
}
}
