package xcnf.core.view.form.builder;

import xcnf.core.view.table.DataModel;

/**
 * Decides for a row which buttons of a choice field can be chosen (CHOICE_MASK of a choice item,
 * {@code class params}).
 */
public interface ChoiceMask {

    /**
     * Takes the parameters written after the class in CHOICE_MASK; setMask relies on them.
     */
    void parseParams(String params);

    /**
     * Enables the buttons of the field for the row.
     *
     * @param dataModel the model of the row
     * @param row the row shown
     * @param column the column of the field
     * @param clickPanels the buttons of the field, one per key
     * @param multipleEdit true if several rows are edited at once
     */
    void setMask(DataModel dataModel, int row, int column, ClickPanel[] clickPanels, boolean multipleEdit);
}
