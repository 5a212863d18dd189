package de.priletia.uis.fw.sql;

/** Die Klasse NichtAusdruck modelliert eine Negation eines Ausdrucks.

 */
public final class NichtAusdruck extends Ausdruck {


  private Ausdruck iAusdruck;

/** Konstruiert die Negation des übergebenen Ausdrucks.
 */

    public NichtAusdruck(Ausdruck einAusdruck) {

      setAusdruck(einAusdruck);
    }

/** Setzt den übergebenen Ausdruck als Ausdruck des NichtAusdrucks.
 *
 *  @param einAusdruck   der negierte Ausdruck.

 */

    private void
      setAusdruck(Ausdruck einAusdruck) {

      iAusdruck = einAusdruck;
    }

/** Liefert den negierten Ausdruck des NichtAusdrucks.
 *
 *  @return der negierte Ausdruck.

 */

    public Ausdruck
      getAusdruck() {

      return iAusdruck;
    }

  /** Erzeugt den SQL-String für diesen Ausdruck
    */
  @Override
  public StringBuffer
  zuSql(StringBuffer einStringBuffer, boolean eineNullAbfrage) {

    einStringBuffer.append( "NOT " );
    // A missing inner expression counts as true, so the whole expression becomes "NOT 1=1", which
    // is always false. No parentheses are added; nested Und/Oder expressions provide their own.
    if ( getAusdruck() != null ) {
      iAusdruck.zuSql(einStringBuffer, eineNullAbfrage);
    } else {
      einStringBuffer.append(SQL_TAUTOLOGIE);
    }

    return einStringBuffer;
  }
}
