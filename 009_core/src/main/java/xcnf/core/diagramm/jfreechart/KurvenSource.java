/*
 * Exposes a list of Kurve objects to JFreeChart as an XY data set, one series per curve and one
 * item per point. Values are read from the points on each call, not cached. Selection and modified
 * flags per point are offered alongside. setSelected, setY and clearSelection change the curves
 * and fire a dataset change so the chart redraws.
 */
package xcnf.core.diagramm.jfreechart;

import java.util.Date;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.xy.AbstractXYDataset;

import xcnf.core.diagramm.Kurve;

/**
 * The curves of a diagram as XY data set: a series per curve. Dates on the x axis are given as
 * milliseconds. The data set also tells which points are selected or changed.
 */
public final class KurvenSource extends AbstractXYDataset {

    private static final long serialVersionUID = 1L;

    /**
     * Copied at construction, so later changes to the caller's list do not shift series indexes.
     * The curves themselves are shared and changed in place.
     */
    private final transient List<Kurve> kurven;

    public KurvenSource(final List<Kurve> kurven) {
        this.kurven = List.copyOf(kurven);
    }

    public List<Kurve> getKurven() {
        return kurven;
    }

    @Override
    public int getSeriesCount() {
        return kurven.size();
    }

    @Override
    public Comparable<?> getSeriesKey(final int series) {
        // equal names would merge in the legend
        String name = kurven.get(series).getName();
        // Every earlier curve is compared, so A, B, A give A, B, A (3): the suffix is the
        // one-based series index, not a count of equal names.
        for (int i = 0; i < series; i++) {
            if (kurven.get(i).getName().equals(name)) {
                return name + " (" + (series + 1) + ")";
            }
        }
        return name;
    }

    @Override
    public DomainOrder getDomainOrder() {
        // NONE tells JFreeChart not to assume sorted x values, so points may come in any order.
        return DomainOrder.NONE;
    }

    @Override
    public int getItemCount(final int series) {
        return kurven.get(series).getPunkte().size();
    }

    @Override
    public Number getX(final int series, final int item) {
        Object x = kurven.get(series).getPunkte().get(item).getX();
        // Dates become epoch milliseconds, matching a date axis; numbers pass through unchanged.
        if (x instanceof Date date) {
            return date.getTime();
        }
        if (x instanceof Number number) {
            return number;
        }
        // Any other x value, including null, fails when the chart reads it, not when the source is
        // built.
        throw new IllegalStateException("x value " + x + " of curve " + kurven.get(series).getName() + " is no number or date");
    }

    @Override
    public Number getY(final int series, final int item) {
        return kurven.get(series).getPunkte().get(item).getY();
    }

    public boolean isSelected(final int series, final int item) {
        return kurven.get(series).getPunkte().get(item).isSelected();
    }

    public boolean isModified(final int series, final int item) {
        return kurven.get(series).getPunkte().get(item).isModified();
    }

    public void setSelected(final int series, final int item, final boolean selected) {
        kurven.get(series).setSelected(item, selected);
        // Each change fires one event, which makes the plot redraw.
        fireDatasetChanged();
    }

    public void setY(final int series, final int item, final Number y) {
        kurven.get(series).setY(item, y);
        fireDatasetChanged();
    }

    /**
     * Unselects all points.
     */
    public void clearSelection() {
        for (Kurve kurve : kurven) {
            for (int i = 0; i < kurve.getPunkte().size(); i++) {
                kurve.setSelected(i, false);
            }
        }
        // A single event covers the whole clear, not one event per point.
        fireDatasetChanged();
    }
}
