package xcnf.core.view.frame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JInternalFrame;

/**
 * Lets a frame refuse to be closed.
 */
public abstract class InternalFrameChangeListener implements VetoableChangeListener {

    @Override
    public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
        // Only the change to closed is checked; other properties pass. Throwing the veto keeps the
        // frame open.
        if (JInternalFrame.IS_CLOSED_PROPERTY.equals(event.getPropertyName())
                && Boolean.TRUE.equals(event.getNewValue()) && vetoOnClose()) {
            throw new PropertyVetoException("close refused", event);
        }
    }

    /**
     * @return true if the frame must stay open
     */
    protected abstract boolean vetoOnClose();
}
