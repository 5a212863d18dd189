/*
 * An abstract address-book window built on JInternalFrame that can move between a desktop pane and
 * a standalone JFrame. A subclass constructs it and must then call initialize, which builds the
 * bar creator, merges the predefined actions with the caller's own, and builds the menu bar,
 * toolbar and address table. A listener on the table's selection model switches the delete, edit,
 * export and show-relations states in the bar creator according to how many rows are selected.
 * externalize and internalize move the content pane and menu bar between this frame and an
 * external JFrame, and closing either window leads to doExit. The relations browser is built on
 * the first show-relations request unless one was set beforehand.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.Version;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.objektzuordnung.gui.OZBrowserInternalFrame;
import de.priletia.uis.fw.gui.BarCreator2;
import de.priletia.uis.fw.gui.Functions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class AdressbuchAbstractInternalFrame
    extends JInternalFrame
    implements InternalFrameListener, AdressenAnzeigenCommand
{
    private static final long serialVersionUID = 7695310367457134399L;

    // -------------------------- Variablen ---------------------------

    /** Main application frame. */
    private final Frame mainFrame;

    /** Dienstkontext. */
    private final Adressdienst dienstkontext;

    /** External frame if this frame is external. <B>null</B> indicates
     * that this frame is internal. */
    private JFrame externalFrame;

    /** The barCreator */
    protected BarCreator2 barCreator;

    /** Adresss table. */
    protected JMenuBar menubar;

    /** Toolbar. */
    protected JToolBar toolbar;

    /** Content pane. Both the toolbar and the table are part of it. */
    protected JPanel content;


    /** OZBrowser */
    private OZBrowserInternalFrame mOZBrowser;



    /** Creates an adressbookframe belonging to the given main frame and
     * using the given Dienstkontext. */
    public AdressbuchAbstractInternalFrame(Frame theFrame,
                                           Adressdienst theDienstkontext)
    {
        // The arguments are title null, resizable, closable, maximizable and iconifiable;
        // initialize sets the real title later.
        super(null, true, true, true, true);
        mainFrame = theFrame;
        dienstkontext = theDienstkontext;
        // Registering itself as listener routes internal close requests through
        // internalFrameClosing to doExit.
        addInternalFrameListener(this);
    }                                           

    /** Liefert den Dienstkontext. */
    protected final Adressdienst getDienstkontext() { return dienstkontext; }

    /** Returns the table*/
    public final AdresseStandardTable getTable() {
        // Stays null until initialize has run buildContent.
        return table;
    }
    
    /** Liefert den OZBrowser*/
    public final OZBrowserInternalFrame getOZBrowser() {
    	return mOZBrowser;
    }
    
    /**
     * A browser set here is used as is; otherwise ShowZuordnungenAction builds one on first use.
     */
    public final void setOZBrowser(OZBrowserInternalFrame OZBrowser) {
    	mOZBrowser = OZBrowser;
    }

    /** Adress table. */
    protected AdresseStandardTable table;



    /** Creates the table (and the model) for this component. */
    protected AdresseStandardTable buildTable() {
        // Subclass hook, called once from buildContent; the returned table also supplies the
        // selection model the bar states follow.
        return new AdresseStandardTable();
    }
    

    /**
     * Returns the ZuordnungsDienst
     * @return the ZuordnungsDienst
     */
    protected ZuordnungsDienst getZuordnungsDienst() {
        return getDienstkontext().getZuordnungsDienst();
    }
    
    
    protected OZBrowserInternalFrame buildOZBrowser() {
        // The anonymous subclass makes the browser's exit only hide its frame, so the same browser
        // can be shown again on the next request.
        OZBrowserInternalFrame ozBrowser = new OZBrowserInternalFrame(getZuordnungsDienst()) {
			private static final long serialVersionUID = 5683852612651874519L;

			public void doExit() {
                getMyFrame().setVisible(false);
            }
        };
        ozBrowser.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        ozBrowser.setSize(new Dimension(706,424));
        // The browser joins this frame's desktop pane only if this frame currently sits in one;
        // otherwise it has no desktop pane and showOZBrowser shows it externally.
        JDesktopPane dp = getDesktopPane();
        if (dp != null)
            dp.add(ozBrowser);
        return ozBrowser;
    }

    
    protected void showOZBrowser(List<? extends FWUISID> uisids) {
    	// Requires mOZBrowser to be set; the relations for the given ids are loaded before the
    	// browser is made visible.
    	mOZBrowser.ladeZuordnungen(uisids);
        JDesktopPane dp = mOZBrowser.getDesktopPane();
        // Shown internally only when the browser has a desktop pane and this frame is not
        // externalized; otherwise it gets its own window.
        if ((dp != null) && (! isExternalized()))
        	mOZBrowser.showInternal();
        else
        	mOZBrowser.showExternal();
    }


    /** Initialise the frame. */
    protected void initialize(final Action[] predefinedActions) {
        // The order matters: the bar creator must exist before the menus, toolbar and selection
        // listener are built from it.
        barCreator = Resources.createBarCreator();
        // The instance field holds the common actions; the parameter adds those of the subclass.
        barCreator.augmentActions(this.predefinedActions);
        barCreator.augmentActions(predefinedActions);

        setTitle(barCreator.getTitle());
        setFrameIcon(barCreator.getTitleImage());

        // Menus.
        buildMenus();

        // Content.
        buildContent();

        // Nothing is selected yet, so the selection-dependent actions start disabled until the
        // selection listener first changes them.
        barCreator.setState(DELETE_STATE, false);
        barCreator.setState(EDIT_STATE, false);
        barCreator.setState(EXPORT_STATE, false);
        barCreator.setState(SHOWOZ_STATE, false);
        pack();
    }


    /** Builds the menubar and sets it on this frame. */
    private void buildMenus() {
        menubar = barCreator.getMenubar("menubar");
        setJMenuBar(menubar);
    }


    /** Creates the toolbar if it does not exist yet. */
    private JToolBar buildToolbar() {
        // Created once and cached, so SymbolbarAction removes and re-adds the same toolbar
        // instance.
        if (toolbar == null) {
            toolbar = barCreator.getToolbar("toolbar");
            toolbar.setFloatable(false);
        }
        return toolbar;
    }


    /** Creates the contentPane and augments it with the table. */
    private void buildContent() {
        content = new JPanel();
        content.setLayout(new BorderLayout());
        // The table is created here, so getTable returns null before initialize.
        table = buildTable();
        AdresseStandardTablePanel tablePanel = new AdresseStandardTablePanel(table);
        // Toolbar on top, table in the center.
        content.add(buildToolbar(), BorderLayout.NORTH);
        content.add(tablePanel, BorderLayout.CENTER);

        // React on selections in the table as well.
        ListSelectionModel lsm = table.getSelectionModel();
        // The adaptor is given the bar creator directly, which is why initialize must create it
        // before calling buildContent.
        lsm.addListSelectionListener(new ListSelectionToBarCreatorAdaptor(lsm, barCreator));

        // Finally build the panel.
        setContentPane(content);
    }


    /** Reset the frame. */
    public void reset() {
        // Writes JInternalFrame's protected isClosed field directly instead of calling setClosed,
        // so no property change is fired.
        isClosed = false;        
    }


    /** Returns <B>true</B> if this display is externalized. */
    public final boolean isExternalized() { return null != externalFrame; }


    /** Return the frame to which this adressbookframe was externalized. */
    public final JFrame getExternalFrame() { return externalFrame; }


    /** Converts the given <CODE>JFrame</CODE> to an administration frame. */
    public JFrame transformInto(JFrame frame) {
        // Closing the external window goes to doExit, which first moves the content back into this
        // internal frame.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) { doExit(); }
            });
        frame.setTitle(this.getTitle());
        // Requires the frame icon to be an ImageIcon, otherwise the cast throws
        // ClassCastException.
        frame.setIconImage(((ImageIcon) getFrameIcon()).getImage());
        // The content pane and menu bar are moved, not copied; a Swing component has only one
        // parent, so they leave this internal frame.
        frame.setContentPane(getContentPane());
        frame.setJMenuBar(getJMenuBar());
        frame.setBounds(getBounds());
        return frame;
    }


    /** Externalizes the frame. */
    public void externalize(boolean visible) {
        // Does nothing when already externalized; the internal frame is hidden because its content
        // is about to move away.
        if (null == externalFrame) {
            setVisible(false);

            externalFrame = transformInto(new JFrame());
            externalFrame.setVisible(visible);
        }
    }


    /** Internalizes the frame. */
    public void internalize(boolean visible) {
        // Does nothing when not externalized; clearing externalFrame afterwards makes
        // isExternalized false and dialogs use the main frame again.
        if (null != externalFrame) {
            externalFrame.setVisible(false);

            // Reuse the content and the menu bar of the external frame.
            setContentPane(externalFrame.getContentPane());
            setJMenuBar(externalFrame.getJMenuBar());

            setVisible(visible);

            externalFrame = null;
        }
    }


    /** Return the currently active frame to which dialogs or errors may be appended. */
    protected Frame getApplicationFrame() { return isExternalized() ? getExternalFrame() : mainFrame; }


    /** Return the currently active frame showing the addressbook. */
    protected Component getAddressbookFrame() { return isExternalized() ? getExternalFrame() : this; }



    /** Displays the given list of addresses. */
    public void show(Vector<Adresse> adressen) {
        // The selection is cleared before the data is replaced so the listener disables the
        // selection-dependent actions and no old index refers to the new list.
        table.getSelectionModel().clearSelection();
        table.setAdressen(adressen);
    }


    // ---------------------- Actions ------------------------------------------------

    protected void doExit() {
        // Always internalizes hidden first, so the content is back in this frame before the
        // configured close operation is applied.
        internalize(false);
        switch (getDefaultCloseOperation()) {
        case WindowConstants.DO_NOTHING_ON_CLOSE:
            break;
        case WindowConstants.HIDE_ON_CLOSE:
            // A vetoed close leaves the frame open; the veto is ignored.
            try { setClosed(true); } catch (PropertyVetoException pve) {/* veto */}
            break;
        case WindowConstants.DISPOSE_ON_CLOSE:
            dispose();
            break;
        }
    }
    
    /** Listed predefined actions. */
    private final Action[] predefinedActions = {
        getSymbolbarAction(),
        getHelpAction(),
        getAboutAction(),
        getExitAction(),
        getShowZuordnungenAction()
    };

    /** States */
    static final String DELETE_STATE = "delete";
    /**
     * These keys name the bar-creator states that initialize and the selection adaptor switch on
     * and off.
     */
    static final String EDIT_STATE = "edit";
    static final String EXPORT_STATE = "export";
    static final String SHOWOZ_STATE = "showoz";

    /** Toggle symbol bar. */
    protected class SymbolbarAction extends AbstractAction {
		private static final long serialVersionUID = -4218712239052575232L;

		/**
		 * Starts true because buildContent always adds the toolbar.
		 */
		boolean present = true;

        public SymbolbarAction() { super("SymbolbarAction");}
        
        public void actionPerformed(ActionEvent e) {
            if (present) {
                content.remove(toolbar);
                // validate makes the panel lay out again after the toolbar is removed or added.
                content.validate();
                present = false;
            } else {
                content.add(toolbar, BorderLayout.NORTH);
                content.validate();
                present = true;
            }
        }
    }

    /** Show help for this component. */
    protected class HelpAction extends AbstractAction {
        private static final long serialVersionUID = 1161782745626546030L;

		public HelpAction() { super("HelpAction"); }
        public void actionPerformed(ActionEvent e) {
            AdressbuchHilfe.getAdressbuchHilfe().anzeigen();
        }
    }

    /** Show about box. */
    protected class AboutAction extends AbstractAction {
		private static final long serialVersionUID = 5363289530197732500L;

		public AboutAction() { super("AboutAction"); }
        public void actionPerformed(ActionEvent e) {
            // The dialog is always parented to the main frame, also when this window is
            // externalized.
            JOptionPane.showMessageDialog(mainFrame,
                                          Version.getDescription(),
                                          null, JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    
    /** Show the relations of all selected objects. */
    protected class ShowZuordnungenAction extends AbstractAction {
		private static final long serialVersionUID = -1377129069182916219L;

		public ShowZuordnungenAction() {super("ShowZuordnungenAction");}


        public void actionPerformed(ActionEvent event) {
            // The component is only used to find the parent frame for an error dialog.
            Component comp = Functions.getComponent(event);
        	try {
        		List<? extends Adresse> selectedAdressen = table.getSelectedAdressen();
        		// With no selection nothing happens and no browser is built.
        		if(selectedAdressen.isEmpty())
        			return;

        		List<FWUISID> uisids = new ArrayList<FWUISID>(selectedAdressen.size());

        		for(Adresse a : selectedAdressen) {        			
        			FWUISID uisid = a.getFWUISID();
        			// Addresses without an id are skipped, so three selected addresses with one
        			// null id give two ids; an empty id list still opens the browser.
        			if(uisid != null)
        				uisids.add(uisid);        				
        		}

				if(mOZBrowser == null)
					mOZBrowser = buildOZBrowser();
				
				showOZBrowser(uisids);
				
            } catch (Throwable t) {
                // Any failure, including building the browser, is shown as an error dialog instead
                // of being thrown further.
                FWErrorHandler feh = new FWErrorHandler();
                feh.doShowError("Beim Laden der Zuordnungen ist ein Fehler aufgetreten.\n",
                                t, Functions.getFrame(comp));
            }
    	}
    }
    

    /** Exit the adressbookframe. */
    protected class ExitAction extends AbstractAction {
		private static final long serialVersionUID = 759581921531633784L;

		public ExitAction() { super("ExitAction"); }
        public void actionPerformed(ActionEvent event) { doExit(); }
    }

    /**
     * These factory methods fill predefinedActions, so an override changes which action object the
     * bars receive.
     */
    protected Action getSymbolbarAction() { return new SymbolbarAction(); }
    protected Action getHelpAction() { return new HelpAction(); }
    protected Action getAboutAction() { return new AboutAction(); }
    protected Action getShowZuordnungenAction() { return new ShowZuordnungenAction(); }
    protected Action getExitAction() { return new ExitAction(); }



    // ---------- toolbar and menu listener --------------------------------------------

    /** Disables various edit operation in a symbol bar and a menu bar
     * if there are no selected items and another operations if there are
     * more than one. */
    private static class ListSelectionToBarCreatorAdaptor implements ListSelectionListener {
        private final ListSelectionModel lsm;
        private final BarCreator2 bc;

        public ListSelectionToBarCreatorAdaptor(ListSelectionModel theLsm, BarCreator2 theBc) {
            lsm = theLsm;
            bc = theBc;
        }
        
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events of a running drag are ignored; the states are updated once the
            // selection settles.
            if (!e.getValueIsAdjusting()) {
                int nbOfSelectedItems = 0;
                if (!lsm.isSelectionEmpty()) {
                    int minIndex = lsm.getMinSelectionIndex();
                    int maxIndex = lsm.getMaxSelectionIndex();
                    // Counting stops at two because only none, one or several matter; with rows 2
                    // and 5 selected, i=2 counts 1, i=5 counts 2 and the loop ends.
                    for (int i = minIndex; i <= maxIndex; i++) {
                        if (lsm.isSelectedIndex(i)) {
                            nbOfSelectedItems++;
                            if (nbOfSelectedItems > 1) break;
                        }
                    }
                }

                if (nbOfSelectedItems == 0) {
                    bc.setState(DELETE_STATE, false);
                    bc.setState(EDIT_STATE, false);
                    bc.setState(EXPORT_STATE, false);
                    bc.setState(SHOWOZ_STATE, false);
                }
                else if (nbOfSelectedItems == 1) {
                    bc.setState(DELETE_STATE, true);
                    bc.setState(EDIT_STATE, true);
                    bc.setState(EXPORT_STATE, true);
                    bc.setState(SHOWOZ_STATE, true);
                }
                else {
                    // Several rows allow delete, export and show relations, but editing needs
                    // exactly one.
                    bc.setState(DELETE_STATE, true);
                    bc.setState(EDIT_STATE, false);
                    bc.setState(EXPORT_STATE, true);
                    bc.setState(SHOWOZ_STATE, true);
                }
            }
        }
    }

    // ----- InternalFrameListener (default adapter) ---------------------
    public void internalFrameOpened(InternalFrameEvent e) {}
    /**
     * Both internal close requests and the ExitAction lead to the same doExit handling.
     */
    public void internalFrameClosing(InternalFrameEvent event) { doExit(); }
    public void internalFrameClosed(InternalFrameEvent event) {}
    public void internalFrameIconified(InternalFrameEvent event) {}
    public void internalFrameDeiconified(InternalFrameEvent event) {}
    public void internalFrameActivated(InternalFrameEvent e) {}
    public void internalFrameDeactivated(InternalFrameEvent e) {}
}
