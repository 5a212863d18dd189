package de.priletia.uis.fw.dienste.objektzuordnung;

/**
 * Die Versionsinformation des Objektzuordnungsdienstes.
 */
public final class Version
{

	/**
	 * @return Name Version Bibliothek
	 */
	public static String getName()
	{
		// An empty string is returned when the property is not set.
		return getProperty("uisfw.ozdienst.name", "");
	}

	/**
	 * @return Version Bibliothek
	 */
	public static String number()
	{
		return getProperty("uisfw.ozdienst.version", "");
	}

	/**
	 * @return Versionsdatum
	 */
	public static String date()
	{
		return de.priletia.uis.fw.Version.date();
	}

	/**
	 * 
	 * @return Copyright
	 */
	public static String copyright()
	{
		return de.priletia.uis.fw.Version.copyright();
	}

	/**
	 * @return Vollstaendige Beschreibung
	 */
	public static String getDescription()
	{
		return String.format("%s Version %s%n%s %s", getName(), number(), date(), copyright());
	}

	private static String getProperty(String key, String defaultValue)
	{
		// Reads from the framework-wide version properties, under the keys of this service.
		return de.priletia.uis.fw.Version.getProperty(key, defaultValue);
	}

	/**
	 * Prints the same information as getDescription, on three lines.
	 */
	public static void main(String[] args)
	{
		System.out.println(Version.getName() + " Version " + Version.number());
		System.out.println(Version.date());
		System.out.println(Version.copyright());
	}
}
