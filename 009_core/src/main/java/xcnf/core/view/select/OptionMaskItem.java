package xcnf.core.view.select;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.table.DataModel;

/**
 * An option in the view-select-save maks.
 */
public final class OptionMaskItem extends LabelMaskItem {

    /**
     * Initialization with a checkable.
     * 
     * @param maskField the mask field
     */
    public OptionMaskItem(MaskField maskField) {
        super(maskField);
    }

    @Override
    public void loadCriteria(CriteriaSaveModel csm) {
        // A null criteria model leaves the field untouched.
        if (csm == null)
            return;

        // read the criteria related to the field of the mask item
        DataModel dataModel = getMaskField().getDataModel();
        int columnIndex = getMaskField().getColumn();
        EditDesc editDesc = dataModel.getEditDesc(columnIndex);
        String columnName = editDesc.columnName;

        // load row index from criteria
        int index = ViewModels.findRowByStringValue(csm, 
            "CRITERIA_NAME", columnName);

        // load values into field (row 0 holds the value)
        if (index != -1) {
            String value = ViewModels.getValueAt(csm,
                index, "CRITERIA_VALUE", String.class);
            // The cast assumes every edit description in this data model is a column description.
            AbstractColumnDesc columnDesc = (AbstractColumnDesc) editDesc;
            Object initalValue = columnDesc.loadInitialValue(value); // convert
            dataModel.setValueAt(initalValue,
                0, columnIndex);
        } else {
            // Without a stored criterion the field reloads row 0 from its own model.
            getMaskField().loadValue(0);
        }
    }

    @Override
    public void saveCriteria(CriteriaSaveModel csm, long context) {
        if (csm == null)
            return;

        // read view criteria related to the field of the mask item
        DataModel dataModel = getMaskField().getDataModel();
        int columnIndex = getMaskField().getColumn();
        AbstractColumnDesc columnDesc
            = (AbstractColumnDesc) dataModel.getEditDesc(columnIndex);
        String columnName = columnDesc.columnName;

        // convert value to a storable value
        Object value
            = dataModel.getValueAt(0, columnIndex);
        // Converts the row 0 value into the string form that loadCriteria later converts back with
        // loadInitialValue.
        String val = columnDesc.genVal(value);

        // load row index from criteria
        int index = ViewModels.findRowByStringValue(csm, 
            "CRITERIA_NAME", columnName);

        if (index == -1) {
            // not exits so add a new criteria
            String viewName = columnDesc.viewName;
            // The optional global hook may rename the view before a new criterion is stored.
            // Existing rows keep the view name they already have.
            if (SimpleSelectDialogPanel.viewNameModifier != null) {
                viewName
                    = SimpleSelectDialogPanel.viewNameModifier.modifyViewName(
                        viewName);
            }

            // Option criteria are always stored unnegated, without the second flag and with no
            // modifier.
            csm.insertRow(viewName,
                columnName, context, val,
                false, false, Modifier.NONE);
        } else {
            // update exising criteria field
            csm.updateRow(index, val,
                false, false, Modifier.NONE);
        }
    }
}
