/*
 * Any lambda or method reference that returns a panel can serve as a builder.
 */
package xcnf.core.view.generator;

import xcnf.core.view.panel.ViewPanel;

/**
 * Builds a {@link ViewPanel}.
 */
@FunctionalInterface
public interface ViewPanelBuilder {

    /**
     * The declared exception is unchecked, so callers need not catch it.
     */
    ViewPanel generateViewPanel() throws ViewGeneratorException;
}
