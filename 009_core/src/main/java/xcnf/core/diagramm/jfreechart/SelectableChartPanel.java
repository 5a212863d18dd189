package xcnf.core.diagramm.jfreechart;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.XYItemEntity;

/**
 * A chart panel in which a click on a point of a curve selects it (a click with Ctrl adds it to the
 * selection, a click beside the points clears the selection).
 */
public class SelectableChartPanel extends ChartPanel {

    private static final long serialVersionUID = 1L;

    public SelectableChartPanel(final JFreeChart chart, final boolean properties, final boolean save, final boolean print,
            final boolean zoom, final boolean tooltips) {
        super(chart, properties, save, print, zoom, tooltips);
        addChartMouseListener(new ChartMouseListener() {
            @Override
            public void chartMouseClicked(final ChartMouseEvent event) {
                select(event);
            }

            @Override
            public void chartMouseMoved(final ChartMouseEvent event) {
                // selection changes on clicks only
            }
        });
    }

    private void select(final ChartMouseEvent event) {
        KurvenSource source = null;
        if (event.getEntity() instanceof XYItemEntity item && item.getDataset() instanceof KurvenSource kurven) {
            source = kurven;
            // Without Ctrl the selection is cleared first. The clicked point is then toggled, so
            // clicking the only selected point unselects it.
            if (!event.getTrigger().isControlDown()) {
                source.clearSelection();
            }
            source.setSelected(item.getSeriesIndex(), item.getItem(), !source.isSelected(item.getSeriesIndex(), item.getItem()));
        } else if (getChart().getPlot() instanceof org.jfree.chart.plot.XYPlot plot
                && plot.getDataset() instanceof KurvenSource kurven) {
            kurven.clearSelection();
        }
    }
}
