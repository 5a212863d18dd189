package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.Frame;

import xcnf.core.context.ViewContext;

/**
 * A choice dialog whose value is loaded from and stored to a string of
 * ordered entries.
 */
final class OrderedChoiceDialog extends ChoiceDialog {

    private static final long serialVersionUID  = 1L;

    public OrderedChoiceDialog(ViewContext ctx, Frame parent, Component field, int width) {
        super(ctx, parent, field, width, true);
    }

    @Override
    public void setValue(Object value) {
        myChoiceModel.loadNumFromString((String) value);
    }

    @Override
    public Object getValue() {
        return myChoiceModel.storeNumToString();
    }

}
