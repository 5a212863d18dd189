/*
 * Builds a JFreeChart for a diagram. getChart drops curves without points, asks the subclass for
 * the plot through createPlot, then applies background, titles and legend from the diagram's
 * description. The helpers applyGrid, stroke and shape let the subclasses draw grid lines, dashes
 * and point symbols alike. The description is fetched from the diagram on every call, so each
 * chart reflects its current state.
 */
package xcnf.core.diagramm.jfreechart;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.util.ShapeUtils;

import xcnf.core.diagramm.Diagramm;
import xcnf.core.diagramm.DiagrammBeschreibung;
import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.LineStyle;
import xcnf.core.diagramm.ShapeStyle;

/**
 * Builds the chart of a diagram from its curves; the subclasses give the kind of plot, this class
 * the titles, legend and colours of the diagram's description.
 */
public abstract class Chart {

    /**
     * The diagram that supplies the curves and description of every chart built by this instance;
     * fixed for the instance's lifetime.
     */
    private final Diagramm diagramm;

    protected Chart(final Diagramm diagramm) {
        this.diagramm = diagramm;
    }

    protected final Diagramm getDiagramm() {
        return diagramm;
    }

    protected final DiagrammBeschreibung getBeschreibung() {
        return diagramm.getDiagrammBeschreibung();
    }

    /**
     * @return the chart, null if the diagram has no curve with points
     */
    public final JFreeChart getChart() {
        // Curves without points are removed before createPlot, so subclasses get a non-empty,
        // unmodifiable list in which every curve has at least one point.
        List<Kurve> kurven = diagramm.getKurven().stream().filter(kurve -> !kurve.getPunkte().isEmpty()).toList();
        if (kurven.isEmpty()) {
            return null;
        }
        DiagrammBeschreibung beschreibung = getBeschreibung();
        // The plot comes first so its background can be set. The chart is built with a null title,
        // and a title is added below only when text exists.
        Plot plot = createPlot(kurven);
        plot.setBackgroundPaint(beschreibung.getPlotBackground());
        // The legend flag decides whether JFreeChart creates a legend at all; when it is false,
        // getLegend below returns null and the legend settings are skipped.
        JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, beschreibung.isLegendVisible());
        chart.setBackgroundPaint(beschreibung.getBackgroundColor());
        if (beschreibung.getTitleText() != null && !beschreibung.getTitleText().isEmpty()) {
            TextTitle title = new TextTitle(beschreibung.getTitleText(),
                    JFreeChart.DEFAULT_TITLE_FONT.deriveFont(beschreibung.getTitleFontSize()));
            title.setPaint(beschreibung.getTitleColor());
            chart.setTitle(title);
        }
        if (beschreibung.getSubTitleText() != null && !beschreibung.getSubTitleText().isEmpty()) {
            // The subtitle uses a plain sans-serif font whose size is rounded to whole points, for
            // example 10.6 becomes 11, while the title derives its size from the default title
            // font.
            TextTitle subTitle = new TextTitle(beschreibung.getSubTitleText(),
                    new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(beschreibung.getSubTitleFontSize())));
            subTitle.setPaint(beschreibung.getSubTitleColor());
            chart.addSubtitle(subTitle);
        }
        LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setItemFont(legend.getItemFont().deriveFont(beschreibung.getLegendFontSize()));
            // Without a position the legend keeps JFreeChart's default edge.
            if (beschreibung.getLegendPosition() != null) {
                legend.setPosition(beschreibung.getLegendPosition().getRectangleEdge());
            }
        }
        return chart;
    }

    /**
     * @param kurven the curves with points
     * @return the plot of the curves
     */
    protected abstract Plot createPlot(List<Kurve> kurven);

    /**
     * Applies the grid lines of the description to an XY plot.
     */
    protected final void applyGrid(final XYPlot plot) {
        // Domain and range grid lines both follow the X settings of the description: one flag,
        // colour, style and width serve both directions.
        DiagrammBeschreibung beschreibung = getBeschreibung();
        plot.setDomainGridlinesVisible(beschreibung.isXGridlineVisible());
        plot.setRangeGridlinesVisible(beschreibung.isXGridlineVisible());
        if (beschreibung.getXGridlineColor() != null) {
            plot.setDomainGridlinePaint(beschreibung.getXGridlineColor());
            plot.setRangeGridlinePaint(beschreibung.getXGridlineColor());
        }
        // A missing width counts as 1, so a DASHED style without a width gives a 6-on, 4-off
        // stroke of width 1.
        Stroke stroke = stroke(beschreibung.getXGridlineLineStyle(),
                beschreibung.getXGridlineWidth() == null ? 1 : beschreibung.getXGridlineWidth());
        plot.setDomainGridlineStroke(stroke);
        plot.setRangeGridlineStroke(stroke);
    }

    /**
     * @return the stroke of a line style, solid for none
     */
    protected static Stroke stroke(final LineStyle lineStyle, final float width) {
        // The dash arrays do not scale with the width. DASHED draws 6 units on and 4 off. DOTTED
        // draws 1 on and 3 off with round caps, which lengthen each short dash by the line width
        // and make it a round dot.
        if (lineStyle == LineStyle.DASHED) {
            return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {6f, 4f}, 0f);
        }
        if (lineStyle == LineStyle.DOTTED) {
            return new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[] {1f, 3f}, 0f);
        }
        // A null style and any style other than DASHED or DOTTED give a solid line.
        return new BasicStroke(width);
    }

    /**
     * @return the symbol of a shape style, a circle for none
     */
    protected static Shape shape(final ShapeStyle shapeStyle) {
        // Every symbol is centred on the origin so the renderer can place it on the data point.
        // Square and circle span 6 units, while diamond and triangle use the ShapeUtils size 4.
        // Null and any unlisted style give the circle.
        if (shapeStyle == null) {
            return new Ellipse2D.Double(-3, -3, 6, 6);
        }
        return switch (shapeStyle) {
            case SQUARE -> new Rectangle2D.Double(-3, -3, 6, 6);
            case DIAMOND -> ShapeUtils.createDiamond(4);
            case TRIANGLE -> ShapeUtils.createUpTriangle(4);
            default -> new Ellipse2D.Double(-3, -3, 6, 6);
        };
    }
}
