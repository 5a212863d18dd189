package de.priletia.uis.xfw.util;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schliesst Ressourcen in <code>finally</code>-Bloecken, ohne dass ein Fehler beim Schliessen den eigentlichen Fehler
 * verdeckt.
 */
public final class Closer
{
	private static final Logger logger = LoggerFactory.getLogger(Closer.class);

	private Closer()
	{
	}

	/**
	 * Schliesst die Ressource; <code>null</code> wird uebergangen, ein Fehler beim Schliessen nur protokolliert.
	 */
	public static void close(final Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			// Only IOException is caught; a RuntimeException from close still propagates.
			closeable.close();
		}
		catch (final IOException ex)
		{
			// The failure is logged and not thrown, so a failure while closing in finally cannot
			// replace the exception already thrown.
			logger.warn("Fehler beim Schliessen von " + closeable, ex);
		}
	}
}
