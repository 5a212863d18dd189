package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.view.model.ViewModel;

/**
 * Helpers of {@link SimpleViewPanel}: row keys, messages and panels.
 */
final class ViewPanelHelper {

    /** Separates the values of a row key; it does not occur in the data. */
    private static final String KEY_SEPARATOR = "\u0001";

    private static final String HTML_START = "<html>";

    private ViewPanelHelper() {
    }

    /** The key of a row made of the given key values. */
    static String getKey(Object[] keyValues) {
        return Arrays.stream(keyValues).map(String::valueOf).collect(Collectors.joining(KEY_SEPARATOR));
    }

    /** The key of a model row made of the values of the given key columns. */
    static String getKey(ViewModel model, int row, int[] keyIndices) {
        Object[] keyValues = new Object[keyIndices.length];
        for (int k = 0; k < keyIndices.length; k++) {
            keyValues[k] = model.getValueAt(row, keyIndices[k]);
        }
        return getKey(keyValues);
    }

    /** The key of a model row made of the values of the given key columns. */
    static String getKeyString(ViewModel model, int row, int[] keyIndices) {
        return getKey(model, row, keyIndices);
    }

    /**
     * Writes the rows of the source model into the given rows of the target model without
     * informing the listeners of the target.
     */
    static void silentUpdateModel(ViewModel target, int[] targetRows, ViewModel source) {
        int columns = Math.min(target.getColumnCount(), source.getColumnCount());
        for (int i = 0; i < targetRows.length && i < source.getRowCount(); i++) {
            for (int column = 0; column < columns; column++) {
                target.silentSetValue(source.getValueAt(i, column), targetRows[i], column);
            }
        }
    }

    static JPanel makeBorderLayoutPanel() {
        return new JPanel(new BorderLayout());
    }

    /** The given panel, or a new panel with a vertical flow layout if it is null. */
    static JPanel makeFlowLayoutPanelIfNull(JPanel panel) {
        return panel != null ? panel : new JPanel(new VerticalFlowLayout());
    }

    /** An invisible button that keeps the place of a link without button. */
    static JButton newFakeButton() {
        JButton button = new JButton(" ");
        button.setEnabled(false);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFocusable(false);
        return button;
    }

    /** The panel at the top of the master chain of the given panel. */
    static ViewPanel getRootViewPanel(ViewPanel viewPanel) {
        ViewPanel root = Objects.requireNonNull(viewPanel);
        while (root.getMaster() != null) {
            root = root.getMaster();
        }
        return root;
    }

    /**
     * The message without its leading html tag; a message that does not start with one is
     * returned unchanged.
     */
    static String trailingHtmlMsg(String message) {
        if (message != null && message.regionMatches(true, 0, HTML_START, 0, HTML_START.length())) {
            return message.substring(HTML_START.length());
        }
        return message;
    }

    /** The message of a row error, naming the row (counted from 1). */
    static StringBuilder buildErrorMessage(String message, int invalidRow) {
        return buildRowMessage("Fehler", message, invalidRow);
    }

    /** The message of a row warning, naming the row (counted from 1) and asking to go on. */
    static StringBuilder buildWarningMessage(String message, int warningRow) {
        return buildRowMessage("Warnung", message, warningRow).append("\nTrotzdem fortfahren?");
    }

    private static StringBuilder buildRowMessage(String kind, String message, int row) {
        String text = trailingHtmlMsg(message);
        boolean html = !Objects.equals(text, message);
        StringBuilder builder = new StringBuilder();
        if (html) {
            builder.append(HTML_START);
        }
        builder.append(kind).append(" in Zeile ").append(row + 1).append(html ? "<br>" : "\n");
        builder.append(text == null ? "" : text);
        return builder;
    }
}
