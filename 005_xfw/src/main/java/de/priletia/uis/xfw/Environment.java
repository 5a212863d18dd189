package de.priletia.uis.xfw;

import de.priletia.uis.fw.FWError;

import java.util.Properties;

/**
 * Properties des Environment.
 */
public class Environment
{
  /** Default-Instanz */
  private static Environment mInstance;

  /** Map der Properties */
  private final Properties mProperties = new Properties();

  /** Einzige Instanz der Default-Environment erfragen */
  public synchronized static Environment getInstance()
  {
    // Created lazily on first use; setInstance can replace it but is not synchronized with this
    // check.
    if ( mInstance == null ) {
      mInstance = new Environment();
    }

    return mInstance;
  }

  /** Setze Default Environment */
  public static void setInstance( Environment instance )
  {
    mInstance = instance;
  }

  /** Setze eine Property */
  public final void setProperty( String key, String value )
  {
    mProperties.setProperty( key, value );
  }

  /** Hole den Wert einer Property */
  public final String getProperty( String key, String defaultValue )
  {
    return mProperties.getProperty( key, defaultValue );
  }

  /**
   * Verwende in Zukunft für die Klasse superClass die Klasse subClass. Diese Zuordnung wird von
   * {@link #instantiate} ausgewertet.
   */
  public final <T> void useSubclass( Class<T> superClass, Class<? extends T> subClass )
  {
    // The mapping shares the property map, keyed by the superclass's full name.
    mProperties.setProperty( superClass.getName(), subClass.getName() );
  }

  /** 
   * Wie {@link #useSubclass( Class, Class)} jedoch mit Klassennamen (Strings)
   */
  public final void useSubclass( String superClassName, String subClassName )
  {
    mProperties.setProperty( superClassName, subClassName );
  }

  /** 
   * Erzeuge eine Instanz einer Klasse aufgrund ihres Klassennamens.
   * Bei der Erzeugung werden zunächst die Properties abgefragt - sollte das Property für die Klasse nicht
   * gesetzt sein, wird die Klasse {@code c} selbst instantiiert. */
  public <T> T instantiate( Class<T> c )
  {
    return instantiate( c, c );
  }

  /** 
   * Erzeuge eine Instanz einer Klasse aufgrund ihres Klassennamens.
   * Bei der Erzeugung werden zunächst die Properties abgefragt - sollte das Property für die Klasse nicht
   * gesetzt sein, wird defaultClass instantiiert.
   * @param c Klasse deren Instanz erzeugt werden soll
   * @param defaultClass Klasse der erzeugt werden soll wenn für {@code c} kein Property existiert. */
  public <T> T instantiate( Class<T> c, Class<? extends T> defaultClass )
  {
    String className = getProperty( c.getName(), null );
    try {
      // The cast is unchecked: a configured class not matching c only fails later, where the
      // instance is used.
      Class<? extends T> foundClass =
          (className == null)
                              ? defaultClass
                              : (Class<? extends T>) Class.forName( className );
      // Every class created here needs an accessible no-arg constructor.
      return foundClass.getDeclaredConstructor().newInstance();
    }
    catch ( Exception ex ) {
      // Runtime exceptions pass through unchanged; checked ones such as a missing class or failing
      // constructor become FWError.
      if ( ex instanceof RuntimeException ) {
        throw (RuntimeException) ex;
      }
      throw new FWError( "Keine Instantiierung möglich: " + c, ex );
    }
  }
}
