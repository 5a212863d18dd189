package xcnf.core.view.link;

import java.sql.SQLException;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Ties a detail view model to the master rows it was opened for; the values of the linked master
 * row are read and written through it.
 */
public interface ViewSatellite {

    /** Starts watching the master model for deleted rows. */
    void register();

    /** Stops watching the master model. */
    void deregister();

    int findColumn(String columnName);

    AbstractColumnDesc getColumnDesc(int columnIndex);

    AbstractColumnDesc[] getAllColumnDescs();

    /** Value of the (first) linked master row. */
    Object getValueAt(int columnIndex);

    void setValueAt(Object value, int columnIndex);

    boolean isModified(int columnIndex);

    /** For each link column, its position among the master's key columns, -1 for non-key columns. */
    int[] getMasterLinkIndex();

    /** Stores values directly into the master row of the given link. */
    void storeSetValue(int linkIndex, int[] columnIndex, Object[] value) throws SQLException;

    Object getValueAt(int rowIndex, int columnIndex);

    void setValueAt(Object value, int rowIndex, int columnIndex);

    /** The master base row a detail row belongs to, -1 if it can't be resolved. */
    int resolveBaseRowIndex(int detailRowIndex);

    ViewModel getMasterModel();

    ViewModel getMasterBaseModel();

    ViewModel getDetailModel();

    /** The key tuples of the linked master rows. */
    Object[][] getKeys();

    int getBaseRowIndex();

    int[] getBaseRowIndizes();

    /**
     * Varargs: takes single rows or a whole array.
     */
    void setBaseRowIndizes(int... baseRowIndices);

    /** true if detail rows may be inserted for the linked master rows. */
    boolean canInsert();

    /**
     * A link such as SimpleSatelliteLink reads getKeys, getMasterLinkIndex and the detail index of
     * getDetailModel.
     */
    SatelliteLink createSatelliteLink();

    /** A satellite on the same master rows for another detail model. */
    ViewSatellite makeClone(ViewModel detailViewModel);
}
