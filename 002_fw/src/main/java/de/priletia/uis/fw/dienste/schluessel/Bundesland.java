/*
 * State key whose parent Staat and child Landkreis keys are loaded on the first call and cached in
 * fields. A null result is not cached, so the next call queries again.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class Bundesland extends AbstractSchluesselbund
{
    public static final int BADEN_WUERTTEMBERG = 8;
    
	protected Schluesselbund[] iBund;
	protected Staat iRing;

    public static final String TABLE = "UIS_BUNDESLAND";
    public static final String ID = "BUNDESLAND_NR";

	public Staat holeRing()
	{
		if (iRing == null)
		{
			iRing = new BundeslandSchluesselliste().holeRingFuer(this);
		}

		return iRing;
	}

	public Schluesselbund[] holeBund()
	{
		if (iBund == null)
		{
			iBund = new LandkreisSchluesselliste().holeAlleFuer(this);	
		}

		return iBund;
	}
	
}
