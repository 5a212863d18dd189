/*
 * Adjusts global Swing UI defaults at startup and keeps watching them afterwards. apply logs
 * screen data and sets the table focus-cell border. In test mode it also swaps in a slider UI. It
 * then scales fonts from the GUI font size setting and replaces Table.actionMap with a logging
 * copy. Listeners on the UIManager and on its developer and look-and-feel defaults log each change
 * of that action map with a stack trace and check the four cell-navigation actions. After a
 * look-and-feel switch, both the map and the defaults listeners are installed again.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.xfw.AppSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.SliderUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collection of static methods for common adaption needed in the frontend framework
 */
public class LookAndFeelAdaption {

    private static final Logger LOGGER = LoggerFactory.getLogger(LookAndFeelAdaption.class);

    /**
     * Kept as fields so the same instances can be removed before they are re-added, which keeps
     * repeated installs from registering duplicates.
     */
    private final PropertyChangeListener mUIDevPropListener = (var event) -> uiPropertyChange(event, "Developer Defaults");
    private final PropertyChangeListener mUILAFPropListener = (var event) -> uiPropertyChange(event, "LAF Defaults");

    /**
     * Wrapper to apply the adaptions given below.
     */
    public void apply() {

        LOGGER.info("ScreenSize: {}", Toolkit.getDefaultToolkit().getScreenSize());
        LOGGER.info("Resolution: {}", Integer.valueOf(Toolkit.getDefaultToolkit().getScreenResolution()));

        adaptTableFocusCell();

        // Adapt slider thumb shape in TestMode
        if (AppSettings.getInstance().isTestMode()) {
            MySliderUI.install();
        }

        adaptFonts();

        installTableActionMap();
        installUIPropListener();

        // install a listener for modifications on UIManager
        UIManager.addPropertyChangeListener(this::propertyChangeUIManager);
    }

    /**
     * Removing the listener before adding it makes repeated calls leave a single registration.
     * getLookAndFeelDefaults returns the current look and feel's table, so after a switch the
     * listener lands on the new table.
     */
    private void installUIPropListener() {
        UIDefaults defaults = UIManager.getDefaults();
        defaults.removePropertyChangeListener(mUIDevPropListener);
        defaults.addPropertyChangeListener(mUIDevPropListener);

        defaults = UIManager.getLookAndFeelDefaults();
        defaults.removePropertyChangeListener(mUILAFPropListener);
        defaults.addPropertyChangeListener(mUILAFPropListener);
    }

    /**
     * A new look and feel brings its own defaults table, which needs the listener again.
     * installTableActionMap returns at once if the logging map is still the current entry.
     */
    private void propertyChangeUIManager(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();

        if("lookAndFeel".equals(propName)) {
            LOGGER.info("*** LookAndFeel changed from {} to {}", evt.getOldValue(),
                    evt.getNewValue());
            installTableActionMap();
            installUIPropListener();
        }
    }

    /**
     * Reacts only to Table.actionMap, and equal old and new values are ignored without logging.
     * Otherwise the change is logged together with a stack trace of the caller, and a new
     * ActionMap value is checked. The where argument names the defaults table that fired the
     * event.
     */
    private void uiPropertyChange(PropertyChangeEvent evt, String where) {

        String propName = evt.getPropertyName();

        if(KEY_ACTION_MAP.equals(propName)) {
            Object oldValue = evt.getOldValue();
            Object newValue = evt.getNewValue();
            if (Objects.equals(oldValue, newValue)) {
                // unnecessary call -> ignore, silent
                return;
            }

            LOGGER.info("*** Property {} in {} changed from {} to {}", propName, where, oldValue,
                    newValue);
            LOGGER.info("*** Invocation at ", new Exception());

            Object map = evt.getNewValue();
            if (map instanceof ActionMap amap) {
                checkTableActionMap(amap);
            }
        }
    }

    /**
     * Stops at the first of REQUIRED_KEYS whose lookup yields null, logs a warning with a stack
     * trace and returns false. ActionMap.get also searches the parent chain, so inherited bindings
     * count as present.
     */
    private static synchronized boolean checkTableActionMap(ActionMap amap) {

        for (String key : MyLoggingActionMap.REQUIRED_KEYS) {
            Object test = amap.get(key);
            if (test == null) {
                LOGGER.warn("*** Table ActionMap is INVALID, missing: " + key, new Exception());
                return false;
            }
        }

        return true;
    }

    /**
     * Entfernt die Protokoll-TableActionMap
     */
    @Deprecated
    public static void checkAndDeleteTableActionMap() {

        // Checks the current map, then puts null into both the developer and look-and-feel
        // defaults. Putting null into UIDefaults removes the entry.
        String keyName = KEY_ACTION_MAP;
        Object map = UIManager.get(keyName);
        if (map instanceof ActionMap amap) {
            checkTableActionMap(amap);

            // remove debugging action map
            LOGGER.info("*** remove ActionMap: " + amap);
            UIManager.put(keyName, null);
            UIManager.getLookAndFeelDefaults().put(keyName, null);
        }
    }

