package xcnf.core.diagramm;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import xcnf.core.view.column.editor.ColorEditor;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.TableModels;

/**
 * The description of the curves of a diagram taken from one row of the view XD_KURVE: the rows of
 * the view VIEW_NAME (restricted by WHERE_TERM) give the points, X_SPALTE and Y_SPALTE name their
 * x and y columns, and GRUPPEN_SPALTE, if set, splits the rows into one curve per value. NAME is
 * the legend (the view's name if empty), DARSTELLUNG_NR ({@link Darstellung}), RGB_FARBE,
 * STRICH_ART ({@link LineStyle}) and SYMBOL_NR ({@link ShapeStyle}) the look, AKTIV (default yes)
 * whether the curves are drawn. Columns the view doesn't have keep their defaults.
 */
public final class KurvenBeschreibung {

    /**
     * Only these curves are kept; the description itself is read from the row on every access, so
     * a new model or row takes effect on the next call.
     */
    private final Diagramm diagramm;
    private ViewModel beschreibungsModel;
    private int row;
    private final List<Kurve> kurven = new ArrayList<>();

    public KurvenBeschreibung(final Diagramm diagramm) {
        this.diagramm = diagramm;
    }

    /**
     * @param model the model of XD_KURVE
     * @param row the row describing these curves
     */
    public void setKurvenBeschreibungsModel(final ViewModel model, final int row) {
        this.beschreibungsModel = model;
        this.row = row;
    }

    /**
     * Null when no model is set. A value of another type becomes its toString() for String and is
     * truncated for Integer (2.7 gives 2); any other mismatch gives null rather than a
     * ClassCastException.
     */
    private <T> T value(final String columnName, final Class<T> type) {
        if (beschreibungsModel == null) {
            return null;
        }
        Object value = TableModels.getValueAtQuietly(beschreibungsModel, row, columnName);
        if (value != null && !type.isInstance(value)) {
            if (type == String.class) {
                return type.cast(value.toString());
            }
            if (type == Integer.class && value instanceof Number number) {
                return type.cast(Integer.valueOf(number.intValue()));
            }
            return null;
        }
        return type.cast(value);
    }

    public boolean isAktiv() {
        Boolean aktiv = value("AKTIV", Boolean.class);
        // A missing or null AKTIV counts as active.
        return aktiv == null || aktiv;
    }

    public String getViewName() {
        return value("VIEW_NAME", String.class);
    }

    public String getWhereTerm() {
        return value("WHERE_TERM", String.class);
    }

    public String getName() {
        String name = value("NAME", String.class);
        // The fallback view name may itself be null.
        return name == null || name.isBlank() ? getViewName() : name;
    }

    public Diagramm getDiagramm() {
        return diagramm;
    }

    /**
     * Loads the rows of the curves' view and builds the curves from them.
     *
     * @param empty true to leave the curves without points
     * @param whereTerm the condition of the rows, may be null
     */
    public void loadData(final boolean empty, final String whereTerm) throws IOException {
        // Cleared first, so an empty load or a failed generation leaves no curves from the
        // previous load.
        kurven.clear();
        if (empty) {
            return;
        }
        // Uses the given where term, not WHERE_TERM; blank or null loads all rows of the view.
        ViewModel data = whereTerm == null || whereTerm.isBlank()
                ? ViewModelGenerators.generateViewModel(diagramm.getViewContext(), getViewName())
                : ViewModelGenerators.generateViewModel(diagramm.getViewContext(), getViewName(), whereTerm);
        // An empty model is refreshed once; if it stays empty, no curves are built.
        if (data.getRowCount() == 0) {
            data.refresh();
        }
        buildKurven(data);
    }

    /**
     * Builds the curves from the rows of a model given from outside instead of loading them.
     */
    public void setData(final ViewModel data) {
        kurven.clear();
        buildKurven(data);
    }

    private void buildKurven(final ViewModel data) {
        // A null column name is looked up as "", so findColumn never receives null.
        int xColumn = data.findColumn(Objects.toString(value("X_SPALTE", String.class), ""));
        int yColumn = data.findColumn(Objects.toString(value("Y_SPALTE", String.class), ""));
        if (xColumn == -1 || yColumn == -1) {
            throw new IllegalStateException("curve " + getName() + ": x column " + value("X_SPALTE", String.class)
                    + " or y column " + value("Y_SPALTE", String.class) + " missing in view " + getViewName());
        }
        // When there is no group column (-1), all rows form one curve.
        int groupColumn = data.findColumn(Objects.toString(value("GRUPPEN_SPALTE", String.class), ""));
        Integer darstellungId = value("DARSTELLUNG_NR", Integer.class);
        // Null colour and styles are passed on as they are, so the chart's defaults apply.
        Darstellung darstellung = darstellungId == null ? Darstellung.LINIE_PUNKTE : Darstellung.getForId(darstellungId);
        String rgb = value("RGB_FARBE", String.class);
        Color color = rgb == null ? null : ColorEditor.decodeColor(rgb);
        Integer lineId = value("STRICH_ART", Integer.class);
        Integer shapeId = value("SYMBOL_NR", Integer.class);
        LineStyle lineStyle = lineId == null ? null : LineStyle.getForId(lineId);
        ShapeStyle shapeStyle = shapeId == null ? null : ShapeStyle.getForId(shapeId);

        // Keeps the curves in the order their groups first occur: groups B, A, B give the curves
        // "Name B" and "Name A".
        Map<Object, Kurve> byGroup = new LinkedHashMap<>();
        for (int r = 0; r < data.getRowCount(); r++) {
            Object x = data.getValueAt(r, xColumn);
            Object y = data.getValueAt(r, yColumn);
            // Rows with a null x or a non-numeric y are skipped; the row index r still goes with
            // each point, so a point stays tied to its model row.
            if (x == null || !(y instanceof Number number)) {
                continue;
            }
            // The group key is the value's string form, so a null group value and "" share one
            // curve.
            Object group = groupColumn == -1 ? "" : Objects.toString(data.getValueAt(r, groupColumn), "");
            Kurve kurve = byGroup.computeIfAbsent(group, g -> new Kurve(
                    groupColumn == -1 ? getName() : getName() + " " + g, data, yColumn, darstellung, color, lineStyle, shapeStyle));
            kurve.add(x, number, r);
        }
        kurven.addAll(byGroup.values());
    }

    public List<Kurve> getKurven() {
        // A read-only view that reflects later loads, because the same list is refilled.
        return Collections.unmodifiableList(kurven);
    }

    /**
     * Drops the curves.
     */
    public void destroy() {
        kurven.clear();
    }
}
