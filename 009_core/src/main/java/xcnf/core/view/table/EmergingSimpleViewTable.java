/*
 * Table for emerging views whose row sorter sorts on each column's sort value instead of the raw
 * cell value, and cycles a column through ascending, descending and unsorted. The sorter is
 * installed in the constructor over a forwarding model of the view model. A false sortable flag
 * disables every column. Headers use the default header renderer unless a subclass turns on the
 * centered, decorated one.
 */
package xcnf.core.view.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import xcnf.core.swing.AbstractTableHeaderCellRenderer;
import xcnf.core.swing.DefaultTableHeaderCellRenderer;
import xcnf.core.view.model.ForwardingViewModel;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;

/**
 * <p>Emerging view table whose row sorter switches sorting off when a column that is sorted descending as the
 * primary sort key is toggled again.</p>
 */
@Deprecated(since="11.0")
public class EmergingSimpleViewTable extends AbstractViewTable {

    private static final long serialVersionUID = 1;


    public EmergingSimpleViewTable(ViewModel viewModel, GridColumnModel gridColumnModel, boolean sortable) {
        super(viewModel, gridColumnModel, sortable);

        setRowSorter(new TableRowSorter<ForwardingViewModel.SimpleForwardingViewModel>(new ForwardingViewModel.SimpleForwardingViewModel(viewModel) {

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Each cell is passed through its column's getValueForSort, so the sorter compares
                // the value the column derives from the raw cell.
                return getColumnDesc(columnIndex).getValueForSort(rowIndex, super.getValueAt(rowIndex, columnIndex));
            }

        }) {

            @Override
            public void toggleSortOrder(final int column) {
                // descending on the primary sort key switches sorting off
                if (column >= 0 && column < getModelWrapper().getColumnCount() && isSortable(column)) {
                    List<SortKey> keys = new ArrayList<SortKey>(getSortKeys());
                    if (!keys.isEmpty()) {
                        SortKey sortKey = keys.get(0);
                        if (sortKey.getColumn() == column && sortKey.getSortOrder() == SortOrder.DESCENDING) {
                            // Null clears every sort key, secondary ones included.
                            setSortKeys(null);
                            return;
                        }
                    }
                }

                super.toggleSortOrder(column);
            }

            @Override
            public boolean isSortable(final int column) {
                // The constructor flag gates every column, so with sortable false toggling never
                // sorts.
                return sortable && super.isSortable(column);
            }

        });
    }

    @Override
    public final void setRowSorter(RowSorter<? extends TableModel> sorter) {
        super.setRowSorter(sorter);
    }

    @Override
    protected final boolean isEmerging() {
        return true;
    }

    @Override
    protected final TableCellRenderer createTableHeaderRenderer() {
        // The decorated renderer wraps the header's current default renderer; the plain one does
        // not use it.
        return useDecoratedTableHeaderCellRenderer() ? new DecoratedTableHeaderCellRenderer(getTableHeader().getDefaultRenderer()) :
            new DefaultTableHeaderCellRenderer();
    }

    /**
     * Subclasses return true to get the decorated, centered headers.
     */
    protected boolean useDecoratedTableHeaderCellRenderer() {
        return false;
    }

    @Override
    public void configure() {
        configure(true, false);
    }

    private static final class DecoratedTableHeaderCellRenderer extends AbstractTableHeaderCellRenderer {

        private DecoratedTableHeaderCellRenderer(TableCellRenderer tableHeaderDefaultRenderer) {
            super(tableHeaderDefaultRenderer);
            // Only a DefaultTableCellRenderer delegate is centered; other delegates keep their
            // alignment.
            if (delegate() instanceof DefaultTableCellRenderer) {
                ((DefaultTableCellRenderer) delegate()).setHorizontalAlignment(SwingConstants.CENTER);
            }
        }
    }
}
