/*
 * Keeps a menu of a desktop pane's internal frames in step with the desktop and lays the frames
 * out on request. The container listener that init installs gives each newly added internal frame
 * a check-box menu entry and listeners that keep the entry's label, icon and menu presence, plus
 * the shared windows and recent sets, up to date. doArrange opens a modal dialog; its OK button
 * stores the chosen layout and then positions every frame in recent, in that set's order. Frames
 * added to the desktop before init runs are not tracked.
 */
package alriren.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WindowsListManager {
	private static final Logger logger = LoggerFactory.getLogger(WindowsListManager.class);

	private static final int X_OFFSET = 20;
	private static final int Y_OFFSET = 20;

	public enum Oriantation {
		NONE, SUBDEVIDED, HORIZONTAL, VERTICAL, OVERLAPED
	}

	/**
	 * Frames that have already received an entry and listeners; because add returns false for a
	 * frame already present, the same frame never gets a second entry, and closing a frame removes
	 * it so a later re-add starts fresh.
	 */
	final Set<Component> windows = new HashSet<>();

	/**
	 * Shown, non-iconified frames in the order they were last activated, since activation removes
	 * and re-adds a frame to move it to the end; arrange lays frames out in this order.
	 */
	final Set<JInternalFrame> recent = new LinkedHashSet<>();

	private final JDesktopPane desktop;

	private final JMenu menu;

	private final int offset;

	private Oriantation arrangement = Oriantation.SUBDEVIDED;

	public WindowsListManager(final JDesktopPane aDesktop, final JMenu aMenu) {
		desktop = aDesktop;
		menu = aMenu;
		// Entries are always inserted at this index, so menu items that existed before
		// construction stay above them and each new entry appears directly below those items,
		// pushing older entries down.
		offset = menu.getMenuComponentCount();
	}

	public WindowsListManager init() {
		desktop.addContainerListener(new DesktopContainerAdapter());
		return this;
	}

	public void doArrange() {
		arrangeWindowsDialog();
	}

	private void arrange() {
		// Works on a snapshot of recent in activation order.
		JInternalFrame[] frames = recent.toArray(JInternalFrame[]::new);

		for (JInternalFrame frame : frames) {
			// Maximized frames are restored first so the bounds set below take effect; a veto is
			// only logged and that frame stays maximized.
			if (frame.isMaximum()) {
				try {
					frame.setMaximum(false);
				} catch (PropertyVetoException ignored) {
					handleIgnoredException(ignored);
				}
			}
		}

		// Read after un-maximizing; all layouts use the desktop's current pixel size.
		int height = desktop.getHeight();
		int width = desktop.getWidth();

		switch (arrangement) {
		case VERTICAL:
			vertical(frames, width, height);
			break;
		case HORIZONTAL:
			horizontal(frames, width, height);
			break;
		case OVERLAPED:
			overlaped(frames, width, height);
			break;
		case SUBDEVIDED:
			subdevided(frames, width, height);
			break;
		// NONE leaves every frame where it is.
		default:
		}
	}

	private static void vertical(JInternalFrame[] frames, int width, int height) {
		int countFrame = frames.length;
		if (countFrame == 0) {
			return;
		}
		// Integer division leaves the remainder unused at the right edge, e.g. width 1000 with 3
		// frames gives columns 333 wide and 1 spare pixel.
		int newWidth = width / countFrame;
		int xpos = 0;

		for (JInternalFrame iframe : frames) {
			iframe.setBounds(xpos, 0, newWidth, height);
			xpos += newWidth;
		}
	}

	private static void horizontal(JInternalFrame[] frames, int width, int height) {
		int countFrame = frames.length;
		if (countFrame == 0) {
			return;
		}
		int newHeight = height / countFrame;
		int ypos = 0;

		for (JInternalFrame iframe : frames) {
			iframe.setBounds(0, ypos, width, newHeight);
			ypos += newHeight;
		}
	}

	private static void overlaped(JInternalFrame[] frames, int width, int height) {
		if (frames.length == 0) {
			return;
		}

		int xpos = 0;
		int ypos = 0;
		// Each cascaded frame is three quarters of the desktop, e.g. 800x600 gives 600x450 frames.
		int newWidth = (width / 4) * 3;
		int newHeight = (height / 4) * 3;

		for (JInternalFrame iframe : frames) {
			iframe.setBounds(xpos, ypos, newWidth, newHeight);

			// The cascade advances only while the next frame would still fit; with width 800 and
			// frame width 600, x stops at 180, because 180+20 is not less than 200, so the 11th
			// and later frames all sit at the last position.
			if (((xpos + X_OFFSET) < (width - newWidth)) && ((ypos + Y_OFFSET) < (height - newHeight))) {
				xpos += X_OFFSET;
				ypos += Y_OFFSET;
			}
		}
	}

	// Tiles the frames in columns; the later columns get one frame more when
	// the frames don't divide evenly.
	private static void subdevided(JInternalFrame[] frames, int width, int height) {
		int countFrame = frames.length;
		if (countFrame == 0) {
			return;
		}
		int highSplits = getHightSplits(countFrame);
		// Number of leading columns that hold only countFrame/highSplits frames; the remaining
		// columns hold one more. For 5 frames: 3 columns, 5%3=2, so lessSplits=1 and maxsubs
		// starts at 1, giving one full-height frame and then two columns of two.
		int lessSplits = (countFrame % highSplits == 0) ? 0 : (highSplits - (countFrame % highSplits));

		int maxsubs = countFrame / highSplits;

		int hsc = 1;
		int subc = 1;

		int newWidth = width / highSplits;

		int xpos = 0;
		int ypos = 0;

		for (JInternalFrame iframe : frames) {
			// The hsc != 1 guard keeps an even split (lessSplits 0) from bumping the first
			// column's frame count.
			if ((hsc == lessSplits + 1) && (hsc != 1)) {
				maxsubs = (countFrame / highSplits) + 1;
			}
			// Each frame in a column shares the column height equally; the column advances once
			// subc passes maxsubs.
			int newHeight = height / maxsubs;
			iframe.setBounds(xpos, ypos, newWidth, newHeight);

			subc++;
			ypos += newHeight;

			if (subc > maxsubs) {
				ypos = 0;
				subc = 1;
				xpos += newWidth;
				hsc++;
			}
		}
	}

	/**
	 * Column count is floor(sqrt(n-1))+1: 1 frame gives 1, 2 to 4 give 2, 5 to 10 give 3, 10 gives
	 * 4.
	 */
	private static int getHightSplits(int countFrame) {
		double hightSplits = Math.sqrt(countFrame - 1) + 1;
		return (int) hightSplits;
	}

	void addToMenu(JCheckBoxMenuItem item) {
		menu.add(item, offset);
	}

	void removeFromMenu(JCheckBoxMenuItem item) {
		menu.remove(item);
	}

	/**
	 * The radio button for the current arrangement is preselected; the dialog is modal, so
	 * setVisible below blocks until OK or Abbrechen disposes it.
	 */
	private void arrangeWindowsDialog() {
		ButtonGroup group = new ButtonGroup();

		JRadioButton button1 = new JRadioButton("Unterteilt");
		JRadioButton button2 = new JRadioButton("Horizontal");
		JRadioButton button3 = new JRadioButton("Vertikal");
		JRadioButton button4 = new JRadioButton("Überlappend");

		group.add(button1);
		group.add(button2);
		group.add(button3);
		group.add(button4);

		JPanel radioPanel = new JPanel(new GridLayout(0, 1));

		radioPanel.add(button1);
		radioPanel.add(button2);
		radioPanel.add(button3);
		radioPanel.add(button4);

		switch (arrangement) {
		case VERTICAL:
			button3.setSelected(true);
			break;
		case HORIZONTAL:
			button2.setSelected(true);
			break;
		case OVERLAPED:
			button4.setSelected(true);
			break;
		case SUBDEVIDED:
			button1.setSelected(true);
			break;
		default:
		}

		Window window = getWindowForComponent(desktop);
		JDialog dialog = new JDialog(window, "Fenster anordnen", Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel buttonPanel = new JPanel();
		final JButton okButton = new JButton(new AbstractAction("OK") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				if (button1.isSelected()) {
					arrangement = Oriantation.SUBDEVIDED;
				} else if (button2.isSelected()) {
					arrangement = Oriantation.HORIZONTAL;
				} else if (button3.isSelected()) {
					arrangement = Oriantation.VERTICAL;
				} else if (button4.isSelected()) {
					arrangement = Oriantation.OVERLAPED;
				} else {
					// Reached only when no button is selected, which happens when the arrangement
					// was already NONE and the user confirms without picking one.
					arrangement = Oriantation.NONE;
				}

				arrange();

				// Re-lays out the desktop after the frames' bounds changed.
				desktop.validate();

				dialog.dispose();
			}
		});

		buttonPanel.add(okButton);
		buttonPanel.add(new JButton(new AbstractAction("Abbrechen") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				dialog.dispose();
			}
		}));

		final Container dialogPane = dialog.getContentPane();

		dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.Y_AXIS));

		dialogPane.add(radioPanel);
		dialogPane.add(Box.createRigidArea(new Dimension(0, 5)));
		dialogPane.add(buttonPanel);

		// Pressing Enter in the dialog triggers OK.
		dialog.getRootPane().setDefaultButton(okButton);

		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(desktop);
		dialog.setVisible(true);
	}

	/**
	 * Climbs the parent chain to the first JFrame or JDialog, which the dialog then uses as its
	 * owner.
	 */
	private static Window getWindowForComponent(Component parentComponent) {
		if (parentComponent instanceof JFrame || parentComponent instanceof JDialog) {
			return (Window) parentComponent;
		}
		return getWindowForComponent(parentComponent.getParent());
	}

	private final class DesktopContainerAdapter extends ContainerAdapter {
		@Override
		public void componentAdded(final ContainerEvent event) {
			// Only internal frames are tracked; other components added to the desktop are ignored.
			if (event.getChild() instanceof final JInternalFrame frame) {
				if (windows.add(frame)) { // ignore existing windows
					final JCheckBoxMenuItem listEntry = new JCheckBoxMenuItem();
					String name = frame.getTitle();
					Icon icon = frame.getFrameIcon();

					// Choosing the entry de-iconifies, selects, shows and raises the frame; if a
					// veto interrupts, the rest of the try block is skipped, but toFront still
					// runs because it sits outside the try.
					listEntry.setAction(new AbstractAction(name, icon) {
						private static final long serialVersionUID = 1L;

						@Override
						public void actionPerformed(final ActionEvent event) {
							try {
								frame.setIcon(false);
								frame.setSelected(true);
								frame.setVisible(true);
								listEntry.setState(true);
							} catch (PropertyVetoException ignored) {
								handleIgnoredException(ignored);
							}
							frame.toFront();
						}
					});
					// Keeps the entry's label and small icon matching the frame's title and frame
					// icon.
					PropertyChangeListener propListener = (PropertyChangeEvent event1) -> {
						String property = event1.getPropertyName();

						if ("title".equals(property)) {
							listEntry.getAction().putValue(AbstractAction.NAME, frame.getTitle());
						}

						if ("frameIcon".equals(property)) {
							listEntry.getAction().putValue(AbstractAction.SMALL_ICON, frame.getFrameIcon());
						}
					};
					// Hiding a frame removes its entry and drops it from the layout set; showing
					// it restores both, and the isMenuComponent check prevents inserting the same
					// item twice.
					ComponentListener compListener = new ComponentAdapter() {
						@Override
						public void componentHidden(final ComponentEvent cevt) {
							JInternalFrame frame = (JInternalFrame) cevt.getComponent();

							removeFromMenu(listEntry);

							recent.remove(frame);
						}

						@Override
						public void componentShown(final ComponentEvent cevt) {
							JInternalFrame frame = (JInternalFrame) cevt.getComponent();

							recent.add(frame);
							if (!menu.isMenuComponent(listEntry)) {
								addToMenu(listEntry);
							}
						}
					};

					frame.addPropertyChangeListener(propListener);
					frame.addComponentListener(compListener);
					frame.addInternalFrameListener(new InternalFrameAdapter() {
						@Override
						public void internalFrameOpened(final InternalFrameEvent event) {
							addRecentFrameFromEvent(event);
						}

						@Override
						public void internalFrameClosed(final InternalFrameEvent event) {
							// Closing undoes all tracking and detaches all three listeners, so a
							// closed frame keeps no reference to this manager's entry.
							JInternalFrame frame = event.getInternalFrame();

							windows.remove(frame);

							removeFromMenu(listEntry);

							recent.remove(event.getInternalFrame());

							frame.removeInternalFrameListener(this);
							frame.removeComponentListener(compListener);
							frame.removePropertyChangeListener(propListener);
						}

						@Override
						public void internalFrameActivated(InternalFrameEvent event) {
							// Removing and re-adding moves the frame to the end of the
							// LinkedHashSet, making it the last frame placed by the next arrange.
							listEntry.setState(true);
							JInternalFrame iframe = event.getInternalFrame();
							recent.remove(iframe);
							recent.add(iframe);
						}

						@Override
						public void internalFrameDeactivated(final InternalFrameEvent event) {
							listEntry.setState(false);
						}

						@Override
						public void internalFrameIconified(final InternalFrameEvent event) {
							// Iconified frames drop out of the layout; deiconifying adds them back
							// at the end of the order.
							recent.remove(event.getInternalFrame());
						}

						@Override
						public void internalFrameDeiconified(final InternalFrameEvent event) {
							addRecentFrameFromEvent(event);
						}

						private void addRecentFrameFromEvent(final InternalFrameEvent levent) {
							JInternalFrame frame = levent.getInternalFrame();
							recent.add(frame);
						}
					});

					// The entry is added right away; componentShown later checks membership, so
					// showing the frame doesn't duplicate it.
					addToMenu(listEntry);
				}
			}
		}
	}

	/**
	 * Property vetoes are expected here and only logged at trace level.
	 */
	private static void handleIgnoredException(Exception ignored) {
		logger.trace("ignored exception", ignored);
	}
}
