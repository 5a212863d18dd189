/*
 * Fills a choice dialog with the column descriptions of a view model, wrapped in a column base
 * model and shown through a choice table.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.Frame;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.DataModel;

/** The Dialog for the auxiliary selection of the complementary column from the column list of the current view. */
final class ColumnDialog extends ChoiceDialog {

    private static final long serialVersionUID = 1L;

    public ColumnDialog(final ViewContext ctx, final Frame parent, final Component field, final int width) {
        super(ctx, parent, field, width, true);
    }

    void init(final DataModel model, final String params) {
        var viewModel = (ViewModel) model;
        // Any non-null params, whatever their content, switch the column source from the edited
        // view to the master panel's view model.
        if (params != null)
            viewModel = viewModel.getViewPanel().getMaster().getViewModel();

        final var cbm = new ColumnBaseModel(getViewContext());
        cbm.setColumnDescs(viewModel.getAllColumnDescs());
        myChoiceModel = makeChoiceModel();
        myChoiceModel.setBaseModel(cbm);
        myChoiceTable = new ChoiceTable(myChoiceModel, myWidth, 0, new int[0]);
        makeGUI();
    }

}
