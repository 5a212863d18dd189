/*
 * Keeps per-user key/value settings in a properties file named after the user from AppUserAuth,
 * placed in the user directory from AppSettings. The single instance reads the file once, when the
 * class is initialized, so the user name set at that moment decides which file is loaded. The name
 * is worked out again on every save, so saves go to the current user's file. setProperty changes
 * only memory, while saveProperty and save write the whole set back.
 */
package de.priletia.uis.xfw;

import de.priletia.uis.xfw.gui.Functions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppUserSettings
{
  private static final Logger logger = LoggerFactory.getLogger( AppUserSettings.class );

  private static AppUserSettings mInstance = new AppUserSettings();

  private static final String PREFIX = "user_";

  private final Properties properties = new Properties();

  private AppUserSettings()
  {
    load();
  }

  /**
   * For user "ABC" this yields "user_ABC.properties"; a null user gives "user_null.properties"
   * through string concatenation.
   */
  private static String getFileName()
  {
    final String me = AppUserAuth.getInstance().getUser();
    return PREFIX + me + ".properties";
  }

  private static File getFileToLoad()
  {
    final String name = getFileName();
    return new File( AppSettings.getInstance().getBenutzerverzeichnis(), name );
  }

  private static File getFileToSave()
  {
    final String name = getFileName();
    File dir = AppSettings.getInstance().getBenutzerverzeichnis();
    return new File( dir, name );
  }

  public static AppUserSettings getInstance()
  {
    return mInstance;
  }

  public String getProperty( String key )
  {
    return properties.getProperty( key, null );
  }

  public String getProperty( String key, String def )
  {
    return properties.getProperty( key, def );
  }

  public void setProperty( String key, String value )
  {
    properties.setProperty( key, value );
  }

  /**
   * Writes all held properties, not just this key, because save stores the full set.
   */
  public void saveProperty( String key, String value )
  {
    properties.setProperty( key, value );
    save();
  }

  /**
   * Runs only from the constructor, so a change of user afterwards does not reload anything.
   */
  private void load()
  {
    File file = getFileToLoad();

    InputStream stream = null;
    try {
      stream = new BufferedInputStream( new FileInputStream( file ) );
      properties.load( stream );
    }
    catch ( FileNotFoundException ex ) {
      // ignore
    }
    catch ( IOException ex ) {
      logger.error( "Fehler beim Lesen des Properties File " + file, ex );
    }
    finally {
      try {
        if ( stream != null ) {
          stream.close();
        }
      }
      catch ( IOException err ) {
        // ignore
      }
    }
  }

  /**
   * Overwrites the file completely; write errors are logged, not thrown, so callers cannot tell
   * whether the save succeeded.
   */
  public void save()
  {
    File file = getFileToSave();

    OutputStream stream = null;
    try {
      stream = new BufferedOutputStream( new FileOutputStream( file ) );
      properties.store( stream, "automatisch erzeugt durch " + Functions.getTitle() );
    }
    catch ( IOException ex ) {
      logger.error( "Fehler beim Schreiben des Properties File " + file, ex );
    }
    finally {
      try {
        if ( stream != null ) {
          stream.close();
        }
      }
      catch ( IOException err ) {
        // ignore
      }
    }
  }
}
