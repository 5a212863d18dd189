package xcnf.core.view.form.builder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A cell of the mask builder's form: it shows the label or field of an element (or nothing, for a
 * free cell) and can be marked.
 */
final class RdItemPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final Border MARKED = BorderFactory.createLineBorder(Color.RED, 2);
    private static final Border GRID = BorderFactory.createDashedBorder(Color.LIGHT_GRAY);
    /**
     * Elements get an empty border as wide as the mark (2), so their contents do not shift when
     * they are marked.
     */
    private static final Border NONE = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    private final transient RdTableNode node;
    private final boolean label;
    private boolean marked;
    private boolean grid = true;

    /**
     * @param node the element shown, null for a free cell
     * @param label true if the cell shows the label of the element
     * @param component what the cell shows, null for nothing
     */
    RdItemPanel(RdTableNode node, boolean label, Component component) {
        super(new BorderLayout());
        this.node = node;
        this.label = label;
        // Free cells are see-through; elements are opaque and hide the free cells they lie over.
        setOpaque(node != null);
        if (component != null) {
            add(component, BorderLayout.CENTER);
        }
        updateBorder();
    }

    /** The element shown, null for a free cell. */
    RdTableNode getNode() {
        return node;
    }

    boolean isLabel() {
        return label;
    }

    boolean isMarked() {
        return marked;
    }

    void setMarked(boolean marked) {
        this.marked = marked;
        updateBorder();
    }

    /** Shows the outline of a free cell or not. */
    void setGrid(boolean grid) {
        this.grid = grid;
        updateBorder();
    }

    private void updateBorder() {
        // A mark wins over the outline. Only free cells get the dashed outline, and only while the
        // grid is on.
        setBorder(marked ? MARKED : node == null && grid ? GRID : NONE);
        repaint();
    }
}
