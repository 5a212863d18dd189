package xcnf.core.dip;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.view.model.ViewModel;

/**
 * Resolves the variables of an expression (see {@link DipParser}) against a row of a view model:
 * <ul>
 * <li>a plain name is the value of that column in the current row,</li>
 * <li>{@code @x} is the value of the current column in the current row,</li>
 * <li>{@code $name} is the query parameter of that name of the model; parameters are static, so
 * they are read once while the expression is parsed.</li>
 * </ul>
 * Subclasses give the escape characters other meanings.
 */
public class XcnfParams {

    private ViewModel myModel;

    /** The current row, -1 for none. */
    protected int myRow = -1;

    /** The current column, -1 for none. */
    protected int myColumn = -1;

    /** The names of the parameters, by handle. */
    private final List<String> parameterNames = new ArrayList<>();

    public XcnfParams(final ViewModel viewModel) {
        this.myModel = viewModel;
    }

    public ViewModel getModel() {
        return myModel;
    }

    public void setModel(final ViewModel viewModel) {
        this.myModel = viewModel;
    }

    public void setRow(final int row) {
        this.myRow = row;
    }

    public void setColumn(final int column) {
        this.myColumn = column;
    }

    /**
     * @param escape the escape character before the name, ' ' for none
     * @param src the position of the variable in the expression
     * @param name the name of the variable
     * @return the handle by which {@link #resolveVariable(char, int, int, DipValue)} finds the value
     * @throws DipException if the variable is unknown
     */
    public int resolveHandle(final char escape, final int src, final String name) throws DipException {
        switch (escape) {
            case '$':
                // Handles index parameterNames. A name reuses its handle, and the list grows with
                // each new name across every expression parsed with this instance.
                int handle = parameterNames.indexOf(name);
                if (handle == -1) {
                    parameterNames.add(name);
                    handle = parameterNames.size() - 1;
                }
                return handle;
            case '@':
                if ("x".equals(name)) {
                    // The handle is unused, because @x always reads the current column.
                    return 0;
                }
                throw new DipException("invalid variable name: @" + name);
            case ' ':
                // Plain names need a model while parsing.
                int column = myModel.findColumn(name);
                if (column == -1) {
                    throw new DipException("unknown column '" + name + "' at position " + src);
                }
                return column;
            default:
                throw unkownEscapeCharException(escape);
        }
    }

    /**
     * Fills {@code res} with the value of a variable.
     *
     * @param escape the escape character before the name, ' ' for none
     * @param src the position of the variable in the expression
     * @param handle the handle given by {@link #resolveHandle(char, int, String)}
     * @param res the value to fill
     * @return {@code res}
     * @throws DipException if the variable can't be resolved
     */
    public DipValue resolveVariable(final char escape, final int src, final int handle, final DipValue res)
            throws DipException {
        Object value;
        switch (escape) {
            case '$':
                // A missing model or an absent parameter both read as null.
                value = myModel == null ? null : myModel.getParameterValue(parameterNames.get(handle)).orElse(null);
                break;
            case '@':
                value = cellValue(myModel, myRow, myColumn);
                break;
            case ' ':
                value = cellValue(myModel, myRow, handle);
                break;
            default:
                throw unkownEscapeCharException(escape);
        }
        res.setType(DipParser.getDipType(value));
        res.setValue(value);
        return res;
    }

    /**
     * @return whether the variable keeps its value while the expression is used; static variables
     *         are resolved once while parsing
     * @throws DipException if the escape character is unknown
     */
    public boolean isStatic(final char escape, final int src, final int handle) throws DipException {
        switch (escape) {
            case '$':
                // Parameters are resolved once at parse time, so a parameter changed afterwards
                // isn't seen by already parsed expressions.
                return true;
            case '@':
            case ' ':
                return false;
            default:
                throw unkownEscapeCharException(escape);
        }
    }

    /**
     * @return the value of the cell, or null if the row or column is -1
     */
    static Object cellValue(final ViewModel model, final int row, final int column) {
        // Any negative row or column reads as null, not only -1.
        if (model == null || row < 0 || column < 0) {
            return null;
        }
        return model.getValueAt(row, column);
    }

    protected final DipException unkownEscapeCharException(final char escape) {
        return new DipException("unknown escape character '" + escape + "'");
    }
}
