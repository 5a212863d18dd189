/*
 * Object type key identified by the pair FFC and OAC, loaded through FWRetrieve. Beside its names
 * it describes which fact table and columns hold the data of objects of this type, and whether
 * geodata exist. Equality and hash use only the key pair; the composite ID is also the external
 * ID.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.PrimaryKey;

public class Objektart extends FWEntitaetImpl implements Schluessel {
	
	public static final String		TABLE		= "UIS_OBJEKTART";
										
	public static final String		ID_FFC		= "FFC";
	public static final String		ID_OAC		= "OAC";
		
	public static final String		ATTR_SACHDATENTAB	= "SACHDATENTAB";
	public static final String		ATTR_SPALTENNAME	= "SPALTENNAME";
	public static final String		ATTR_SPALTE_OBJEKTNAME = "SPALTE_OBJEKTNAME";
	public static final String		ATTR_GEODATENTAB	= "GEODATENTAB";
							
	public int		ffc;
	public int		oac;
	public String	kurzname;
	public String	langname;
	public String	sachdatentab;
	public String	spaltenname;
	public String   spalteObjektname;
	public boolean  hatGeodaten;
							
	/**
	 * Liefert die Objektart zur angegebenen ID.
	 */
	public static Objektart fuerId(Object id) {
		return FWRetrieve.unique(Objektart.class, id);
	}

	/**
	 * Key order is ffc first, then oac.
	 */
	public static Objektart fuerId(int ffc, int oac) {
		return FWRetrieve.unique(Objektart.class, PrimaryKey.newFor(ffc, oac));
	}
	
	@Override
	public Object getExternalID() {
		return getID();
	}
	
	@Override
	public String getKurzname() {
		return kurzname;
	}
								
	@Override
	public String getLangname() {
		return langname;
	}
								
	public int getFFC() {
		return ffc;
	}
								
	public int getOAC() {
		return oac;
	}
									
	public String getSachdatentab() {
		return sachdatentab;
	}
	
	public String getSpaltenname() {
		return spaltenname;
	}
	
	public String getSpalteObjektname() {
		return spalteObjektname;
	}

	/**
	 * Always returns null; whether geodata exist is reported by hatGeodaten.
	 */
	@Deprecated
	public String getGeodatentab() {
		return null;
	}
	
	public boolean hatGeodaten() {
		return hatGeodaten;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Objektart) {
			return    (this.ffc == ((Objektart)o).ffc)
			       && (this.oac == ((Objektart)o).oac);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// The sum agrees with equals but collides for swapped pairs, e.g. (1,2) and (2,1) both
		// hash to 3.
		return this.ffc + this.oac ;
	}
	
	/**
	 * Returns the kurzname.
	 */
	@Override
	public String toString() {
		return kurzname;
	}
}
