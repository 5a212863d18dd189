package xcnf.core.view.column.checker;

import java.util.Date;

import xcnf.core.view.table.DataModel;

/**
 * A date checker which assures that this 'bis' date is not before the related 'von' date.
 */
public final class DatumBisChecker extends DatumVonChecker {

  @Override
  protected void check(DataModel dModel, int nColumn, Date date1, Date date2) throws Exception {
    // Fails when date1 lies before date2, naming the related column label first, then this
    // column's label.
    if (date1.compareTo(date2) < 0) {
      String name1 = dModel.getEditDesc(nColumn).columnLabel;
      String name2 = dModel.getEditDesc(myColumnIndex).columnLabel;
      throw new Exception(name2 + " > " + name1);
    }
  }
}
