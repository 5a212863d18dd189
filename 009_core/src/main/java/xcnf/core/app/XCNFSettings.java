package xcnf.core.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import xcnf.core.app.XCNFSettingsConfigurator.Wildcard;
import xcnf.core.view.ViewNameModifier;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.menu.ActionEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;

/**
 * The application wide settings of the framework: formats, colors, icons, wildcard, the entries of
 * the button bars and of the context menu. They are set once at start through
 * {@link #configurator()}.
 */
public final class XCNFSettings {

    /**
     * The areas of the button bar of a view panel, from top to bottom.
     */
    public enum ButtonPanelArea {
        UPPER, MIDDLE, LOWER
    }

    /**
     * Patterns and locale are fixed here. The date getters read them, and createDecimalFormat
     * takes its decimal comma from this locale.
     */
    private static final String DATE_PATTERN = "dd.MM.yyyy";
    private static final String DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";
    private static final Locale FORMAT_LOCALE = Locale.GERMANY;

    /** The standard functions a view offers on its panel, by button bar area. */
    private static final Map<ButtonPanelArea, ActionType[]> DEFAULT_BUTTONS = new EnumMap<>(Map.of(
            ButtonPanelArea.UPPER, new ActionType[] {ActionType.INSERT, ActionType.INSERT_COPY, ActionType.DELETE,
                    ActionType.COPY, ActionType.PASTE, ActionType.SAVE, ActionType.REFRESH, ActionType.UP, ActionType.DOWN},
            ButtonPanelArea.MIDDLE, new ActionType[] {ActionType.SELECT, ActionType.SORT, ActionType.EXPORT, ActionType.IMPORT},
            ButtonPanelArea.LOWER, new ActionType[] {ActionType.CONFIG_TABLE, ActionType.CONFIG_FILTER, ActionType.CONFIG_MASK,
                    ActionType.CONFIG_SELECT, ActionType.SAVE_LAYOUT, ActionType.EXPAND_REDUCE}));

    /**
     * Volatile, so a settings object set by configure() on one thread is seen by getInstance() on
     * every thread. Settings are swapped as a whole, so holders of an older instance keep its
     * values.
     */
    private static volatile XCNFSettings instance = new XCNFSettings();

    private final boolean fullScreen;
    private final Wildcard wildcard;
    private final boolean crossTable;
    private final ContextMenuEntry[] contextMenuEntries;
    private final Map<ButtonPanelArea, ButtonBarEntry[]> buttonBarEntries = new EnumMap<>(ButtonPanelArea.class);
    private final ViewNameModifier viewNameModifier;

    private final Icon leftIcon = new ArrowIcon(SwingConstants.WEST);
    private final Icon rightIcon = new ArrowIcon(SwingConstants.EAST);
    private final Icon upIcon = new ArrowIcon(SwingConstants.NORTH);
    private final Icon downIcon = new ArrowIcon(SwingConstants.SOUTH);

    /** The defaults: '*' wildcard, cross tables, every standard function in menu and button bar. */
    private XCNFSettings() {
        fullScreen = false;
        wildcard = Wildcard.ASTERIKS;
        crossTable = true;
        // The context menu gets every ActionType, in declaration order.
        contextMenuEntries = Arrays.stream(ActionType.values()).map(ActionEntry::of).toArray(ContextMenuEntry[]::new);
        // EnumMap iterates in enum order, so the areas are filled UPPER, MIDDLE, LOWER whatever
        // the order of Map.of.
        DEFAULT_BUTTONS.forEach((area, actionTypes) ->
                buttonBarEntries.put(area, Arrays.stream(actionTypes).map(ActionEntry::of).toArray(ButtonBarEntry[]::new)));
        // No modifier by default, so getViewNameModifier() returns null until one is configured.
        viewNameModifier = null;
    }

    XCNFSettings(final XCNFSettingsConfigurator configurator) {
        fullScreen = configurator.fullScreen;
        wildcard = configurator.wildcard;
        crossTable = configurator.crossTable;
        contextMenuEntries = configurator.contextMenuEntries;
        // putAll copies the map, so later puts on the configurator's map don't reach these
        // settings. The arrays in it are shared.
        buttonBarEntries.putAll(configurator.buttonBarEntries);
        viewNameModifier = configurator.viewNameModifier;
    }

