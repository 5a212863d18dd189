package xcnf.core.diagramm.jfreechart;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;

import xcnf.core.diagramm.Diagramm;

/**
 * A diagram over numbers: the x values of the curves are numbers.
 */
public final class NumberXYChart extends XYChart {

    public NumberXYChart(final Diagramm diagramm) {
        super(diagramm);
    }

    @Override
    protected ValueAxis createDomainAxis() {
        NumberAxis axis = getBeschreibung().createNumberAxis();
        // The range follows the data and is not widened to 0, so x values from 1000 to 1010 fill
        // the axis.
        axis.setAutoRangeIncludesZero(false);
        return axis;
    }
}
