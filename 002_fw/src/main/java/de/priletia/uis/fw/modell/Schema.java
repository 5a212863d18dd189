package de.priletia.uis.fw.modell;

import de.priletia.uis.fw.FWAustauschObjektImpl;
import de.priletia.uis.fw.FWFachObjektImpl;
import de.priletia.uis.fw.FWVerwObjektImpl;
import de.priletia.uis.fw.dbconnect.SchemaMapping;

/**
 * Persistenzbeschreibungen aller Klassen innerhalb der Verwaltungssicht.
 *
 */
public class Schema extends SchemaMapping
{
  
  /** Attributname zur ID eines {@link FWAustauschObjektImpl}. */
  public static final String FWA_ID = "id";

  /**
   * Die Initialisierung aller Standard-abgeleiteten Klassen der Sicht.
   * 
   */
  @Override
  protected void describe() {

    // The abstract root maps the attribute "id" as primary key to the column "id". The factory
    // fills this value when it is missing.
    Entity( FWAustauschObjektImpl.class ).isAbstract().primaryKey( FWA_ID ).mapsTo( "id" ).end();

    // Subclasses inherit the id mapping instead of declaring their own.
    Entity( FWVerwObjektImpl.class ).inheritsFrom( FWAustauschObjektImpl.class ).isAbstract().end();

    Entity( FWFachObjektImpl.class ).inheritsFrom( FWAustauschObjektImpl.class ).isAbstract().end();
  }

}
