/*
 * Wraps a database failure. The default message walks the cause chain to the first SQLException
 * and adds its text, e.g. "Fehler beim Datenbank-Zugriff:\n" plus that exception's toString;
 * without one it uses the plain message.
 */
package de.priletia.uis.fw;

import java.sql.SQLException;

public class FWDBException
   extends FWException
{
   private static final long serialVersionUID = -1468500711202213459L;

   public FWDBException(Throwable originalException)
   {
      this(createDefaultMessage(originalException), originalException);
   }

   public FWDBException(String s, Throwable originalException)
   {
      super(s, originalException);
   }

   public FWDBException(String s)
   {
      super(s);
   }

   private static String createDefaultMessage(Throwable t)
   {
      Throwable cause = t;
      while (cause != null && !(cause instanceof SQLException)) {
         cause = cause.getCause();
      }
      if (cause == null) {
         return "Fehler beim Datenbank-Zugriff.";
      }
      return "Fehler beim Datenbank-Zugriff:\n" + cause.toString();
   }
}
