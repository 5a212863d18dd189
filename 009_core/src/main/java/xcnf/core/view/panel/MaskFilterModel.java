package xcnf.core.view.panel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.view.model.ForwardingViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.ExtendedFilterModel;
import xcnf.core.view.query.Condition;

/**
 * The fields of one mask as model: the rows of a {@link MaskLayoutModel} whose MASK_PANE is the
 * mask's name, ordered by their place, with an empty row ("&lt;empty&gt;", base row -1) for every
 * unused place. Rows are inserted and deleted here; {@link #mapToBase()} numbers the places anew
 * and writes them to the base model. The rows' places are dependent values: when the place of a
 * row changes, the rows are ordered by place again, unless tracking is switched off for that row.
 *
 * <p>Without a name the model shows the fields in no mask, and a single empty row that stands for
 * an unused place to be inserted into a mask.
 */
final class MaskFilterModel extends ForwardingViewModel implements ExtendedFilterModel {

    static final String EMPTY = "<empty>";

    private final MaskLayoutModel base;
    private String name;
    private final boolean available;
    private final List<Row> rows = new ArrayList<>();
    /**
     * Rows are kept by identity, so two empty rows with the same place stay distinct.
     */
    private final Set<Row> untracked = Collections.newSetFromMap(new IdentityHashMap<>());
    private final EventListenerList listeners = new EventListenerList();

    /** A row: a field of the base model, or an unused place. */
    private final class Row {
        /**
         * -1 marks an unused place with no field behind it.
         */
        final int baseRow;
        int position;

        Row(int baseRow, int position) {
            this.baseRow = baseRow;
            this.position = position;
        }

        /**
         * A field's place is read from the base each time, so changes made there show at once. A
         * non-numeric place counts as -1 and sorts first.
         */
        int position() {
            if (baseRow == -1) {
                return position;
            }
            Object value = base.getValueAt(baseRow, MaskLayoutModel.MASK_POSITION);
            return value instanceof Number number ? number.intValue() : -1;
        }
    }

    /**
     * @param base the placement of the fields
     * @param name the name of the mask, null for the fields in no mask
     */
    MaskFilterModel(MaskLayoutModel base, String name) {
        this.base = Objects.requireNonNull(base);
        this.name = name;
        // Fixed at construction: a later rename gives a mask name but keeps the available
        // behaviour.
        this.available = name == null;
        load();
    }

    @Override
    protected ViewModel delegate() {
        return base;
    }

    /** Shows the fields of the mask under its new name and gives them that name in the base model. */
    void rename(String newName) {
        name = newName;
        for (Row row : rows) {
            if (row.baseRow != -1) {
                // Only the mask name is written here; the places are written by mapToBase.
                base.setValueAt(newName, row.baseRow, MaskLayoutModel.MASK_PANE);
            }
        }
    }

    private boolean belongs(int baseRow) {
        // Objects.equals lets a null name match the fields with no MASK_PANE.
        return Objects.equals(base.getValueAt(baseRow, MaskLayoutModel.MASK_PANE), name);
    }

    /** Reads the rows from the base model. */
    private void load() {
        rows.clear();
        untracked.clear();
        for (int baseRow = 0; baseRow < base.getRowCount(); baseRow++) {
            if (belongs(baseRow)) {
                rows.add(new Row(baseRow, 0));
            }
        }
        if (available) {
            // The available model gets one empty row at place -1, with no ordering and no gaps
            // filled.
            rows.add(new Row(-1, -1));
            return;
        }
        rows.sort(Comparator.comparingInt(Row::position));
        // unused places between the fields become empty rows
        List<Row> filled = new ArrayList<>();
        int next = 0;
        for (Row row : rows) {
            // Gaps become empty rows. For example, fields at places 0 and 3 give a field, two
            // empty rows at 1 and 2, then the field.
            for (; next < row.position(); next++) {
                filled.add(new Row(-1, next));
            }
            filled.add(row);
            // max keeps next from going back when two fields share a place, so no empty row is put
            // between them.
            next = Math.max(next, row.position() + 1);
        }
        rows.clear();
        rows.addAll(filled);
    }

    private void order() {
        if (!available) {
            rows.sort(Comparator.comparingInt(Row::position));
        }
    }

    // ---- ExtendedFilterModel

    @Override
    public void setDependentOff(int rowIndex) {
        // rowIndex is the index in the current order; the row itself is kept, so later reorders
        // don't lose it.
        untracked.add(rows.get(rowIndex));
    }

    @Override
    public void setDependentOn(int rowIndex) {
        untracked.remove(rows.get(rowIndex));
    }