    public static XCNFSettings getInstance() {
        return instance;
    }

    /**
     * Returns its argument so configure() can hand the new current settings straight back.
     */
    static XCNFSettings setInstance(final XCNFSettings settings) {
        instance = settings;
        return settings;
    }

    /**
     * @return a configurator starting from the current settings.
     */
    public static XCNFSettingsConfigurator configurator() {
        // Starts from the current instance, so successive configurators build on each other's
        // results.
        return new XCNFSettingsConfigurator(instance);
    }

    /*------------------------------------- formats -------------------------------------------*/

    /**
     * @return a new format of dates with time, "dd.MM.yyyy HH:mm:ss".
     */
    public static DateFormat getDateTimeFormat() {
        // A new instance on every call because SimpleDateFormat keeps mutable parse state and must
        // not be shared between threads.
        return new SimpleDateFormat(DATE_TIME_PATTERN, FORMAT_LOCALE);
    }

    /**
     * @return a new format of dates without time, "dd.MM.yyyy".
     */
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat(DATE_PATTERN, FORMAT_LOCALE);
    }

    /**
     * @return the formatter of dates without time, "dd.MM.yyyy".
     */
    public static DateTimeFormatter getDateFormatter() {
        return DateTimeFormatter.ofPattern(DATE_PATTERN, FORMAT_LOCALE);
    }

    public Locale getFormatLocale() {
        return FORMAT_LOCALE;
    }

    /**
     * @return a new format that shows decimal numbers as the columns read them back, without
     *         grouping, e.g. "1234,5".
     */
    public NumberFormat createDoubleFormat() {
        return createDecimalFormat();
    }

    /**
     * @return a new format that reads and writes decimal numbers without grouping, e.g. "1234,5".
     */
    public DecimalFormat createDecimalFormat() {
        // No grouping separator and at most 10 fraction digits, with trailing zeros dropped.
        // 1234.50 gives "1234,5", 0.5 gives "0,5", and digits past the tenth are rounded.
        return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(FORMAT_LOCALE));
    }

    /**
     * @return a new format of decimal numbers as SQL and programs write them, e.g. "1234.5".
     */
    public NumberFormat createUsDoubleFormat() {
        // US symbols give a decimal point, and up to 16 fraction digits are kept. 1234.5 gives
        // "1234.5".
        return new DecimalFormat("0.################", DecimalFormatSymbols.getInstance(Locale.US));
    }

    /*------------------------------------- wildcard ------------------------------------------*/

    public Wildcard getWildcard() {
        return wildcard;
    }

    public char getWildcardSymbol() {
        return wildcard.getSymbol();
    }

    public String getWildcardString() {
        return String.valueOf(wildcard.getSymbol());
    }

    /*------------------------------------- colors and borders --------------------------------*/

    /** @return the background of fields that can be edited. */
    public Color getEnabledColor() {
        return Color.WHITE;
    }

    /** @return the background of fields that cannot be edited. */
    public Color getDisabledColor() {
        return new Color(0xEE, 0xEE, 0xEE);
    }

    /** @return the background of the field being edited. */
    public Color getEditColor() {
        return new Color(0xFF, 0xFF, 0xE0);
    }

    /** @return the background of empty fields that need a value. */
    public Color getNotNullColor() {
        return new Color(0xFF, 0xE4, 0xC4);
    }

    /** @return the text color of editable values. */
    public Color getEditableColor() {
        return Color.BLACK;
    }

    /** @return the text color of read only values. */
    public Color getReadonlyColor() {
        return Color.GRAY;
    }

    /** @return the space around the items of masks and selections. */
    public Insets getDataBorder() {
        return new Insets(4, 4, 4, 4);
    }

    /** @return the border of editor fields. */
    public Border getFieldBorder() {
        return BorderFactory.createLineBorder(Color.GRAY);
    }

    /** @return whether colors are reduced to black and white. */
    public boolean isUisBw() {
        return false;
    }

    /*------------------------------------- icons ---------------------------------------------*/

    public Icon getLeftIcon() {
        return leftIcon;
    }

    public Icon getRightIcon() {
        return rightIcon;
    }

    public Icon getUpIcon() {
        return upIcon;
    }

    public Icon getDownIcon() {
        return downIcon;
    }

    /*------------------------------------- panels and menus ----------------------------------*/

    public ButtonBarEntry[] getButtonBarEntriesFor(final ButtonPanelArea area) {
        // Areas without entries give an empty array, never null. The clone keeps callers from
        // changing the stored array.
        return buttonBarEntries.getOrDefault(area, new ButtonBarEntry[0]).clone();
    }

    public ContextMenuEntry[] getContextMenuEntries() {
        // Cloned so callers can't change the stored menu.
        return contextMenuEntries.clone();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isCrossTable() {
        return crossTable;
    }

    public ViewNameModifier getViewNameModifier() {
        return viewNameModifier;
    }

    /** @return the number of frames the program keeps open besides the views. */
    public int getStaticViews() {
        return 0;
    }

    /** @return whether the user is asked to save a changed layout. */
    public boolean isLayoutQuestion() {
        return true;
    }

    /** @return whether master rows of selected detail rows are marked. */
    public boolean isMarkOnLink() {
        return true;
    }

    /** @return whether selections can be saved and loaded. */
    public boolean isSaveSel() {
        return true;
    }

    /** @return whether saved selections are kept in the old way (view GEW_SEL_BDO). */
    public boolean isSaveSelLegacyMode() {
        return false;
    }

    /** @return whether copying a cell by shortcut is switched off. */
    public boolean isDisableCopyCellShortcut() {
        return false;
    }

    /** @return whether the Excel export writes the table as shown instead of an export profile. */
    public boolean isXlsExp() {
        return false;
    }

    /** @return the name of the export profile of the direct Excel export. */
    public String getDefaultExportProfil() {
        return "Standard";
    }

    /** @return whether views loaded on start are loaded again when the access profile changes. */
    public boolean isRepeatEagerLoadingOnStartOnAccessProfileChange() {
        return true;
    }

    /**
     * A filled triangle pointing in one direction.
     */
    private static final class ArrowIcon implements Icon {

        /**
         * Width and height of the icon in pixels. The triangle is drawn 2 pixels inside each edge.
         */
        private static final int SIZE = 12;

        private final int direction;

        ArrowIcon(final int direction) {
            this.direction = direction;
        }

        @Override
        public void paintIcon(final Component component, final Graphics graphics, final int x, final int y) {
            // Works on a copy so the antialiasing hint and color don't stay on the caller's
            // Graphics. The copy is disposed after filling.
            final Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // A null component is painted as enabled.
            g.setColor(component != null && !component.isEnabled() ? Color.GRAY : Color.DARK_GRAY);
            // For x=0, y=0: l=2, r=10, t=2, b=10, cx=cy=6, so the triangle fills the box from 2 to
            // 10.
            final int l = x + 2, r = x + SIZE - 2, t = y + 2, b = y + SIZE - 2, cx = x + SIZE / 2, cy = y + SIZE / 2;
            final Polygon arrow = switch (direction) {
                case SwingConstants.WEST -> new Polygon(new int[] {r, r, l}, new int[] {t, b, cy}, 3);
                case SwingConstants.EAST -> new Polygon(new int[] {l, l, r}, new int[] {t, b, cy}, 3);
                case SwingConstants.NORTH -> new Polygon(new int[] {l, r, cx}, new int[] {b, b, t}, 3);
                // SOUTH and any other direction value point down.
                default -> new Polygon(new int[] {l, r, cx}, new int[] {t, t, b}, 3);
            };
            g.fillPolygon(arrow);
            g.dispose();
        }

        @Override
        public int getIconWidth() {
            return SIZE;
        }

        @Override
        public int getIconHeight() {
            return SIZE;
        }
    }
}
