package xcnf.core.diagramm.jfreechart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.DateTick;
import org.jfree.chart.axis.Tick;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;

/**
 * A time axis whose tick labels may be turned by an angle, anchored as given.
 */
public final class GemaDateAxis extends org.jfree.chart.axis.DateAxis {

    private static final long serialVersionUID = 1L;

    private final TextAnchor labelAnchor;
    private final TextAnchor rotationAnchor;
    private final double angle;

    /**
     * An axis with horizontal tick labels.
     */
    public GemaDateAxis() {
        // With no anchor, the superclass ticks are returned unchanged.
        this(null, null, 0);
    }

    /**
     * @param labelAnchor the anchor of the tick labels
     * @param rotationAnchor the point the labels are turned about
     * @param angle the angle in radians
     */
    public GemaDateAxis(final TextAnchor labelAnchor, final TextAnchor rotationAnchor, final double angle) {
        this.labelAnchor = labelAnchor;
        this.rotationAnchor = rotationAnchor;
        this.angle = angle;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected List refreshTicksHorizontal(final Graphics2D g2, final Rectangle2D dataArea, final RectangleEdge edge) {
        // The superclass picks the dates and texts. Only their anchors and angle are replaced
        // here, and ticks of other types are kept as they are.
        List ticks = super.refreshTicksHorizontal(g2, dataArea, edge);
        if (labelAnchor == null) {
            return ticks;
        }
        List<Tick> turned = new ArrayList<>(ticks.size());
        for (Object tick : ticks) {
            if (tick instanceof DateTick dateTick) {
                turned.add(new DateTick(dateTick.getTickType(), dateTick.getDate(), dateTick.getText(), labelAnchor,
                        rotationAnchor, angle));
            } else {
                turned.add((Tick) tick);
            }
        }
        return turned;
    }
}
