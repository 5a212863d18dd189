/*
 * Adds point dragging to the selectable chart panel. mousePressed remembers the point entity under
 * the cursor, mouseDragged turns the cursor's screen y into a data value and writes it into the
 * KurvenSource, and mouseReleased ends the drag. While a point is held, ChartPanel gets none of
 * these events, so no zoom rectangle starts. Zoom is off in both directions anyway.
 */
package xcnf.core.diagramm.jfreechart;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;

/**
 * A chart panel in which the points of the curves can be dragged up and down to change their y
 * values; changed points show their values.
 */
public final class EditableChartPanel extends SelectableChartPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The point being dragged: set only between a press on a KurvenSource point and the next
     * release, null otherwise.
     */
    private XYItemEntity dragged;

    public EditableChartPanel(final JFreeChart chart, final boolean properties, final boolean save, final boolean print,
            final boolean zoom, final boolean tooltips) {
        super(chart, properties, save, print, zoom, tooltips);
        setDomainZoomable(false);
        setRangeZoomable(false);
        // Edit mode with hidden item labels is set only when the plot is an XYPlot drawn by the
        // selection renderer. Other charts keep their look.
        if (chart.getPlot() instanceof XYPlot plot && plot.getRenderer() instanceof XYSelectionLineAndShapeRenderer renderer) {
            renderer.setIsInEditMode(true);
            renderer.setDefaultItemLabelsVisible(false);
        }
    }

    /**
     * @return the curves of the chart, null if it has none that can be edited
     */
    public KurvenSource getKurvenSource() {
        // Null for category, pie and stacked charts, whose plots are not XYPlots or whose data
        // sets are no KurvenSource.
        return getChart().getPlot() instanceof XYPlot plot && plot.getDataset() instanceof KurvenSource source ? source : null;
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        ChartEntity entity = getEntityForPoint(event.getX(), event.getY());
        // Only points of a KurvenSource can be dragged; presses anywhere else reach ChartPanel as
        // usual.
        if (entity instanceof XYItemEntity item && item.getDataset() instanceof KurvenSource) {
            dragged = item;
            return;
        }
        super.mousePressed(event);
    }

    @Override
    public void mouseDragged(final MouseEvent event) {
        if (dragged == null) {
            super.mouseDragged(event);
            return;
        }
        XYPlot plot = (XYPlot) getChart().getPlot();
        ChartRenderingInfo info = getChartRenderingInfo();
        Rectangle2D dataArea = getScreenDataArea();
        // Before the chart has been painted there is no rendering info or data area, and the drag
        // is ignored.
        if (info == null || dataArea == null) {
            return;
        }
        // The screen point is mapped first to the chart's Java2D space, which differs when the
        // panel scales the chart, and then to a value on the range axis. Only y is used, so the
        // point keeps its x.
        double y = plot.getRangeAxis().java2DToValue(translateScreenToJava2D(event.getPoint()).getY(), dataArea,
                plot.getRangeAxisEdge());
        ((KurvenSource) dragged.getDataset()).setY(dragged.getSeriesIndex(), dragged.getItem(), y);
    }

    @Override
    public void mouseReleased(final MouseEvent event) {
        // The release that ends a drag is consumed and not passed on.
        if (dragged != null) {
            dragged = null;
            return;
        }
        super.mouseReleased(event);
    }
}
