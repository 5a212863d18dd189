package xcnf.core.view.frame;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Frame listener of the application's frames: a closed {@link XcnfInternalFrame} is closed down
 * (taken off the desktop and disposed).
 */
public abstract class InternalFrameListener extends InternalFrameAdapter {

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        JInternalFrame frame = e.getInternalFrame();
        // Other internal frames are left alone; close ignores repeats, so a frame closed by close
        // itself is not closed down twice.
        if (frame instanceof XcnfInternalFrame xcnfFrame) {
            xcnfFrame.close();
        }
    }
}
