/*
 * Builds the XY line plot used for time diagrams and, through NumberXYChart, for number diagrams.
 * The curves go into a KurvenSource drawn by an XYSelectionLineAndShapeRenderer with per-curve
 * lines, symbols, stroke and colour. The x axis comes from createDomainAxis, a time axis here,
 * which NumberXYChart overrides with a number axis.
 */
package xcnf.core.diagramm.jfreechart;

import java.util.List;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;

import xcnf.core.diagramm.Darstellung;
import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.Kurve;

/**
 * A diagram over time: the x values of the curves are dates.
 */
public class XYChart extends Chart {

    public XYChart(final Diagramm diagramm) {
        super(diagramm);
    }

    /**
     * @return the x axis
     */
    protected ValueAxis createDomainAxis() {
        return getBeschreibung().createTimeAxis();
    }

    @Override
    protected Plot createPlot(final List<Kurve> kurven) {
        KurvenSource source = new KurvenSource(kurven);
        NumberAxis rangeAxis = new NumberAxis();
        // The y range fits the data instead of always reaching down to 0.
        rangeAxis.setAutoRangeIncludesZero(false);
        XYSelectionLineAndShapeRenderer renderer = new XYSelectionLineAndShapeRenderer(true, true);
        // Selected points get a 10-unit square centred on them, larger than the 6-unit default
        // symbols.
        renderer.setSelectionShape(new java.awt.geom.Rectangle2D.Double(-5, -5, 10, 10));
        for (int series = 0; series < kurven.size(); series++) {
            Kurve kurve = kurven.get(series);
            Darstellung darstellung = kurve.getDarstellung();
            renderer.setSeriesLinesVisible(series, darstellung != Darstellung.PUNKTE);
            // Symbols are shown only for curves with a shape style, although shape still sets a
            // circle for null.
            renderer.setSeriesShapesVisible(series, kurve.getShapeStyle() != null);
            renderer.setSeriesShape(series, shape(kurve.getShapeStyle()));
            // The width comes from the Darstellung's thickness, the dash pattern from the curve's
            // line style.
            renderer.setSeriesStroke(series, stroke(kurve.getLineStyle(), darstellung.getThickness()));
            if (kurve.getColor() != null) {
                renderer.setSeriesPaint(series, kurve.getColor());
            }
        }
        XYPlot plot = new XYPlot(source, createDomainAxis(), rangeAxis, renderer);
        // Without an axis position the domain axis stays at the plot's default location.
        if (getBeschreibung().getAxisPosition() != null) {
            plot.setDomainAxisLocation(getBeschreibung().getAxisPosition().getAxisLocation());
        }
        applyGrid(plot);
        return plot;
    }
}
