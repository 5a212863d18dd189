/*
 * Variant of the object-call panel in which each selected row names its own target view in a
 * column, so one click can open several views. The first configuration token, held in
 * targetViewName, is reused as the name of that column. init resolves that column after the parent
 * has resolved the id column, and the command is enabled only when both were found. doOpenObject
 * groups the selected rows' ids by target view and opens one frame for each distinct view.
 */
package xcnf.core.view.panel.cmd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanels;

/**
 * A CmdPanel with a single command button which functions as
 * a link from the current X-View to multiple X-Views.
 */
public final class CallObjectViewCmdPanelMultiple extends CallObjectViewCmdPanel {
    
    private static final long serialVersionUID = 1L;
    private final transient Logger log = LoggerFactory.getLogger(getClass()); // Non static. We need the concrete implementation class here!
    private int xviewColumnIndex = -1;
    
    @Override
    protected String configParamsInfo() {
        return "'{Spaltenname Ziel X-Views} {Spaltenname Objekt-Ids}'";
    }
    
    @Override
    public void init() {
        // super.init has to run first, because it builds the button and resolves the id column;
        // each of the two lookups reports its own missing column.
        super.init();
        // Here targetViewName holds a column name, not a view name, matching the format
        // '{Spaltenname Ziel X-Views} {Spaltenname Objekt-Ids}'.
        final String xviewColumnName = targetViewName;
        xviewColumnIndex = getViewPanel()
            .getViewModel()
            .findColumn(xviewColumnName);

        if (xviewColumnIndex == -1) {
            final String template = "Der XView Spaltenname '%s' konnte nicht gefunden werden!";
            Global.err(
                getViewContext(), 
                String.format(template, xviewColumnName));
        }
    }

    @Override
    protected boolean shouldEnableCommand(final ViewModel viewModel, final int[] selected) {
        // Both columns must have been found, and the parent additionally requires a non-empty
        // selection.
        return xviewColumnIndex != -1 && super.shouldEnableCommand(viewModel, selected);
    }

    @Override
    protected void doOpenObject() {
        log.debug("Do open object...");

        if (ViewPanels.isSelectionEmpty(getViewPanel())) {
            return;
        }

        final ViewModel viewModel = getViewPanel().getViewModel();
        // LinkedHashMap keeps the views in the order each first appears in the selection. Rows
        // naming views A, B, A give A=[id1, id3] and B=[id2], so the A frame is created and shown
        // before the B frame.
        final Map<String, List<Object>> targetViewObjectIdsMap = new LinkedHashMap<>();
        final int[] selected = ViewPanels.selectedModelRowsOf(getViewPanel());
        for (final int element : selected) {
            // A non-String value in the view column throws ClassCastException, which the inherited
            // OpenAcion catches and reports to the view context.
            final String targetViewName = (String)viewModel.getValueAt(element, xviewColumnIndex);
            final Object objectId = viewModel.getValueAt(element, objectIdColumnIndex);

            final List<Object> targetObjectIds;
            if (targetViewObjectIdsMap.containsKey(targetViewName)) {
                targetObjectIds = targetViewObjectIdsMap.get(targetViewName);
            }
            else {
                targetObjectIds = new ArrayList<>();
                targetViewObjectIdsMap.put(targetViewName, targetObjectIds);
            }
            targetObjectIds.add(objectId);
        }
        for (final Map.Entry<String, List<Object>> targetViewEntry : targetViewObjectIdsMap.entrySet()) {
            final String targetViewName = targetViewEntry.getKey();
            final Object[] objectIds = targetViewEntry.getValue().toArray();
            // Each group becomes one frame whose pasted id table has as many rows as that view's
            // list.
            final ViewFrame viewFrame = createTargetViewFor(targetViewName, objectIds);
            viewFrame.setVisible(true);
        }
    }
}
