/*
 * Drives a JTabbedPane whose tabs are the default panels of pane handles, building each tab's
 * content the first time that tab is selected. paneList is kept in step with tab indices, so index
 * i in the display maps to the handle at paneList index i; all lookups depend on tabs being added
 * only through addTab. On each selection change the listener sets a flag that callers can poll and
 * reset. If the handle is not installed yet, the listener runs makePane, puts the resulting
 * component into the tab panel and marks the handle installed. The uninstall methods clear those
 * marks so that content is rebuilt on the next selection, and packIt resizes the enclosing window.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.xfw.ErrorHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseTabbedPaneLoadController {
    private static final Logger logger= LoggerFactory.getLogger(BaseTabbedPaneLoadController.class);

    private final JTabbedPane myDisplay;
    /**
     * Position where addTab inserts next; it rises by one per added tab and is reset to 0 by
     * removeAll, so tabs appear in the order they were added.
     */
    private int vacantPosition= 0;
    private final ArrayList<PaneItem> paneList= new ArrayList<>();
    private boolean mSelectionChanged;

    public BaseTabbedPaneLoadController(JTabbedPane aDisplay) {
        myDisplay= aDisplay;
        // Registered before any tab exists. Adding the first tab to an empty JTabbedPane selects
        // it, so the listener already builds that tab during addTab.
        myDisplay.addChangeListener(new StateChangeListener());
    }

    public BaseTabbedPaneLoadController(JTabbedPane aDisplay,String aTabName,PaneHandle leadingPane) {
        this(aDisplay);
        addTab(aTabName,leadingPane);
    }

    /**
     * Return whether the tab selection has changed since the last reset.
     * 
     * @return whether the selection has changed
     */
    public final boolean isSelectionChanged() {
        return mSelectionChanged;
    }
    /**
     * Reset the flag.
     */
    public final void resetSelectionChanged() {
        mSelectionChanged= false;
    }

    public synchronized void removeAll() {
        paneList.clear();
        vacantPosition= 0;
        myDisplay.removeAll();
    }

    public JTabbedPane getDisplay() {
        return myDisplay;
    }

    public synchronized int addTab(String aTabName,PaneHandle aHandle) {
        PaneItem item= new PaneItem(aTabName,aHandle);

        // The list entry must come before the tab. Adding the first tab fires the change listener,
        // which looks up paneList at the new index.
        paneList.add(vacantPosition,item);
        myDisplay.add(aHandle.getDefaultPane(),aTabName,vacantPosition);
        int result= vacantPosition;
        vacantPosition++;
        return result;
    }

    public synchronized PaneHandle getSelected() {
        int index=myDisplay.getSelectedIndex();
        if (index<0) return null;
        // Valid only while paneList and the tab indices stay in step.
        PaneHandle handle=paneList.get(index).handle;
        return handle;
    }

    /**
     * Only clears the installed flags of tabs that are not selected. Their components stay in
     * place, and makePane runs again when each tab is next selected.
     */
    public synchronized void uninstallHidden() {
        int selected=myDisplay.getSelectedIndex();
        int tabCount=myDisplay.getTabCount();
        for (int i=0;i<tabCount;i++) {
            if (i==selected) continue;
            PaneItem item=paneList.get(i);
            PaneHandle handle=item.handle;
            handle.setInstalled(false);
        }
    }
    public synchronized void uninstallAll() {
        int tabCount=myDisplay.getTabCount();
        for (int i=0;i<tabCount;i++) {
            PaneItem item=paneList.get(i);
            PaneHandle handle=item.handle;
            handle.setInstalled(false);
        }
    }

    protected void afterInstall() {}

    public void packIt() {
        Component c;
        // Walks up the parent chain to the enclosing Window; if the display is not inside a
        // window, nothing happens.
        for (c=myDisplay;!(c instanceof Window);c=c.getParent()) {
            if (c==null) return;
        }
        if (c instanceof Frame f) {
            int state= f.getExtendedState();
            // A frame maximised in both directions keeps its size and position.
            if ((state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) return;
        }
        ((Window)c).pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle r= c.getBounds();
        int x= r.x;
        int y= r.y;
        // Keeps a 50-pixel gap to the bottom and right edges of the screen. For example, with a
        // screen height of 1080, a window of height 900 at y 200 gives 900+200+50 > 1080, so y
        // becomes 130. A window too tall for the screen is clamped to y 0.
        int inset= 50;
        if ((r.height + r.y + inset) > screenSize.height) {
            y = screenSize.height - r.height - inset;
            if (y < 0) y = 0;
        }
        if ((r.width + r.x + inset) > screenSize.width) {
            x = screenSize.width - r.width - inset;
            if (x < 0) x = 0;
        }
        if (x != r.x || y != r.y) {
            c.setLocation(x,y);
        }
    }

    private static class PaneItem {
        public PaneHandle handle;
        public String name;
        private PaneItem(String aName,PaneHandle aHandle) {
            handle= aHandle;
            name= aName;
        }
    }

    private class StateChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            int index=myDisplay.getSelectedIndex();

            // The index is negative when no tab is selected, for example after removeAll, and the
            // event is then ignored.
            if (index<0) {
                return;
            }
            mSelectionChanged= true;
            PaneHandle item=paneList.get(index).handle;
            if (!item.isInstalled()) {
                Functions.mouseWait(myDisplay);
                try {
                    if (logger.isTraceEnabled()) logger.trace("makePane: " + paneList.get(index).name);
                    item.makePane();
                    Component c= item.getPane();
                    // The tab component is the handle's default panel added by addTab, hence the
                    // JPanel cast.
                    final JPanel panel=(JPanel)myDisplay.getComponentAt(index);
                    // The content is added only when a pane exists and is not already inside the
                    // panel. This avoids adding it twice after an uninstall, and afterInstall runs
                    // only when something was actually added.
                    if (c!=null && !panel.isAncestorOf(c)) {
                        panel.add(c);
                        afterInstall();
                    }
                    // This is reached only if building succeeded; after a failure, ErrorHandler
                    // gets the exception, and the handle stays uninstalled so the next selection
                    // tries again.
                    item.setInstalled();
                }
                catch (Throwable ex) {
                    ErrorHandler.handle(ex,myDisplay);
                }
                finally {
                    Functions.mouseDefault(myDisplay);
                }
            }
            // Called on every selection, whether the content was just built, was already there, or
            // failed to build.
            item.notifySelected();
        }
    }
}
