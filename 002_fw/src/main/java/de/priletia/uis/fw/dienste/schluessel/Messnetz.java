/*
 * Measuring network key identified by the triple FFC, OAC and network number, loaded through
 * FWRetrieve. The full composite ID also serves as its external ID. Equality compares all three
 * key parts, and toString shows the short name.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.PrimaryKey;

public class Messnetz extends FWEntitaetImpl implements Schluessel {
	public static final String	TABLE		= "UIS_MESSNETZ_OAC";
					
	public static final String	ID_MESSNETZ	= "MESSNETZ_NR";
	public static final String	ID_OAC		= "OAC";
	public static final String	ID_FFC		= "FFC";
				
	public long	messnetzNr;
	public int	oac;
	public int	ffc;
	public String	kurzname;
	public String	langname;
				
	/**
	 * Liefert das Messnetz zur angegebenen ID.
	 */
	public static Messnetz fuerId(Object id) {
		return FWRetrieve.unique(Messnetz.class, id);
	}

	public static Messnetz fuerId(int ffc, int oac, long messnetzNr) {
		// Key parts are passed in the order ffc, oac, messnetzNr; the long is boxed as Long.
		return FWRetrieve.unique(
			Messnetz.class,
			PrimaryKey.newFor(new Object[]{ffc, oac, messnetzNr}));
	}
		
	@Override
	public Object getExternalID() {
		// Returns the composite primary key, not a single number.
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
									
	public long getMessnetzNr() {
		return messnetzNr;
	}
	
	@Override
	public boolean equals(Object o) {
		// Names are ignored; only the three key fields decide equality.
		if (o instanceof Messnetz) {
			return    (this.ffc        == ((Messnetz)o).ffc)
				   && (this.oac        == ((Messnetz)o).oac)
				   && (this.messnetzNr == ((Messnetz)o).messnetzNr);
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return kurzname;
	}
}
