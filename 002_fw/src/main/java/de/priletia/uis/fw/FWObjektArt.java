/*
 * Value type pairing a subject-field code (FFC) with an object-type code (OAC), with constants for
 * common object types. It converts to and from the Objektart key, the "FFC.OAC" text form and a
 * single long. equals and hashCode both use the two codes.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dienste.schluessel.Objektart;

import java.io.Serializable;

/** FWObjektArt entspricht der Code Kombination aus FFC und OAC.
 * 
 */
public final class FWObjektArt implements Serializable
{
	static final private long serialVersionUID = 1L;

	/**
	 * Both field codes share the value 10. The one-argument constructor uses FFC_WAABIS, so every
	 * constant below has FFC 10.
	 */
	public static final int FFC_WAABIS = 10;
	public static final int FFC_WIBAS = 10;
	public static final int OAC_BUNDESLAND = 4;
	
	public static final FWObjektArt	STAAT = new FWObjektArt(3);
	public static final FWObjektArt	BUNDESLAND = new FWObjektArt(4);
	public static final FWObjektArt REGIERUNGSBEZIRK = new FWObjektArt(5);
	public static final FWObjektArt	REGION = new FWObjektArt(6);
	public static final FWObjektArt	KREIS = new FWObjektArt(7);
	public static final FWObjektArt	GEMEINDE = new FWObjektArt(8);
	public static final FWObjektArt	TEILGEMEINDE = new FWObjektArt(9);
	public static final FWObjektArt	GEMARKUNG = new FWObjektArt(10);
	public static final FWObjektArt	ALK_FLURSTUECK = new FWObjektArt(11);
	public static final FWObjektArt KARTENBLATT = new FWObjektArt(21);
	public static final FWObjektArt ADRESSE = new FWObjektArt(27);
	public static final FWObjektArt AUFSCHLUSS = new FWObjektArt(23);
	public static final FWObjektArt MESSORT = new FWObjektArt(22);
	public static final FWObjektArt MESSPUNKT = new FWObjektArt(24);
	public static final FWObjektArt PROBENAHMESTELLE = new FWObjektArt(25);
	public static final FWObjektArt MESSSTELLENMAPPE = new FWObjektArt(45);
	public static final FWObjektArt WASSERSCHUTZGEBIET = new FWObjektArt(40);
	public static final FWObjektArt WSG_ZONE = new FWObjektArt(75);
	public static final FWObjektArt WSG_TEILBEREICH = new FWObjektArt(336);
	public static final FWObjektArt QUELLENSCHUTZGEBIET = new FWObjektArt(74);
	public static final FWObjektArt QSG_ZONE = new FWObjektArt(76); 
	public static final FWObjektArt GW_DOKUMENT = new FWObjektArt(167);
	public static final FWObjektArt WEE_ENTNAHMESTELLE = new FWObjektArt(210);
	/** @deprecated */
	@Deprecated
	public static final FWObjektArt GW_KOERPER = new FWObjektArt(252);
	public static final FWObjektArt GW_EINZUGSGEBIET = new FWObjektArt(265);
	public static final FWObjektArt GEWAESSEREINZUGSGEBIET = new FWObjektArt(16);
	public static final FWObjektArt DEPONIE = new FWObjektArt(559);
	
	// ==========

	private final int ffc;
	private final int oac;

	// Konstruktor
	public FWObjektArt(int objektartenCode)
	{
		this(FFC_WAABIS, objektartenCode);
	}

	// Konstruktor
	public FWObjektArt(int fachfeldCode, int objektartenCode)
	{
		ffc = fachfeldCode;
		oac = objektartenCode;
	}

	// Konstruktor
	public FWObjektArt(Objektart art)
	{
		// Takes both codes from the key object; a null argument fails with a NullPointerException.
		this(art.getFFC(), art.getOAC());
	}

	// Kopierkonstruktor
	public FWObjektArt(FWObjektArt art)
	{
		this(art.ffc, art.oac);
	}

	public final int getFfc()
	{
		return ffc;
	}
	
	public final int getOac()
	{
		return oac;
	}

	public Objektart getSchluessel()
	{
		// Looks the key up by both codes. FWGenericFachObjekt checks the result for null.
		return Objektart.fuerId(ffc, oac);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof FWObjektArt) {
			return   ffc == ((FWObjektArt) o).ffc 
				  && oac == ((FWObjektArt) o).oac;
		}
		return false;
	}

	/** Erzeugen eines FWObjektArt-Fachwertes anhand der String-Repräsentation "FFC.OAC". 
	 *  
	 *  @throws IllegalArgumentException
	 */
	public static FWObjektArt valueOf(String s) throws IllegalArgumentException 
	{
		// Splits at the first dot, so "10.27" gives FFC 10 and OAC 27. Text without a dot throws
		// explicitly. "10.27.5" fails because "27.5" is not an int, and Integer.parseInt throws
		// NumberFormatException, a subclass of IllegalArgumentException.
		int sep = s.indexOf('.');
		if (sep < 0) {
			throw new IllegalArgumentException("invalid FWObjektArt: " + s);
		}
		int ffc = Integer.parseInt(s.substring(0, sep));
		int oac = Integer.parseInt(s.substring(sep + 1));
		return new FWObjektArt(ffc, oac);
	}

	/** Erzeugen eines Langwertes, der sowohl FFC- als auch den OAC enthält, und der eindeutig ist, solange der OAC kleiner als 100.000.000 ist. 
	 */
	public long longValue()
	{
		// Multiplying by a long literal avoids int overflow. For example, 10.27 becomes
		// 1_000_000_027.
		return ffc * 100_000_000L + oac;  
	}

	@Override
	public String toString()
	{
		return ffc + "." + oac;
	}

	@Override
	public int hashCode()
	{
		// The sum agrees with equals because equal pairs give equal sums. Swapped pairs such as
		// 10.27 and 27.10 share a hash code.
		return ffc + oac;
	}
}
