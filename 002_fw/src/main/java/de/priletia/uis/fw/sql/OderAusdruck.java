package de.priletia.uis.fw.sql;

import java.util.Vector;

/** Die Klasse OderAusdruck modelliert eine Disjunktion endlich vieler Ausdrücke.

 */
public final class OderAusdruck extends Ausdruck {

    private final Vector<Ausdruck> iAusdruckVektor;

/** Standardkonstruktor.
 *  Konstruiert eine Disjunktion ohne Argumente.

 */

    public OderAusdruck() {
        this.iAusdruckVektor = new Vector<>();
    }

    /** Erzeugt eine Disjunktion aus einem heterogen typisierten Array von
     *  Ausdruecken.
     *  @param einAusdruckArray die Ausdruecke, die auf dem obersten Level der
     *          zu erzeugenden Disjunktion liegen sollen.
     */

    public OderAusdruck( Ausdruck[] einAusdruckArray ) {

      this();
      // A null array yields an empty disjunction. Null elements are still accepted and would fail
      // later in zuSql.
      if ( einAusdruckArray != null ) {
        for (Ausdruck element : einAusdruckArray) {
          iAusdruckVektor.addElement(element);
        }
      }
    }

/** Hängt einen weiteren übergebenen Ausdruck an die Disjunktion an.

 */

    public void add( Ausdruck einAusdruck ) {
      iAusdruckVektor.addElement(einAusdruck);
    }

  /** Erzeugt den SQL-String für diese Disjunktion.
    */
  @Override
  public StringBuffer
  zuSql( StringBuffer einStringBuffer, boolean eineNullAbfrage ) {

    Ausdruck ausdruck;

    int size = iAusdruckVektor.size();
    // An empty disjunction is rendered as "1=1", i.e. true, not false. Three elements a, b, c give
    // "(a OR b OR c)".
    if ( size > 0 ) {
      einStringBuffer.append('(');
      int m = size - 1;
      // All but the last element get a trailing " OR ", so no separator follows the last one.
      for ( int i = 0; i < m; i++ ) {
        ausdruck = iAusdruckVektor.elementAt(i);
        ausdruck.zuSql(einStringBuffer, eineNullAbfrage);
        einStringBuffer.append(" OR ");
      }
      ausdruck = iAusdruckVektor.elementAt(m);
      ausdruck.zuSql(einStringBuffer, eineNullAbfrage);
      einStringBuffer.append(')');
    } else {
      einStringBuffer.append(SQL_TAUTOLOGIE);
    }

    return einStringBuffer;
  }
}
