/*
 * Built-in keylist of link kinds, pairing each integer code from the constants with a label and a
 * validity flag. Rows come from the DATA table and columns from newCDs, giving NR, VALUE and
 * VALID.
 */
package xcnf.core.keylist;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

public final class LinkType
   extends BuildinKeylist<Integer, String>
   {
   /**
    * These constants are the keys in the NR column and run from 0 to 11 without gaps.
    */
   public static final int CUSTOM_DIALOG   = 0;
   public static final int UNLINKED        = 1;
   public static final int NORMAL_LINK     = 2;
   public static final int INDIRECT_LINK   = 3;
   public static final int FILLER          = 4;
   public static final int REVERSE_LINK    = 5;
   public static final int UNLINKED_DIALOG = 6;
   public static final int SPECIAL_FRAME   = 7;
   public static final int INDIRECT_DIALOG = 8;
   public static final int SELECT_LINK     = 9;
   public static final int MASTER_DIALOG   = 10;
   public static final int FORWARDING_LINK = 11;

   /**
    * DATA.clone() copies only the outer array, so each instance has its own row order but shares
    * the row arrays themselves.
    */
   LinkType(final String keylistName)
      {
      //@formatter:off
      super(
         keylistName,
         DATA.clone(),
         newCDs());
      //@formatter:on
      }
   
   /**
    * Rows are not in code order: CUSTOM_DIALOG, code 0, comes after SELECT_LINK; REVERSE_LINK is
    * the only row whose VALID entry is false.
    */
   private static final Object [][] DATA = 
      {
      //@formatter:off
      new Object [] { Integer.valueOf(UNLINKED        ), "unlinked",         Boolean.TRUE },
      new Object [] { Integer.valueOf(NORMAL_LINK     ), "normal link",      Boolean.TRUE },
      new Object [] { Integer.valueOf(INDIRECT_LINK   ), "indirect link",    Boolean.TRUE },
      new Object [] { Integer.valueOf(FILLER          ), "filler",           Boolean.TRUE },
      new Object [] { Integer.valueOf(REVERSE_LINK    ), "reverse link",     Boolean.FALSE },
      new Object [] { Integer.valueOf(UNLINKED_DIALOG ), "unlinked dialog",  Boolean.TRUE },
      new Object [] { Integer.valueOf(SPECIAL_FRAME   ), "special frame",    Boolean.TRUE },
      new Object [] { Integer.valueOf(INDIRECT_DIALOG ), "indirect dialog",  Boolean.TRUE },
      new Object [] { Integer.valueOf(SELECT_LINK     ), "select link",      Boolean.TRUE },
      new Object [] { Integer.valueOf(CUSTOM_DIALOG   ), "custom dialog",    Boolean.TRUE },
      new Object [] { Integer.valueOf(MASTER_DIALOG   ), "master dialog",    Boolean.TRUE },
      new Object [] { Integer.valueOf(FORWARDING_LINK ), "forwarding link",  Boolean.TRUE }
      //@formatter:on
      };

   private static final AbstractColumnDesc[] newCDs()
      {
      // Column types match the DATA rows: integer code, string label, boolean validity.
      final AbstractColumnDesc[] columnDescs = { new ColumnDescInteger("NR"), new ColumnDescString("VALUE"), new ColumnDescBoolean("VALID") };
      for (AbstractColumnDesc columnDesc : columnDescs)
       {
       // Each column's label and mask label are set to its name, so the label column is shown as
       // "VALUE".
       columnDesc.columnLabel = columnDesc.columnName;
       columnDesc.maskLabel   = columnDesc.columnLabel;
      }
      return columnDescs;
      }
   }
