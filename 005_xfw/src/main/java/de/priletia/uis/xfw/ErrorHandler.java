/*
 * Application-wide error handler built on FWErrorHandler. The static handle and logError methods
 * forward to the single instance's doShowError and doLogError, and dialog titles come from the
 * AppInstance title.
 */
package de.priletia.uis.xfw;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;

import javax.swing.JButton;

public class ErrorHandler extends FWErrorHandler
{
  /** Einzige Instanz auf Programmebene */
  private static final ErrorHandler mInstance = new ErrorHandler();

  
  public static void handle( Throwable t, Component parentComponent )
  {
    // A null text leaves the message to the base class's handling of the throwable alone.
    getInstance().doShowError( null, t, parentComponent );
  }

  
  public static void handle( String text, Throwable t, Component parentComponent )
  {
    getInstance().doShowError( text, t, parentComponent );
  }

  
   public static String logError( String text, Throwable t )
  {
    return getInstance().doLogError( text, t, false );
  }

  
   public static String logError( String text, boolean includeDetails, Throwable t )
  {
    // doLogError takes the throwable before the flag, so the arguments are reordered here.
    return getInstance().doLogError( text, t, includeDetails );
  }
   

  public static ErrorHandler getInstance()
  {
    return mInstance;
  }

  
  @Override
  protected String createDialogTitle()
  {
    return AppInstance.getInstance().getTitle();
  }

  /**
   * Erzeuge einen Button zum Anzeigen der ausführlichen Fehlermeldung.
   *
   * @return Immer {@code nicht-null}.
   */
  public JButton createDetailsButton( String text, Throwable t )
  {
    JButton detailsButton = new JButton( "ausführliche Meldung" );

    // The message is built once, when the button is created, so every click shows the same text.
    String message = createDetailsMessage( text, t );
    detailsButton.addActionListener( event -> showDefaultMessageDialog( Functions.getComponent( event ),
        message ) );

    return detailsButton;
  }

  /**
   * Erzeuge die Details zur Fehlermeldung.
   * 
   * @param text
   *          Text der im Fehlerdialog angezeigt wird.
   * @param t
   *          Aufgetretene Exception.
   * @return Immer {@code nicht-null}.
   */
  public String createDetailsMessage( String text, Throwable t )
  {
    // Both the general and the detail message are built from the processed throwable;
    // createLogMessage is then called with true.
    Throwable usedThrowable = processThrowable( t );
    String generalMsg = createGeneralMessage( text, usedThrowable );
    String detailsMsg = getDetails( usedThrowable );
    return createLogMessage( generalMsg, detailsMsg, usedThrowable, true );
  }

  public void showDefaultMessageDialog( Component caller, String msg )
  {
    super.showDefaultMessageDialog( caller, createDialogTitle(), msg );
  }
  
}
