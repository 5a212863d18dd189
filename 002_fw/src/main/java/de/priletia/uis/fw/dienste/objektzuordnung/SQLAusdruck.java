package de.priletia.uis.fw.dienste.objektzuordnung;

/** Ausdruck. */
abstract class SQLAusdruck
{
	/** Der String. */
	protected String mString = null;

	/**
	 * <b>Fluent-Interface</b>: neuer Und-Ausdruck.
	 * 
	 * @return Und-Ausdruck.
	 */
	public static SQLAusdruck und()
	{
		return new SQLUnd();
	}

	/**
	 * <b>Fluent-Interface</b>: neuer Oder-Ausdruck.
	 * 
	 * @return Oder-Ausdruck.
	 */
	public static SQLAusdruck oder()
	{
		return new SQLOder();
	}

	/**
	 * Liefert den String zurück.
	 * 
	 * @return mString (null, wenn noch nichts eingefügt wurde).
	 */
	public String get()
	{
		return mString;
	}

	/**
	 * Liefert den <i>Where</i>-String.
	 * 
	 * @return "where {mString}" oder null, wenn mString null.
	 */
	public String getWhere()
	{
		// Callers get null and not an empty "where " string when there are no conditions.
		return ((mString == null) ? (null) : ("where " + mString));
	}

	/**
	 * <b>Fluent-Interface</b>: fügt Gleichung ein; bei null nichts.
	 * 
	 * @param name
	 *            Name der Spalte (oder anderer Daten).
	 * @param wert
	 *            Wert der Sache.
	 * @return SQLAusdruck mit Add name=wert.toString().
	 */
	public SQLAusdruck gleich(String name, Object wert)
	{
		// A null value adds nothing, which lets optional filter criteria fall away.
		if (wert == null)
			return this;
		// The value is inserted without quotes, so only numeric values fit here.
		return this.add(name + "=" + wert.toString());
	}

	/**
	 * <b>Fluent-Interface</b>: fügt Gleichung ein.
	 * 
	 * @param name
	 *            Name der Spalte (oder anderer D).
	 * @param wert
	 *            Wert des D
	 * @return SQLAusdruck mit Add {name=wert}.
	 */
	public SQLAusdruck gleich(String name, long wert)
	{
		return this.add(name + "=" + wert);
	}

	/**
	 * <b>Fluent-Interface</b>: fügt Ungleichung ein.
	 * 
	 * @param name
	 *            Name der Spalte (oder anderer D).
	 * @param wert
	 *            Wert des D
	 * @return SQLAusdruck mit Add {name!=wert}.
	 */
	public SQLAusdruck ungleich(String name, long wert)
	{
		return this.add(name + "!=" + wert);
	}

	/**
	 * <b>Fluent-Interface</b>: fügt Gleichung für Strings ein; bei null nichts.
	 * 
	 * @param name
	 *            Name der Spalte (oder anderer D).
	 * @param wert
	 *            String des D
	 * @return SQLAusdruck mit Add {name='wert'}.
	 */
	public SQLAusdruck gleichS(String name, String wert)
	{
		if (wert == null)
			return this;
		// Hochkommas verdoppeln, damit der Wert ein SQL-Literal bleibt
		return this.add(name + "='" + wert.replace("'", "''") + "'");
	}

	/**
	 * <b>Fluent-Interface</b>: fügt {a} ein.
	 * 
	 * @param a
	 *            einzufügender String.
	 * @return diesen SQLAusdruck.
	 */
	public abstract SQLAusdruck add(String a);

	/**
	 * <b>Fluent-Interface</b>: setzt den Ausdruck zurück, damit er wieder verwendet werden kann.
	 * 
	 * @return this.
	 */
	public abstract SQLAusdruck init();

	/**
	 * Konstruktor.
	 */
	SQLAusdruck()
	{
		// Calls the subclass init before the subclass fields are initialized. This works only
		// because mString belongs to this class.
		this.init();
	}
}
