package de.priletia.uis.fw.dienste.adressen;

/**
 * Teil- oder Bibliotheksversion
 *
 */
public final class Version {

	/**
	 * Liefert den (menschenlesbaren) Namen der Bibliotheksversion.
	 *
	 * @return der (menschenlesbare) Name der Version
	 */
	public static String getName() {
		// An unset property yields an empty string, so the description then shows just " Version
		// ".
		return getProperty( "uisfw.adressdienst.name", "" );
	}

	/**
	 * Liefert die Bibliotheksversionsnummer.
	 *
	 * @return Version
	 */
	public static String number() {
		return getProperty( "uisfw.adressdienst.version", "" );
	}

	/**
	 * Liefert das Datum der Bibliotheksversion.
	 *
	 * @return Datum
	 */
	public static String date() {
		return de.priletia.uis.fw.Version.date();
	}

	/**
	 * Liefert den Copyright-Vermerk.
	 *
	 * @return Copyright-Vermerk
	 */
	public static String copyright() {
		return de.priletia.uis.fw.Version.copyright();
	}

	/**
	 * Liefert die Beschreibung der Bibliotheksversion.
	 * <br>Format: "&lt;Name&gt; Version &lt;Nummer&gt;", Zeilenumbruch, "&lt;Datum&gt; &lt;Copyright&gt;"
	 *
	 * @return Beschreibung
	 */
	public static String getDescription() {
		// %n inserts the platform line separator, so the text spans exactly two lines.
		return String.format( "%s Version %s%n%s %s", getName(), number(), date(), copyright() );
	}

	/**
	 * Liefert die Eigenschaft.
	 *
	 * @return Wert der Eigenschaft
	 */
	private static String getProperty(final String key,
	                                  final String def)
	{
		return de.priletia.uis.fw.Version.getProperty( key, def );
	}

	/**
	 * Gibt die Bibliotheksversion aus.
	 *
	 * @param args ignoriert
	 */
	public static void main(final String[] args) {
		// Prints the same content as getDescription, but as three lines.
		System.out.println(getName() + " Version " + number());
		System.out.println(date());
		System.out.println(copyright());
	}

}
