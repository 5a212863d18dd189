package xcnf.core.view.panel;

import java.util.Optional;

import javax.swing.JTabbedPane;

/**
 * A pane whose tabs show the detail panels of a view panel.
 */
public interface TabbedPane {

    /** The Swing tabbed pane, empty if the details are not shown in tabs. */
    Optional<JTabbedPane> getTabbedPane();

    /**
     * Closes the pane and what it shows.
     */
    void close();
}
