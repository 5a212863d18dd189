/*
 * Narrows a loaded choice list of structure types to the rows the user may change, then hands the
 * remaining rows back to the base model when storing. After load, filterValid keeps a row if
 * edit-all is set or isValidType accepts it. isValidType needs a type code in column 3 and a
 * matching TypeDesc whose vd grants the delete or insert right, picked by the boolean in the
 * checked column.
 */
package xcnf.core.view.structured;

import xcnf.core.view.column.editor.ChoiceModel;
import xcnf.core.view.model.ViewModel;

/**
 * A choice model for structure types.
 *
 */
public class StructuredChoiceModel extends ChoiceModel {

    private static final long serialVersionUID = 1;
    /**
     * When null, any row with a non-null type code passes; set through setTypeDesc.
     */
    private TypeDesc[] myTds;
    private boolean myEditAll;

    @Deprecated(forRemoval = true)
    public StructuredChoiceModel() {
    }

    /**
     * @param viewModelToFilter the view model that is filtered
     */
    public StructuredChoiceModel(ViewModel viewModelToFilter) {
        super(viewModelToFilter);
    }

    StructuredChoiceModel(boolean editAll) {
        myEditAll = editAll;
    }

    void setTypeDesc(TypeDesc[] tds) {
        // The array is cloned, so later writes to the caller's array do not change the filter.
        myTds = tds.clone();
    }

    private void filterValid() {
        final int[] newRowMap = createEmptyRowMap(myRowMap.length);
        int newRowCount = 0;
        for (int oldR = 0; oldR < myRowCount; ++oldR) {
            if (myEditAll || isValidType(oldR, 0)) {
                // Kept entries are packed to the front of the new map in their old order; keeping
                // rows 0 and 2 of three gives a count of 2.
                newRowMap[newRowCount++] = myRowMap[oldR];
            }
        }
        myRowMap = newRowMap;
        myRowCount = newRowCount;
        updateSwitch();
    }

    private boolean isValidType(int r, int c) {
        Integer type = (Integer) super.getValueAt(r, 3);
        if (type == null) {
            return false;
        }
        if (myTds == null) {
            return true;
        }
        Boolean value = (Boolean) super.getValueAt(r, c);
        // true selects the delete right and false the insert right; a type code not found in myTds
        // is rejected after the loop.
        boolean delete = value.booleanValue();
        for (TypeDesc myTd : myTds) {
            if (myTd.type == type.intValue()) {
                boolean ret;
                if (delete) {
                    ret = myTd.vd != null && myTd.vd.hasDeleteRight();
                } else {
                    ret = myTd.vd != null && myTd.vd.hasInsertRight();
                }
                return ret;
            }
        }
        return false;
    }

    @Override
    public void load(Number value) {
        super.load(value);
        // Filtering has to follow super.load, since it reads the rows that load produced.
        filterValid();
    }

    @Override
    public Number storeToValue() {
        super.mapRowsToBase();
        return super.storeToValue();
    }
}
