/*
 * Keeps a menu in step with the internal frames of a desktop pane and lays out the visible ones on
 * request. init registers a container listener on the desktop. For each new internal frame it
 * creates a check-box menu entry and attaches property, component and internal-frame listeners,
 * which rename the entry, remove or re-add it, tick it on activation and drop everything when the
 * frame closes. These listeners maintain two shared collections: every registered frame, and the
 * shown, non-iconified frames in activation order. doArrange asks for a layout in a dialog and
 * applies it to that ordered list; only frames added to the desktop after init are tracked.
 */
package de.priletia.uis.xfw.gui.window;

import de.priletia.uis.fw.gui.AlignedLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Der WindowsListManager sammelt und verwaltet die Fenster eines Desktops. Bei der
 * Initialisierung wird ihm ein Menue zugeordnet, in dem die Fenster
 * angezeigt werden. Bei Auswahl eines Fensters im Menu wird das entsprechende
 * Fenster auf dem Bildschirm nach vorn geholt.
 */
public class WindowsListManager {
    private static final Logger logger = LoggerFactory
            .getLogger(WindowsListManager.class);

    /**
     * Step in pixels by which each cascaded frame is shifted right (X) and down (Y) from the
     * previous one in the overlapping layout.
     */
    private static final int X_OFFSET = 20;
    private static final int Y_OFFSET = 20;

    /**
     * Layout codes shared by showDialog, the arrangement field and arrange; the -1 from a
     * cancelled dialog matches none of them, so arrange then moves nothing.
     */
    private static final int SUBDEVIDED = 1;
    private static final int HORIZONTAL = 2;
    private static final int VERTICAL = 3;
    private static final int OVERLAPED = 4;

    /**
     * Every registered frame, including hidden and iconified ones. It keeps a frame that is added
     * to the desktop again from getting a second entry and second listeners, and hasIcon compares
     * its size with recent.
     */
    private Set<JInternalFrame> windows = new HashSet<JInternalFrame>(23);
    /**
     * Frames to lay out, in activation order with the most recently activated last; iconified or
     * hidden frames are taken out and come back when shown, deiconified or opened.
     */
    private List<JInternalFrame> recent = new ArrayList<JInternalFrame>();

    private final JDesktopPane desktop;
    private final JMenu menu;
    /**
     * Number of menu items present before the manager was built. Window entries are inserted at
     * this index, so they follow those items and the newest entry comes first among them.
     */
    private final int offset;

    /**
     * Last layout confirmed in the dialog, used to preselect its radio button the next time.
     */
    private int arrangement = SUBDEVIDED;

    public WindowsListManager(JDesktopPane desktop, JMenu menu) {
        this.desktop = desktop;
        this.menu = menu;
        offset = this.menu.getMenuComponentCount();
    }

