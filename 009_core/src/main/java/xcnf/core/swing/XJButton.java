/*
 * JButton with margin presets and a cached tooltip. Every action listener added to it is wrapped
 * so that it runs only when EditorControl.stopEditing() returns true. Removal looks through the
 * wrappers to find the listener that was passed in.
 */
package xcnf.core.swing;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import xcnf.core.view.column.editor.EditorControl;

public class XJButton extends JButton{

    private static final long serialVersionUID = 1L;

    /**
     * Margin value used on top and bottom, and on all four sides for small buttons.
     */
    private static final int DEFAULT_MARGIN = 3;

    private String m_tooltipText = null;


    /**
     * width sets the left and right margins; top and bottom stay at 3.
     */
    public XJButton(final int width) {
        setMargin(new Insets(DEFAULT_MARGIN, width, DEFAULT_MARGIN, width));
    }


    /**
     * Passing false keeps the look-and-feel default margin.
     */
    public XJButton(final boolean small) {
        if (small) {
            setMargin(new Insets(DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN));
        }
    }


    public XJButton() {
    }


    public XJButton(final Icon icon) {
        super(icon);
    }


    public XJButton(final String text) {
        super(text);
    }


    public XJButton(final Action action) {
        super(action);
    }


    public XJButton(final String text, final Icon icon) {
        super(text, icon);
    }


    /**
     * The first non-null tooltip is cached and returned for every later event, whatever the mouse
     * position. A null result is not cached, so the next call asks again.
     */
    @Override
    public String getToolTipText(final MouseEvent event) {
        if (m_tooltipText != null) {
            return m_tooltipText;
        }

        m_tooltipText = super.getToolTipText(event);
        return m_tooltipText;
    }

    @Override
    public void addActionListener(final ActionListener actionListener) {
        super.addActionListener(new ActionListenerProxy(actionListener));
    }

    @Override
    public void removeActionListener(final ActionListener actionListener) {
        // Scans from the last listener for a wrapper around this exact instance and removes only
        // that one. A listener not found inside a wrapper is removed as passed.
        final ActionListener[] listeners = getActionListeners();
        for (int i = listeners.length - 1; i >= 0; i--) {
            if (listeners[i] instanceof ActionListenerProxy
                    && ((ActionListenerProxy) listeners[i]).delegate == actionListener) {
                super.removeActionListener(listeners[i]);
                return;
            }
        }
        super.removeActionListener(actionListener);
    }

    private static class ActionListenerProxy implements ActionListener {
        private final ActionListener delegate;

        ActionListenerProxy(final ActionListener actionListener) {
            delegate = actionListener;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // If editing cannot be stopped, the event is dropped and the delegate never sees it.
            if (!EditorControl.stopEditing()) {
                return;
            }

            delegate.actionPerformed(e);
        }
    }
}
