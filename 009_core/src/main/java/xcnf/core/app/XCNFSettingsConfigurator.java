package xcnf.core.app;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import xcnf.core.app.XCNFSettings.ButtonPanelArea;
import xcnf.core.view.ViewNameModifier;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;

/**
 * Sets the application wide {@link XCNFSettings}: every value not set here keeps the value of the
 * current settings; {@link #configure()} makes the result the current settings.
 */
public final class XCNFSettingsConfigurator {

    /**
     * The wildcard users type in text selections.
     */
    public enum Wildcard {
        /** '*' for any number of characters */
        ASTERIKS('*'),
        /** '%' for any number of characters, as in SQL */
        PERCENT('%');

        private final char symbol;

        Wildcard(char symbol) {
            this.symbol = symbol;
        }

        public char getSymbol() {
            return symbol;
        }
    }

    /**
     * Package private so the XCNFSettings constructor reads them directly.
     */
    boolean fullScreen;
    Wildcard wildcard;
    boolean crossTable;
    ContextMenuEntry[] contextMenuEntries;
    final Map<ButtonPanelArea, ButtonBarEntry[]> buttonBarEntries = new EnumMap<>(ButtonPanelArea.class);
    ViewNameModifier viewNameModifier;

    /**
     * The getters of the current settings return copies, so changes made through this configurator
     * don't touch the current settings before configure().
     */
    XCNFSettingsConfigurator(final XCNFSettings current) {
        this.fullScreen = current.isFullScreen();
        this.wildcard = current.getWildcard();
        this.crossTable = current.isCrossTable();
        this.contextMenuEntries = current.getContextMenuEntries();
        for (ButtonPanelArea area : ButtonPanelArea.values()) {
            buttonBarEntries.put(area, current.getButtonBarEntriesFor(area));
        }
        this.viewNameModifier = current.getViewNameModifier();
    }

    /**
     * @param fullScreen whether the main window opens maximized.
     * @return this configurator.
     */
    public XCNFSettingsConfigurator fullScreen(final boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public XCNFSettingsConfigurator wildcard(final Wildcard wildcard) {
        // Null is rejected at once with a NullPointerException.
        this.wildcard = Objects.requireNonNull(wildcard);
        return this;
    }

    /**
     * @param crossTable whether cross tables are offered for every view with a cross table setting,
     *            not only for views with the PIVOT property.
     * @return this configurator.
     */
    public XCNFSettingsConfigurator crossTable(final boolean crossTable) {
        this.crossTable = crossTable;
        return this;
    }

    public XCNFSettingsConfigurator contextMenuEntries(final ContextMenuEntry... contextMenuEntries) {
        // Copied, so later changes to the caller's array don't reach the settings. No arguments
        // gives an empty menu, and a null array throws at .length.
        this.contextMenuEntries = Arrays.copyOf(contextMenuEntries, contextMenuEntries.length);
        return this;
    }

    /**
     * Makes the configured settings the current ones.
     *
     * @return the new current settings.
     */
    public XCNFSettings configure() {
        // Each call builds a new instance and makes it current. The configurator can be reused
        // afterwards.
        return XCNFSettings.setInstance(new XCNFSettings(this));
    }
}
