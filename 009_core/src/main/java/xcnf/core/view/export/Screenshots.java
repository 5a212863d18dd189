/*
 * Captures one tab of a view panel as an image and writes images to temporary PNG files. printMask
 * looks for the horizontal tab whose title matches the name, selects it, re-selects the table row,
 * and paints either the whole tabbed pane or just that tab's component into an ARGB image. A null
 * or zero-sized component gives a null image, and writeToFile returns null for it.
 */
package xcnf.core.view.export;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.JTable;

import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;

public final class Screenshots {
    private Screenshots() {
        // Nothing
    }

    /**
     * makes a Screenshot
     */
    private static BufferedImage paintComponent(Component component) {
        // BufferedImage cannot be created with a zero width or height (its constructor throws), so
        // null is returned instead.
        if (component == null || (component.getWidth() == 0 || component.getHeight() == 0)) {
            return null;
        }
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics graphics = image.createGraphics();
        component.paint(graphics);
        return image;
    }

    /**
     * Get the current Component
     * name Title of the tab
     * withName If true, the complete tabbed pane is painted, otherwise only the tab's component
     */
    private static Optional<Component> retrieveComponent(ViewPanel panel, String name, boolean withName) {
        XTabbedPane xTabbedPane = panel.getHorizontalTabbedPane();
        // With no Swing tabbed pane there is no component, and printMask falls back to the pane's
        // getComponent.
        if (xTabbedPane.getTabbedPane().isEmpty()) {
            return Optional.empty();
        }
        // Only the first tab with an equal title is used. Selecting it changes the visible tab,
        // and a panel without a table makes orElseThrow throw NoSuchElementException.
        return IntStream.range(0, xTabbedPane.getTabCount())
                .filter(index -> name.equals(xTabbedPane.getTitleAt(index)))
                .boxed()
                .findFirst()
                .stream()
                .map(index -> {
                    xTabbedPane.setSelectedIndex(index);
                    JTable table = panel.getOptionalJTable().orElseThrow();
                    int viewRowIndex = table.getSelectedRow();
                    table.clearSelection();
                    // Re-selects the same row after clearing, presumably so the highlight is
                    // repainted; without a selected row nothing is re-selected.
                    if (viewRowIndex >= 0) {
                        table.setRowSelectionInterval(viewRowIndex, viewRowIndex);
                    }
                    return xTabbedPane.getTabbedPane()
                            .map(jTabbedPane -> withName ? jTabbedPane : jTabbedPane.getComponentAt(index));
                })
                .findFirst()
                .orElseGet(Optional::empty);
    }

    /**
     * Takes a Screenshot
     */
    public static BufferedImage printMask(ViewPanel panel, String name, boolean withName) {
        XTabbedPane horizontalTabPane = panel.getHorizontalTabbedPane();
        return paintComponent(retrieveComponent(panel, name, withName)
                .orElseGet(horizontalTabPane::getComponent));
    }

    /**
     * Write ScreenShot to a temporary PNG file
     */
    public static File writeToFile(RenderedImage img) throws IOException {
        if (img == null) {
            return null;
        }
        // The new Screenshot…png file is not deleted here; the caller owns it.
        File output = File.createTempFile("Screenshot", ".png");
        ImageIO.write(img, "png", output);
        return output;
    }
}
