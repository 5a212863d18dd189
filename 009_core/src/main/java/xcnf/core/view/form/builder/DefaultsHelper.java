package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Function;

import javax.swing.border.Border;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Reads the defaults of a form for an element.
 */
final class DefaultsHelper {

    private DefaultsHelper() {
    }

    /** @return the colour the defaults give, inherited if not set, null if none */
    static Color getColor(Defaults defaults, Function<Defaults, Color> getter) {
        // The getter itself walks up the enclosing forms; null is passed on to the caller.
        return getter.apply(defaults);
    }

    /** @return the font the defaults give, inherited if not set, null if none */
    static Font getFont(Defaults defaults, Function<Defaults, Font> getter) {
        return getter.apply(defaults);
    }

    /** @return the border the defaults give, inherited if not set, null if none */
    static Border getBorder(Defaults defaults, Function<Defaults, Border> getter) {
        return getter.apply(defaults);
    }

    /**
     * @return the font the enclosing form gives, the system font if there is none; a form
     *         describes its own defaults as differences to it
     */
    static Font getParentFont(Defaults defaults, Function<Defaults, Font> getter) {
        // Starts at the parent and skips this form's own value; the outermost form has no parent
        // and gets the system font.
        Font font = defaults.getParent() == null ? null : getter.apply(defaults.getParent());
        return Objects.requireNonNullElse(font, Defaults.SYSTEM_DEFAULT_FONT);
    }

    /**
     * Tells whether the defaults of a kind of element were changed in the mask builder: they are
     * the first row of the tab of that name in the panel of the form's elements.
     *
     * @param itemPanel the panel of the elements of the form
     * @param tabName the tab of the defaults, e.g. MASK_LABEL
     * @param modified tells for the model and row whether the defaults were changed
     */
    static boolean defaultUpdated(ViewPanel itemPanel, String tabName, BiPredicate<ViewModel, Integer> modified) {
        // A panel without vertical tabs, or without the named tab, counts as unchanged.
        TabbedViewPanel tabbedPanel = itemPanel.getVerticalTabbedPane();
        if (tabbedPanel == null) {
            return false;
        }
        ViewPanel defaultsPanel = tabbedPanel.getPanelByName(tabName);
        if (defaultsPanel == null) {
            return false;
        }
        ViewModel model = defaultsPanel.getViewModel();
        // Only row 0 holds the defaults; an empty tab counts as unchanged and the predicate is not
        // called.
        return model.getRowCount() > 0 && modified.test(model, 0);
    }
}
