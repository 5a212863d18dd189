/*
 * Mask pane whose real construction is deferred: build only records the name and view panel.
 * deferredBuild later hands the full parameter string to a CnfMask, which fills the mask panel in
 * NORMAL mode from the view's model. Only the first braced section of the parameters goes to the
 * superclass parser. build must run before deferredBuild and containsColumn, which rely on the
 * stored view panel.
 */
package xcnf.core.view.form.pane;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.DataModel;

/**
 * Mask parser for a data panel.<br>
 * Only the first mask definition within braces
 * is prepared.
 */

public class CnfMaskPane extends SimpleMaskPane {
    private String myParams;
    /**
     * Gap above each group, passed on to CnfMask; the default is 14, and -1 pads the whole stack
     * instead.
     */
    private final int myTop;

    public CnfMaskPane() {
        this(14);
    }

    public CnfMaskPane(int top) {
        myTop = top;
    }

    @Override
    public void parseParams(String params, DataModel dataModel) {
        myParams = params;
        // With "{i" the braces stay in the passed text; otherwise only the content between '{' and
        // the first '}' is passed.
        int pos = params.indexOf('{');
        if (pos != -1) {
            int j = params.indexOf('}');
            if (j != -1) {
                String s;
                if (params.charAt(pos + 1) == 'i')
                    s = params.substring(pos, j + 1);
                else
                    s = params.substring(pos + 1, j);
                super.parseParams(s, dataModel);
            }
        }
    }

    @Override
    public void build(String name, int columns, ViewPanel viewPanel) {
        myName = name;
        myViewPanel = viewPanel;
    }

    @Override
    public void deferredBuild(int columns, ViewPanel viewPanel) {
        // The model comes from the viewPanel argument, while the context menu uses the panel
        // stored by build.
        CnfMask cnfMask = new CnfMask(myViewPanel, getMaskPanel(), myName, myTop);
        cnfMask.parseParams(myParams);
        cnfMask.setCmdPanel(myCmdPanel);
        setMaskItems(cnfMask.build(DataPanel.Mode.NORMAL,
                viewPanel.getViewModel(),
                null, false, null));
        toBeBuild = false;
    }

    // search for column already existing
    @Override
    public boolean containsColumn(AbstractColumnDesc cd) {
        // Matches by column name, looking up each item's column index in the view model's
        // descriptors.
        AbstractColumnDesc[] cds = myViewPanel.getViewModel().getAllColumnDescs();
        for (MaskItem myMaskItem : myMaskItems) {
            int c = myMaskItem.getColumn();
            if (cd.columnName.equals(cds[c].columnName))
                return true;
        }
        return false;
    }
}
