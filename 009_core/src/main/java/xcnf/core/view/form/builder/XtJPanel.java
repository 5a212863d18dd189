package xcnf.core.view.form.builder;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * The panel of a form in the mask builder: shown in a scroll pane, it keeps its preferred size so
 * the form can be scrolled instead of being squeezed.
 */
final class XtJPanel extends JPanel implements Scrollable {

    private static final long serialVersionUID = 1L;
    /**
     * Step in pixels for one click of a scroll arrow.
     */
    private static final int UNIT = 10;

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(java.awt.Rectangle visibleRect, int orientation, int direction) {
        return UNIT;
    }

    @Override
    public int getScrollableBlockIncrement(java.awt.Rectangle visibleRect, int orientation, int direction) {
        // A block step scrolls by one visible page in that direction.
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Neither width nor height follows the viewport, so a form larger than the view gets
        // scroll bars instead of being shrunk.
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