    /**
     * Numbers the places of the rows in their order and writes mask and place of the fields to
     * the base model; fields that were given this mask in the base model since are taken in at
     * their place.
     */
    @Override
    public void mapToBase() {
        // Fields given another mask in the base since the last load are dropped.
        rows.removeIf(row -> row.baseRow != -1 && !belongs(row.baseRow));
        for (int baseRow = 0; baseRow < base.getRowCount(); baseRow++) {
            final int candidate = baseRow;
            // Fields newly given this mask in the base are appended, and then ordered by their
            // place.
            if (belongs(baseRow) && rows.stream().noneMatch(row -> row.baseRow == candidate)) {
                rows.add(new Row(baseRow, 0));
            }
        }
        order();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.baseRow == -1) {
                // Empty rows take their index as their place, and so do fields, giving places 0 to
                // n-1 with no gaps.
                row.position = i;
            } else if (!available) {
                base.setValueAt(name, row.baseRow, MaskLayoutModel.MASK_PANE);
                base.setValueAt(i, row.baseRow, MaskLayoutModel.MASK_POSITION);
            }
        }
        fireTableChanged(new TableModelEvent(this));
    }

    // ---- rows

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getBaseRow(int rowIndex) {
        return rows.get(rowIndex).baseRow;
    }

    @Override
    public ViewModel getBaseModel() {
        return base;
    }

    @Override
    public int getInverseRow(int baseRow) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).baseRow == baseRow) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getValueIndex(int rowIndex) {
        return rowIndex;
    }

    @Override
    public int getRowIndex(int valueIndex) {
        // Value and row indices are the same; an index past the end gives -1.
        return valueIndex < rows.size() ? valueIndex : -1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return valueOf(rows.get(rowIndex), columnIndex);
    }

    private Object valueOf(Row row, int columnIndex) {
        if (row.baseRow != -1) {
            return base.getValueAt(row.baseRow, columnIndex);
        }
        // An empty row has no base row; only its text, mask name and place are shown, and other
        // columns are null.
        return switch (columnIndex) {
            case MaskLayoutModel.ATT -> EMPTY;
            case MaskLayoutModel.MASK_PANE -> name;
            case MaskLayoutModel.MASK_POSITION -> row.position;
            default -> null;
        };
    }

    @Override
    public Object getValue(int rowIndex, int columnIndex) {
        return getValueAt(rowIndex, columnIndex);
    }

    /**
     * Sets a value of a field in the base model, the place of an empty row here; a new place
     * orders the rows again unless tracking is off for the row.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Row row = rows.get(rowIndex);
        if (row.baseRow != -1) {
            base.setValueAt(value, row.baseRow, columnIndex);
        } else if (columnIndex == MaskLayoutModel.MASK_POSITION && value instanceof Number number) {
            row.position = number.intValue();
        }
        // A tracked place change reorders all rows, so the whole table is reported changed.
        if (columnIndex == MaskLayoutModel.MASK_POSITION && !untracked.contains(row) && !available) {
            order();
            fireTableChanged(new TableModelEvent(this));
        } else {
            fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
        }
    }

    @Override
    public void setValue(Object value, int rowIndex, int columnIndex) {
        setValueAt(value, rowIndex, columnIndex);
    }

    @Override
    public void silentSetValue(Object value, int rowIndex, int columnIndex) {
        setValueAt(value, rowIndex, columnIndex);
    }

    @Override
    public void setVal(Object value, int rowIndex, int columnIndex) {
        setValueAt(value, rowIndex, columnIndex);
    }

    /** The placement is changed by the mask dialog only. */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Adds an unused place behind the last one.
     *
     * @return the new row
     */
    @Override
    public int insertRow() {
        // The new place is one past the highest: with places up to 4 it gets 5, in an empty model
        // 0. The row is appended at the end, whatever the order.
        int position = rows.stream().mapToInt(Row::position).max().orElse(-1) + 1;
        rows.add(new Row(-1, position));
        int index = rows.size() - 1;
        fireTableChanged(new TableModelEvent(this, index, index, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
        return index;
    }

    @Override
    public int insertRow(int linkRowIndex) {
        // The link row is ignored; a new place is always appended.
        return insertRow();
    }

    /**
     * Takes the row out of this model; the field stays in the base model.
     */
    @Override
    public void deleteRow(int rowIndex) {
        // The field keeps its MASK_PANE in the base. The next mapToBase takes it back in unless
        // the pane was changed there.
        untracked.remove(rows.remove(rowIndex));
        fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
    }

    @Override
    public void deleteRows(int[] rowIndex) {
        // The array is sorted and deleted from the highest index down, so earlier indices stay
        // valid. The clone leaves the caller's array unsorted.
        int[] sorted = rowIndex.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            deleteRow(sorted[i]);
        }
    }

    @Override
    public boolean canDelete(int rowIndex) {
        return true;
    }

    @Override
    public boolean isNew(int rowIndex) {
        return rows.get(rowIndex).baseRow == -1;
    }

    @Override
    public boolean isModified(int rowIndex) {
        Row row = rows.get(rowIndex);
        return row.baseRow != -1 && base.isModified(row.baseRow);
    }

    @Override
    public boolean isModified(int rowIndex, int columnIndex) {
        Row row = rows.get(rowIndex);
        return row.baseRow != -1 && base.isModified(row.baseRow, columnIndex);
    }

    @Override
    public boolean isDeleted(int rowIndex) {
        return false;
    }

    @Override
    public boolean isSelectable(int rowIndex) {
        return true;
    }

    @Override
    public Object[] getKeys(int rowIndex) {
        // NR is the key; an empty row returns its own NR value, which is null.
        return new Object[] { getValueAt(rowIndex, MaskLayoutModel.NR) };
    }

    @Override
    public Color getTableColor(int rowIndex, int columnIndex) {
        Row row = rows.get(rowIndex);
        return row.baseRow == -1 ? null : base.getTableColor(row.baseRow, columnIndex);
    }

    @Override
    public Color getMaskColor(int rowIndex, int columnIndex) {
        Row row = rows.get(rowIndex);
        return row.baseRow == -1 ? null : base.getMaskColor(row.baseRow, columnIndex);
    }

    @Override
    public Optional<Color> getForegroundColor(int rowIndex, int columnIndex) {
        Row row = rows.get(rowIndex);
        return row.baseRow == -1 ? Optional.empty() : base.getForegroundColor(row.baseRow, columnIndex);
    }

    @Override
    public boolean isNotNull(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public String checkValueAt(Object value, int rowIndex, int columnIndex) {
        return null;
    }

    @Override
    public Object checkValue(Object value, int rowIndex, int columnIndex) {
        return value;
    }

    // ---- order

    /** Reads the rows from the base model again. */
    @Override
    public void refresh() {
        load();
        fireTableChanged(new TableModelEvent(this));
    }

    @Override
    public void refresh(Condition whereTerm) {
        refresh();
    }

    @Override
    public void refreshRow(int rowIndex) {
        fireTableChanged(new TableModelEvent(this, rowIndex));
    }

    @Override
    public boolean canSort() {
        return true;
    }

    /**
     * Orders the rows of this model by a column; the base model keeps its order.
     */
    @Override
    public boolean sort(int columnIndex, boolean ascending) {
        // Values compare as text, nulls as "", so place 10 sorts before place 2.
        Comparator<Row> comparator = Comparator.comparing(row -> Objects.toString(valueOf(row, columnIndex), ""));
        rows.sort(ascending ? comparator : comparator.reversed());
        fireTableChanged(new TableModelEvent(this));
        return true;
    }

    @Override
    public boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough) {
        return sort(columnIndex, ascending);
    }

    @Override
    public int getSortIndex() {
        // The mask models are ordered by place; the available model reports no sort column.
        return available ? -1 : MaskLayoutModel.MASK_POSITION;
    }

    @Override
    public void exchangeRows(int rowIndex1, int rowIndex2) {
        Collections.swap(rows, rowIndex1, rowIndex2);
        fireTableChanged(new TableModelEvent(this));
    }

    /** Moves the row one place up. */
    @Override
    public int upElement(int modelRowIndex) {
        return moveTo(modelRowIndex, modelRowIndex - 1);
    }

    /** Moves the row one place down. */
    @Override
    public int downElement(int modelRowIndex) {
        return moveTo(modelRowIndex, modelRowIndex + 1);
    }

    private int moveTo(int from, int to) {
        // The available model and moves past either end return the row unchanged.
        if (available || to < 0 || to >= rows.size()) {
            return from;
        }
        Row moved = rows.get(from);
        Row other = rows.get(to);
        // The moved row's place is taken first, because the first setValueAt below changes it.
        int position = moved.position();
        // Both rows are untracked so the two place changes don't reorder the rows between them.
        // finally restores tracking even if a set throws.
        untracked.add(moved);
        untracked.add(other);
        try {
            setValueAt(other.position(), from, MaskLayoutModel.MASK_POSITION);
            setValueAt(position, to, MaskLayoutModel.MASK_POSITION);
        } finally {
            untracked.remove(moved);
            untracked.remove(other);
        }
        // The rows are swapped to match their swapped places, so no sort is needed.
        exchangeRows(from, to);
        return to;
    }

    // ---- listeners

    @Override
    public void addTableModelListener(TableModelListener listener) {
        listeners.add(TableModelListener.class, listener);
    }

    @Override
    public void removeTableModelListener(TableModelListener listener) {
        listeners.remove(TableModelListener.class, listener);
    }

    private void fireTableChanged(TableModelEvent event) {
        // getListeners returns a copy of the array, so listeners may add or remove listeners while
        // being called.
        for (TableModelListener listener : listeners.getListeners(TableModelListener.class)) {
            listener.tableChanged(event);
        }
    }

    @Override
    public void fireEvent() {
        fireTableChanged(new TableModelEvent(this));
    }

    @Override
    public void removeAllListeners() {
        // Removing while iterating is fine, as the loop runs over a copied array.
        for (TableModelListener listener : listeners.getListeners(TableModelListener.class)) {
            listeners.remove(TableModelListener.class, listener);
        }
    }
}
