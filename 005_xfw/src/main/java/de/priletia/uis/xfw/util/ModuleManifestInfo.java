/*
 * Reads a module's version, revision and build date from the main attributes of the manifest in
 * the jar that holds its root class. ensureInit loads the values lazily on the first call to
 * revisionID, buildDate or isAvailable and caches them until a key setter clears the flag. Any
 * failure on the way leaves the affected values null, and the public methods turn that into
 * fallbacks.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.util.FWDate;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Bastelt Build-Infos aus der Manifest-Datei des Moduls zusammen.
 */
public class ModuleManifestInfo extends ModuleInfo
{
	/**
	 * These are the fallback build-date attributes: Build-Time holds a text timestamp, and
	 * Bnd-LastModified holds milliseconds since the epoch.
	 */
	private static final String KEY_LAST_MODIFIED = "Bnd-LastModified";
	private static final String KEY_BUILD_TIME = "Build-Time";

	private String mVersionIDKey = "Implementation-Version";
	private String mRevisionIDKey = "Revision-Number";
	private String mBuildDateKey = "Built-Date";

	private String mRevisionIDValue;
	private String mVersionIDValue;
	private String mBuildDateValue;
	private boolean mInit;

	public ModuleManifestInfo(final String name, final String rootClass)
	{
		super(name, rootClass);
	}

	public void setVersionIDKey(final String key)
	{
		mVersionIDKey = key;
		// Clearing mInit makes the next access reread the manifest with the new key.
		mInit = false;
	}

	public void setRevisionIDKey(final String key)
	{
		mRevisionIDKey = key;
		mInit = false;
	}

	public void setBuildDateKey(final String key)
	{
		mBuildDateKey = key;
		mInit = false;
	}

	/**
	 * Synchronized so that concurrent first calls load only once.
	 */
	private synchronized void ensureInit()
	{
		if (mInit)
		{
			return;
		}
		try
		{
			// A null manifest throws on getMainAttributes and ends in the catch below, leaving all
			// values null.
			final Manifest mf = getManifest();
			final Attributes attr = mf.getMainAttributes();
			mRevisionIDValue = attr.getValue(mRevisionIDKey);
			// A null version key skips the lookup, so revisionID then shows only the revision.
			if (mVersionIDKey != null)
			{
				mVersionIDValue = attr.getValue(mVersionIDKey);
			}
			mBuildDateValue = attr.getValue(mBuildDateKey);
			// The build date is tried in order: the configured key, then Build-Time parsed with a
			// US-English day and month pattern, then Bnd-LastModified. The last two are formatted
			// by FWDate, and an unparseable value just passes on to the next fallback.
			if (mBuildDateValue == null)
			{
				final String timestamp = attr.getValue(KEY_BUILD_TIME);
				if (timestamp != null)
				{
					try
					{
						final Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(timestamp);
						mBuildDateValue = new FWDate(date).toString();
					}
					catch (final Exception e)
					{
						// nur versuchen
					}
				}
			}
			if (mBuildDateValue == null)
			{
				final String timestamp = attr.getValue(KEY_LAST_MODIFIED);
				if (timestamp != null)
				{
					try
					{
						final long millis = Long.parseLong(timestamp);
						mBuildDateValue = new FWDate(millis).toString();
					}
					catch (final Exception e)
					{
						// nur versuchen
					}
				}
			}
		}
		catch (final Throwable e)
		{
			// ignore
		}
		// mInit is set even after a failure, so a missing manifest is not retried until a setter
		// clears the flag.
		mInit = true;
	}

	public JarFile getJarFile()
	{
		try
		{
			final Class<?> c = getRootClass();
			// The jar is the code source location of the root class, opened without signature
			// verification. A null root class, a location that is not a jar file, or any other
			// error yields null; the caller must close a returned JarFile.
			final URL jarURL = c.getProtectionDomain().getCodeSource().getLocation();
			return new JarFile(new File(jarURL.toURI()), false);
		}
		catch (final Throwable t)
		{
			return null;
		}
	}

	public Manifest getManifest()
	{
		// Try-with-resources closes the jar after the manifest is read; a null jar makes
		// jar.getManifest() throw, so null is returned.
		try (JarFile jar = getJarFile())
		{
			return jar.getManifest();
		}
		catch (final Throwable t)
		{
			return null;
		}
	}

	@Override
	public String buildID()
	{
		return revisionID();
	}

	@Override
	public String revisionID()
	{
		ensureInit();
		final StringBuilder sb = new StringBuilder();
		// Joins version and revision with a slash: V and R give V/R, one alone gives just that
		// value, and neither gives "?".
		if (mVersionIDValue != null)
		{
			sb.append(mVersionIDValue);
		}
		if (mRevisionIDValue != null)
		{
			if (sb.length() > 0)
			{
				sb.append("/");
			}
			sb.append(mRevisionIDValue);
		}
		return sb.length() == 0 ? "?" : sb.toString();
	}

	@Override
	public String buildDate()
	{
		ensureInit();
		// Without any date this falls back to revisionDate, which is empty, so listModules prints
		// no date.
		return mBuildDateValue == null ? revisionDate() : mBuildDateValue;
	}

	@Override
	public String revisionDate()
	{
		return "";
	}

	@Override
	public boolean isAvailable()
	{
		ensureInit();
		return (mRevisionIDValue != null || mVersionIDValue != null || mBuildDateValue != null);
	}
}
