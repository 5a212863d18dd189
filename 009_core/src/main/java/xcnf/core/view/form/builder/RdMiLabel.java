package xcnf.core.view.form.builder;

import javax.swing.JLabel;

import xcnf.core.view.form.MaskItem;
import xcnf.core.view.table.DataModel;

/**
 * The label of a field in the mask builder's form: the text, font and colour of the field's label,
 * with the column and field class as tip.
 */
final class RdMiLabel extends RdLabel {

    private static final long serialVersionUID = 1L;

    RdMiLabel(JLabel label, MaskItem maskItem) {
        super(label.getText());
        setFont(label.getFont());
        setForeground(label.getForeground());
        setHorizontalAlignment(label.getHorizontalAlignment());
        setToolTipText(getTipText(maskItem));
    }

    /**
     * @return the column and the class of the field of the item
     */
    static String getTipText(MaskItem maskItem) {
        // An empty item has no field, so its class is shown as ?.
        if (maskItem instanceof RdEmptyMaskItem empty) {
            return empty.getColumnName() + " (?)";
        }
        DataModel model = maskItem.getDataModel();
        // The column is ? when there is no model or the column is negative.
        String column = model == null || maskItem.getColumn() < 0 ? "?" : model.getEditDesc(maskItem.getColumn()).columnName;
        Object field = maskItem.getMaskField();
        // Without a field, the item's own class is named.
        return column + " (" + (field == null ? maskItem.getClass().getSimpleName() : field.getClass().getSimpleName()) + ")";
    }
}
