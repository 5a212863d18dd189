package xcnf.core.view;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.ExpertLevel;

/**
 * The layout of a view as a user saved it in XCNF_VIEW_LAYOUT: window position, the sizes of
 * table and mask, the button bar, and the layouts of the columns in table, filter, sort and
 * export.
 */
final class ViewLayout implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** The value columns of XCNF_VIEW_LAYOUT in the order {@link #load(int, ResultSet)} reads them. */
    static final String[] COLUMNS = {
        "X_POS", "Y_POS", "X_WIDTH", "Y_TOP", "Y_BOTTOM", "BUTTONS", "SCROLLABLE",
        "COLUMN_LAYOUT", "FILTER_LAYOUT", "SORT_LAYOUT", "EXPORT_LAYOUT", "EXPERT_LEVEL"
    };

    /**
     * These defaults serve both a fresh layout and a size column read as NULL, so the two agree.
     */
    static final int DEFAULT_X_WIDTH = 600;
    static final int DEFAULT_Y_TOP = 300;
    static final int DEFAULT_Y_BOTTOM = 200;

    int xPos;
    int yPos;
    int xWidth = DEFAULT_X_WIDTH;
    int yTop = DEFAULT_Y_TOP;
    int yBottom = DEFAULT_Y_BOTTOM;
    /** 0: standard buttons expanded, 1: reduced, 2: none */
    int buttons;
    boolean scrollable;
    String columnLayout;
    String filterLayout;
    String sortLayout;
    String exportLayout;
    /**
     * This is the bit mask of the default level, not a level number; load falls back to the same
     * mask.
     */
    int expertLevel = ExpertLevel.Level.DEFAULT.getBitMask();

    /**
     * Reads the columns of {@link #COLUMNS} starting at a column index; NULL keeps the default.
     *
     * @return the index of the column after them.
     */
    int load(final int startColumnIndex, final ResultSet resultSet) throws SQLException {
        // The reads follow the order of COLUMNS, and COLUMNS, load and save must stay in step. The
        // returned index lets the caller read further columns of the same row, e.g. start 3
        // returns 15.
        int index = startColumnIndex;
        xPos = JdbcUtils.getInt(resultSet, 0, index++);
        yPos = JdbcUtils.getInt(resultSet, 0, index++);
        xWidth = JdbcUtils.getInt(resultSet, DEFAULT_X_WIDTH, index++);
        yTop = JdbcUtils.getInt(resultSet, DEFAULT_Y_TOP, index++);
        yBottom = JdbcUtils.getInt(resultSet, DEFAULT_Y_BOTTOM, index++);
        buttons = JdbcUtils.getInt(resultSet, 0, index++);
        // SCROLLABLE is stored in the XCNF boolean encoding, so it is read with its own decoder
        // and not as an int.
        scrollable = SqlTools.getXcnfEncodedBooleanFrom(resultSet, index++);
        // The layout strings stay null when their column is NULL.
        columnLayout = resultSet.getString(index++);
        filterLayout = resultSet.getString(index++);
        sortLayout = resultSet.getString(index++);
        exportLayout = resultSet.getString(index++);
        expertLevel = JdbcUtils.getInt(resultSet, ExpertLevel.Level.DEFAULT.getBitMask(), index++);
        return index;
    }

    /**
     * Appends the values as the assignments of an update of XCNF_VIEW_LAYOUT.
     *
     * @param withPosition whether the window position is written as well.
     */
    void save(final SqlSave sqlSave, final StringBuilder updateLayoutStmt, final boolean withPosition) {
        // Without the position, X_POS and Y_POS are not part of the update, so the stored window
        // position stays.
        if (withPosition) {
            sqlSave.saveInt(updateLayoutStmt, "X_POS", xPos);
            sqlSave.saveInt(updateLayoutStmt, "Y_POS", yPos);
        }
        sqlSave.saveInt(updateLayoutStmt, "X_WIDTH", xWidth);
        sqlSave.saveInt(updateLayoutStmt, "Y_TOP", yTop);
        sqlSave.saveInt(updateLayoutStmt, "Y_BOTTOM", yBottom);
        sqlSave.saveInt(updateLayoutStmt, "BUTTONS", buttons);
        sqlSave.saveBoolean(updateLayoutStmt, "SCROLLABLE", scrollable);
        sqlSave.saveString(updateLayoutStmt, "COLUMN_LAYOUT", columnLayout);
        sqlSave.saveString(updateLayoutStmt, "FILTER_LAYOUT", filterLayout);
        sqlSave.saveString(updateLayoutStmt, "SORT_LAYOUT", sortLayout);
        sqlSave.saveString(updateLayoutStmt, "EXPORT_LAYOUT", exportLayout);
        sqlSave.saveInt(updateLayoutStmt, "EXPERT_LEVEL", expertLevel);
    }

    @Override
    protected ViewLayout clone() {
        try {
            // All fields are primitives or immutable strings, so the shallow copy shares no
            // mutable state with the original.
            return (ViewLayout) super.clone();
        } catch (CloneNotSupportedException unexpected) {
            // This cannot happen, since the class implements Cloneable.
            throw new InternalError(unexpected);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares every persisted field; equals, hashCode and COLUMNS must name the same fields.
        return obj instanceof ViewLayout other
                && xPos == other.xPos && yPos == other.yPos && xWidth == other.xWidth
                && yTop == other.yTop && yBottom == other.yBottom && buttons == other.buttons
                && scrollable == other.scrollable && expertLevel == other.expertLevel
                && Objects.equals(columnLayout, other.columnLayout) && Objects.equals(filterLayout, other.filterLayout)
                && Objects.equals(sortLayout, other.sortLayout) && Objects.equals(exportLayout, other.exportLayout);
    }

    @Override
    public int hashCode() {
        return Objects.hash(xPos, yPos, xWidth, yTop, yBottom, buttons, scrollable, columnLayout, filterLayout,
                sortLayout, exportLayout, expertLevel);
    }
}
