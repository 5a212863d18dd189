/*
 * Logs the JVM system properties, then the default AWT Toolkit's screen size and resolution, all
 * at info level. The constructor fetches the properties object, and show() prints it or an error
 * line in its place.
 */
package de.priletia.uis.xfw.util;

import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemPropertyDump {

	private static final Logger logger = LoggerFactory.getLogger(SystemPropertyDump.class);
	Properties p = null;
	
	public SystemPropertyDump() {
		try {
			// If this throws, p stays null, and show() logs the error line instead of a listing.
			p = System.getProperties();
		}
		catch (Throwable t) {
			logger.info("failed to get properties");
		}
	}

	public void show() {
		if (p != null) {
			// The listing is printed into an in-memory buffer so it reaches the log as one
			// message.
			OutputStream out = new ByteArrayOutputStream();
			p.list(new PrintStream(out));
			logger.info(out.toString());
		}
		else
			logger.info(" *** ERROR *** : no system properties");
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		if (tk != null) {
			logger.info("-- listing Toolkit properties --");
			logger.info("ScreenSize: " + tk.getScreenSize());
			logger.info("ScreenResolution: " + tk.getScreenResolution());
		}
		else
			logger.info(" *** ERROR *** : no default Toolkit");
	}
}
