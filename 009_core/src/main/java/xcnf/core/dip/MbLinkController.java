package xcnf.core.dip;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.swing.Action;
import javax.swing.event.TableModelEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.link.LinkController;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.table.ViewTable;

/**
 * The {@code MbLinkController} implements an controller used for left/right view-panel links.
 *
 */
@Deprecated(forRemoval = false)
public final class MbLinkController implements LinkController {

    /** Instance of logger for class. */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /** The {@code JTable} for detailed data. */
    private ViewTable detailTableToControl;

    /** The source-expression for the selection-condition. */
    private String dipExpression;

    /** The source {@code ViewPanel} (containing the code for parameters, etc.). */
    private ViewPanel masterViewPanel;

    /** The tag for the detailed type of link. */
    private String linkName;

    /** The node of the selection-condition. */
    private DipNode dipNode;

    /**
     * The {@code XcnfParams} for the selection-condition.
     */
    private XcnfParams xcnfParams;

    /**
     * Constructs a {@code MbLinkController} object.
     */
    public MbLinkController() {
    }

    /* (non-Javadoc)
     * @see xcnf.core.view.link.LinkController#parseParams(java.lang.String)
     */
    @Override
    public final void parseParams(final String params) {
        // Everything after the first blank becomes the expression. With no blank, indexOf returns
        // -1 and the whole string is kept, so "link a > 1" yields "a > 1" and "a>1" stays "a>1".
        int blankPos = Objects.requireNonNull(params).indexOf(' ');
        this.dipExpression = params.substring(blankPos + 1);
    }

    /* (non-Javadoc)
     * @see xcnf.core.view.link.LinkController#connect(xcnf.core.view.panel.ViewPanel, xcnf.core.view.link.LinkDesc,
     *      javax.swing.Action)
     */
    @Override
    public final void connect(final ViewPanel master, final LinkDesc linkDesc, final Action action) {
        logger
            .debug("connected action: {}", action);

        initialize(master, linkDesc.linkName);
    }

    /* (non-Javadoc)
     * @see xcnf.core.view.link.LinkController#connect(xcnf.core.view.panel.ViewPanel, xcnf.core.view.link.LinkDesc,
     *      xcnf.core.view.panel.TabbedPane, int)
     */
    @Override
    public final void connect(final ViewPanel master, final LinkDesc linkDesc, final TabbedPane tabbedPane,
        final int tabbedPaneIndex) {
        logger
            .debug("connected tabbed pane: {}", tabbedPane);

        // Only an XTabbedPane can supply the detail table here. For any other pane the table stays
        // null and start() looks it up through the master's horizontal tabbed pane.
        if (tabbedPane instanceof XTabbedPane) {
            XTabbedPane xTabbedPane = (XTabbedPane) tabbedPane;
            detailTableToControl = xTabbedPane.getDetailPanel(tabbedPaneIndex).getCnfTable();
        }

        initialize(master, linkDesc.linkName);
    }

    /**
     * Retrieve the {@code JTable} of the detailed view.
     *
     * @return the detail {@code JTable} or {@code null} if not available.
     */
    private ViewTable retrieveDetailTable() {
        XTabbedPane tabbedPane = masterViewPanel.getHorizontalTabbedPane();

        if (tabbedPane == null) {
            return null;
        }

        return tabbedPane.getDetailPanel(linkName).getCnfTable();
    }

    /**
     * Initialize variables.
     *
     * @param master the source {@code ViewPanel}.
     * @param linkNameVal the new value for {@code linkName}
     */
    private void initialize(final ViewPanel master, final String linkNameVal) {
        logger
            .debug("initialized link name '{}' of master '{}'", linkNameVal, master);

        this.masterViewPanel = master;
        this.linkName = linkNameVal;
    }

    /*
     * (non-Javadoc)
     *
     * @see xcnf.core.view.link.LinkController#start()
     */
    @Override
    public final void start() {
        logger
            .debug("start link control");

        // A table set by the tabbed-pane connect takes precedence; the lookup by link name runs
        // only when none was set.
        if (detailTableToControl == null) {
            detailTableToControl = retrieveDetailTable();
        }

        // Without a detail table there is nothing to enable, so no expression is parsed and no
        // listeners are registered.
        if (detailTableToControl == null) {
            return;
        }

        // The params must exist before parsing, because the parser receives them along with the
        // expression.
        xcnfParams = new XcnfLinkParams(masterViewPanel
            .getViewModel());
        try {
            this.dipNode = DipParser.parseExpr(dipExpression, xcnfParams);
        } catch (DipException exc) {
            // A malformed expression fails start() at once instead of on every selection change.
            throw new IllegalArgumentException("Error in DIP expression encountered.", exc);
        }

        masterViewPanel
            .getOptionalJTable()
            .ifPresent(table -> table
                .getSelectionModel()
                .addListSelectionListener(event -> {
                    // Events that are still adjusting are skipped, so a drag selection is
                    // evaluated once, when it settles.
                    if ((event != null) && event.getValueIsAdjusting()) {
                        return;
                    }

                    control(); // Control.
                }));

        masterViewPanel.getViewModel().addTableModelListener(event -> {
            // Inserts and deletes disable the detail table without evaluating the expression; only
            // UPDATE events re-evaluate.
            if (event.getType() != TableModelEvent.UPDATE) {
                // NOTE: Disable sub table in case of delete or insert of row.
                controlLink(false);
                return;
            }
            control(); // Control.
        });

        LinkController.super.start();
    }

    /*
     * (non-Javadoc)
     *
     * @see xcnf.core.view.link.LinkController#isEnabling()
     */
    @Override
    public final boolean isEnabling() {
        return false;
    }

    /**
     * Enables/disables the controlled {@code JTable}.
     *
     * @param enabled the new state.
     */
    private void controlLink(final boolean enabled) {
        // Callers must have a non-null detail table, which start() ensures before registering the
        // listeners that call this.
        detailTableToControl.setEnabled(enabled);
    }

    /*
     * (non-Javadoc)
     *
     * @see xcnf.core.view.link.LinkController#control()
     */
    @SuppressWarnings("boxing")
    @Override
    public final void control() {
        logger
            .debug("control link {}", linkName);

        int[] selected = ViewPanels.selectedModelRowsOf(masterViewPanel);

        // An empty selection disables the link. A non-empty one stays enabled only if every
        // selected row evaluates to true.
        boolean enabled = selected.length > 0;

        try {
            for (int element : selected) {
                // The row is set before each evaluation because the expression reads its values
                // from the params' current row.
                xcnfParams.setRow(element);

                DipValue dipRes = dipNode.evaluate(xcnfParams);

                Object resValue = dipRes.getValue();
                // A non-Boolean result, such as a number or null, counts as false and stops the
                // loop.
                if (!(resValue instanceof Boolean)) {
                    enabled = false;
                    break;
                }

                boolean boolRes = (boolean) resValue;

                if (!boolRes) {
                    enabled = false;
                    break;
                }
            }
        } catch (DipException exc) {
            // The table is disabled even on an evaluation error. The finally block applies the
            // state before the exception propagates.
            enabled = false;

            throw new IllegalStateException(exc);
        } finally {
            controlLink(enabled);

            logger
                .debug("{} link {}", enabled
                    ? "ENABLED"
                    : "DISABLED", linkName);
        }
    }

    /**
     * Returns a string-representation of this object.
     *
     * {@inheritDoc}
     *
     * @return a string-representation of this object.
     */
    @Override
    public String toString() {
        return MoreObjects
            .toStringHelper(this)
            .add("linkName", linkName)
            .toString();
    }

}
