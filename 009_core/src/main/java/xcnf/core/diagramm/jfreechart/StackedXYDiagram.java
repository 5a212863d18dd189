/*
 * Builds a stacked area plot. Each curve becomes an XYSeries in a DefaultTableXYDataset, drawn by
 * a StackedXYAreaRenderer2 with the curve colours and the description's grid. Points with equal x
 * within one curve are summed before stacking. The x axis becomes a time axis as soon as any point
 * of any curve has a Date as its x.
 */
package xcnf.core.diagramm.jfreechart;

import java.util.Date;
import java.util.List;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer2;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYSeries;

import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.Kurve;

/**
 * A diagram of stacked areas: the curves are added up; an x value a curve lacks counts as 0 there.
 * Dates on the x axis give a time axis.
 */
public final class StackedXYDiagram extends Chart {

    public StackedXYDiagram(final Diagramm diagramm) {
        super(diagramm);
    }

    @Override
    protected Plot createPlot(final List<Kurve> kurven) {
        DefaultTableXYDataset dataset = new DefaultTableXYDataset();
        boolean dates = false;
        for (int series = 0; series < kurven.size(); series++) {
            Kurve kurve = kurven.get(series);
            // Every key gets the one-based index, for example "A (1)" and "A (2)", so equal names
            // never clash. The series keeps x sorted and rejects duplicate x values, which is why
            // equal x values are merged by hand below.
            XYSeries xySeries = new XYSeries(kurve.getName() + " (" + (series + 1) + ")", true, false);
            for (Kurve.Punkt punkt : kurve.getPunkte()) {
                Object x = punkt.getX();
                dates |= x instanceof Date;
                // An x that is neither a Date nor a Number fails here with a ClassCastException.
                double xValue = x instanceof Date date ? date.getTime() : ((Number) x).doubleValue();
                int index = xySeries.indexOf(xValue);
                // Example: points (5, 2) and (5, 3) in one curve give the single item (5, 5).
                if (index >= 0) {
                    xySeries.updateByIndex(index, xySeries.getY(index).doubleValue() + punkt.getY().doubleValue());
                } else {
                    xySeries.add(xValue, punkt.getY());
                }
            }
            dataset.addSeries(xySeries);
        }
        StackedXYAreaRenderer2 renderer = new StackedXYAreaRenderer2();
        for (int series = 0; series < kurven.size(); series++) {
            if (kurven.get(series).getColor() != null) {
                renderer.setSeriesPaint(series, kurven.get(series).getColor());
            }
        }
        // One Date anywhere picks the time axis for all curves.
        ValueAxis domainAxis = dates ? getBeschreibung().createTimeAxis() : getBeschreibung().createNumberAxis();
        XYPlot plot = new XYPlot(dataset, domainAxis, new NumberAxis(), renderer);
        applyGrid(plot);
        return plot;
    }
}
