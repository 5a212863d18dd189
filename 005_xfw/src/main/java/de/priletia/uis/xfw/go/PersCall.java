/*
 * Runs database calls through a CallableStatement, on top of the PersQuery flow. exec prepares the
 * call, or reuses mUseStatement when that is a CallableStatement. It then binds parameters via
 * input, executes, and maps the result via output(CallableStatement, ResultSet), which by default
 * falls back to output(ResultSet) and so to null. Two nested subclasses cover a call with
 * positional IN parameters and a function whose return value is read from OUT parameter 1.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PersCall<R> extends PersQuery<R> {
   public PersCall(String query) {
      super( query );
   }

   public static class PersCallSimpleProc extends PersCall<Void> {
      private final Object[] mParams;

      public PersCallSimpleProc(String query, Object... params) {
         super( query );
         mParams = params;
      }

      /**
       * Binds params to positions 1..n in the order given. With no params, nothing is bound.
       */
      @Override
      public void input(CallableStatement cstmt) throws SQLException {
         int index = 1;
         for (Object obj : mParams) {
            cstmt.setObject( index++, obj );
         }
      }
   }

   public static class PersCallSimpleFunc<R> extends PersCall<R> {
      private final Object[] mParams;
      private final int mSQLType;

      public PersCallSimpleFunc(String query, int sqlType, Object... params) {
         super( query );
         mSQLType = sqlType;
         mParams = params;
      }

      /**
       * Position 1 is registered as OUT with mSQLType for the return value, so the params start at
       * 2. For example, two params go to positions 2 and 3.
       */
      @Override
      public void input(CallableStatement cstmt) throws SQLException {
         int index = 1;
         cstmt.registerOutParameter( index++, mSQLType );
         for (Object obj : mParams) {
            cstmt.setObject( index++, obj );
         }
      }

      @Override
      public R output(CallableStatement cstmt, ResultSet rs) throws SQLException {
         // The cast to R is unchecked, so a mismatch between R and the driver's object for
         // mSQLType only shows up where the caller uses the result.
         @SuppressWarnings("unchecked")
         R result = (R)cstmt.getObject( 1 );
         return result;
      }
   }

   public void input(CallableStatement s) throws SQLException {}

   @Override
   public R output(ResultSet rs) throws SQLException, FWDBException {
      return null;
   }

   public R output(CallableStatement statement, ResultSet rs) throws SQLException, FWDBException {
      return output( rs );
   }

   /**
    * Being final, this sends the inherited PreparedStatement hook to the CallableStatement
    * overload, which is the one subclasses override. The cast requires a statement made by
    * prepareCall.
    */
   @SuppressWarnings("unchecked")
   @Override
   public final void input(PreparedStatement s) throws SQLException {
      input( (CallableStatement)s );
   }

   /**
    * A reused mUseStatement stays open for its owner, while a statement prepared here is closed in
    * finally. The ResultSet is closed in finally as well, and any SQLException is wrapped by
    * dbError.
    */
   @Override
   public R exec(Connection con) throws FWDBException {
      CallableStatement statement = null;
      ResultSet rs = null;
      try {
         statement = (mUseStatement instanceof CallableStatement
            ? (CallableStatement)mUseStatement
            : con.prepareCall( getQuery() ));
         input( statement );

         rs = exec( statement );
         return output( statement, rs );
      }
      catch (SQLException ex) {
         throw dbError( ex );
      }
      finally {
         close( rs );
         if (statement != mUseStatement)
            close( statement );
      }
   }
}
