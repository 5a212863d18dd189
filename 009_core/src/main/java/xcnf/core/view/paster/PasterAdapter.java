package xcnf.core.view.paster;

import javax.swing.table.TableModel;

import xcnf.core.view.model.ViewModel;

/**
 * A paster named in the paste description of a view (see {@link xcnf.core.view.CopyDesc}): it
 * takes the place of the plain paste of copied rows into the view's model. This adapter pastes
 * the rows plainly; subclasses paste further rows, e.g. details, before or after.
 */
public abstract class PasterAdapter {

    /**
     * Takes the parameters given after the class name in the paste description; the adapter
     * needs none.
     *
     * @param params the parameters, null if there are none
     */
    public void parseParams(String params) {
        // the plain paste takes no parameters
    }

    /**
     * Pastes the copied rows into the destination model.
     *
     * @param dstModel the model pasted into
     * @param dstSelected the rows selected in the destination
     * @param srcModel the model of the copied rows
     * @param srcSelected the copied rows
     * @param srcIndex the copied columns
     * @param dstIndex the destination columns of the copied ones
     * @param noRowSelection true if the pasted rows are not to be selected
     * @param accessControl true to check the access rights
     * @param mustPaste passed on to the destination model (bypasses the access control)
     * @param ctrl true if the control key was pressed
     * @return the pasted rows
     */
    public int[] paste(ViewModel dstModel, int[] dstSelected, TableModel srcModel, int[] srcSelected, int[] srcIndex,
            int[] dstIndex, boolean noRowSelection, boolean accessControl, boolean mustPaste, boolean ctrl) {
        // The plain paste ignores the destination selection, noRowSelection and the control key.
        // accessControl and mustPaste go straight to the model, and the model's result is returned
        // unchanged as the pasted rows.
        return dstModel.paste(srcModel, srcSelected, srcIndex, dstIndex, accessControl, mustPaste);
    }
}
