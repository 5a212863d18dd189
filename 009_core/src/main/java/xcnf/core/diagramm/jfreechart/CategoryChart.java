/*
 * Turns the curves of a diagram into a category plot. Each curve becomes a row of a category data
 * set whose columns are the x values as text, and the first curve's Darstellung picks the
 * renderer. Chart.getChart passes only curves with points, so the list here is not empty and
 * get(0) is safe.
 */
package xcnf.core.diagramm.jfreechart;

import java.util.List;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

import xcnf.core.diagramm.Darstellung;
import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.Kurve;

/**
 * A diagram over texts, for example places: the x values of the curves are shown as categories in
 * the order they first occur; drawn as columns if the first curve is drawn as columns, else as
 * lines.
 */
public final class CategoryChart extends Chart {

    public CategoryChart(final Diagramm diagramm) {
        super(diagramm);
    }

    @Override
    protected Plot createPlot(final List<Kurve> kurven) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (int series = 0; series < kurven.size(); series++) {
            Kurve kurve = kurven.get(series);
            // Only the directly preceding curve is compared. Names A, A, A give A, A (2), A (3),
            // but A, B, A give A, B, A, so the first and third curves share one row of the data
            // set.
            String key = kurve.getName() + (series > 0 && kurven.get(series - 1).getName().equals(kurve.getName()) ? " (" + (series + 1) + ")" : "");
            for (Kurve.Punkt punkt : kurve.getPunkte()) {
                // Categories appear in the order their text first occurs over all curves. A
                // repeated x within one row replaces the earlier y rather than adding to it.
                dataset.addValue(punkt.getY(), key, String.valueOf(punkt.getX()));
            }
        }
        CategoryItemRenderer renderer;
        // The first curve alone decides: if it is SAEULE, every curve is drawn as bars whatever
        // its own Darstellung.
        if (kurven.get(0).getDarstellung() == Darstellung.SAEULE) {
            renderer = new BarRenderer();
        } else {
            LineAndShapeRenderer lineRenderer = new LineAndShapeRenderer(true, true);
            for (int series = 0; series < kurven.size(); series++) {
                // Lines are hidden only for PUNKTE, while the (true, true) constructor keeps
                // shapes visible for every series.
                lineRenderer.setSeriesLinesVisible(series, kurven.get(series).getDarstellung() != Darstellung.PUNKTE);
                lineRenderer.setSeriesShape(series, shape(kurven.get(series).getShapeStyle()));
            }
            renderer = lineRenderer;
        }
        // Colours go to whichever renderer was chosen; a curve without a colour keeps the
        // renderer's default paint for its series index.
        for (int series = 0; series < kurven.size(); series++) {
            if (kurven.get(series).getColor() != null) {
                renderer.setSeriesPaint(series, kurven.get(series).getColor());
            }
        }
        CategoryAxis categoryAxis = new CategoryAxis(getBeschreibung().getAxisDescription());
        NumberAxis valueAxis = new NumberAxis();
        CategoryPlot plot = new CategoryPlot(dataset, categoryAxis, valueAxis, renderer);
        // Only the value-axis grid lines follow the X grid line flag; category grid lines stay at
        // the plot's default.
        plot.setRangeGridlinesVisible(getBeschreibung().isXGridlineVisible());
        return plot;
    }
}