    /**
     * Returns this so construction and registration can be chained. Registration happens only in
     * componentAdded, and componentRemoved does nothing, so cleanup relies entirely on
     * internalFrameClosed.
     */
    public WindowsListManager init() {
        desktop.addContainerListener(new ContainerListener() {
            @Override
            public void componentAdded(ContainerEvent containerEvent) {
                final Component c = containerEvent.getChild();
                // The windows check stops a frame that is removed and added again from being
                // registered twice.
                if ((c instanceof JInternalFrame) && !windows.contains(c)) {
                    final JInternalFrame iframe = (JInternalFrame) c;
                    windows.add(iframe);
                    final JCheckBoxMenuItem listEntry = new JCheckBoxMenuItem();

                    final String name = iframe.getTitle();
                    final Icon icon = iframe.getFrameIcon();
                    logger.trace("componentAdded {}", name);
                    // The action carries the entry's text and icon, so the property listener below
                    // updates them by changing action values.
                    listEntry.setAction(new AbstractAction(name, icon) {
                        private static final long serialVersionUID = 239412101347246929L;

                        @Override
                        public void actionPerformed(ActionEvent event) {
                            // If the frame vetoes deiconifying or selection, the rest of the try
                            // block is skipped and the entry stays unticked, but toFront still
                            // raises the frame.
                            try {
                                iframe.setIcon(false);
                                iframe.setSelected(true);
                                iframe.setVisible(true);
                                listEntry.setState(true);
                            }
                            catch (final PropertyVetoException e) {}
                            iframe.toFront();
                        }
                    });

                    final PropertyChangeListener propListener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            final String prop = evt.getPropertyName();
                            // A null property name marks a change of several properties, so in
                            // that case both title and icon are refreshed.
                            if (prop == null || prop.equals("title")) {
                                final String name = iframe.getTitle();
                                listEntry.getAction().putValue(
                                        AbstractAction.NAME, name);
                            }
                            if (prop == null || prop.equals("frameIcon")) {
                                final Icon icon = iframe.getFrameIcon();
                                listEntry.getAction().putValue(
                                        AbstractAction.SMALL_ICON, icon);
                            }
                        }
                    };
                    final ComponentListener compListener = new ComponentAdapter() {
                        @Override
                        public void componentHidden(ComponentEvent evt) {
                            // A hidden frame loses its menu entry and leaves the layout list;
                            // componentShown below restores both.
                            final JInternalFrame frame = (JInternalFrame) evt
                                    .getComponent();
                            menu.remove(listEntry);
                            recent.remove(frame);
                        }

                        @Override
                        public void componentShown(ComponentEvent evt) {
                            final JInternalFrame frame = (JInternalFrame) evt
                                    .getComponent();
                            if (!recent.contains(frame)) {
                                recent.add(frame);
                            }
                            // An entry that is still listed is left where it is instead of being
                            // moved back to offset, as adding it again would do.
                            if (!menu.isMenuComponent(listEntry)) {
                                menu.add(listEntry, offset);
                            }
                        }
                    };
                    iframe.addPropertyChangeListener(propListener);
                    iframe.addComponentListener(compListener);
                    iframe.addInternalFrameListener(new InternalFrameListener() {
                        @Override
                        public void internalFrameOpened(InternalFrameEvent e) {
                            final JInternalFrame frame = e.getInternalFrame();
                            if (!recent.contains(frame)) {
                                recent.add(frame);
                            }
                        }

                        @Override
                        public void internalFrameIconified(InternalFrameEvent e) {
                            // Iconified frames are left out of layouts; arrange then reserves room
                            // for their icons via hasIcon.
                            recent.remove(e.getInternalFrame());
                        }

                        @Override
                        public void internalFrameDeiconified(InternalFrameEvent e) {
                            final JInternalFrame frame = e.getInternalFrame();
                            if (!recent.contains(frame)) {
                                recent.add(frame);
                            }
                        }

                        @Override
                        public void internalFrameDeactivated(InternalFrameEvent e) {
                            listEntry.setState(false);
                        }

                        @Override
                        public void internalFrameClosing(InternalFrameEvent e) {}

                        @Override
                        public void internalFrameClosed(InternalFrameEvent e) {
                            // Closing ends the frame's registration. The entry and both
                            // collections are cleared and all three listeners detached, so the
                            // manager keeps no reference and a later re-add registers the frame
                            // afresh.
                            final JInternalFrame frame = e.getInternalFrame();
                            menu.remove(listEntry);
                            windows.remove(frame);
                            recent.remove(e.getInternalFrame());
                            frame.removeInternalFrameListener(this);
                            frame.removeComponentListener(compListener);
                            frame.removePropertyChangeListener(propListener);
                        }

                        @Override
                        public void internalFrameActivated(InternalFrameEvent e) {
                            listEntry.setState(true);
                            // Removing and re-adding moves the frame to the end of recent, which
                            // keeps the list in activation order; e.g. recent [A, B, C] with A
                            // activated becomes [B, C, A].
                            final JInternalFrame iframe = e.getInternalFrame();
                            recent.remove(iframe);
                            recent.add(iframe);
                        }
                    });

                    // Inserted at offset, so the newest frame's entry appears first in the window
                    // section of the menu.
                    menu.add(listEntry, offset);
                }
            }

            @Override
            public void componentRemoved(ContainerEvent containerEvent) {}
        });
        return this;
    }

    /**
     * Lays out only the frames in recent, in that order, so the most recently activated frame
     * takes the last slot. A cancelled dialog yields -1 and leaves every frame where it is;
     * validate then refreshes the desktop's layout.
     */
    public void doArrange() {
        final int oriantation = showDialog();
        arrange(recent, oriantation);
        desktop.validate();
    }

    private void arrange(List<JInternalFrame> frames, int oriantation) {
        // Nothing to arrange; also avoids a division by zero below
        if (frames.isEmpty()) {
            return;
        }
        final int width = desktop.getWidth();
        // When some registered frames are missing from the list (for example iconified or hidden
        // ones), 30 pixels are kept free at the bottom of the desktop for their icons.
        final int iconSpace = hasIcon(frames) ? 30 : 0;
        final int height = desktop.getHeight() - iconSpace;
        switch (oriantation) {
            case SUBDEVIDED:
                subdevided(frames, width, height);
                break;
            case HORIZONTAL:
                horizontal(frames, width, height);
                break;
            case VERTICAL:
                vertical(frames, width, height);
                break;
            case OVERLAPED:
                overlaped(frames, width, height);
                break;
        }
    }

    /**
     * Side-by-side columns of equal width in list order. Integer division leaves the remainder
     * unused at the right; e.g. width 1000 with 3 frames gives columns 333 wide at x 0, 333 and
     * 666.
     */
    private static void vertical(List<JInternalFrame> frames, int dw, int dh) {
        int tmpWidth = 0;
        int xpos = 0;
        tmpWidth = dw / frames.size();
        for (final JInternalFrame iframe : frames) {
            iframe.setBounds(xpos, 0, tmpWidth, dh);
            xpos += tmpWidth;
        }
    }

    /**
     * Stacked rows of full width and equal height, top to bottom in list order; the remainder of
     * the height stays free at the bottom.
     */
    private static void horizontal(List<JInternalFrame> frames, int dw, int dh) {
        int ypos = 0;
        final int tmpHeight = dh / frames.size();
        for (final JInternalFrame iframe : frames) {
            iframe.setBounds(0, ypos, dw, tmpHeight);
            ypos += tmpHeight;
        }
    }

    /**
     * Cascade: each frame is three quarters of the desktop in each dimension and sits 20 pixels
     * right of and below the previous one, as long as the next step still fits. With 1000 by 800
     * the frames are 750 by 600; the step stops once y reaches 180, because 200 is not below 200,
     * so from the tenth frame on all share (180, 180).
     */
    private static void overlaped(List<JInternalFrame> frames, int dw, int dh) {
        int xpos = 0;
        int ypos = 0;
        final int width = (dw / 4) * 3;
        final int height = (dh / 4) * 3;
        for (final JInternalFrame iframe : frames) {
            iframe.setBounds(xpos, ypos, width, height);
            if (xpos + X_OFFSET < (dw - width) && ypos + Y_OFFSET < (dh - height)) {
                xpos += X_OFFSET;
                ypos += Y_OFFSET;
            }
        }
    }

    /**
     * Grid of hs columns that are filled top to bottom, moving right when a column is full. The
     * first lessSplits columns get framecount / hs frames and the remaining columns one more. With
     * 5 frames, hs is 3 and 5 % 3 is 2, so lessSplits is 1: column 1 holds one full-height frame,
     * and columns 2 and 3 hold two half-height frames each.
     */
    private static void subdevided(List<JInternalFrame> frames, int dw, int dh) {
        final int framecount = frames.size();
        final int hs = getHightSplits(framecount);
        final int lessSplits = (framecount % hs == 0) ? 0 : hs - (framecount % hs);
        int maxsubs = framecount / hs;
        int hsc = 1;
        int subc = 1;
        final int width = dw / hs;
        int tmpHeight = 0;
        int xpos = 0;
        int ypos = 0;
        for (final JInternalFrame iframe : frames) {
            // The hsc != 1 test matters when framecount divides evenly: lessSplits is then 0, and
            // without the test column 1 would get one frame too many.
            if (hsc == lessSplits + 1 && hsc != 1) {
                maxsubs = framecount / hs + 1;
            }
            tmpHeight = dh / maxsubs;
            iframe.setBounds(xpos, ypos, width, tmpHeight);
            subc++;
            ypos += tmpHeight;

            // Column full: restart at the top of the next column.
            if (subc > maxsubs) {
                ypos = 0;
                subc = 1;
                xpos += width;
                hsc++;
            }
        }
    }

    /**
     * Column count floor(sqrt(n - 1)) + 1: 1 frame gives 1 column, 2 to 4 give 2, 5 to 9 give 3,
     * and 10 gives 4.
     */
    private static int getHightSplits(int frames) {
        return (int) Math.sqrt(frames - 1) + 1;
    }

    /**
     * Shows a modal OK/Cancel dialog with one radio button per layout and the previous choice
     * preselected. On OK the selected layout is returned and stored in arrangement; on Cancel -1
     * is returned and arrangement keeps its value.
     */
    private int showDialog() {
        final ButtonGroup group = new ButtonGroup();

        final JRadioButton button1 = new JRadioButton("Unterteilt");
        final JRadioButton button2 = new JRadioButton("Horizontal");
        final JRadioButton button3 = new JRadioButton("Vertikal");
        final JRadioButton button4 = new JRadioButton("Überlappend");

        group.add(button1);
        group.add(button2);
        group.add(button3);
        group.add(button4);

        switch (arrangement) {
            case SUBDEVIDED:
                button1.setSelected(true);
                break;
            case HORIZONTAL:
                button2.setSelected(true);
                break;
            case VERTICAL:
                button3.setSelected(true);
                break;
            case OVERLAPED:
                button4.setSelected(true);
                break;

        }

        final JPanel dialogPane = new JPanel(new AlignedLayout());
        dialogPane.add(button1);
        dialogPane.add(button2);
        dialogPane.add(button3);
        dialogPane.add(button4);

        int result = -1;
        if (JOptionPane.showConfirmDialog(desktop, dialogPane,
                "Fenster anordnen", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            if (button1.isSelected()) {
                result = SUBDEVIDED;
            }
            else if (button2.isSelected()) {
                result = HORIZONTAL;
            }
            else if (button3.isSelected()) {
                result = VERTICAL;
            }
            else if (button4.isSelected()) {
                result = OVERLAPED;
            }
            arrangement = result;
        }
        return result;
    }

    /**
     * True when at least one registered frame is missing from the given list, e.g. for recent when
     * a frame is iconified or hidden.
     */
    private boolean hasIcon(List<JInternalFrame> frames) {
        return windows.size() > frames.size();
    }

}
