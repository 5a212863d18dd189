/*
 * Shows a browser of object assignments (Zuordnungen) in an internal frame with a menu bar and a
 * toolbar, and can move itself into a standalone JFrame and back. The constructor runs initialize,
 * which calls overridable factory methods in a fixed order: browser, view, bar creator, then
 * actions. The bar creator's title, icon, menus and toolbar are built from those actions. The left
 * and right process submenus are refilled from the view's popup menus on each final selection
 * change and on each "Processors" property change of the view. A non-null mExternalFrame marks the
 * externalized state, and closing from either window goes through doExit, which first moves the
 * content back inside.
 */
package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import de.priletia.uis.fw.FWFachObjektSelector;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.Version;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.gui.BarCreator2;
import de.priletia.uis.fw.gui.FachObjektAuswahlPanel;
import de.priletia.uis.fw.gui.Functions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * InternalFrame zur Anzeige eines {@link de.priletia.uis.fw.dienste.objektzuordnung.gui.ZuordnungenBrowser}.
 */
public class OZBrowserInternalFrame extends JInternalFrame implements InternalFrameListener {
	private static final long serialVersionUID = 8986416118625625653L;

	/**
	 * Top-level window that holds this frame's content pane and menu bar while externalized; null
	 * while the content lives in this internal frame.
	 */
	private JFrame mExternalFrame;

	/**
	 * Visibility of the internal frame saved by externalize and restored by internalize().
	 */
	private boolean mInternalVisible;

	/**
	 * createFachObjektAuswahlPanel handles null here by falling back to the selector's own
	 * connection.
	 */
	private final ZuordnungsDienst mDienst;

	private BarCreator2 mBarCreator;
	private ZuordnungenView mView;
	private ZuordnungenBrowser mBrowser;
	private JMenuBar menubar;
	/**
	 * Process submenus found by buildMenus; each stays null when its label or menu is not found,
	 * and adaptMenus then skips it.
	 */
	private JMenu mMenuProcessLeft;
	private JMenu mMenuProcessRight;
	private JToolBar mToolbar;
	/**
	 * Content pane built in initialize; SymbolbarAction revalidates it after hiding or showing the
	 * toolbar.
	 */
	private JPanel mContent;
    /**
     * Created on the first search and reused by later searches.
     */
    private FachObjektAuswahlPanel mAuswahlPanel;

	public OZBrowserInternalFrame(final ZuordnungsDienst einDienstkontext) {
		// No title yet (initialize sets it from the bar creator); resizable, closable, maximizable
		// and iconifiable.
		super(null, true, true, true, true);
		this.mDienst = einDienstkontext;
		// Registered before initialize so a close request always reaches doExit.
		addInternalFrameListener(this);
		// initialize calls overridable factory methods from the constructor, so a subclass
		// override runs before that subclass's own fields are initialized.
		initialize();
	}

	/**
	 * 
	 * @return a valid instance
	 */
	public final JToolBar getToolbar() {
		// Null until initialize has built the content, since buildToolbar creates it there.
		return this.mToolbar;
	}

	public final ZuordnungsDienst getDienstkontext() {
		return mDienst;
	}

	/**
	 * @return a valid instance
	 */
	public final ZuordnungenView getZuordnungenView() {
		return this.mView;
	}

	public final ZuordnungenBrowser getBrowser() {
		return this.mBrowser;
	}
	
	// to be customized by subclasses
	protected ZuordnungenBrowser createBrowser() {		
		final ZuordnungenBrowser browser = new ZuordnungenBrowser(this.getDienstkontext(), ZuordnungenBrowserKonf.extendedNamingKonf()); 
		browser.setLoadAsynchronously(true);
		browser.setLoadObjects(true);
		return browser;
	}
	
	// to be customized by subclasses
	protected ZuordnungenView createZuordnungenView() { 
		// Reads getBrowser(), so initialize must create the browser before the view.
		final ZuordnungenView view = new ZuordnungenView(this.getBrowser());
		view.configureDetails(null, null, null, null);
		view.configureZuordnungDetails(null, null);
		view.enableStatusMonitoring(true);
		return view;
	}

	// to be customized by subclasses
	protected BarCreator2 createBarCreator() {
		// Resource base and anchor class from which the title, icon, labels, menu bar and toolbar
		// are looked up by keys such as "menubar", "toolbar" and "fachobjektem".
		return new BarCreator2("resources/objektzuordnung", ZuordnungsDienst.class);
	}


	@SuppressWarnings("unused")
	protected Action[] createAdditionalActions() {
		// Returning null means no extra actions; initialize checks for null before passing them
		// on.
		return null; // may be overriden to specify additional actions and methods
	}

