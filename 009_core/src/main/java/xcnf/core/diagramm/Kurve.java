package xcnf.core.diagramm;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xcnf.core.view.model.ViewModel;

/**
 * One series of a diagram: points (x, y) taken from rows of a model, with the look given by the
 * curve description. The y values can be edited; edited points are written back to their rows.
 */
public final class Kurve {

    /** A point of the series and the row of the model it comes from. */
    public static final class Punkt {
        private final Object x;
        private Number y;
        /**
         * The model index at the time the point was added; store writes to this index, so
         * reordering the model's rows in between sends values to other rows.
         */
        private final int row;
        private boolean modified;
        private boolean selected;

        Punkt(final Object x, final Number y, final int row) {
            this.x = x;
            this.y = y;
            this.row = row;
        }

        public Object getX() {
            return x;
        }

        public Number getY() {
            return y;
        }

        public int getRow() {
            return row;
        }

        public boolean isModified() {
            return modified;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    private final String name;
    private final ViewModel model;
    private final int yColumn;
    private final Darstellung darstellung;
    private final Color color;
    private final LineStyle lineStyle;
    private final ShapeStyle shapeStyle;
    private final List<Punkt> punkte = new ArrayList<>();

    /**
     * @param name the name shown in the legend
     * @param model the model of the rows
     * @param yColumn the column of the y values in the model
     * @param darstellung how the series is drawn
     * @param color the colour, null for the chart's
     * @param lineStyle the line, null for the look's
     * @param shapeStyle the symbol, null for the look's
     */
    Kurve(final String name, final ViewModel model, final int yColumn, final Darstellung darstellung, final Color color,
            final LineStyle lineStyle, final ShapeStyle shapeStyle) {
        this.name = name;
        this.model = model;
        this.yColumn = yColumn;
        this.darstellung = darstellung;
        this.color = color;
        this.lineStyle = lineStyle;
        this.shapeStyle = shapeStyle;
    }

    void add(final Object x, final Number y, final int row) {
        punkte.add(new Punkt(x, y, row));
    }

    public String getName() {
        return name;
    }

    public List<Punkt> getPunkte() {
        // The list cannot be changed, but the points stay live: setY and setSelected are seen
        // through it.
        return Collections.unmodifiableList(punkte);
    }

    public Darstellung getDarstellung() {
        return darstellung;
    }

    public Color getColor() {
        return color;
    }

    public LineStyle getLineStyle() {
        // A null style falls back to darstellung, which must then be non-null.
        return lineStyle != null ? lineStyle : darstellung.getLineStyle();
    }

    public ShapeStyle getShapeStyle() {
        return shapeStyle != null ? shapeStyle : darstellung.getShapeStyle();
    }

    public void setSelected(final int item, final boolean selected) {
        // Throws IndexOutOfBoundsException for an index outside the points.
        punkte.get(item).selected = selected;
    }

    /**
     * Changes the y value of a point; {@link #store()} writes it to its row.
     */
    public void setY(final int item, final Number y) {
        Punkt punkt = punkte.get(item);
        punkt.y = y;
        punkt.modified = true;
    }

    /**
     * @return whether a point was changed since the last store
     */
    public boolean isModified() {
        return punkte.stream().anyMatch(Punkt::isModified);
    }

    /**
     * Writes the changed y values into the rows of the model (the model isn't saved).
     */
    public void store() {
        Class<?> type = model.getColumnClass(yColumn);
        for (Punkt punkt : punkte) {
            if (punkt.modified) {
                model.setValueAt(convert(punkt.y, type), punkt.row, yColumn);
                // Cleared only after the write, so if setValueAt throws, this point and the ones
                // after it stay modified.
                punkt.modified = false;
            }
        }
    }

    public ViewModel getModel() {
        return model;
    }

    private static Object convert(final Number value, final Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == Integer.class) {
            // Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2. The cast to int wraps
            // values outside the int range.
            return Integer.valueOf((int) Math.round(value.doubleValue()));
        }
        if (type == Long.class) {
            return Long.valueOf(Math.round(value.doubleValue()));
        }
        if (type == java.math.BigDecimal.class) {
            // valueOf goes through Double.toString, so 0.1 becomes 0.1 and not its long binary
            // expansion.
            return java.math.BigDecimal.valueOf(value.doubleValue());
        }
        // Every other column class, such as Float or Short, receives a Double.
        return Double.valueOf(value.doubleValue());
    }
}
