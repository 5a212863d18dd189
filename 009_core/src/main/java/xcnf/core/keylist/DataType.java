/*
 * Fixed keylist of column data types. Each row pairs an integer id with a short name that
 * ColumnDescs.dataTypeFrom derives from a column-description class, plus a boolean flag. The
 * constructor gives it three columns, ID, KURZNAME and GUELTIG, in place of the default key and
 * value pair, and sets the third as the keylist's valid column. Rows load in the order written
 * here, not in id order.
 */
package xcnf.core.keylist;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescBooleanJn;
import xcnf.core.view.column.ColumnDescClob;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescDateGroup;
import xcnf.core.view.column.ColumnDescDateKey;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescDoubleFormat;
import xcnf.core.view.column.ColumnDescDoubleNull;
import xcnf.core.view.column.ColumnDescImage;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescIntegerKey;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistDouble;
import xcnf.core.view.column.ColumnDescKeylistDoubleLov;
import xcnf.core.view.column.ColumnDescKeylistLong;
import xcnf.core.view.column.ColumnDescKeylistLongLov;
import xcnf.core.view.column.ColumnDescKeylistLongLovSel;
import xcnf.core.view.column.ColumnDescKeylistLov;
import xcnf.core.view.column.ColumnDescKeylistLovSel;
import xcnf.core.view.column.ColumnDescKeylistReverseText;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.ColumnDescKeylistStringLov;
import xcnf.core.view.column.ColumnDescKeylistText;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.column.ColumnDescLongKey;
import xcnf.core.view.column.ColumnDescLovLong;
import xcnf.core.view.column.ColumnDescLovString;
import xcnf.core.view.column.ColumnDescLovText;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.ColumnDescOrderedChoice;
import xcnf.core.view.column.ColumnDescRoundedDouble;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.ColumnDescStringKey;
import xcnf.core.view.column.ColumnDescTreelist;
import xcnf.core.view.column.ColumnDescTreelistString;
import xcnf.core.view.column.ColumnDescs;

public final class DataType extends BuildinKeylist<Integer,String> {

  /**
   * The 38 rows each use a distinct id between 1 and 44; 5, 9, 14, 23, 27 and 33 are absent. Row
   * 17 carries the literal name Subclass instead of a derived one, and rows 30, 15 and 19 have the
   * flag set to FALSE. Each row needs three cells, because load reads every column of every row.
   */
  private static final Object[][] DATA = {
      { 1, ColumnDescs.dataTypeFrom(ColumnDescInteger.class), TRUE },
      { 2, ColumnDescs.dataTypeFrom(ColumnDescLong.class), TRUE },
      { 3, ColumnDescs.dataTypeFrom(ColumnDescBoolean.class), TRUE },
      { 4, ColumnDescs.dataTypeFrom(ColumnDescDouble.class), TRUE },
      { 30, ColumnDescs.dataTypeFrom(ColumnDescRoundedDouble.class), FALSE },
      { 6, ColumnDescs.dataTypeFrom(ColumnDescString.class), TRUE },
      { 7, ColumnDescs.dataTypeFrom(ColumnDescKeylist.class), TRUE },
      { 20, ColumnDescs.dataTypeFrom(ColumnDescKeylistLov.class), TRUE },
      { 31, ColumnDescs.dataTypeFrom(ColumnDescKeylistLong.class), TRUE },
      { 38, ColumnDescs.dataTypeFrom(ColumnDescKeylistLongLov.class), TRUE },
      { 36, ColumnDescs.dataTypeFrom(ColumnDescKeylistDouble.class), TRUE },
      { 39, ColumnDescs.dataTypeFrom(ColumnDescKeylistDoubleLov.class), TRUE },
      { 32, ColumnDescs.dataTypeFrom(ColumnDescKeylistString.class), TRUE },
      { 37, ColumnDescs.dataTypeFrom(ColumnDescKeylistStringLov.class), TRUE },
      { 41, ColumnDescs.dataTypeFrom(ColumnDescKeylistLovSel.class), TRUE },
      { 24, ColumnDescs.dataTypeFrom(ColumnDescLovText.class), TRUE },
      { 25, ColumnDescs.dataTypeFrom(ColumnDescKeylistText.class), TRUE },
      { 26, ColumnDescs.dataTypeFrom(ColumnDescKeylistReverseText.class), TRUE },
      { 18, ColumnDescs.dataTypeFrom(ColumnDescTreelist.class), TRUE },
      { 42, ColumnDescs.dataTypeFrom(ColumnDescTreelistString.class), TRUE },
      { 10, ColumnDescs.dataTypeFrom(ColumnDescMultipleChoice.class), TRUE },
      { 22, ColumnDescs.dataTypeFrom(ColumnDescMultipleChoiceLong.class), TRUE },
      { 29, ColumnDescs.dataTypeFrom(ColumnDescOrderedChoice.class), TRUE },
      { 11, ColumnDescs.dataTypeFrom(ColumnDescDate.class), TRUE },
      { 43, ColumnDescs.dataTypeFrom(ColumnDescDateGroup.class), TRUE },
      { 8, ColumnDescs.dataTypeFrom(ColumnDescStringKey.class), TRUE },
      { 12, ColumnDescs.dataTypeFrom(ColumnDescIntegerKey.class), TRUE },
      { 13, ColumnDescs.dataTypeFrom(ColumnDescLongKey.class), TRUE },
      { 16, ColumnDescs.dataTypeFrom(ColumnDescDateKey.class), TRUE },
      { 28, ColumnDescs.dataTypeFrom(ColumnDescClob.class), TRUE },
      { 21, ColumnDescs.dataTypeFrom(ColumnDescBooleanJn.class), TRUE },
      { 15, ColumnDescs.dataTypeFrom(ColumnDescDoubleNull.class), FALSE },
      { 19, ColumnDescs.dataTypeFrom(ColumnDescDoubleFormat.class), FALSE },
      { 35, ColumnDescs.dataTypeFrom(ColumnDescLovString.class), TRUE },
      { 34, ColumnDescs.dataTypeFrom(ColumnDescLovLong.class), TRUE },
      { 17, "Subclass", TRUE },
      { 40, ColumnDescs.dataTypeFrom(ColumnDescImage.class), TRUE },
      { 44, ColumnDescs.dataTypeFrom(ColumnDescKeylistLongLovSel.class), TRUE } };

  DataType(String name) {
    // DATA.clone() copies only the outer array, so the row arrays are still shared with DATA.
    super(name, DATA.clone(), newColumnDescs());

    // Points the keylist's valid index at the third column, the boolean GUELTIG; code that reads
    // getValidIndex, as DynamicKeylistEditor does, then uses this column.
    this.validIndex = 2;
  }

  /**
   * Built anew on each call, so each instance gets its own column descriptions; their order must
   * match the cell order in DATA.
   */
  private static final AbstractColumnDesc[] newColumnDescs() {

    return new AbstractColumnDesc[] {
        new ColumnDescInteger("ID"),
        new ColumnDescString("KURZNAME"),
        new ColumnDescBoolean("GUELTIG") };
  }
}
