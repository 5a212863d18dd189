package de.priletia.uis.xfw.util;

/**
 * Informationen zu einer Komponente.
 */
public abstract class ModuleInfo
{
	private final String mName;
	private final String mRootClass;

	public ModuleInfo(final String name, final String rootClass)
	{
		mName = name;
		mRootClass = rootClass;
	}

	public final String getName()
	{
		return mName;
	}

	/**
	 * Liefert die Root-Klasse,
	 * die die Informationen in sich trägt.
	 *
	 * @return Class
	 * @throws ClassNotFoundException
	 */
	public Class<?> getRootClass() throws ClassNotFoundException
	{
		// Null class name gives null; a missing class throws instead.
		return mRootClass == null ? null : Class.forName(mRootClass);
	}

	/**
	 * Liefert {@code true}, wenn die Komponente Informationen zur Anwendung stellt.
	 *
	 * @return boolean
	 */
	public abstract boolean isAvailable();

	public abstract String buildID();

	public abstract String revisionID();

	public abstract String buildDate();

	public abstract String revisionDate();

	/**
	 * Liefert eine mehrzeilige Auflistung der angegebenen Komponenten/Versionen.
	 *
	 * @param modules
	 *            - zu listende Komponenten
	 * @return String - Modul-Liste
	 */
	public static String listModules(final ModuleInfo... modules)
	{
		// Pads every name to the longest one so the values line up in one column.
		int length = 0;
		for (final ModuleInfo m : modules)
		{
			length = Math.max(length, m.getName().length());
		}
		final StringBuilder result = new StringBuilder();
		final String sep = System.getProperty("line.separator");
		for (final ModuleInfo m : modules)
		{
			final String name = m.getName();
			final int pad = length - name.length();
			result.append(name);
			result.append(": ");
			for (int i = 0; i < pad; i++)
			{
				result.append(' ');
			}
			if (m.isAvailable())
			{
				final String date = m.buildDate();
				// Assumes buildDate never returns null.
				if (date.length() > 0)
				{
					result.append(date);
					result.append(' ');
				}
				result.append(m.buildID());
			}
			else
			{
				try
				{
					// Only checks that the class loads; the message of a failure is shown instead
					// of the build.
					m.getRootClass();
					result.append("-");
				}
				catch (final ClassNotFoundException ex)
				{
					result.append(ex.toString());
				}
			}
			result.append(sep);
		}
		return result.toString();
	}
}
