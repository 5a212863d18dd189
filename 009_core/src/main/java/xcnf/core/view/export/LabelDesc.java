package xcnf.core.view.export;

import java.util.ArrayList;
import java.util.List;

/**
 * The label column of a cross table as its definition rows give it: the aggregate functions (codes
 * separated by blanks, "0" for none) with their parameters, whether the label is shown, the ids of
 * the label groups it belongs to, and its place in the sort order.
 */
final class LabelDesc {

    private String func;
    private String param;
    private final boolean display;
    private final List<Integer> ids = new ArrayList<>();
    private final int valueIndex;
    /**
     * -1 until a column is assigned.
     */
    private int columnIndex = -1;
    private Integer sortIndex;
    private boolean asc = true;
    private boolean nullFirst;

    /**
     * @param func the function codes of the first definition row
     * @param param the function parameters, may be null
     * @param display whether the label is shown, null for yes
     * @param id the label group id, may be null
     * @param valueIndex the value index of the first definition row
     * @param sort the sort position: positive ascending, negative descending, null or 0 unsorted
     * @param nullFirst whether empty values sort first
     */
    LabelDesc(final String func, final String param, final Boolean display, final Integer id, final int valueIndex,
            final Integer sort, final boolean nullFirst) {
        // "0" stands for no function; a null parameter becomes "" so later rows can append to it.
        this.func = func == null ? "0" : func;
        this.param = param == null ? "" : param;
        // Null counts as shown.
        this.display = display == null || display;
        this.valueIndex = valueIndex;
        add(id);
        setSortIndex(sort, nullFirst);
    }

    /**
     * Merges a further definition row of the same column: its functions and parameters are
     * appended, its id added, and a sort position it gives replaces the one before.
     */
    void add(final String addFunc, final String addParam, final Boolean addDisplay, final Integer id, final Integer sort,
            final boolean addNullFirst) {
        // Worked example: "0" plus "3" gives "3", "3" plus "5" gives "3 5", and "3" plus "0" stays
        // "3".
        String f = addFunc == null ? "0" : addFunc;
        // "0" stands for no function and is dropped once there are real ones
        if ("0".equals(func)) {
            func = f;
        } else if (!"0".equals(f)) {
            func = func + " " + f;
        }
        if (addParam != null && !addParam.isBlank()) {
            // Parameters are joined with a blank, and blank ones are skipped.
            param = param.isBlank() ? addParam : param + " " + addParam;
        }
        add(id);
        // Unlike in the constructor, a later row without a sort position keeps the earlier one.
        if (sort != null && sort != 0) {
            setSortIndex(sort, addNullFirst);
        }
    }

    private void add(final Integer id) {
        // Null ids are ignored and each id is kept once.
        if (id != null && !ids.contains(id)) {
            ids.add(id);
        }
    }

    boolean containsId(final int id) {
        return ids.contains(id);
    }

    String getFunc() {
        return func;
    }

    void setFunc(final String func) {
        this.func = func;
    }

    String getParam() {
        return param;
    }

    boolean isDisplay() {
        return display;
    }

    int getValueIndex() {
        return valueIndex;
    }

    int getColumnIndex() {
        return columnIndex;
    }

    void setColumnIndex(final int columnIndex) {
        this.columnIndex = columnIndex;
    }

    /**
     * @return the sort position, -1 for none; columns are sorted from the highest position down, so position 1 ends as the primary order
     */
    int getSortIndex() {
        return sortIndex == null ? -1 : sortIndex;
    }

    /**
     * @param sort the sort position, negative for descending; null or 0 takes the column out of
     *            the sort
     */
    void setSortIndex(final Integer sort, final boolean nullFirst) {
        if (sort == null || sort == 0) {
            // Direction and null order keep their earlier values.
            sortIndex = null;
        } else {
            // The sign only gives the direction: -2 means position 2, descending.
            sortIndex = Math.abs(sort);
            asc = sort > 0;
            this.nullFirst = nullFirst;
        }
    }

    boolean isAsc() {
        return asc;
    }

    boolean isNullFirst() {
        return nullFirst;
    }
}
