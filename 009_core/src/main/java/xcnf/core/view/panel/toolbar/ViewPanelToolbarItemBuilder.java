package xcnf.core.view.panel.toolbar;

import java.util.Objects;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/**
 * Builds a tool bar item of the filter row from its specification {@code {ACTION,ACTION,...}}:
 * one button per named standard function ({@link StdFunc.ActionType}) of the view panel.
 */
public final class ViewPanelToolbarItemBuilder {

    private final ViewPanel viewPanel;

    private ViewPanelToolbarItemBuilder(ViewPanel viewPanel) {
        // A null panel fails here rather than when the item is built.
        this.viewPanel = Objects.requireNonNull(viewPanel);
    }

    /**
     * @param viewPanel the panel whose functions the buttons run
     * @return a builder for items of the panel
     */
    public static ViewPanelToolbarItemBuilder on(ViewPanel viewPanel) {
        return new ViewPanelToolbarItemBuilder(viewPanel);
    }

    /**
     * Builds the item.
     *
     * @param specification {@code {ACTION,...}}, the names of the functions
     * @return the item
     * @throws IllegalArgumentException if the specification is not in braces, names an unknown
     *             function or one the panel does not offer
     */
    public Item build(String specification) {
        String spec = specification.trim();
        // Example: " {cross_table, } " is trimmed and stripped of its braces, then split at commas
        // or semicolons into "cross_table" and a blank name.
        if (!spec.startsWith("{") || !spec.endsWith("}")) {
            throw new IllegalArgumentException("tool bar item not in braces: " + specification);
        }
        JToolBar toolBar = new JToolBar();
        // The tool bar stays fixed in the filter row: it cannot be dragged out and has no border.
        toolBar.setFloatable(false);
        toolBar.setBorderPainted(false);
        for (String name : spec.substring(1, spec.length() - 1).split("[,;]")) {
            // Blank names from "{}" or a trailing separator are skipped, so "{}" gives an empty
            // tool bar.
            if (name.isBlank()) {
                continue;
            }
            // Names are matched case-insensitively. valueOf throws IllegalArgumentException for an
            // unknown name.
            StdFunc.ActionType type = StdFunc.ActionType.valueOf(name.trim().toUpperCase());
            Action action = viewPanel.getAction(type);
            if (action == null) {
                throw new IllegalArgumentException("view " + viewPanel.getViewName() + " offers no function " + type);
            }
            JButton button = toolBar.add(action);
            // Not focusable, so clicking the button does not take the focus away.
            button.setFocusable(false);
        }
        return new Item(toolBar);
    }

    /**
     * A built tool bar item.
     */
    public static final class Item {

        private final JComponent component;

        private Item(JComponent component) {
            this.component = component;
        }

        public JComponent getComponent() {
            return component;
        }
    }
}