    private static final String KEY_ACTION_MAP = "Table.actionMap";

    /**
     * Does nothing if the logging map is already the entry. If no entry exists yet, creating a
     * JTable lets its UI delegate register the table actions, and the key is read again. The map
     * found is copied into a MyLoggingActionMap and put into the developer defaults, which
     * UIManager.get consults first.
     */
    private static void installTableActionMap() {

        String keyName = KEY_ACTION_MAP;
        Object map = UIManager.get(keyName);

        if (map instanceof MyLoggingActionMap) {
            // already installed
            return;
        }

        if (map == null) {
            // not yet initialized -> so instanciate and use map from this instance
            new JTable();
            map = UIManager.get(keyName);
        }

        if (map instanceof ActionMap amap) {
            checkTableActionMap(amap);

            // install special logging action map for debugging purpose
            LOGGER.info("*** install MyLoggingActionMap for: " + amap);
            ActionMap myActionMap = new MyLoggingActionMap(amap);
            UIManager.put(keyName, myActionMap);

        } else {
            // Reached when the entry is still missing or is not an ActionMap; nothing is installed
            // then.
            LOGGER.warn("*** TableActionMap not found: " + map);
        }
    }

    /**
     * A missing or blank setting changes nothing, and commas become dots, so 1,5 reads as 1.5. A
     * leading + or - makes the value relative: with +2 a 12pt font becomes 14pt, and with -1 it
     * becomes 11pt. An unsigned value is an absolute size, so 13 sets every font to 13pt. Values
     * that parse to zero, such as +0 or -0, are ignored, and values that fail to parse only log a
     * warning.
     */
    private static void adaptFonts() {
        AppSettings settings = AppSettings.getInstance();
        String propValue = settings.getProperty(settings.prop_gui_font_size, null);
        if (propValue == null || propValue.isEmpty()) {
            return;
        }
        propValue = propValue.trim().replace(',', '.');
        try {
            final float fontSizeMod = Float.parseFloat(propValue);
            if (fontSizeMod == 0) {
                return;
            }
            final boolean isRelativ = propValue.startsWith("+") || propValue.startsWith("-");
            adaptFonts(font -> font.deriveFont(isRelativ ? font.getSize2D() + fontSizeMod : fontSizeMod));

        } catch (NumberFormatException ex) {
            // ignore invalid entries
            LOGGER.warn("invalid value {} for property {}",
                    propValue, settings.prop_gui_font_size);
        }
    }

    /**
     * Apply the given transformation to all font resources of the UI defaults.
     *
     * @param transform the font transformation
     */
    private static void adaptFonts(Function<Font, Font> transform) {

        // Walks every key of the merged defaults but replaces only FontUIResource values. The
        // result is wrapped again as a FontUIResource, so the replacement stays a UI resource.
        // Fonts that the transform leaves equal are neither rewritten nor logged.
        Enumeration<?> keys = UIManager.getDefaults().keys();

        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);

