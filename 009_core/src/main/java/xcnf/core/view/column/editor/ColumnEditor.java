package xcnf.core.view.column.editor;

import xcnf.core.Global;

/** The auxiliary column editor for quick selection of a value from the column list of the current view. */
public final class ColumnEditor extends AbstractBasicTextEditorFactory {

    private static final long serialVersionUID = 1L;

    private static final int DIALOG_WIDTH = 120;
    private ColumnDialog myDialog;
    private String myParams;

    public ColumnEditor() {
        // noop
    }

    @Override
    public void parseParams(final String params) {
        this.myParams = params;
    }

    @Override
    public boolean editOnClick(final boolean selectMode) {
        // Outside select mode a single click opens the dialog; in select mode the base rule
        // decides.
        return !selectMode || super.editOnClick(selectMode);
    }

    @Override
    protected void updateValue() {
        if (isSelectMode) {
            super.updateValue();
            return;
        }
        myValue = myDialog.getValue();
        removeListeners();
    }

    @Override
    public void startCellEditing() {

        if (isSelectMode) {
            super.startCellEditing();
            return;
        }

        // A fresh dialog is built per edit so the column list reflects the current view model and
        // params.
        myDialog = new ColumnDialog(getViewContext(), Global.getMainFrame(), textField, DIALOG_WIDTH);
        myDialog.init(myModel, myParams);
        myDialog.setValue(myValue);
        myDialog.setVisible(true);
        // setVisible blocks because the dialog is modal, so the value can be read after dispose.
        myDialog.dispose();
        myValue = myDialog.getValue();

        if (myDialog.isCancelled()) {
            cancelCellEditing();
        } else {
            // A rejected value reopens the dialog until stopCellEditing accepts it; only a cancel
            // ends the editing without a value.
            if (!stopCellEditing()) {
                startCellEditing();
            }
        }

        textField.requestFocus();
    }
}
