/*
 * Wraps a component with an overlay and sends listener registration, colours, focus, focus queries
 * and the enabled state to the wrapped component. Callers can then treat the wrapper as if it were
 * the component itself. getActualComponent returns the wrapped component cast to its own type.
 */
package xcnf.core.view.column.field;

import de.fraunhofer.iosb.jide.swing.DefaultOverlayable;

import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public final class EditorOverlayable<T extends JComponent> extends DefaultOverlayable {

    private static final long serialVersionUID = 1L;

    public EditorOverlayable(T actualComponent, JComponent overlayComponent, int overlayLocation) {
        super(actualComponent, overlayComponent, overlayLocation);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getActualComponent() {
        // The cast is unchecked; it holds because the constructor only accepts a T as the actual
        // component.
        return (T)super.getActualComponent();
    }

    @Override
    public synchronized void addMouseListener(MouseListener listener) {
        // Listeners go onto the wrapped component, so its events reach them; none are registered
        // on the wrapper itself.
        getActualComponent().addMouseListener(listener);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener listener) {
        getActualComponent().removeMouseListener(listener);
    }

    @Override
    public synchronized void addFocusListener(FocusListener listener) {
        getActualComponent().addFocusListener(listener);
    }

    @Override
    public synchronized void removeFocusListener(FocusListener listener) {
        getActualComponent().removeFocusListener(listener);
    }

    @Override
    public void setBackground(Color background) {
        // With no wrapped component the setter does nothing, and the getter below falls back to
        // the wrapper's own colour.
        if (getActualComponent() != null)
            getActualComponent().setBackground(background);
    }

    @Override
    public Color getBackground() {
        return getActualComponent() != null ? getActualComponent().getBackground() : super.getBackground();
    }

    @Override
    public void setForeground(Color foreground) {
        if (getActualComponent() != null)
            getActualComponent().setForeground(foreground);
    }

    @Override
    public Color getForeground() {
        return getActualComponent() != null ? getActualComponent().getForeground() : super.getForeground();
    }

    @Override
    public boolean requestFocusInWindow() {
        return getActualComponent().requestFocusInWindow();
    }

    @Override
    public void requestFocus() {
        getActualComponent().requestFocus();
    }

    @Override
    public boolean hasFocus() {
        return getActualComponent().hasFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        getActualComponent().setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return getActualComponent().isEnabled();
    }

}
