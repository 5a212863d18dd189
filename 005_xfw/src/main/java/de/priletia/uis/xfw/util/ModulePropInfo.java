/*
 * Provides a module's build information by delegating to a ModuleManifestInfo built from the same
 * name and root class. It also serves properties read once from two resource files found through
 * the root class. getProperties loads and caches both files on first use, and the property getters
 * share its lock.
 */
package de.priletia.uis.xfw.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Realisierung von {@link ModuleInfo}, die ihre Build-Informationen
 * aus dem Manifest liest und zusätzlich Properties-Dateien bereitstellt.
 *
 */
public class ModulePropInfo extends ModuleInfo
{
	private final String mPropBase;
	private Properties mResources;
	private final ModuleManifestInfo mManifestInfo;

	public ModulePropInfo(final String name, final String rootClass, final String propBase)
	{
		super(name, rootClass);
		mPropBase = propBase;
		mManifestInfo = new ModuleManifestInfo(name, rootClass);
	}

	@Override
	public boolean isAvailable()
	{
		return mManifestInfo.isAvailable();
	}

	@Override
	public String buildID()
	{
		return revisionID();
	}

	@Override
	public String revisionID()
	{
		return mManifestInfo.revisionID();
	}

	@Override
	public String buildDate()
	{
		return mManifestInfo.buildDate();
	}

	@Override
	public String revisionDate()
	{
		return mManifestInfo.revisionDate();
	}

	public synchronized String getProperty(final String s, final String def)
	{
		return getProperties().getProperty(s, def);
	}

	public synchronized String getProperty(final String s)
	{
		return getProperties().getProperty(s);
	}

	/**
	 * Liest einmalig die {@link Properties} aus {@code <propBase>.properties}
	 * und {@code <propBase>-info.properties}.
	 */
	protected synchronized Properties getProperties()
	{
		if (mResources == null)
		{
			final Properties p = new Properties();
			// Order matters: the -info file is loaded second and replaces equal keys from the base
			// file. The result is cached even if empty, so missing files are not looked up again.
			initProperties(mPropBase + ".properties", p);
			initProperties(mPropBase + "-info.properties", p);
			mResources = p;
		}
		return mResources;
	}

	/**
	 * Füllt die übergebenen Properties anhand d. angegebenen Datei.
	 */
	protected void initProperties(final String name, final Properties p)
	{
		try
		{
			final Class<?> root = getRootClass();
			final InputStream is;
			// Without a root class, the system class loader resolves name from the classpath root.
			// Otherwise Class.getResourceAsStream resolves it relative to the root class's package
			// unless it starts with a slash. A missing resource or any error keeps whatever p
			// already holds.
			if (root == null)
			{
				is = ClassLoader.getSystemResourceAsStream(name);
			}
			else
			{
				is = root.getResourceAsStream(name);
			}
			if (is != null)
			{
				p.load(is);
				is.close();
			}
		}
		catch (final Throwable e)
		{
			// ignore
		}
	}
}
