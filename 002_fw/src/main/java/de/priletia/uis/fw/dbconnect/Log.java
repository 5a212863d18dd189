package de.priletia.uis.fw.dbconnect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to control JDBC logging.
 * Logging is switched on by the system property "dbconnect.log" set to "true" or via setEnabled.
 */
public class Log {
  /** Flag that activates (true)/ deactivates (false) logging of JDBC information. */
  private static boolean mEnabled = "true".equals(System.getProperty("dbconnect.log"));
  /**
   * Info messages are written only when mEnabled is set and the slf4j logger is at info level.
   */
  private static final Logger logger = LoggerFactory.getLogger(Log.class);

  /**
   * Getter for mEnabled flag.
   * @return true if enabled, false if disabled.
   */
  public static boolean isEnabled() {
    return mEnabled;
  }

  /**
   * Setter for mEnabled flag.
   * @param val - the value to set for mEnabled flag. true->log enabled, false->log disabled.
   */
  public static void setEnabled(boolean val) {
    mEnabled = val;
  }
  
  /**
   * Log method.
   * @param msg - Message to log
   */
  @Deprecated
  public static void log(String msg) {
  
  	// Checks only the flag; the logger's own level decides whether the message is printed.
  	if (mEnabled) {
  	  logger.info(msg);
  	}
  
  }

}
