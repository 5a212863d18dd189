package de.priletia.uis.fw.dienste.objektzuordnung;

/**
 * Name und optionaler Rechts-/Hochwert eines Objekts.
 * 
 */
public class ObjektInfo
{
	private String mName = null;

	/**
	 * Either value may be null even when mHatRechtsHochwert is true, because the Number setter
	 * accepts null.
	 */
	private Number mRechtswert, mHochwert;

	/**
	 * This flag, not the values being non-null, decides whether coordinates count as set.
	 */
	private boolean mHatRechtsHochwert = false;

	/**
	 * Nackter Konstruktor.
	 * 
	 */
	public ObjektInfo()
	{
	}

	/**
	 * Kopierkonstruktor.
	 * 
	 * @param oi
	 *            zu kopierendes OI.
	 */
	public ObjektInfo(ObjektInfo oi)
	{
		if (oi == null)
		{
			// A null source leaves an empty object: no name and no coordinates.
			return;
		}
		if (oi.mName != null)
		{
			// The name is copied into a new String; the Number values are shared with the source.
			mName = new String(oi.mName);
		}
		mRechtswert = oi.mRechtswert;
		mHochwert = oi.mHochwert;
		mHatRechtsHochwert = oi.mHatRechtsHochwert;
	}

	/**
	 * Instanziieren.
	 * 
	 * @param name
	 *            Der Name.
	 */
	public ObjektInfo(String name)
	{
		mName = name;
	}

	/**
	 * Instanziieren.
	 * 
	 * @param name
	 *            Der Name.
	 */
	public ObjektInfo(String name, int rechtswert, int hochwert)
	{
		mName = name;
		setRechtsHochwert(rechtswert, hochwert);
	}

	/**
	 * Instanziieren.
	 * 
	 * @param name
	 *            Der Name.
	 */
	public ObjektInfo(String name, Number rechtswert, Number hochwert)
	{
		mName = name;
		setRechtsHochwert(rechtswert, hochwert);
	}

	/**
	 * Liefert den Namen.
	 * 
	 * @return mName.
	 */
	public final String getName()
	{
		return mName;
	}

	/**
	 * Setzt den Namen.
	 * 
	 * @param name
	 *            Der Name.
	 */
	public final void setName(String name)
	{
		mName = name;
	}

	public final boolean hatRechtsHochwert()
	{
		return mHatRechtsHochwert;
	}

	public final int getRechtswert()
	{
		// A null value reads as 0, so 0 cannot be told apart from unset; use hatRechtsHochwert or
		// getRechtswertNumber.
		return mRechtswert == null ? 0 : mRechtswert.intValue();
	}

	public final Number getRechtswertNumber()
	{
		return mRechtswert;
	}

	public final int getHochwert()
	{
		// A null value reads as 0, as in getRechtswert.
		return mHochwert == null ? 0 : mHochwert.intValue();
	}

	public final Number getHochwertNumber()
	{
		return mHochwert;
	}

	public final void setRechtsHochwert(int rechtswert, int hochwert)
	{
		mRechtswert = rechtswert;
		mHochwert = hochwert;
		// Setting the values always marks them as present, even when they are zero.
		mHatRechtsHochwert = true;
	}

	public final void setRechtsHochwert(Number rechtswert, Number hochwert)
	{
		mRechtswert = rechtswert;
		mHochwert = hochwert;
		mHatRechtsHochwert = true;
	}

	/**
	 * Ändert nur Felder, die auch belegt sind.
	 * 
	 * @param oi
	 *            Der geänderte Sachdatenteil.
	 */
	void aendere(ObjektInfo oi)
	{
		// A null name in oi keeps the current name, so aendere cannot clear a name.
		if (oi.mName != null)
		{
			mName = new String(oi.mName);
		}
		// Coordinates are taken over only if oi marks them as set; null values are then copied as
		// they are.
		if (oi.mHatRechtsHochwert)
		{
			setRechtsHochwert(oi.mRechtswert, oi.mHochwert);
		}
	}

	@Override
	public String toString()
	{
		String s = (mName == null) ? "???" : mName;
		if (mHatRechtsHochwert)
		{
			// For example "Pegel(3500000,5400000)"; a null value is printed as "null".
			return s + "(" + mRechtswert + "," + mHochwert + ")";
		}
		return s;
	}
}