            if (value instanceof FontUIResource font) {
                Font resultFont = transform.apply(font);
                if (!font.equals(resultFont)) {
                    LOGGER.info("adapt {} from {} to {}", key, font, resultFont);
                    UIManager.put(key, new FontUIResource(resultFont)); // set font in resource
                }
            }
        }
    }

    /**
     * Change the appearance of the focus marker in the table
     */
    private static void adaptTableFocusCell() {

        //
        // Test color
        //
        Color col = UIManager.getColor("Table.selectionBackground");
        // Sums the red, green and blue parts of the selection color, giving 0 to 765. A color of
        // (0, 120, 215) sums to 335 and gets an orange border, while (184, 207, 229) sums to 620
        // and gets black. If the color is undefined, the sum stays 0 and the border is orange.
        int darkness = 0;
        if (col != null) {
            darkness = col.getBlue() + col.getGreen() + col.getRed();
        }

        //
        // Set frame color
        //
        if (darkness < 380) {
            col = Color.ORANGE;
        } else {
            col = Color.BLACK;
        }

        //
        // Show modification
        //
        Border border = BorderFactory.createLineBorder(col, 1);
        UIManager.put("Table.focusCellHighlightBorder", border);
    }

    /**
     * Replace EtchedBorder by lighter version
     */
    private static void adaptTitledBorders() {

        // Only an EtchedBorder is replaced. Its etch type and highlight color are kept, and the
        // shadow becomes (200, 200, 200).
        Border titledBorder = UIManager.getBorder("TitledBorder.border"); //$NON-NLS-1$
        if (titledBorder instanceof EtchedBorder etched) {
            Border modBorder = BorderFactory.createEtchedBorder(etched.getEtchType(), etched.getHighlightColor(),
                    new Color(200, 200, 200));
            UIManager.put("TitledBorder.border", modBorder); //$NON-NLS-1$
        }
    }

    private static class MyPopupFactory extends PopupFactory {

        @Override
        public Popup getPopup(Component owner, Component contents, int x, int y) {
            // Uses the owner's window when it is active, otherwise the active window. With no
            // active window it returns a Popup with no component, so nothing is shown.
            Window win = SwingUtilities.getWindowAncestor(owner);
            if ( win.isActive() ) {
                return super.getPopup(owner, contents, x, y);
            }

            Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            if ( active != null ) {
                return super.getPopup(active, contents, x, y);
            }

            return new Popup() {/* void */};
        }
    }

    /**
     * Special slider UI mainly for test purpose.
     */
    public static class MySliderUI extends SliderUI {

        private static final String KEY = "SliderUI";
        private static final Object myClass = MySliderUI.class.getName();
        private static Object uiClass;

        /**
         * Saves the current SliderUI class name and registers this class instead, so
         * UIManager.getUI calls createUI below for each new slider.
         */
        public static void install() {
            uiClass = UIManager.get(KEY);
            UIManager.put(KEY, myClass);
        }

        /**
         * Restores the saved class so UIManager.getUI builds the look and feel's own delegate. The
         * finally block reinstates this class even if that call throws. Sliders first get
         * Slider.paintThumbArrowShape set to true.
         */
        public static ComponentUI createUI(JComponent component) {
            if(component instanceof JSlider) {
                // in der Regel von UI anzupassen
                component.putClientProperty("Slider.paintThumbArrowShape", Boolean.TRUE);
            }
            UIManager.put(KEY, uiClass);
            try {
                return UIManager.getUI(component);
            } finally {
                UIManager.put(KEY, myClass);
            }
        }
    }

    /**
     * Special logging ActionMap
     */
    private static class MyLoggingActionMap extends ActionMapUIResource {

        private static final long serialVersionUID = -5488550576667027031L;

        /**
         * The cell-navigation action names that checkTableActionMap requires and that remove
         * refuses to delete.
         */
        public static List<String> REQUIRED_KEYS = List.of(
                "selectNextRowCell", "selectPreviousRowCell", "selectNextColumnCell",
                "selectPreviousColumnCell");

        /**
         * Copies only orig's own bindings, since keys() returns null when there are none, and
         * adopts orig's parent, so lookups resolve as they did in orig. Calling super.put bypasses
         * the logging override during the copy.
         */
        public MyLoggingActionMap(ActionMap orig) {
            super();
            setParent(orig.getParent());
            Object keys[] = orig.keys();
            if (keys != null) {
                for (Object key : keys) {
                    super.put(key, orig.get(key));
                }
            }
        }

        /**
         * Each mutating call logs its arguments and a stack trace of the caller.
         */
        @Override
        public synchronized void put(Object key, Action action) {
            LOGGER.info("*** ActionMap.put {} {}", key, action);
            LOGGER.info("*** Invocation at ", new Exception());
            super.put(key, action);
        }

        /**
         * Required keys are never removed; such a request is logged as a warning and ignored.
         */
        @Override
        public synchronized void remove(Object key) {
            LOGGER.info("*** ActionMap.remove {}", key);
            LOGGER.info("*** Invocation at ", new Exception());
            if (REQUIRED_KEYS.contains(key)) {
                LOGGER.warn("*** Required Key not removed: {}", key);
            } else {
                super.remove(key);
            }
        }

        @Override
        public synchronized void clear() {
            LOGGER.info("*** ActionMap.clear {}");
            LOGGER.info("*** Invocation at ", new Exception());
            super.clear();
        }

        /**
         * Lookups log only at debug level, unlike the other calls.
         */
        @Override
        public synchronized Action get(Object key) {
            Action result = super.get(key);
            LOGGER.debug("*** ActionMap.get {} {}", key, result);
            return result;
        }

        /**
         * keys lists only this map's own bindings, while allKeys below also includes those of the
         * parent.
         */
        @Override
        public synchronized Object[] keys() {
            Object[] result = super.keys();
            LOGGER.info("*** ActionMap.keys {}", Arrays.toString(result));
            return result;
        }

        @Override
        public synchronized Object[] allKeys() {
            Object[] result = super.allKeys();
            LOGGER.info("*** ActionMap.allKeys {}", Arrays.toString(result));
            return result;
        }

        @Override
        public synchronized int size() {
            int result = super.size();
            return result;
        }

    }
}
