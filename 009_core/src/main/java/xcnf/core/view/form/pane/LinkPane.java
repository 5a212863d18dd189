package xcnf.core.view.form.pane;

import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;

/**
 * A mask pane that shows the detail panel of a link of the view.
 */
public interface LinkPane extends MaskPane {

    ViewPanel getEmbeddedViewPanel();

    /**
     * @param build true to build the detail panel if it does not exist yet
     */
    ViewPanel getEmbeddedViewPanel(boolean build);

    /**
     * The name of the link whose detail panel the pane shows.
     */
    String getLinkName();

    /** Connects the pane to the tab it is shown in. */
    void connect(TabbedPane tabbed, int index);
}
