/*
 * Adapts a view model to the report table interface for either a chosen subset of its rows or all
 * of them. Row numbers seen by callers count within the rows array, and each lookup maps them
 * through that array to model rows, while columns are found by name through findColumn. The
 * iterator hands out Row objects that read back through the outer table. Links load a generated
 * detail model whose master rows are either all rows of this table or the single row asked about.
 */
package xcnf.core.report.helper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.IntStream;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;

/**
 * A {@link ViewTableModel} over some or all rows of a view model. The detail rows of a link are
 * loaded by a model generated for the link, with the rows of this table as its master rows.
 */
public final class SimpleViewTableModel implements ViewTableModel {

    private final ViewModel model;
    /**
     * Holds model row indexes in table order, so table row i is model row rows[i]. For example, a
     * selection {4, 7} makes table row 1 read model row 7.
     */
    private final int[] rows;

    /**
     * @param model the model
     * @param selectedRows the rows of the model to take, null for all
     */
    public SimpleViewTableModel(final ViewModel model, final int[] selectedRows) {
        this.model = Objects.requireNonNull(model);
        // The selection is copied so later changes to the caller's array do not reach this table.
        // With null, the row count is read only here, so rows added to the model afterwards are
        // not seen.
        this.rows = selectedRows == null ? IntStream.range(0, model.getRowCount()).toArray() : selectedRows.clone();
    }

    public SimpleViewTableModel(final ViewModel model) {
        this(model, null);
    }

    @Override
    public String getViewName() {
        return model.getViewDesc().getViewName();
    }

    @Override
    public int getRowCount() {
        return rows.length;
    }

    @Override
    public List<String> getColumnNames() {
        List<String> names = new ArrayList<>(model.getColumnCount());
        for (int i = 0; i < model.getColumnCount(); i++) {
            names.add(model.getColumnDesc(i).columnName);
        }
        return names;
    }

    @Override
    public int getColumnIndex(final String columnName) {
        return model.findColumn(columnName);
    }

    @Override
    public AbstractColumnDesc getColumnDesc(final String columnName) {
        int column = model.findColumn(columnName);
        if (column == -1) {
            throw new IllegalArgumentException("unknown column " + columnName + " in view " + getViewName());
        }
        return model.getColumnDesc(column);
    }

    @Override
    public String getColumnLabel(final int columnIndex) {
        return model.getColumnDesc(columnIndex).columnLabel;
    }

    @Override
    public String getColumnMaskLabel(final int columnIndex) {
        return model.getColumnDesc(columnIndex).maskLabel;
    }

    @Override
    public Object getValueAt(final int row, final String columnName) {
        // Row -1 means no row and gives null instead of indexing rows[-1].
        if (row == -1) {
            return null;
        }
        int column = model.findColumn(columnName);
        // An unknown column gives null here, while getColumnDesc throws for it.
        return column == -1 ? null : model.getValueAt(rows[row], column);
    }

    @Override
    public int getRowIndex(final String value, final String columnName) {
        int column = model.findColumn(columnName);
        if (column == -1) {
            return -1;
        }
        for (int i = 0; i < rows.length; i++) {
            // Compares string forms, with a null cell staying null, so a null value matches a null
            // cell. The result is the table row, not the model row.
            if (Objects.equals(value, Objects.toString(model.getValueAt(rows[i], column), null))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public LinkDesc[] getLinkDescs() {
        LinkDesc[] linkDescs = model.getViewDesc().getLinkDescs(model.getViewContext());
        // A null array of links becomes an empty array so callers can loop over it without a
        // check.
        return linkDescs == null ? new LinkDesc[0] : linkDescs;
    }

    @Override
    public ViewTableModel getLinkedModel(final String linkName) {
        return linkedModel(linkName, rows);
    }

    private ViewTableModel linkedModel(final String linkName, final int[] masterRows) {
        LinkDesc linkDesc = LinkDesc.getByName(getLinkDescs(), linkName);
        if (linkDesc == null) {
            throw new IllegalArgumentException("unknown link " + linkName + " of view " + getViewName());
        }
        ViewModel detail = ViewModelGenerators.generateViewModel(model.getViewContext(), model, linkDesc);
        // The master rows are model row indexes of this model, and the clone keeps the detail
        // model from sharing this table's array.
        detail.setMasterRows(masterRows.clone());
        try {
            // refresh must follow setMasterRows to load the detail rows. The IOException is
            // wrapped because the interface methods do not declare it.
            detail.refresh();
        } catch (IOException exc) {
            throw new UncheckedIOException("can't load the rows of link " + linkName, exc);
        }
        return new SimpleViewTableModel(detail);
    }

    @Override
    public Iterator<ViewRowModel> iterator() {
        return new Iterator<>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < rows.length;
            }

            @Override
            public ViewRowModel next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Hands out the current table row and then advances; each call makes a new Row.
                return new Row(next++);
            }
        };
    }

    private final class Row implements ViewRowModel {
        private final int row;

        Row(final int row) {
            this.row = row;
        }

        @Override
        public Object getValueAt(final String columnName) {
            return SimpleViewTableModel.this.getValueAt(row, columnName);
        }

        @Override
        public Object[] getKeyValues() {
            int[] keys = model.getKeyIndizes();
            if (keys == null) {
                return new Object[0];
            }
            // Each key column is read in the model row behind this table row, in the order of
            // getKeyIndizes.
            return IntStream.of(keys).mapToObj(k -> model.getValueAt(rows[row], k)).toArray();
        }

        @Override
        public ViewTableModel getLinkedModel(final String linkName) {
            // Only this row's model index is passed as the master row, so the detail holds just
            // the rows linked to it.
            return linkedModel(linkName, new int[] {rows[row]});
        }

        @Override
        public ViewTableModel getFullModel() {
            return SimpleViewTableModel.this;
        }
    }
}
