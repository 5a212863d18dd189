/*
 * Adds one button to a view that opens another view preloaded with the ids of the selected rows.
 * parseParams reads a whitespace-separated pair: first the target view name, then the id column
 * name. init then resolves that column name to an index and registers the open action with the
 * view panel's action handler, so the parsed name must already be set by then. When the action
 * fires, doOpenObject collects the id column's values from the selected model rows.
 * createTargetViewFor then generates the target frame without data, pastes those ids into it as a
 * one-column table and refreshes it.
 */
package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.swing.XJButton;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.table.ExtendedTableModelAdapter;

public class CallObjectViewCmdPanel  extends AbstractCmdPanel {
    
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(CallObjectViewCmdPanel.class);

    private static final String BUTTON_TOOLTIP_ON = "Objektaufruf.";

    /**
     * The name of the column which contains the object id's we pass to
     * the target view.
     */
    private String objectIdColumnName = "OBJEKT_ID";

    /**
     * The index which corresponds the name of the column which
     * contains the object id's. 
     */
    protected int objectIdColumnIndex = -1;

    /**
     * The name of the target X-View.
     */
    protected String targetViewName = "XVIEW";

    @Override
    public void parseParams(final Object params) {
        // A null configuration leaves both defaults in place, so the panel targets XVIEW with the
        // OBJEKT_ID column.
        if (params == null) {
            return;
        }

        // Any non-String configuration is reported to the view context and ignored, so the
        // defaults stay.
        if (!(params instanceof String)) {
            Global.err(
                getViewContext(), 
                "Konfigurationsobjekt '" + params + "' ist kein String."
            );
            return;
        }

        logger.debug("About to parse params ({})...", params);
        // StringTokenizer splits only on whitespace (space, tab, newline, carriage return, form
        // feed), so neither name can contain a blank.
        final StringTokenizer tokenizer = 
            new StringTokenizer(params.toString());

        final int tokenCount = tokenizer.countTokens();
        // Exactly two tokens are accepted. 'ZIEL OBJ_ID' sets targetViewName to ZIEL and
        // objectIdColumnName to OBJ_ID. 'ZIEL' or 'A B C' is reported with the expected format and
        // changes nothing, because the check comes before any assignment.
        if (tokenCount != 2) {
            Global.err(
                getViewContext(), 
                "Konfigurationsstring '" + 
                    params + "' entspricht nicht der Formatvorgabe " +
                    configParamsInfo() + ".");
            return;
        }

        String token = tokenizer.nextToken();
        targetViewName = token;

        token = tokenizer.nextToken();
        objectIdColumnName = token;
    }

    /**
     * Returns the expected format of the configuration string.
     */
    protected String configParamsInfo() {
        return "'{Ziel X-View Name} {Spaltenname Objekt-Ids}'";
    }

    @Override
    public void init() {
        logger.debug("About to initialize...");

        // The same action instance drives the button and the handler entry, and
        // shouldEnableCommand is handed over as its enable condition; the button itself starts
        // disabled.
        final Action commandAction = new OpenAcion();
        getViewPanel().getActionHandler().add(commandAction, this::shouldEnableCommand);
        final JButton cmdButton = new XJButton(commandAction);
        cmdButton.setToolTipText(BUTTON_TOOLTIP_ON);
        cmdButton.setEnabled(false);

        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(cmdButton);

        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);

        // The index is resolved only here, so a later change of objectIdColumnName does not update
        // objectIdColumnIndex.
        objectIdColumnIndex = getViewPanel()
            .getViewModel()
            .findColumn(objectIdColumnName);

        // A missing column is only reported and init still completes; the index stays -1, which
        // keeps shouldEnableCommand false for every selection.
        if (objectIdColumnIndex == -1) {
            final String template = "Der Objekt-Id Spaltenname '%s' konnte nicht gefunden werden!";
            Global.err(
                getViewContext(), 
                String.format(template, objectIdColumnName));
        }
    }

    /**
     * True only when the id column was found in init and at least one row is selected; the view
     * model argument is not consulted.
     */
    protected boolean shouldEnableCommand(final ViewModel viewModel, final int[] selected) {
        return objectIdColumnIndex != -1 && selected.length != 0;
    }

    /**
     * A ColumnDescModifier which disables selection on every column.
     */
    private static 
    ColumnDescModifier makeColumnDescModifierThatDisablesAnySelectionConsraints() {
        // The modifier ignores the view name and clears selectEnabled on every column description
        // it is given, whatever the target view is.
        return (viewName, cds) -> {
            for (AbstractColumnDesc columDesc : cds) {
                columDesc.selectEnabled = false;
            }
        };
    }

    /**
     * Runs on the event thread. Row indexes are model rows,
     * so they stay valid under sorting. Three selected rows give a three-element id array, in
     * selection order.
     */
    protected void doOpenObject() {
        logger.debug("Do open object...");

        // Returns quietly on an empty selection, so no target frame is generated.
        if (ViewPanels.isSelectionEmpty(getViewPanel())) {
            return;
        }

        final ViewModel viewModel = getViewPanel().getViewModel();
        final int[] selected = ViewPanels.selectedModelRowsOf(getViewPanel());
        final Object[] objectIds = new Object[selected.length];
        for (int i = 0; i < selected.length; i++) {
            objectIds[i] = viewModel.getValueAt(selected[i], objectIdColumnIndex);
        }
        final ViewFrame viewFrame = createTargetViewFor(targetViewName, objectIds);
        viewFrame.setVisible(true);
    }

    /**
     * Creates the target view and pastes the given object ids into it.
     */
    protected ViewFrame createTargetViewFor(
        final String viewName, 
        final Object[] preselectedObjectIds 
    ) {
        // The target frame is generated with no data and with selection disabled on all its
        // columns, so it holds no rows before the paste below.
        final ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
        vfg.viewName(viewName);
        vfg.noData();
        vfg.columnModifier(makeColumnDescModifierThatDisablesAnySelectionConsraints());
        final ViewFrame vFrame = vfg.generateViewFrame();

        // DefaultTableModel.addColumn with an array sets the row count to the array length, so
        // three ids give a three-row, one-column table. That column carries the same name as the
        // source id column.
        final DefaultTableModel selectedTableModel = new DefaultTableModel();
        selectedTableModel.addColumn(objectIdColumnName, preselectedObjectIds);
        final List<CopyBuffer> copyBuffers = new ArrayList<CopyBuffer>(1);
        copyBuffers.add(
            new CopyBuffer(this, getPasteSourceName(), new ExtendedTableModelAdapter(selectedTableModel)));

        final ViewPanel viewPanel = vFrame.getViewPanel();
        // On the target panel the ids are pasted and confirmed before the refresh is restricted
        // and reloaded, and start comes last; making the frame visible is left to the caller.
        viewPanel.doPaste(copyBuffers, false, true);
        viewPanel.confirm();
        viewPanel.restrictRefresh();
        final boolean reload = true;
        viewPanel.doRefresh(reload);
        viewPanel.start();

        return vFrame;
    }

    private String getPasteSourceName() {
        return getClass().getSimpleName();
    }

    private
    final class OpenAcion extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public OpenAcion() {
            super("Objektaufruf");
        }

        /**
         * Opening runs on the event thread; failures are reported to the view context.
         */
        @Override
        public void actionPerformed(final ActionEvent event) {
            try {
                doOpenObject();
            }
            catch (RuntimeException exc) {
                Global.err(getViewContext(), exc);
            }
        }

    }
    
}
