package xcnf.core.view.frame;

import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

/**
 * Internal frame of the application's desktop: the frame adds itself to the desktop when it is
 * shown and removes itself when it is closed.
 */
public class XcnfInternalFrame extends JInternalFrame {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(XcnfInternalFrame.class);

    /** The desktop of the application; null until the application has set it. */
    protected static JDesktopPane desktop;

    /** Set once the frame has been closed down, so a second close does nothing. */
    private boolean closedDown;

    public XcnfInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable,
            boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
    }

    public static JDesktopPane getDesktop() {
        return desktop;
    }

    public static void setDesktop(JDesktopPane desktopPane) {
        desktop = desktopPane;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Showing always goes through makeVisible, so the frame lands on the desktop and gets
            // selected.
            makeVisible(true);
        } else {
            super.setVisible(false);
        }
    }

    /**
     * Puts the frame on the desktop (if it is not there yet), shows it and, if asked, selects it.
     */
    protected void makeVisible(boolean selection) {
        // Added only once: a frame that already has a parent stays where it is; without a desktop
        // it is just shown.
        if (desktop != null && getParent() == null) {
            desktop.add(this);
        }
        super.setVisible(true);
        if (selection) {
            try {
                setSelected(true);
            } catch (PropertyVetoException exc) {
                // A veto on selection leaves the frame shown but unselected.
                Loggers.logIgnoredThrowable(logger, exc);
            }
        }
    }

    /**
     * Closes the frame and takes it off the desktop.
     */
    public void close() {
        if (closedDown) {
            return;
        }
        // Set before setClosed, which fires the closed event that InternalFrameListener answers by
        // calling close again; the flag ends that second pass.
        closedDown = true;
        if (!isClosed()) {
            try {
                setClosed(true);
            } catch (PropertyVetoException exc) {
                // If closing is vetoed the frame is still taken off the desktop and disposed.
                Loggers.logIgnoredThrowable(logger, exc);
            }
        }
        if (getParent() != null) {
            getParent().remove(this);
        }
        if (desktop != null) {
            // Repainted so the area of the removed frame is drawn again.
            desktop.repaint();
        }
        dispose();
    }
}
