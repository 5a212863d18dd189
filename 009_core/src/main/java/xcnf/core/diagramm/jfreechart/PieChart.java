package xcnf.core.diagramm.jfreechart;

import java.util.List;

import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.data.general.DefaultPieDataset;

import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.Kurve;

/**
 * A pie diagram of the first curve: a slice per x value, the y values of equal x values added.
 */
public final class PieChart extends Chart {

    public PieChart(final Diagramm diagramm) {
        super(diagramm);
    }

    @Override
    protected Plot createPlot(final List<Kurve> kurven) {
        DefaultPieDataset<String> dataset = new DefaultPieDataset<>();
        // Only the first curve is shown.
        for (Kurve.Punkt punkt : kurven.get(0).getPunkte()) {
            String key = String.valueOf(punkt.getX());
            // The lookup is guarded by getIndex, because getValue rejects a key that is not yet
            // present. For example, x "A" with y 2 and 3 gives one slice of 5.
            Number before = dataset.getIndex(key) >= 0 ? dataset.getValue(key) : null;
            double value = punkt.getY().doubleValue() + (before == null ? 0 : before.doubleValue());
            dataset.setValue(key, value);
        }
        return new PiePlot<>(dataset);
    }
}
