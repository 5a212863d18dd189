package xcnf.core.view.form.pane;

import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import xcnf.core.Global;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipNode;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.XcnfParams;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.DataModel;

/**
 * A mask pane whose form is built on first use and which may be restricted to the rows passing a
 * filter: either a column whose value must be one of the given values ("column value...") or a
 * dip expression ("{i expression}").
 */
public abstract class SimpleMaskPane extends AbstractMaskPane {

    /** Column of the filter; -1: no filter, -2: the dip expression decides. */
    protected int myFilterIndex = -1;
    /** Values of the filter column for which the pane applies. */
    protected final List<Integer> myFilterValues = new ArrayList<>();
    /** true if the selected rows cannot be shown by the pane and the data has to be taken over. */
    protected boolean mustTransfer;
    /** Command panel shown below the form, null if none. */
    protected AbstractCmdPanel myCmdPanel;
    /** true while the form still has to be built. */
    protected boolean toBeBuild = true;
    /** The items of the form. */
    protected MaskItem[] myMaskItems = new MaskItem[0];

    /**
     * Text of a "{i ...}" filter; null means no dip filter, so evaluateDip passes every row.
     */
    private String dipExpression;
    /**
     * Parsed on first evaluation and reset to null whenever a new expression is read.
     */
    private DipNode dipNode;
    private XcnfParams dipParams;

    protected SimpleMaskPane() {
        super();
    }

    protected SimpleMaskPane(LayoutManager layoutManager) {
        super(layoutManager);
    }

    /** The model whose rows the pane shows. */
    protected DataModel getModel() {
        return dataModel;
    }

    /**
     * Null becomes an empty array so the loops over the items need no null check of the array.
     */
    protected final void setMaskItems(MaskItem[] maskItems) {
        myMaskItems = maskItems == null ? new MaskItem[0] : maskItems;
    }

    /**
     * Builds the form when the pane is shown for the first time.
     */
    public void deferredBuild(int columns, ViewPanel viewPanel) {
        // Subclasses that build a form override this and must clear toBeBuild as well, or fill
        // would build again on every call.
        toBeBuild = false;
    }

    /**
     * Reads the dip expression of a "{i expression}" filter starting at the brace at pos.
     *
     * @param withPrefix true if the expression follows the "{i" prefix
     */
    protected final void parseDipFilter(String params, int pos, boolean withPrefix) {
        // Skips the brace and, with the prefix, also the 'i': "{i a>1}" at pos 0 gives start 2.
        int start = withPrefix ? pos + 2 : pos + 1;
        // Without a closing brace the expression runs to the end of params.
        int end = params.indexOf('}', start);
        dipExpression = (end == -1 ? params.substring(start) : params.substring(start, end)).trim();
        dipNode = null;
    }

    /**
     * Reads the values of the filter column; the remaining tokens are taken up to the end.
     */
    protected final void parseFilterValue(StringTokenizer tokenizer) {
        myFilterValues.clear();
        while (tokenizer.hasMoreTokens()) {
            // Each value must be an integer; any other token throws NumberFormatException.
            myFilterValues.add(Integer.valueOf(tokenizer.nextToken()));
        }
    }

    /**
     * @return true if the dip expression holds for the row; errors are reported and count as false
     */
    protected final boolean evaluateDip(DataModel model, int row) {
        if (dipExpression == null) {
            return true;
        }
        try {
            // The params are bound to the model once here; later calls reuse them and only move
            // the row.
            if (dipNode == null) {
                dipParams = new XcnfParams((ViewModel) model);
                dipNode = DipParser.parseExpr(dipExpression, dipParams);
            }
            dipParams.setRow(row);
            Object value = dipNode.evaluate(dipParams).getValue();
            // Only Boolean true passes; a null or non-Boolean result counts as false.
            return value instanceof Boolean result && result;
        } catch (DipException exc) {
            Global.err(model.getViewContext(), "can't evaluate filter of mask pane " + myName, exc);
            return false;
        }
    }

    /**
     * Sets {@link #mustTransfer} for a single selected row: true if the row does not pass the
     * filter of the pane.
     */
    protected void checkMustTransfer(int row) {
        DataModel model = getModel();
        // Without a filter or a model every row can be shown by the pane.
        if (myFilterIndex == -1 || model == null) {
            mustTransfer = false;
        } else if (myFilterIndex == -2) {
            mustTransfer = !evaluateDip(model, row);
        } else {
            Object value = model.getValueAt(row, myFilterIndex);
            // The value must be a Number whose int value is listed: with values 1 3, 3.0 passes
            // and 2 does not; null or text always forces a transfer.
            mustTransfer = !(value instanceof Number number && myFilterValues.contains(number.intValue()));
        }
    }

    /**
     * Weights of the columns of a form from a list like "1 2 1"; missing weights are 1.
     */
    public static int[] getWeights(String weights, int columns) {
        // A negative column count gives an empty array. With "2 3" and 4 columns the result is [2,
        // 3, 1, 1]; weights beyond the column count are ignored.
        int[] result = new int[Math.max(columns, 0)];
        Arrays.fill(result, 1);
        if (weights != null) {
            StringTokenizer tokenizer = new StringTokenizer(weights);
            for (int i = 0; i < result.length && tokenizer.hasMoreTokens(); i++) {
                // A weight that is no integer throws NumberFormatException.
                result[i] = Integer.parseInt(tokenizer.nextToken());
            }
        }
        return result;
    }

    /**
     * @return true if an item of the form shows the column of the description's name
     */
    protected final boolean hasItemOfColumn(AbstractColumnDesc columnDesc) {
        for (MaskItem maskItem : myMaskItems) {
            // Matched by column name, not by index, so an item on another model can still match.
            if (maskItem.getColumn() >= 0 && maskItem.getDataModel() != null
                    && columnDesc.columnName.equals(maskItem.getDataModel().getColumnName(maskItem.getColumn()))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void fill(int row, boolean selectionChanged, boolean moving) {
        // The form is built on the first fill once the view panel is known, always with one column
        // here.
        if (toBeBuild && myViewPanel != null) {
            deferredBuild(1, myViewPanel);
        }
        for (MaskItem maskItem : myMaskItems) {
            if (maskItem != null) {
                maskItem.loadValue(row);
            }
        }
    }

    @Override
    public void clear() {
        for (MaskItem maskItem : myMaskItems) {
            if (maskItem != null) {
                maskItem.clearItem();
            }
        }
    }

    @Override
    public boolean isEmpty(int row) {
        // True also when the form has no items.
        return Arrays.stream(myMaskItems).allMatch(maskItem -> maskItem == null || maskItem.isEmpty(row));
    }
}
