package de.priletia.uis.fw.sql;

import java.util.Vector;

/** Die Klasse UndAusdruck modelliert eine Konjunktion endlich vieler Ausdrücke.

 */
public final class UndAusdruck extends Ausdruck {

  private final Vector<Ausdruck> iAusdruckVektor;

/** Standardkonstruktor.
 *  Erzeugt eine leere Konjunktion. 
 */

  public UndAusdruck() {
    this.iAusdruckVektor = new Vector<>();
  }

  /** Erzeugt eine Konjunktion aus einem heterogen typisierten Array von
   *  Ausdruecken.
   *  @param einAusdruckArray die Ausdruecke, die auf dem obersten Level der
   *          zu erzeugenden Konjunktion liegen sollen.
   */

  public UndAusdruck( Ausdruck[] einAusdruckArray ) {
  
    this();
    // A null array yields an empty conjunction. Null elements are taken over and fail only in
    // zuSql.
    if ( einAusdruckArray != null ) {
      for (Ausdruck element : einAusdruckArray) {
        iAusdruckVektor.addElement(element);
      }
    }
  } 

/** Hängt einen weiteren übergebenen Ausdruck an den UndAusdruck an.

 */
  public void
  add( Ausdruck einAusdruck ) {
    iAusdruckVektor.addElement( einAusdruck );
  }

/** Hängt die Teilausdrücke der übergebenen Konjunktion an den UndAusdruck an.
 *  
 *  @param einAusdruck Der UndAusdruck, dessen Teilausdrücke angehängt werden.

 */

  public void
  addAll( UndAusdruck einAusdruck ) {
    // The elements are added flat, not as a nested group. The passed object must not be null.
    iAusdruckVektor.addAll( einAusdruck.iAusdruckVektor );
  }

  /** Erzeugt den SQL-String für diese Konjunktion.
    */
  @Override
  public StringBuffer
  zuSql(StringBuffer einStringBuffer, boolean eineNullAbfrage ) {

    Ausdruck ausdruck;

    int size = iAusdruckVektor.size();
    // An empty conjunction is rendered as "1=1", i.e. true. Two elements a and b give "(a AND b)".
    if ( size > 0 ) {
      einStringBuffer.append('(');
      int m = size - 1;
      // All but the last element get a trailing " AND ", so no separator follows the last one.
      for ( int i = 0; i < m; i++ ) {
        ausdruck = iAusdruckVektor.elementAt(i);
        ausdruck.zuSql(einStringBuffer, eineNullAbfrage);
        einStringBuffer.append(" AND ");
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
