package xcnf.core.view.panel;

import javax.swing.JComponent;

/**
 * A header shown above the table of a view panel, e.g. the mask of the master row.
 */
public interface ViewPanelHeader {

    /** Connects the header to the panel it is shown on and fills it. */
    void init(ViewPanel viewPanelContext);

    /** Releases what the header holds. */
    void destroy();

    /**
     * The component shown above the table.
     */
    JComponent getViewPanelHeaderComponent();
}
