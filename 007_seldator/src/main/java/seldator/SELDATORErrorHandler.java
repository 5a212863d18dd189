package seldator;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

/**
 * Shows an error with its message to the user, in a dialog over the main window of the
 * application, and writes it to the log.
 * <p>
 * The dialog takes its title from the application instance and its parent from the main
 * component, both of which {@link SELDATOR} registers with the xfw functions.
 */
public final class SELDATORErrorHandler {

  /**
   * Shows and logs an error.
   * @param thr the error
   */
  public static void handle(Throwable thr) {
    // The main component is looked up on each call, so the dialog's parent is whatever SELDATOR
    // has registered with the xfw functions at that moment.
    ErrorHandler.handle(thr, Functions.getMainComponent());
  }

  /**
   * Shows and logs an error with a text that tells the user what failed.
   * @param text the text shown before the error's own message
   * @param thr the error
   */
  public static void handle(String text, Throwable thr) {
    ErrorHandler.handle(text, thr, Functions.getMainComponent());
  }
}
