/*
 * Decides, for each cell of a cross table, how to show it: a CrossValue is unwrapped and its
 * aggregate is drawn with the aggregate's own renderer, a plain value goes to the column renderer
 * given at construction, and without one the inherited default renderer handles it. The table
 * path, the model path and the text path all apply this same order of checks, so a cell is shown
 * by the same renderer on screen and as text.
 */
package xcnf.core.view.export;

import java.awt.Component;

import javax.swing.JTable;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.table.DataModel;

/**
 * Renders the cells of a cross table. A cell holding an aggregate ({@link CrossValue}) shows its
 * value with the aggregate's renderer (a count as integer, otherwise the source column's renderer);
 * other cells go to the renderer of the column, or are shown as text.
 */
final class CrossRenderer extends XcnfDefaultRenderer {

    /**
     * Null when built with the no-argument constructor; plain values then fall back to the
     * inherited behaviour, and isNumber reports false.
     */
    private final CellRenderer columnRenderer;

    CrossRenderer() {
        this.columnRenderer = null;
    }

    /**
     * @param columnRenderer the renderer of the source column, used for plain values
     */
    CrossRenderer(final CellRenderer columnRenderer) {
        this.columnRenderer = columnRenderer;
    }

    private CrossRenderer(final CrossRenderer original) {
        super(original);
        // Clones the column renderer as well instead of sharing the instance; a null one stays
        // null.
        this.columnRenderer = original.columnRenderer == null ? null : original.columnRenderer.makeClone();
    }

    @Override
    public CellRenderer makeClone() {
        return new CrossRenderer(this);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        // The CrossValue check comes first, so an aggregate cell never reaches the column renderer
        // even when one is set; for such cells the selection and focus flags are not passed on.
        if (value instanceof CrossValue crossValue) {
            return renderAggregate(crossValue);
        }
        if (columnRenderer != null) {
            return columnRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    public Component getModelCellRendererComponent(final DataModel model, final Object value, final int row, final int column) {
        if (value instanceof CrossValue crossValue) {
            return renderAggregate(crossValue);
        }
        if (columnRenderer != null) {
            return columnRenderer.getModelCellRendererComponent(model, value, row, column);
        }
        return super.getModelCellRendererComponent(model, value, row, column);
    }

    @Override
    public String getText(final DataModel model, final Object value, final int row, final int column) {
        if (value instanceof CrossValue crossValue) {
            CellRenderer renderer = crossValue.getRenderer();
            Object aggregate = crossValue.getValue(false);
            if (renderer != null) {
                return renderer.getText(crossValue.getModel(), aggregate, crossValue.getRow(), crossValue.getColumn());
            }
            // Without an aggregate renderer, a null aggregate shows as an empty string rather than
            // the text null.
            return aggregate == null ? "" : aggregate.toString();
        }
        if (columnRenderer != null) {
            return columnRenderer.getText(model, value, row, column);
        }
        return super.getText(model, value, row, column);
    }

    /**
     * Renders against the model, row and column held by the aggregate rather than those of the
     * cross table cell.
     */
    private Component renderAggregate(final CrossValue crossValue) {
        CellRenderer renderer = crossValue.getRenderer();
        Object aggregate = crossValue.getValue(false);
        if (renderer != null) {
            return renderer.getModelCellRendererComponent(crossValue.getModel(), aggregate, crossValue.getRow(),
                    crossValue.getColumn());
        }
        return super.getModelCellRendererComponent(crossValue.getModel(), aggregate, crossValue.getRow(),
                crossValue.getColumn());
    }

    @Override
    public boolean isNumber() {
        // Only the column renderer decides; without one the cells are not treated as numbers,
        // whatever the aggregates hold.
        return columnRenderer != null && columnRenderer.isNumber();
    }
}
