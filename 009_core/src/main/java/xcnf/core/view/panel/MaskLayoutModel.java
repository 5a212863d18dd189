package xcnf.core.view.panel;

import java.util.Objects;

import javax.swing.event.TableModelEvent;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.SimpleViewModel;

/**
 * The placement of the fields of a view in its masks as a model, one row per field description
 * in the order of the descriptions (so the row of a field is the index of its description). The
 * columns, by index: 0 NR (the index of the description), 1 Att (label and name of the field), 2
 * the name of the field, 3 MASK_PANE (the mask the field is shown in, null for none), 4
 * MASK_POSITION (its place in that mask). A change of the mask or place is written to the
 * description at once; {@link #save(boolean)} writes the changed descriptions to the database.
 */
abstract class MaskLayoutModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    static final int NR = 0;
    static final int ATT = 1;
    static final int NAME = 2;
    static final int MASK_PANE = 3;
    static final int MASK_POSITION = 4;

    private final EditDesc[] editDescs;

    /**
     * @param ctx the context
     * @param editDescs the field descriptions, one row each
     * @param nameColumn the name of column 2
     */
    MaskLayoutModel(ViewContext ctx, EditDesc[] editDescs, String nameColumn) {
        super(ctx);
        // The array is copied, but the descriptions in it are shared, so setPane and setPosition
        // change the caller's objects. Rows reach the copy through their NR value.
        this.editDescs = editDescs.clone();
        AbstractColumnDesc[] columns = { column(new ColumnDescInteger("NR"), "Nr"),
                column(new ColumnDescString("Att"), "Attribut"), column(new ColumnDescString(nameColumn), "Name"),
                column(new ColumnDescString("MASK_PANE"), "Maske"), column(new ColumnDescInteger("MASK_POSITION"), "Position") };
        setColumnDesc(ctx, columns);
        ViewDesc viewDesc = ViewDesc.builder().build();
        viewDesc.setViewName(getClass().getSimpleName());
        viewDesc.setColumnDescs(columns);
        setViewDesc(viewDesc);
        // Every cell update is written to its description at once; save only stores what has
        // already been written there.
        addTableModelListener(this::writeToDescs);
    }

    private static AbstractColumnDesc column(AbstractColumnDesc columnDesc, String label) {
        columnDesc.columnLabel = label;
        columnDesc.maskLabel = label;
        // All five columns are marked never editable; the mask and place change through the
        // model's values.
        columnDesc.editable = EditDesc.Editable.NEVER.ordinal();
        columnDesc.columnPresent = true;
        return columnDesc;
    }

    /**
     * Fills the rows from the descriptions.
     */
    final void load() {
        Object[][] data = new Object[editDescs.length][];
        for (int i = 0; i < editDescs.length; i++) {
            EditDesc editDesc = editDescs[i];
            String label = StringUtils.defaultIfBlank(editDesc.columnLabel, editDesc.columnName);
            data[i] = new Object[] { i, label + " (" + editDesc.columnName + ")", editDesc.columnName,
                    paneOf(editDesc), positionOf(editDesc) };
        }
        // Listeners stay off while the rows and the key are set, so no listener sees the data
        // without its key. One data-changed event follows.
        setListenersDisabled(true);
        try {
            setData(data.length, data);
            setKeys(new int[] { NR });
        } finally {
            setListenersDisabled(false);
        }
        // The event Swing builds here is an UPDATE of rows 0 to Integer.MAX_VALUE, so writeToDescs
        // runs over every row after a load.
        fireTableDataChanged();
    }

    /** @return the mask of the field, null if it is in none */
    protected abstract String paneOf(EditDesc editDesc);

    /** @return the place of the field in its mask */
    protected abstract int positionOf(EditDesc editDesc);

    protected abstract void setPane(EditDesc editDesc, String pane);

    protected abstract void setPosition(EditDesc editDesc, int position);

    /** Writes the changed descriptions to the database. */
    protected abstract void saveDescs(EditDesc[] descs) throws Exception;

    /**
     * @param row a row of this model
     * @return the field description the row shows
     */
    final EditDesc getEditDescOfRow(int row) {
        // Goes by the NR value, not the row number, so it holds even if the rows are not in
        // description order.
        return editDescs[(Integer) getValueAt(row, NR)];
    }

    private void writeToDescs(TableModelEvent event) {
        // A structure change has first row -1 (HEADER_ROW). Before the columns are set,
        // MASK_POSITION does not exist.
        if (event.getType() != TableModelEvent.UPDATE || event.getFirstRow() < 0 || getColumnCount() <= MASK_POSITION) {
            return;
        }
        // Clamps an open-ended last row, e.g. Integer.MAX_VALUE with 12 rows gives 11.
        int lastRow = Math.min(getRowCount() - 1, event.getLastRow());
        for (int row = event.getFirstRow(); row <= lastRow; row++) {
            EditDesc editDesc = getEditDescOfRow(row);
            String pane = (String) getValueAt(row, MASK_PANE);
            // Only values that differ are written, so the update after load changes nothing.
            if (!Objects.equals(pane, paneOf(editDesc))) {
                setPane(editDesc, pane);
            }
            Object position = getValueAt(row, MASK_POSITION);
            // A null or non-number position leaves the description's place as it is.
            if (position instanceof Number number && number.intValue() != positionOf(editDesc)) {
                setPosition(editDesc, number.intValue());
            }
        }
    }

    /**
     * Writes the placement of the fields to the database and takes it as saved.
     */
    @Override
    public void save(boolean commit) throws Exception {
        saveDescs(editDescs);
        // Reached only if saveDescs did not throw; on failure the model stays changed.
        confirm();
    }
}
