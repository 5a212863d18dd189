package de.priletia.uis.xfw.util;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * kleine Helferklasse, um System.err in ein Logger-Objekt umzulenken
 */
public class SystemErrLogger extends LoggingOutputStream 
{
	private static final Logger logger = LoggerFactory.getLogger(SystemErrLogger.class);

	/**
	 * Umlenkung von System.err in ein Logger-Objekt. Vorsicht: nicht mehrfach anwenden!
	 */
	public static void connect()
	{
		// Each call wraps System.err once more and loses the previous stream.
		System.setErr(new PrintStream(new SystemErrLogger()));
	}

	public SystemErrLogger()
	{
		super(logger);
	}

	@Override
	protected void doLog(String s) 
	{
		// Every chunk written to System.err is logged at error level.
		logger.error(s);
	}
}
