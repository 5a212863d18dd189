package de.priletia.uis.fw.sql;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;

/** Die Klasse Attribut modelliert ein Attribut einer Klasse und deren
    zugeordneter Tabelle.
 *  Ein Attribut ist eine der Primitiv-Eigenschaften von SQL-Strukturen sowie
    von Suchkriterien.

 *  Innerhalb einer SQL-Struktur (Such-Kriterien, Update-Statement, etc.) ist
    ein Attribut eindeutig über seinen Namen bestimmt.
 *  Strukturen mit fehlenden Werten haben nun ein Attribut, dessen Wert null
    ist.

 *  Die Attributwerte sind Schlüssel oder normale Werte. Dabei ist ein
    Schlüssel einfach der Wert seiner ID.

 */
public class Attribut {

  private String iName;
  private Object iWert;
  
/** Standardkonstruktor.
 *  Konstruiert ein Attribut ohne Namen und ohne Wert.
 */

    public Attribut() {
    }


/** Konstruiert ein Attribut mit dem übergebenen Namen und Wert.
 *
 *  @param einName Name des neu zu erzeugenden Attributs.
 *  @param einWert Wert des neu zu erzeugenden Attributs.

 */

  public Attribut(String einName, Object einWert) {
    setName(einName);
    setWert(einWert);
  }

/** Setzt den übergebenen Namen als Name des Attributs.
 *  
 *  @param einName Der Name des Attributs.

 */

  private void setName(String einName) {
    iName = einName;
  }

/** Liefert den Namen des Attributs.
 *
 *  @return Der Name des Attributs.

 */

  public String getName() {
    return iName;
  }

/** Setzt den übergebenen Wert als Wert des Attributs.
 *  
 *  @param einWert Der Wert des Attributs.

 */


  private void setWert(Object einWert) {
    iWert = einWert;
  }

/** Liefert den Wert des Attributs.
 *
 *  @return Der Wert des Attributs.

 */

  public Object getWert() {
    return iWert;
  }

/**
 *
 * @param einStringBuffer java.lang.StringBuffer
 * @param eineNullAbfrage boolean
 * @param einVergleichsoperator java.lang.String
 * @return java.lang.StringBuffer
 */
  StringBuffer zuSql(
    StringBuffer einStringBuffer,
    boolean eineNullAbfrage,
    String einVergleichsoperator
  ) {

    // A null value never produces a comparison. It becomes either "name IS NULL" or the tautology
    // "1=1".
    Object wert = getWert();
    if ( wert == null ){
      if ( eineNullAbfrage ){
        einStringBuffer.append( getName() );
        einStringBuffer.append( " IS NULL" );
      }else{
        
        // Without a null query, the missing value drops out as a condition that is always true, so
        // a surrounding AND is not restricted.
        einStringBuffer.append( Ausdruck.SQL_TAUTOLOGIE );
      }
    }else{
      
      // A Schluessel is compared by its ID, not by the object itself.
      if ( wert instanceof Schluessel ) {
        wert = ((Schluessel)wert).getID();
      }
      einStringBuffer.append( getName() );
      einStringBuffer.append( einVergleichsoperator );
      // Single quotes are doubled, so O'Brien becomes 'O''Brien'. Other values are written
      // unquoted through their toString form.
      if ( wert instanceof String ) {
        einStringBuffer.append('\'');
        einStringBuffer.append(wert.toString().replace("'", "''")); 
        einStringBuffer.append('\'');
      } else {
        einStringBuffer.append( wert );
      }
    }
    return einStringBuffer;
  }
}
