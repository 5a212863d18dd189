package xcnf.core.view.export;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * A column added to the rows of a view for a cross table export, its values computed from the
 * row. Classes are named in the cross table definition as "class params".
 */
public interface AdditionalColumn {

    /**
     * @param params the text after the class name, may be null
     */
    void parseParams(String params);

    /**
     * The name of the added column. makeCd gives its description; makeValue gives its value,
     * either from a model row or from an array of that row's values.
     */
    String getColumnName();

    /**
     * @return the description of the added column
     */
    AbstractColumnDesc makeCd(ViewModel model);

    /**
     * @return the value of the added column in a row of the model
     */
    Object makeValue(ViewModel model, int row);

    /**
     * @param value the values of the row, in value order of the model
     * @return the value of the added column in that row
     */
    Object makeValue(ViewModel model, Object[] value, int row);
}
