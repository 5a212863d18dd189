package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * The class <b>Functions</b> is a collection of useful
 * functions, serving as an utility class.<br>
 * The current list of functions is:
 * <ul>
 *  <li>{@link Functions#init(Component, String)} to be called (once) at startup time to pass the neccessary initialization info.</li>
 *  <li> {@link Functions#getComponent()} to retrieve the main component given at {@link Functions#init(Component, String)}</li>
 *  <li> {@link Functions#getFrame()} to retrieve the main frame given at {@link Functions#init(Component, String)}</li>
 *  <li> {@link Functions#getTitle()} to retrieve the title given at {@link Functions#init(Component, String)}</li>
 *  <li> {@link #getComponent(ActionEvent)} to retrieve the component a given event came from.</li>
 *  <li>{@link #getFrame(Component)} to retrieve the parent frame of a given component.</li>
 *  <li>some variants of JOptionPane.showMessageDialog</li>
 *  <li> {@link #mouseWait()}, {@link #mouseDefault()} to set mouse cursor.</li>
 *  <li> {@link #setWaitCursor(Component)}, {@link #setDefaultCursor(Component)} to set mouse cursor.</li>
 * </ul>
 */
public class Functions {
    /**
     * Shared by all static methods; stays null until init is called, so the message and cursor
     * helpers that use it then pass a null parent.
     */
    private static Component mMainComp;
    /**
     * Default dialog title for the showMessageDialogC variants without a title parameter; null
     * when init(Component) was used.
     */
    private static String mTitle;

    /**
     * Passes the necessary info to {@link Functions} about the main component.
     * The title is set to null.
     * This method must be called once at program startup.
     * @param mainComp the main component
     */
    public static void init(Component mainComp) {
        init(mainComp, null);
    }

    /**
     * Passes the necessary info to {@link Functions} about the main component and the title.
     * This method must be called once at program startup.
     * @param mainComp the main Component
     * @param title the title
     */
    public static void init(Component mainComp, String title) {
        mMainComp = mainComp;
        mTitle = title;
    }

    /**
     * Gets the main component.
     * @return the main component which was given during init(Component, String)
     * @see #init(Component)
     */
    public static Component getMainComponent() {
        return mMainComp;
    }

    /**
     * Gets the main frame.
     * @return the main frame which was given during init(Component, String) or null if the main component is not a frame
     * @see #init(Component, String)
     * @deprecated
     */
    @Deprecated
    public static JFrame getFrame() {
        // Returns null both before init and when the main component is something other than a
        // JFrame.
        return mMainComp instanceof JFrame ? (JFrame) mMainComp : null;
    }

    public static String getTitle() {
        return mTitle;
    }

    /**
     * Gets the main component
     * @deprecated rather use getMainComponent
     */
    @Deprecated
    public static Component getComponent() {
        return mMainComp;
    }

    /**
     * Returns the component from which a given event emerged.
     * @param event ActionEvent
     * @return Component component point of inception of given event, or null if the event
     *         is null or its source is not a <code>Component</code>
     */
    public static Component getComponent(ActionEvent event) {
        // A null event yields null rather than throwing.
        Object o = event == null ? null : event.getSource();
        return o instanceof Component ? (Component) o : null;
    }

    /**
     * @deprecated use showMessageDialogC instead
     */
    @Deprecated
    public static void message(String message) {
        showMessageDialogC(mMainComp, message);
    }

    /**
     * @deprecated use showMessageDialogC instead
     */
    @Deprecated
    public static void showMessageDialog(Object message) {
        showMessageDialogC(mMainComp, message);
    }

    /**
     * @deprecated use showMessageDialogC instead
     */
    @Deprecated
    public static void showMessageDialog(Object message, int messageType) {
        showMessageDialogC(mMainComp, message, messageType);
    }

    /**
     * @deprecated use showMessageDialogC instead
     */
    @Deprecated
    public static void showMessageDialog(Object message, String title, int messageType) {
        showMessageDialogC(mMainComp, message, title, messageType);
    }

    /**
     * @deprecated use showMessageDialogC instead
     */
    @Deprecated
    public static void showMessageDialog(Object message, int messageType, Icon icon) {
        showMessageDialogC(mMainComp, message, messageType, icon);
    }

    /**
     * @deprecated use showMessageDialogC instead
     */
    @Deprecated
    public static void showMessageDialog(Object message, String title, int messageType, Icon icon) {
        showMessageDialogC(mMainComp, message, title, messageType, icon);
    }

    public static void showMessageDialogC(Component c, Object message) {
        JOptionPane.showMessageDialog(c, message);
    }

    public static void showMessageDialogC(Component c, Object message, int messageType) {
        // Uses the title stored by init; if that was null, JOptionPane gets a null title.
        JOptionPane.showMessageDialog(c, message, mTitle, messageType);
    }

    public static void showMessageDialogC(Component c, Object message, String title, int messageType) {
        JOptionPane.showMessageDialog(c, message, title, messageType);
    }

    public static void showMessageDialogC(Component c, Object message, int messageType, Icon icon) {
        JOptionPane.showMessageDialog(c, message, mTitle, messageType, icon);
    }

    public static void showMessageDialogC(Component c, Object message, String title, int messageType, Icon icon) {
        JOptionPane.showMessageDialog(c, message, title, messageType, icon);
    }

    /**
     * @deprecated use setWaitCursor instead
     */
    @Deprecated
    public static void mouseWait() {
        mouseWait(mMainComp);
    }

    /**
     * sets wait cursor at given frame, same as {@link #setWaitCursor(Component)}
     */
    public static void mouseWait(JFrame jf) {
        mouseWait((Component) jf);
    }

    /**
     * sets wait cursor at given component, same as {@link #setWaitCursor(Component)}
     */
    public static void mouseWait(Component c) {
        // Passing true makes the glass pane visible, which also intercepts mouse input on the
        // frame until the default cursor is set again.
        setCursor(Cursor.WAIT_CURSOR, c, true);
    }

    /**
     * @deprecated use setDefaultCursor instead
     */
    @Deprecated
    public static void mouseDefault() {
        mouseDefault(mMainComp);
    }

    /**
     * sets default cursor at given frame, same as {@link #setDefaultCursor(Component)}
     */
    public static void mouseDefault(JFrame jf) {
        mouseDefault((Component) jf);
    }

    /**
     * sets default cursor at given component, same as {@link #setDefaultCursor(Component)}
     */
    public static void mouseDefault(Component c) {
        setCursor(Cursor.DEFAULT_CURSOR, c, false);
    }

    /**
     * sets wait cursor at given component
     * @param component
     * @see #setDefaultCursor(Component)
     */
    public static void setWaitCursor(Component component) {
        setCursor(Cursor.WAIT_CURSOR, component, true);
    }

    /**
     * sets default cursor at given component
     * @param component
     * @see #setWaitCursor(Component)
     */
    public static void setDefaultCursor(Component component) {
        setCursor(Cursor.DEFAULT_CURSOR, component, false);
    }

    public static void setCursor(int cursor, Component component) {
        // Only WAIT_CURSOR shows the glass pane; every other cursor type hides it.
        setCursor(cursor, component, cursor == Cursor.WAIT_CURSOR);
    }

    /**
     * Walks up from c, setting the cursor on each component until the enclosing JFrame is reached;
     * on the frame it sets the cursor on both the glass pane and the frame, then stops. A null c
     * does nothing.
     */
    public static void setCursor(int cursor, Component c, boolean isWaitCursor) {
        Cursor curs = Cursor.getPredefinedCursor(cursor);
        while (c != null) {
            if (c instanceof JFrame) {
                JFrame frame = (JFrame) c;
                Component gp = frame.getGlassPane();
                gp.setCursor(curs);
                // A glass pane shows its cursor only while visible, so it is hidden again for any
                // cursor other than the wait cursor.
                gp.setVisible(isWaitCursor);
                frame.setCursor(curs);
                return;
            }
            c.setCursor(curs);
            if (c instanceof JPopupMenu) {
                // A popup menu's parent is not the invoking component, so the walk continues from
                // the invoker to reach the owning frame.
                c = ((JPopupMenu) c).getInvoker();
            } else {
                c = c.getParent();
            }
        }
    }

    /**
     * try to obtain a JFrame from a given component.
     * Calls getParent
     * if the given component is a JPopupMenu instance, getInvoker is called.
     * Returns null if no Frame is found.
     * @param c
     */
    public static JFrame getFrame(Component c) {
        // Same walk as setCursor: getInvoker for popup menus, getParent otherwise; returns null
        // when the chain ends before a JFrame.
        while (c != null) {
            if (c instanceof JFrame) {
                return (JFrame) c;
            }
            if (c instanceof JPopupMenu) {
                c = ((JPopupMenu) c).getInvoker();
            } else {
                c = c.getParent();
            }
        }

        return null;
    }

    /**
     * try to obtain a Window from a given component.
     * Calls getParent repeatedly
     * if the given component is a JPopupMenu instance, getInvoker is called.
     * If c is null or is not contained in a Window, null is returned.
     * @param c
     * @return Window found parent Window or null
     * @see #getFrame(Component)
     */
    public static Window getWindow(Component c) {
        // Stops at any Window, so dialogs are found as well as frames.
        while (c != null) {
            if (c instanceof Window) {
                return (Window) c;
            }
            if (c instanceof JPopupMenu) {
                c = ((JPopupMenu) c).getInvoker();
            } else {
                c = c.getParent();
            }
        }

        return null;
    }
}
