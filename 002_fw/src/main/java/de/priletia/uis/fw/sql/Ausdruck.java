package de.priletia.uis.fw.sql;

/** Die Klasse Ausdruck ist die Oberklasse aller SQL-Ausdrücke.
    Sie enthält Konstanten bezüglich der Syntax in SQL-Strukturen.

 */
public abstract class Ausdruck {

  /** Konstante, die für den Booleschen "true"-Wert steht. */
  static final String SQL_TAUTOLOGIE = "1=1";

  /** Konstante, die für den Booleschen "false"-Wert steht. */
  static final String SQL_KONTRADIKTION = "1=0";
  
  
  /** Generiert den SQL-String und haengt ihn an den Ergebnispuffer. */
  public abstract StringBuffer zuSql(StringBuffer einStringBuffer, boolean eineNullAbfrage);
}
