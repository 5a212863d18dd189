package de.priletia.uis.fw.sql;

/** Die Klasse GroesserTerm (bzw. KleinerTerm) modelliert den
    Grösser-(Kleiner-)term der Relationenalgebra.
 *
 */
public
    class
        GroesserTerm
    extends
        Term

{

  private Attribut iAttribut;

/** Konstruiert einen GroesserTerm mit dem übergebenen Attribut.
 */

  public GroesserTerm(Attribut einAttribut) {
    setAttribut(einAttribut);
  }

/** Setzt das übergebene Attribut als Attribut des GroesserTerms.
 *
 *  @param einAttribut   Das Attribut, das im Term vorkommt.

 */

  private void
  setAttribut(Attribut einAttribut) {

    iAttribut = einAttribut;
  }

/** Liefert das Attribut des GroesserTerms.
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

    // Writes "name>value" with no spaces. A null value yields IS NULL or 1=1 instead of a
    // comparison.
    return getAttribut().zuSql(einStringBuffer, eineNullAbfrage, ">");
}
}
