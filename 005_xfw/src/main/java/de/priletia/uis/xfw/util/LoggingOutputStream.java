/*
 * Output stream that collects written bytes and forwards them as info log messages, with one
 * trailing line break removed.
 */
package de.priletia.uis.xfw.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.slf4j.Logger;

public class LoggingOutputStream extends OutputStream
{
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream(1000);
	protected final Logger logger; 
	
	public LoggingOutputStream(Logger logger)
	{
		this.logger = logger;
	}


	@Override
	public void write(byte[] b, int off, int len)
	{
		// Array writes log at once, so a message can hold several lines or only part of one.
		buffer.write(b, off, len);
		doLog();
	}

	@Override
	public void write(int b)
	{
		buffer.write(b);
		// Single-byte writes are logged only when a newline arrives.
		if (b == '\n')
			doLog();
	}

	@Override
	public void flush()
	{
		doLog();
	}

	@Override
	public void close()
	{
		flush();
	}
	
	private void doLog()
	{
		// The bytes are decoded with the platform default charset.
		String line = buffer.toString(); // evtl. viel mehr als nur EINE Zeile
		buffer.reset();
		int len = line.length();
		if (line.endsWith("\r\n"))
			line = line.substring(0, len-2);
		else if (line.endsWith("\n"))
			line = line.substring(0, len-1);
		// A message left empty after trimming the line break is not logged.
		if (line.length() == 0)
			return;
		doLog(line);
	}

	/**
	 * Subclasses can override this to use another log level.
	 */
	protected void doLog(String s)
	{
		logger.info(s);
	}

}
