package xcnf.core.view.frame;

import java.beans.PropertyVetoException;

/**
 * Opens the frame of a linked view maximized in the desktop.
 */
public final class MaximizingViewFrameModifier implements ViewFrameModifier {

    @Override
    public void modifyViewFrame(ViewFrame viewFrame) {
        viewFrame.setMaximizable(true);
        try {
            viewFrame.setMaximum(true);
        } catch (PropertyVetoException exc) {
            // A vetoed maximize becomes an unchecked exception naming the frame.
            throw new IllegalStateException("frame " + viewFrame.getId() + " refuses to be maximized", exc);
        }
    }
}
