/*
 * Wraps an FWException in an FWError carrying its toString as message;
 * FWErrorHandler.processThrowable unwraps it through getException.
 */
package de.priletia.uis.fw;

public class FWExceptionError extends FWError
{
   private static final long serialVersionUID = 1234621869011762193L;

   private FWException mException;
   
   public FWExceptionError(FWException ex)
   {
      // A null ex throws NullPointerException here.
      super(ex.toString());
      mException = ex;
   }
   
   public FWException getException()
   {
      return mException;
   }
}
