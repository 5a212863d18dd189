/*
 * Immutable identifier of one object: its FWObjektArt plus a number. It converts to and from the
 * text "FFC.OAC.NR", and equality requires both the art and the number to match.
 */
package de.priletia.uis.fw;

import java.io.Serializable;

public final class FWUISID implements Serializable
{
	private static final long serialVersionUID = -1111455996483049946L;
	private final FWObjektArt art;
	private final long nr;

	public static FWUISID of(FWObjektArt art, long nr)
	{
		return new FWUISID(art, nr);
	}
	
	// Konstruktor
	public FWUISID(FWObjektArt art, long nr)
	{
		this.art = art;
		this.nr = nr;
	}

	// Kopierkonstruktor
	@Deprecated
	public FWUISID(FWUISID uisid)
	{
		// Builds a new FWObjektArt from the copied codes instead of sharing the instance.
		this.art = new FWObjektArt(uisid.art);
		this.nr = uisid.nr;
	}

	public final FWObjektArt getArt() { return art; }
	public final long getNr() { return nr; }
	public final Long getID() { return nr; }

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof FWUISID) {
			return   art.equals(((FWUISID) o).art)
				  && nr == ((FWUISID) o).nr;
		}
		return false;
	}

	/** Erzeugen eines FWUISID-Fachwertes anhand der String-Repräsentation "FFC.OAC.NR". 
	 *  
	 *  @throws IllegalArgumentException
	 */
	public static FWUISID valueOf(String s) throws IllegalArgumentException 
	{
		// Splits at the last dot, so "10.27.4711" gives art "10.27" and number 4711. "27.4711"
		// fails, because "27" alone has no dot for FWObjektArt.valueOf.
		int sep = s.lastIndexOf('.');
		if (sep < 0) {
			throw new IllegalArgumentException("invalid FWUISID: " + s);
		}
		FWObjektArt art = FWObjektArt.valueOf(s.substring(0, sep));
		long nr = Long.parseLong(s.substring(sep + 1));
		return new FWUISID(art, nr);
	}

	/** Liefert String-Repräsentation mit "FFC.OAC.NR".
	 */
	@Override
	public String toString()
	{
		return art + "." + nr;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit sum into an int by XOR-ing its high half with its low half.
		long value = nr + art.hashCode();
		return (int)(value ^(value >> 32));
	}
}
