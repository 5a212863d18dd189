/*
 * Read-only contract for a business object with a name, the values SSS, DDD and NNN, and nested
 * BMessturnus details that each hold an SSS and a BSchluessel.
 */
package de.priletia.uis.xfw.go.example;

import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;

import java.util.Date;
import java.util.List;

public interface BMessort extends Geschaeftsobjekt, FWFachObjekt
{
  static final FWObjektArt ART = new FWObjektArt(5711);

  /**
   * PersBMessort exposes this as its SIZE_CONSTRAINT_NAME.
   */
  static final int BEZEICHNUNG_ANZAHL = 80;
  
  public String getName();
  
  public String getSSS();

  public Date getDDD();
  
  public Number getNNN();

  public List<? extends BMessturnus> getBMessturnusList();
  
  public static interface BMessturnus extends Geschaeftsobjekt
  {

    public String getSSS();
    
    public BSchluessel getKKK();
    
  }

}
