/*
 * Keylist backed by an in-memory table: load copies each row of keylistData into a new
 * SimpleFilterModel whose columns come from keylistColumnDescs, which default to an integer KEY
 * column and a string VALUE column.
 */
package xcnf.core.keylist;

import java.util.Objects;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.filter.SimpleFilterModel;

public non-sealed class BuildinKeylist<K,V> extends AbstractKeylist<K,V> {

  protected Object[][] keylistData;

  protected AbstractColumnDesc[] keylistColumnDescs;

  // Leaves data and columns null, so a subclass must fill both fields before load runs, or load
  // throws NullPointerException.
  protected BuildinKeylist() {
    this(null, null, null);
  }

  public BuildinKeylist(final String keylistName, final Object[][] data) {
    this(keylistName, data, new AbstractColumnDesc[] {
        new ColumnDescInteger("KEY"),
        new ColumnDescString("VALUE") });
  }

  protected BuildinKeylist(final String keylistName, final Object[][] data, final AbstractColumnDesc[] cds) {
    super(keylistName);
    keylistData = data;
    keylistColumnDescs = cds;
  }

  @Override
  public final String getKeylistName() {
    // Falls back to the runtime class name when no name was given.
    return Objects.requireNonNullElseGet(super.getKeylistName(), () -> getClass().getName());
  }

  @Override
  public final void load() {

    keylistDataModel = new SimpleFilterModel();

    final int rowCount = keylistData.length;
    final int colCount = keylistColumnDescs.length;

    // The model is prepared in this order, and sized to rowCount, before any cell is written.
    keylistDataModel.preInit();
    keylistDataModel.setColumnDesc(null, keylistColumnDescs);
    keylistDataModel.init(rowCount);
    keylistDataModel.configure();

    for (int i = 0; i < rowCount; i++) {
      for (int k = 0; k < colCount; k++) {
        // Each row must hold at least colCount cells or this throws
        // ArrayIndexOutOfBoundsException; extra cells are ignored.
        keylistDataModel.setValueAt(keylistData[i][k], i, k);
      }
    }
  }
}
