package xcnf.core.view.importer;

import java.awt.Component;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The panel of the imported rows in a comparison with the rows of the view ({@link DiffPanel}):
 * both tables have the same column layout, and this panel's table scrolls sideways with the
 * table of the view, so the columns stay one above the other.
 */
public final class DiffViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    private transient ViewPanel masterPanel;

    /**
     * @param masterPanel the panel of the view's rows; set before {@link #init()}
     */
    public void setMasterPanel(final ViewPanel masterPanel) {
        this.masterPanel = masterPanel;
    }

    @Override
    public void init() {
        // The table must exist inside its scroll pane before it can be linked.
        super.init();
        // Without a master panel, or without tables in scroll panes, the panels scroll on their
        // own.
        if (masterPanel == null) {
            return;
        }
        JScrollPane own = scrollPaneOf(getOptionalJTable().orElse(null));
        JScrollPane master = scrollPaneOf(masterPanel.getOptionalJTable().orElse(null));
        if (own == null || master == null) {
            return;
        }
        BoundedRangeModel masterScroll = master.getHorizontalScrollBar().getModel();
        BoundedRangeModel ownScroll = own.getHorizontalScrollBar().getModel();
        masterScroll.addChangeListener(event -> {
            // Each listener sets the other model only when the values differ, so the two listeners
            // stop after one round.
            if (ownScroll.getValue() != masterScroll.getValue()) {
                ownScroll.setValue(masterScroll.getValue());
            }
        });
        ownScroll.addChangeListener(event -> {
            if (masterScroll.getValue() != ownScroll.getValue()) {
                masterScroll.setValue(ownScroll.getValue());
            }
        });
    }

    private static JScrollPane scrollPaneOf(final Component table) {
        // Null when the table is not inside a scroll pane.
        return table == null ? null : (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
    }
}