	protected Action[] createPredefinedActions() {
		// Several entries are the view's own action objects with a fixed NAME set on them, so
		// mView must exist before this runs.
		return new Action[] { 
				this.createSymbolbarAction(),
				this.createSearchAction(), 

				this.createSearchSelectedAction(true),
				this.createSearchSelectedAction(false),
				this.createZuordnungDetailsAction(),
				this.createDetailsAction(true),
				this.createDetailsAction(false),

				this.createStopAction(), 
				this.createAboutAction(), 
				this.createExitAction() 
		};
	}

    protected void initialize() {
		// Browser & View anlegen
		this.mBrowser = this.createBrowser();
		// Must follow createBrowser because the view is built around getBrowser().
		this.mView = this.createZuordnungenView();
		this.mBarCreator = this.createBarCreator();
		// Actions are created after the view because several of them wrap the view's actions.
		final Action[] predefinedActions = this.createPredefinedActions();
		final Action[] additionalActions = this.createAdditionalActions();
		
		// Actions are added before buildMenus and createContent, which build the menu bar and
		// toolbar from the bar creator.
		this.mBarCreator.augmentActions(predefinedActions);
		if (additionalActions != null) {
			this.mBarCreator.augmentActions(additionalActions);
		}

		this.setTitle(this.mBarCreator.getTitle());
		this.setFrameIcon(this.mBarCreator.getTitleImage());
		this.buildMenus();
		// Builds the toolbar that SymbolbarAction later hides and shows.
		this.mContent = this.createContent();
		this.setContentPane(mContent);

        ListSelectionModel lsm = this.mBrowser.getSelectionModel();
        // Refills the process submenus whenever the browser's selection settles.
        lsm.addListSelectionListener(new ListSelectionToBarCreatorAdaptor(lsm, this.mBarCreator));
        // Fills the process submenus once for the initial state.
        adaptMenus();
		this.mView.addPropertyChangeListener(new PropertyChangeListener() {			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				final String name = event.getPropertyName();
				// A null property name means several properties may have changed, so it is treated
				// like a "Processors" change.
				if (name == null || name.equals("Processors")) {
					adaptMenus();
				}
			}
		});
		this.pack();
	}

    private void buildMenus() {
        // Menus are matched by their displayed text: first the top menu labelled with the
        // "fachobjektem" label, then its submenus labelled "processLeft" and "processRight".
        this.menubar = this.mBarCreator.getMenubar("menubar");
        this.setJMenuBar(menubar);
        // Reset first so that a missing label or menu leaves the field null.
        this.mMenuProcessLeft = null;
        this.mMenuProcessRight = null;
        String text = this.mBarCreator.getLabel("fachobjektem");
        JMenu menu = null;
        if (text != null) {
            menu = findMenu(menubar, text);
        }

        if (menu != null) {
            text = this.mBarCreator.getLabel("processLeft");
            if (text != null) {
                this.mMenuProcessLeft = findSubmenu(menu, text);
            }
            text = this.mBarCreator.getLabel("processRight");
            if (text != null) {
                this.mMenuProcessRight = findSubmenu(menu, text);
            }

        }
    }

    private void adaptMenus() {
        if (this.mMenuProcessLeft != null) {
            adaptProcessMenu(this.mMenuProcessLeft, true);
        }
        if (this.mMenuProcessRight != null) {
            adaptProcessMenu(this.mMenuProcessRight, false);
        }
    }

    private void adaptProcessMenu(JMenu menu, boolean left) {
        // The old entries are dropped, then each popup component is added here; in Swing, adding a
        // component to a new parent removes it from the old one, so items move out of the popup
        // rather than being copied.
        menu.removeAll();
        final JPopupMenu pm = this.getZuordnungenView().getProcessMenu(left);
        // The array is taken before the loop, so removing items from the popup while adding them
        // here does not disturb the iteration.
        final Component[] components = pm.getComponents();
        for (Component component : components) {
            menu.add(component);
        }
        // An empty popup, for example with zero processors, leaves the submenu disabled.
        menu.setEnabled(components.length > 0);
    }

    /**
     * The toolbar is created once and reused; SymbolbarAction hides and shows this same
     * instance.
     */
    private JToolBar buildToolbar() {
        // Created on the first call only; not floatable, so it cannot be dragged out of the north
        // region.
        if (this.mToolbar == null) {
            this.mToolbar = this.mBarCreator.getToolbar("toolbar");
            this.mToolbar.setFloatable(false);
        }
        return this.mToolbar;
    }

    private static JMenu findMenu(final JMenuBar menubar, final String text) {
        final int menubarSize = menubar.getComponentCount();
        for (int i = 0; i < menubarSize; i++) {
            // getMenu returns null for a menu bar component that is not a JMenu, so those
            // components are skipped.
            final JMenu menu = menubar.getMenu(i);
            if (menu != null && text.equals(menu.getText())) {
                return menu;
            }
        }
        return null;
    }

    private static JMenu findSubmenu(final JMenu menu, final String text) {
        final int menuSize = menu.getItemCount();
        for (int i = 0; i < menuSize; i++) {
            final JMenuItem item = menu.getItem(i);
            // instanceof is false for null, so separators (null from getItem) and plain items
            // never match.
            if ((item instanceof JMenu) && text.equals(item.getText())) {
                return (JMenu) item;
            }
        }
        return null;
    }
	
	protected JPanel createContent() {
		final JPanel content = new JPanel();
		content.setLayout(new BorderLayout());
        // Toolbar pane in the north, the view's component filling the centre.
        content.add(this.createToolbarPane(), BorderLayout.NORTH);
		content.add(this.createZuordnungenViewPane(), BorderLayout.CENTER);
		return content;
	}

    protected JPanel createToolbarPane() {
		final JPanel toolbarPane = new JPanel(new BorderLayout());
        toolbarPane.add(this.buildToolbar(), BorderLayout.CENTER);
        toolbarPane.add(new JSeparator(), BorderLayout.SOUTH);
		return toolbarPane;
	}

	protected JComponent createZuordnungenViewPane() {
		return mView.getComponent();
	}

	public void ladeZuordnungen(final List<? extends FWUISID> uisids) {
        // Entry point used by both search actions to load the assignments for the given ids.
        this.getBrowser().ladeZuordnungen(uisids, null);
	}
	
	public void reset() {
		// Clears JInternalFrame's protected closed flag by direct assignment, so no property
		// change is fired.
		this.isClosed = false;
	}


	public final boolean isExternalized() {
		return null != this.mExternalFrame;
	}

	public final JFrame getExternalFrame() {
		return this.mExternalFrame;
	}

	/**
	 * @param frame targetframe
	 * @return frame instance
	 */
	public JFrame transformInto(final JFrame frame) {
		// The window's close button does nothing by itself; the listener routes it to doExit, like
		// the internal close.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				doExit();
			}
		});
		frame.setTitle(this.getTitle());
		final Icon icon = this.getFrameIcon();
		// Only an ImageIcon can supply an Image for the window icon; any other icon leaves the
		// frame's default.
		if (icon instanceof ImageIcon) {
			frame.setIconImage(((ImageIcon) icon).getImage());
		}
		// The same content pane and menu bar objects are handed over, and internalize takes them
		// back from the frame.
		frame.setContentPane(this.getContentPane());
		final JMenuBar menu = this.getJMenuBar();
		frame.setJMenuBar(menu);
		// Bounds relative to the desktop pane are reused as screen bounds; an internal frame at
		// (20,30) of size 600x400 opens at screen (20,30) with the same size.
		frame.setBounds(this.getBounds());
		return frame;
	}

	/** Move component up to external frame */
    public void externalize(final boolean visible) {
		// Does nothing when already externalized, so repeated calls keep the first saved
		// visibility.
		if (null == this.mExternalFrame) {
			this.mInternalVisible = isVisible();
			setVisible(false);
			this.mExternalFrame = transformInto(new JFrame());
			this.mExternalFrame.setVisible(visible);
		}
    }

	/** Move component down from external frame */
	public void internalize(final boolean visible) {
		// Does nothing when not externalized.
		if (null != this.mExternalFrame) {
			this.mExternalFrame.setVisible(false);
			setContentPane(this.mExternalFrame.getContentPane());
			setJMenuBar(this.mExternalFrame.getJMenuBar());
			setVisible(visible);
			// Cleared last, so isExternalized() turns false only after the content and menu bar
			// are back.
			this.mExternalFrame = null;
		}
	}

	public void internalize() {
		// Restores the visibility saved by externalize; it is false if externalize has never run.
		internalize(this.mInternalVisible);
	}

	protected Component getMyFrame() {
		return isExternalized() ? (Component) this.getExternalFrame() : this;
	}

	public void showOZBrowser() {
		if (isExternalized()) {
			showExternal();
		} else {
			showInternal();
		}
	}

	/**
	 * Requires the frame to sit in a desktop pane, because getDesktopPane() is dereferenced.
	 */
	public void showInternal() {
		internalize(true);
		try {
			// Leaves the iconified state and requests selection; a veto is ignored and the frame
			// is still shown.
			setIcon(false);
			setSelected(true);
		}
		catch (final PropertyVetoException e) {}
		setVisible(true);
		getDesktopPane().moveToFront(this);
		// Also raises the top-level window that contains the desktop pane.
		final JFrame frame = Functions.getFrame(this);
		if (frame != null) {
			frame.toFront();
		}
	}

	public void showExternal() {
		// Creates the external window only when not already externalized; the later calls show it,
		// restore it from minimized and raise it.
		externalize(true);
		final JFrame frame = getExternalFrame();
		frame.setVisible(true);
		frame.setState(Frame.NORMAL);
		frame.toFront();
	}

	protected Action createSymbolbarAction() {
		return new SymbolbarAction();
	}

	protected Action createAboutAction() {
		return new AboutAction();
	}

	protected Action createSearchAction() {
		return new SearchAction();
	}

	protected Action createSearchSelectedAction(final boolean left) {
		if (left) {
			return new SearchSelectedAction(true);
		} 
		return new SearchSelectedAction(false);
	}

	protected Action createZuordnungDetailsAction() {
		// The view's own action instance is returned, so the new NAME applies wherever the view
		// uses that action too.
		final Action act = this.mView.getZuordnungDetailsAction();
		act.putValue(Action.NAME, "ZuordnungDetailsAction");
		return act;
	}

	protected Action createDetailsAction(final boolean left) {
		Action act;
		if (left) {
			act = this.mView.getLeftDetailsAction();
			act.putValue(Action.NAME,"LeftDetailsAction");
		} else {
			act = this.mView.getRightDetailsAction();
			act.putValue(Action.NAME,"RightDetailsAction");
		}
		return act;
	}

	/**
	 * Like createDetailsAction, this renames the view's own left or right process action.
	 */
	protected Action createProcessAction(final boolean left) {
		Action act;
		if (left) {
			act = this.mView.getLeftProcessAction();
			act.putValue(Action.NAME,"LeftProcessAction");
		} else {
			act = this.mView.getRightProcessAction();
			act.putValue(Action.NAME,"RightProcessAction");
		}
		return act;
	}

	protected Action createStopAction() {
		final Action act = this.mView.getStopAction();
		act.putValue(Action.NAME,"StopAction");
		return act;
	}
	
	protected Action createExitAction() {
		return new ExitAction();
	}

	protected void doExit() {
		// Moves the content back into this frame first, so closing also covers an externalized
		// browser.
		internalize();
		// HIDE_ON_CLOSE closes via setClosed and DISPOSE_ON_CLOSE disposes; any other setting,
		// such as DO_NOTHING_ON_CLOSE, leaves the frame open.
		switch (getDefaultCloseOperation()) {
		case JFrame.HIDE_ON_CLOSE:
			try {
				setClosed(true);
			} catch (PropertyVetoException e) {}
			break;
		case JFrame.DISPOSE_ON_CLOSE:
			dispose();
			break;
		}
	}

	protected FachObjektAuswahlPanel createFachObjektAuswahlPanel() {
		final FWFachObjektSelector selector = new FWFachObjektSelector() {
			@Override
			protected Connection getConnection() {
				// Uses the service's connection when one was given, else the selector's default.
				if (OZBrowserInternalFrame.this.mDienst == null) {
					return super.getConnection();
				}
				return OZBrowserInternalFrame.this.mDienst.getConnection();
			}			
		};
		return new FachObjektAuswahlPanel(selector);
	}


	@Override
	public void internalFrameOpened(InternalFrameEvent e) {}

	@Override
	public void internalFrameClosing(InternalFrameEvent e) {
		// Closing the internal frame takes the same path as ExitAction and the external window's
		// close button.
		this.doExit();
	}

	@Override
	public void internalFrameClosed(InternalFrameEvent e) {}

	@Override
	public void internalFrameIconified(InternalFrameEvent e) {}

	@Override
	public void internalFrameDeiconified(InternalFrameEvent e) {}

	@Override
	public void internalFrameActivated(InternalFrameEvent e) {}

	@Override
	public void internalFrameDeactivated(InternalFrameEvent e) {}

    private final class SymbolbarAction extends AbstractAction {
        private static final long serialVersionUID = -1032936881561082337L;
        /**
         * Tracks whether the toolbar is currently shown; starts as true because
         * createContent() adds it.
         */
        boolean present = true;

        public SymbolbarAction() {
            super("SymbolbarAction");
        }

        public void actionPerformed(final ActionEvent e) {
            if (this.present) {
                // Only the toolbar is hidden; its wrapping panel and separator from
                // createToolbarPane() stay in the north region.
                OZBrowserInternalFrame.this.mToolbar.setVisible(false);
                OZBrowserInternalFrame.this.mContent.validate();
                this.present = false;
            }
            else {
                // Shows the toolbar again in its original place.
                OZBrowserInternalFrame.this.mToolbar.setVisible(true);
                OZBrowserInternalFrame.this.mContent.validate();
                this.present = true;
            }
        }
    }

	private final class AboutAction extends AbstractAction {
		private static final long serialVersionUID = 366333068379463146L;
		
		public AboutAction() {
			super("AboutAction");
		}

        public void actionPerformed(final ActionEvent event) {
            // The message dialog is parented to the window found from the event's source and has
            // no title.
            final Component comp = Functions.getComponent(event);
            JOptionPane.showMessageDialog(Functions.getFrame(comp), Version.getDescription(), null,  JOptionPane.INFORMATION_MESSAGE);
        }
	}


	private final class ExitAction extends AbstractAction {
		private static final long serialVersionUID = 7853988833079825320L;

		public ExitAction() {
			super("ExitAction");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			doExit();
		}
		
	}


	private final class SearchAction extends AbstractAction { 

		private static final long serialVersionUID = -1335683340861674100L;
		
		public SearchAction() {
			super("SearchAction");
		}

		@Override
		public void actionPerformed(ActionEvent event) {
            final Component comp = Functions.getComponent(event);
            // The first search creates the panel, and later searches reload the same panel instead
            // of building a new one.
            if (OZBrowserInternalFrame.this.mAuswahlPanel == null) {
                OZBrowserInternalFrame.this.mAuswahlPanel = OZBrowserInternalFrame.this.createFachObjektAuswahlPanel();
            }
            else {
                OZBrowserInternalFrame.this.mAuswahlPanel.reload();
            }
            JDialog dialog = OZBrowserInternalFrame.this.mAuswahlPanel.createDialog(Functions.getFrame(comp));
            dialog.setVisible(true);
            // The id list is read right after setVisible returns.
            List<FWUISID> ids = OZBrowserInternalFrame.this.mAuswahlPanel.getIDList();
            if (ids == null) {
                return; // nix machen
            }
            OZBrowserInternalFrame.this.ladeZuordnungen(ids);
		}
	}


	private final class SearchSelectedAction extends AbstractAction {
		private static final long serialVersionUID = -2963747746750638953L;
		private final boolean mLeft;

		public SearchSelectedAction(boolean left) {
			// The NAME depends on the side, so each instance has its own key.
			super(left ? "SearchSelectedLeftAction" : "SearchSelectedRightAction");
			mLeft = left;
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			final Component comp = Functions.getComponent(event);
			final List<FWUISID> uisids = OZBrowserInternalFrame.this.mBrowser.getSelectedUISIDs(mLeft);
			// An empty selection on that side shows a warning and loads nothing.
			if (uisids.size() == 0) {
				JOptionPane.showMessageDialog(Functions.getFrame(comp), "Bitte wählen Sie zuerst Einträge aus.",
						OZBrowserInternalFrame.this.getTitle(), 
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			OZBrowserInternalFrame.this.ladeZuordnungen(uisids);
		}
		
	}

	private final class ListSelectionToBarCreatorAdaptor implements
	ListSelectionListener {

        private final ListSelectionModel lsm;

        public ListSelectionToBarCreatorAdaptor(ListSelectionModel lsm, BarCreator2 bc) {
			this.lsm = lsm;
        }

		@Override
        public void valueChanged(final ListSelectionEvent e) {
            // Intermediate events while the selection is still being dragged are ignored, so the
            // menus are refilled once per final change.
            if (!e.getValueIsAdjusting()) {
                adaptMenus();

                // Counts selected indices from min to max and stops once more than one is found;
                // for a selection {2,4,7}, index 2 gives 1, index 4 gives 2 and the loop breaks.
                int nbOfSelectedItems = 0;
                if (!lsm.isSelectionEmpty()) {
                    final int minIndex = lsm.getMinSelectionIndex();
                    final int maxIndex = lsm.getMaxSelectionIndex();
                    for (int i = minIndex; i <= maxIndex; i++) {
                        if (lsm.isSelectedIndex(i)) {
                            nbOfSelectedItems++;
                            if (nbOfSelectedItems > 1) {
                                break;
                            }
                        }
                    }
                }
            }
        }
	}
	
}
