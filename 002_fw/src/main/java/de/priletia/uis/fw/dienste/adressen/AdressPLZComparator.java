/*
 * Orders addresses by postal code, then by company or last name, with null addresses first. The
 * postal code used is the PO box code when a PO box and its code are both present, and the street
 * postal code otherwise. inRange applies the same code to filter by optional bounds. The class
 * keeps no state, so one shared instance is created in the static initializer.
 */
package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.util.StringComparator;

import java.util.Comparator;

public final class AdressPLZComparator implements Comparator<Adresse> {

	private static final AdressPLZComparator singleton;
	
	public static AdressPLZComparator getInstance() {
		return singleton;
	}
	
	private AdressPLZComparator() {}
	
	public int compare(Adresse adr1, Adresse adr2) {
		
		if (adr1 == null) {
			// A null address sorts before any non-null one, and two nulls count as equal.
			return (adr2 == null) ? 0 : -1;
		}
		
		if (adr2 == null) {
			return 1;
		}
		
		final String adr1PLZ = getPLZ (adr1);
		final String adr2PLZ = getPLZ (adr2); 
		
		int cmp = StringComparator.getInstance().compare (adr1PLZ, adr2PLZ);
		
		if (cmp != 0) {
			return cmp;
		}

		// Wenn PLZ gleich, vergleiche nach Firma/Nachname
		
		final String adr1Last = getFirmaOrName (adr1);
		final String adr2Last = getFirmaOrName (adr2);
		
		// A tie on the postal code is broken by company, or by last name when there is no company;
		// for example, company "B" is compared with last name "A".
		return StringComparator.getInstance().compare(adr1Last, adr2Last);
	}
	
	private static String getPLZ (Adresse a) {
		String plz = null;
		// PO box set but plzPf null gives the street code; no PO box always gives the street code,
		// even when plzPf is set.
		if (a.getPostfach() != null) {
			plz = a.getPlzPf();
		}
		return plz != null ? plz : a.getPostleitzahl(); 
	}

	private static String getFirmaOrName (Adresse a) {
		if (a.getFirma() != null) {
			return a.getFirma();
		} else {
			return a.getNachname();
		}
	}
	
	public static boolean inRange (Adresse adr, String plzVon, String plzBis) {
	    
	    // With neither bound given, every address passes, including null.
	    if (plzVon == null && plzBis == null) {
	        return true;
	    }
	    
	    final String adrPLZ = adr == null ? null : getPLZ (adr);
	    
	    // Only a code strictly below plzVon or strictly above plzBis fails, so a code equal to
	    // either bound counts as inside.
	    if (plzVon != null && StringComparator.getInstance().compare(adrPLZ, plzVon) < 0) {
	        return false;
	    }
	    
	    if (plzBis != null && StringComparator.getInstance().compare(plzBis, adrPLZ) < 0) {
	        return false;
	    }
	    
	    return true;
	}

	
	static {
		singleton = new AdressPLZComparator();
	}
}
