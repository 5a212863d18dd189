/*
 * A Swing panel for browsing Benutzerobjekt instances: a tree of classes, sets and BdoOrdner
 * folders on the left and a table of the chosen node's objects on the right, with an optional
 * description area, a toolbar and owner filter buttons. Tree selection runs through
 * MySyncSelectionListener into notifySelectedPath and updateTable, which fetch a table model from
 * BdoBrowserModel and swap in per-class context menus cached in MyClassInfo. Table selection is
 * mirrored back into the tree, and the mEnabled and mUpdateEnabled flags stop each side from
 * echoing the other's changes. Change events from BenutzerobjektVerwalter are handled on the event
 * dispatch thread by rebuilding the model while keeping the visible node, its expansion and the
 * table selection. Subclasses adjust the panel through protected factory and want* hooks.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.gui.ActionListSelectionAdapter;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.TextInputArea;
import de.priletia.uis.fw.util.FWUtility;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.BdoOrdnerContents;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalterChangeEvent;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalterChangeListener;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.SortedJTableX;
import de.priletia.uis.xfw.gui.TableFilterField;
import de.priletia.uis.xfw.gui.TableUtil;
import de.priletia.uis.xfw.gui.action.ReloadAction;
import de.priletia.uis.xfw.gui.action.StandardActionListener;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.action.bdo.BdoDescribeAction;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class BdoBrowser extends JPanel implements BenutzerobjektVerwalterChangeListener {
	private static final long serialVersionUID = 269485538650610671L;

	/**
	 * The shared panel is obtained through Environment during class initialization and is what
	 * getInstance hands out.
	 */
	private static final BdoBrowser instance_ = Environment.getInstance().instantiate(BdoBrowser.class);
	
	private final JSplitPane mSplitPane;
	private final JTable table;
	/**
	 * Null while no set or folder node is shown; every selection getter checks it first and then
	 * answers with null, zero or an empty list.
	 */
	private GeschaeftsobjektTableModel<?> mTableModel;
	private final JTree tree;

	private final TextInputArea mDescriptionField;
	private final JPanel mOpenedDescriptionPanel, mClosedDescriptionPanel;
	private final JSplitPane mTableSplitPane;
	private final JPanel mTablePanel;
	private final JComponent mTableContainer;
	
	private JPopupMenu mBdoTableMenu, mBdoTreeMenu, mBdoClassTableMenu, mBdoClassTreeMenu;
	private ActionListSelectionAdapter mBdoActionListSelAdapter, mBdoActionTreeSelAdapter;
	private JRadioButton mFilterAllRB, mFilterOwnDstRB, mFilterOwnRB, mFilterExtRB;
	private JComboBox<String> mBenutzerCB;

	private final BdoBrowserModel browserModel;
	/**
	 * The node whose contents the table shows, which is not always the selected tree node (a
	 * selected object node shows its parent set). It is assigned only in updateTable, and null
	 * means an empty DefaultTableModel is installed.
	 */
	private TreeNode mVisibleNode;

	/**
	 * Cleared while handleBenutzerobjektVerwalterChange replays a change, so updateTable skips the
	 * extra updateNode rebuild when the replay switches nodes.
	 */
	private boolean mUpdateEnabled = true;
	private final MyTreeExpansionListener mTreeExpansionListener = new MyTreeExpansionListener();
	private final MySyncSelectionListener mSyncSelectionListener = new MySyncSelectionListener();
	private final MyTableSelectionListener mTableSelectionListener = new MyTableSelectionListener();
	/**
	 * Preferred widths keyed by column header value, so a column keeps its width when another
	 * node's model has a column with the same header; entries are only added or overwritten.
	 */
	private final Map<Object, Integer> mColWidthMap = new HashMap<Object, Integer>();
	/**
	 * Menus and selection adapters are built once per Benutzerobjekt class and reused on later
	 * visits; nodes without a class share the null key.
	 */
	private final Map<Class<?>, MyClassInfo> mClassInfoMap = new HashMap<Class<?>, MyClassInfo>();

	private final BenutzerobjektVerwalter mVerwalter;
	
	private final TableFilterField tableFilterField;
	private final JPanel tableFilterPanel;
	
	public BdoBrowser() {
		super(new BorderLayout());
		mVerwalter = BenutzerobjektVerwalter.getInstance();

		// The filter starts at the current user's own objects, matching mFilterOwnRB, which
		// createFilterPanel creates already selected.
		String me = AppUserAuth.getInstance().getUser();
		mVerwalter.setFilterBenutzer(me, null);
		
		table = createTable();
		// Both listeners get every table selection event: the sync listener mirrors rows into the
		// tree, and the other fills the description field.
		table.getSelectionModel().addListSelectionListener(mSyncSelectionListener);
		table.getSelectionModel().addListSelectionListener(mTableSelectionListener);
		mTableContainer = createTableContainer(table);
		
		// Overridable factory; the JTree is built directly on the tree model it exposes.
		browserModel = createBdoBrowserModel();
		TreeModel treeModel = browserModel.getTreeModel();
		tree = new JTree(treeModel);
		tree.setCellRenderer(new MyRenderer());
		tree.addTreeExpansionListener(mTreeExpansionListener);
		JScrollPane treePane = new JScrollPane(tree);
	
		mTablePanel = new JPanel(new BorderLayout());
		// With a description field, the table is the top of a vertical split whose bottom is the
		// opened panel. The closed panel waits hidden at the south and is swapped in by
		// setDescriptionVisible(false).
		if (wantDescriptionField()) {
			mDescriptionField = new TextInputArea(-1, 2).useWordWrapping();
			mDescriptionField.setDisplayOnlyMode(true);
			mOpenedDescriptionPanel = createOpenedDescriptionPanel();
			mClosedDescriptionPanel = createClosedDescriptionPanel();
			mClosedDescriptionPanel.setVisible(false);
			mTableSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			// Weight 1 gives all extra height to the table, so the description keeps its preferred
			// height when the panel grows.
			mTableSplitPane.setResizeWeight(1);
			mTableSplitPane.add(mTableContainer);
			mTableSplitPane.add(mOpenedDescriptionPanel);
			mTablePanel.add(mTableSplitPane, BorderLayout.CENTER);
			mTablePanel.add(mClosedDescriptionPanel, BorderLayout.SOUTH);
		} else {
			mDescriptionField = null;
			mOpenedDescriptionPanel = null;
			mClosedDescriptionPanel = null;
			mTableSplitPane = null;
			mTablePanel.add(mTableContainer, BorderLayout.CENTER);
		}
		
		mSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		mSplitPane.setOneTouchExpandable(true);
		mSplitPane.setDividerSize(2);
		mSplitPane.add(treePane);
		mSplitPane.add(mTablePanel);
		treePane.setPreferredSize(new Dimension(180, 400));
		mSplitPane.setPreferredSize(new Dimension(760, 400));

		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));
		upperPanel.add(createToolbar());
		upperPanel.add(Box.createGlue());

		// The default createTableFilterField returns null, so the strut-padded filter panel
		// appears only in subclasses that supply a field.
		tableFilterField = createTableFilterField(table);
		tableFilterPanel = createTableFilterPanel(tableFilterField);
		if (tableFilterPanel != null) {
			upperPanel.add(Box.createHorizontalStrut(20));
			upperPanel.add(tableFilterPanel);
			upperPanel.add(Box.createHorizontalStrut(20));
		}
		
		upperPanel.add(createFilterPanel());
		add(upperPanel, BorderLayout.NORTH);
		add(mSplitPane, BorderLayout.CENTER);

		TableUtil.handleResizing(table);
		
		mTableContainer.addMouseListener(new MyTablePaneMouseListener());
		table.addMouseListener(new MyTableMouseListener());
		tree.addMouseListener(new MyTreeMouseListener());
		tree.addTreeSelectionListener(mSyncSelectionListener);

		// With the root at row 0, row 1 is its first child. The tree selection listener is
		// registered just above, so this selection fills the table when the panel is first shown.
		TreeNode root = browserModel.getRootNode();
		if (root.getChildCount() > 0) {
			tree.setSelectionRow(1);
		}
		
		// Registered last, after the tree, table and menus are in place, so change events reach a
		// fully built panel.
		mVerwalter.addBenutzerobjektVerwalterChangeListener(this);
	}
	
	/**
	 * The constructor does not call this; it is an opt-in hook. Both components share one handler.
	 * The table can only start drags because its drop target is removed, while the tree accepts
	 * drops onto a node (DropMode.ON), which MyTransferHandler limits to BdoOrdner nodes.
	 */
	protected void initDragAndDropSupport() {
		MyTransferHandler tranferHandler = new MyTransferHandler();
		tranferHandler.setIgnoreTemporaryBdos(true);
		table.setTransferHandler(tranferHandler);
		table.setDropTarget(null);
		table.setDragEnabled(true);
		tree.setTransferHandler(tranferHandler);
		tree.setDragEnabled(true);
		tree.setDropMode(DropMode.ON);
	}
	
	public static BdoBrowser getInstance() {
		return instance_;
	}
	
	protected BdoBrowserModel createBdoBrowserModel() {
		return new BdoBrowserModel();
	}

	/**
	 * Compares exact classes, so a subclass of BdoOrdner or BdoOrdnerContents gets the default
	 * BdoMenuCreator.
	 */
	protected BdoMenuCreator createBdoMenuCreatorFor(Class<? extends Benutzerobjekt> bdoClass) {
		if (bdoClass == BdoOrdner.class) {
			return new BdoMenuCreator.BdoOrdnerMC();
		}
		if (bdoClass == BdoOrdnerContents.class) {
			return new BdoMenuCreator.BdoOrdnerContentsMC();
		}
		return new BdoMenuCreator();
	}

	/**
	 * Only the two folder classes have tree-specific creators; every other class falls back to the
	 * table creator, including any override of it.
	 */
	protected BdoMenuCreator createBdoTreeMenuCreatorFor(Class<? extends Benutzerobjekt> bdoClass) {
		if (bdoClass == BdoOrdner.class) {
			return new BdoMenuCreator.BdoOrdnerMCTree();
		}
		if (bdoClass == BdoOrdnerContents.class) {
			return new BdoMenuCreator.BdoOrdnerContentsMCTree();
		}
		return createBdoMenuCreatorFor(bdoClass);
	}
	
	protected JTable createTable() {
		return new SortedJTableX();
	}
	
	protected TableFilterField createTableFilterField(JTable table) {
		return null;
	}
	
	/**
	 * Places the field at the east inside a 5-pixel empty border. A null field gives null, which
	 * the constructor reads as no filter panel.
	 */
	protected JPanel createTableFilterPanel(TableFilterField field) {
		if (field != null) {
			JPanel filterPanel = new JPanel(new BorderLayout());
			filterPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			filterPanel.add(field, BorderLayout.EAST);
			return filterPanel;
		}
		return null;
	}
	
	public final JPanel getTableFilterPanel() {
		return tableFilterPanel;
	}
	
	protected JComponent createTableContainer(JTable table) {
		return new JScrollPane(table);
	}

	/**
	 * The default false keeps the "eigene Dst." button out of both the layout and the button
	 * group.
	 */
	protected boolean wantFilterOwnDst() {
		return false;
	}
	
	private JPanel createActionPanel() {
		ButtonPane panel = new ButtonPane(false);
		JButton actualizeBut = new JButton(new ReloadAction());
		panel.addButton(actualizeBut);
		return panel;
	}

	private JToolBar createToolbar() {
		JToolBar toolbar = AppMainBarCreator.getInstance().getToolbar("bdoBrowserToolbar");
		return toolbar;
	}

	/**
	 * The BdoDescribeAction button and a button that calls setDescriptionVisible(false) go in a
	 * vertical toolbar at the east. The read-only description text scrolls in the center.
	 */
	private JPanel createOpenedDescriptionPanel() {
	    final Action editAct = new BdoDescribeAction("ändern");
	    JButton closeBut = new JButton("ausblenden");
	    closeBut.addActionListener(event -> setDescriptionVisible(false));
	    JButton editBut = new JButton(editAct);
	    JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
	    toolbar.setBorder(BorderFactory.createEtchedBorder());
	    toolbar.setFloatable(false);
	    toolbar.setRollover(true);
	    toolbar.add(editBut);
	    toolbar.add(closeBut);
	    JLabel title = new JLabel("  Beschreibung  ");
	    JPanel result = new JPanel(new BorderLayout());
	    result.add(new JScrollPane(mDescriptionField), BorderLayout.CENTER);
	    result.add(toolbar, BorderLayout.EAST);
	    result.add(title, BorderLayout.WEST);
	    return result;
	}

	/**
	 * The collapsed form is a single toolbar button that calls setDescriptionVisible(true).
	 */
	private JPanel createClosedDescriptionPanel() {
	    JButton but = new JButton("Beschreibung einblenden");
	    but.addActionListener(event -> setDescriptionVisible(true));
	    JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
	    toolbar.setBorder(BorderFactory.createEtchedBorder());
	    toolbar.setFloatable(false);
	    toolbar.setRollover(true);
	    toolbar.add(but);
	    JPanel result = new JPanel(new BorderLayout());
	    result.add(toolbar, BorderLayout.EAST);
	    return result;
	}
	
	/**
	 * Each radio button passes a (Benutzer, Dienststelle) pair to mVerwalter.setFilterBenutzer:
	 * "alle" passes (null, null), own Dst passes (null, eigene Dienststelle), own passes (current
	 * user, null), and the user button passes (combo text, null).
	 */
	private JPanel createFilterPanel() {
		JPanel panel = new JPanel();
		
		mFilterAllRB = new JRadioButton("alle", false);
		mFilterOwnDstRB = new JRadioButton("eigene Dst.", false);
		mFilterOwnRB = new JRadioButton("eigene", true);
		mFilterExtRB = new JRadioButton("Benutzer", false);
		// The combo is editable, so a name missing from getAllBenutzer can be typed in.
		mBenutzerCB = new JComboBox<String>(new DefaultComboBoxModel<String>(mVerwalter.getAllBenutzer()));
		mBenutzerCB.setPrototypeDisplayValue("Prototype_for_a_user_name");
		mBenutzerCB.setEditable(true);
		String me = AppUserAuth.getInstance().getUser();
		// Selected before the combo's action listener is attached, so this does not switch the
		// filter to the external-user mode.
		mBenutzerCB.setSelectedItem(me.toUpperCase());
		
		mFilterAllRB.addActionListener(StandardActionListener.of(event -> mVerwalter.setFilterBenutzer(null, null)));
		
		mFilterOwnDstRB.addActionListener(StandardActionListener.of(event -> mVerwalter.setFilterBenutzer(null, AppSettings.getInstance().getEigeneDienststelle())));
		mFilterOwnRB.addActionListener(StandardActionListener.of(event -> mVerwalter.setFilterBenutzer(AppUserAuth.getInstance().getUser(), null)));
		mFilterExtRB.addActionListener(StandardActionListener.of(event -> mVerwalter.setFilterBenutzer((String)mBenutzerCB.getSelectedItem(), null)));
		// Picking or typing a user implies that mode. setSelected on the radio button does not
		// fire its action listener, so the filter is set only once, here.
		mBenutzerCB.addActionListener(StandardActionListener.of(event -> {
			mFilterExtRB.setSelected(true);
			mVerwalter.setFilterBenutzer((String)mBenutzerCB.getSelectedItem(), null);
		}));

		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(mFilterAllRB);
		panel.add(Box.createHorizontalStrut(7));
		if (wantFilterOwnDst()) {
			panel.add(mFilterOwnDstRB);
			panel.add(Box.createHorizontalStrut(7));
		}
		panel.add(mFilterOwnRB);
		panel.add(Box.createHorizontalStrut(7));
		panel.add(mFilterExtRB);
		panel.add(Box.createHorizontalStrut(3));
		panel.add(mBenutzerCB);

		ButtonGroup bg = new ButtonGroup();
		bg.add(mFilterAllRB);
		if (wantFilterOwnDst()) {
			bg.add(mFilterOwnDstRB);
		}
		bg.add(mFilterOwnRB);
		bg.add(mFilterExtRB);
		
	    panel.setBorder(BorderFactory.createEtchedBorder());
		return panel;
	}

	/**
	 * Looks up, or builds and caches, the MyClassInfo for the node's class. A folder node without
	 * a class of its own uses BdoOrdnerContents, so folder contents get the contents menus.
	 */
	private void updateKontextMenu(TreeNode node) {
		Class<? extends Benutzerobjekt> bdoClass = browserModel.getBdoClass(node);
		if ((bdoClass == null) && browserModel.isBdoOrdnerNode(node)) {
			bdoClass = BdoOrdnerContents.class;
		}
		MyClassInfo info = mClassInfoMap.get(bdoClass);
		if (info == null) {
			info = new MyClassInfo(bdoClass);
			info.createMenus();
			mClassInfoMap.put(bdoClass, info);
		}
		
		mBdoTableMenu = info.mBdoTableMenu;
		mBdoTreeMenu = info.mBdoTreeMenu;
		mBdoClassTableMenu = info.mBdoClassTableMenu;
		mBdoClassTreeMenu = info.mBdoClassTreeMenu;

		// Only the current class's adapter may listen to the table; without removing the old one,
		// adapters of earlier classes would keep reacting to row selection.
		if (mBdoActionListSelAdapter != null) {
			table.getSelectionModel().removeListSelectionListener(mBdoActionListSelAdapter);
		}
		mBdoActionListSelAdapter = info.mBdoActionListSelAdapter;
		table.getSelectionModel().addListSelectionListener(mBdoActionListSelAdapter);

		// The tree adapter is not attached to any listener. MyTreeMouseListener passes it the tree
		// selection count right before showing the tree menu.
		mBdoActionTreeSelAdapter = info.mBdoActionTreeSelAdapter;
    }

	/**
	 * A double-click edits only when exactly one row is selected, because
	 * getSelectedBenutzerobjekt returns null for several rows.
	 */
	private class MyTableMouseListener extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
			    Benutzerobjekt bdo = getSelectedBenutzerobjekt();
			    if (bdo != null) {
				    BdoActionExecuter.getInstance().bearbeiten(bdo);
			    }
			}
		}
		@Override
		public void mousePressed(MouseEvent e) {
			// The popup trigger is checked on both press and release because Swing platforms
			// differ in which of the two events carries it.
			contextMenuShow(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			contextMenuShow(e);
		}

		private void contextMenuShow(MouseEvent e) {
			if (e.isPopupTrigger()) {
				int selected = getSelectedBenutzerobjekteCount();
				// With no row selected the class-level menu appears, otherwise the object menu;
				// menus without items are not shown.
				JPopupMenu menu = (selected == 0) ? mBdoClassTableMenu : mBdoTableMenu;
			    if (menu != null && menu.getComponentCount() > 0) {
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}
	
	private class MyTreeMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			contextMenuShow(e);
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			contextMenuShow(e);
		}
		private void contextMenuShow(MouseEvent e) {
			if (e.isPopupTrigger()) {
				// Counts only tree nodes that carry a Benutzerobjekt, so right-clicking class or
				// set nodes gives the class menu.
				int selected = getSelectedBenutzerobjekteInTreeCount();	
				if (mBdoActionTreeSelAdapter != null) {
					mBdoActionTreeSelAdapter.updateActionState(selected);
				}
				JPopupMenu menu = (selected == 0) ? mBdoClassTreeMenu : mBdoTreeMenu;
				if (menu != null && menu.getComponentCount() > 0) {
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}
	
	/**
	 * Attached to the scroll container so clicks in the empty area below the rows still give the
	 * class menu, and only while no row is selected.
	 */
	private class MyTablePaneMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			contextMenuShow(e);
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			contextMenuShow(e);
		}
		private void contextMenuShow(MouseEvent e) {
			if (e.isPopupTrigger()) {
				int selected = getSelectedBenutzerobjekteCount();	
				JPopupMenu menu = mBdoClassTableMenu;
				if (selected == 0 && menu != null && menu.getComponentCount() > 0) {
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
	}

	/**
	 * The table is sortable, so the first selected view row is mapped to its model row before the
	 * object is fetched. The result is null with no model, with several selected rows or with no
	 * selection.
	 */
	public Benutzerobjekt getSelectedBenutzerobjekt() {
	    if (mTableModel == null) {
	    	return null;
	    }
	    if (table.getSelectedRowCount() > 1) {
	    	return null;
	    }
		int index = TableUtil.mapFirstSelectedRowToModel(table);
		if (index < 0) {
			return null;
		}
	    return (Benutzerobjekt)mTableModel.getGeschaeftsobjekt(index);
	}
	
	/**
	 * Returns the first object-carrying node in selection order; class and set nodes are skipped.
	 */
	private Benutzerobjekt getSelectedBenutzerobjektInTree() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				Object obj = path.getLastPathComponent();
				Benutzerobjekt bdo = (obj instanceof TreeNode) ? browserModel.getBdo((TreeNode)obj) : null;
				if (bdo != null) {
					return bdo;
				}
			}
		}
		return null;
	}
	
	/**
	 * Walks up from comp: a popup menu jumps to its invoker, anything else to its parent, until
	 * the table or tree is reached. For example, an item in mBdoTreeMenu leads to its popup, then
	 * to the tree, so the tree selection is used. Reaching the table, null or a component outside
	 * both falls back to the table selection.
	 */
	public Benutzerobjekt getSelectedBenutzerobjekt(Component comp) {
	    while ((comp != null) && (comp != table)) {
	        if (comp == tree) {
	            return getSelectedBenutzerobjektInTree();
	        } else if (comp instanceof JPopupMenu) {
	            comp = ((JPopupMenu)comp).getInvoker();
	        } else {
	            comp = comp.getParent();
	        }
	    }
	    return getSelectedBenutzerobjekt();
	}

	/**
	 * Maps every selected view row to its model row and skips rows whose object is null; each call
	 * returns a new list.
	 */
	public List<Benutzerobjekt> getSelectedBenutzerobjekte() {
	    if (mTableModel == null) {
	        return new ArrayList<Benutzerobjekt>();
	    } else {
			int[] index = TableUtil.mapSelectedRowsToModel(table);
			List<Benutzerobjekt> ret = new ArrayList<Benutzerobjekt>(index.length);
			for (int i : index) {
				Benutzerobjekt bdo = (Benutzerobjekt)mTableModel.getGeschaeftsobjekt(i);
				if (bdo != null) {
					ret.add(bdo);
				}
			}
			return ret; 
	    }
	}
	
	private List<Benutzerobjekt> getSelectedBenutzerobjekteInTree() {
		TreePath[] paths = tree.getSelectionPaths();
		List<Benutzerobjekt> ret = new ArrayList<Benutzerobjekt>((paths == null) ? 0 : paths.length);
		if (paths != null) {
			for (TreePath path : paths) {
				Object obj = path.getLastPathComponent();
				Benutzerobjekt bdo = (obj instanceof TreeNode) ? browserModel.getBdo((TreeNode)obj) : null;
				if (bdo != null) {
					ret.add(bdo);
				}
			}
		}
		return ret;
	}
	
	public List<Benutzerobjekt> getSelectedBenutzerobjekte(Component comp) {
	    while ((comp != null) && (comp != table)) {
	        if (comp == tree) {
	            return getSelectedBenutzerobjekteInTree();
	        } else if (comp instanceof JPopupMenu) {
	            comp = ((JPopupMenu)comp).getInvoker();
	        } else {
	            comp = comp.getParent();
	        }
	    }
	    return getSelectedBenutzerobjekte();
	}
	
	public int getSelectedBenutzerobjekteCount() {
	    if (mTableModel == null) {
	        return 0;
	    } else {
	        return table.getSelectedRowCount();
	    }
	}

	/**
	 * Unlike the table count, this counts only selected paths whose node has a Benutzerobjekt.
	 */
	private int getSelectedBenutzerobjekteInTreeCount() {
		TreePath[] paths = tree.getSelectionPaths();
		int count = 0;
		if (paths != null) {
			for (TreePath path : paths) {
				Object obj = path.getLastPathComponent();
				if (obj instanceof TreeNode) {
					if (browserModel.getBdo((TreeNode)obj) != null) {
						count++;
					}
				}
			}
		}
		return count;
	}
	
	public int getSelectedBenutzerobjekteCount(Component comp) {
	    while ((comp != null) && (comp != table)) {
	        if (comp == tree) {
	            return getSelectedBenutzerobjekteInTreeCount();
	        } else if (comp instanceof JPopupMenu) {
	            comp = ((JPopupMenu)comp).getInvoker();
	        } else {
	            comp = comp.getParent();
	        }
	    }
	    return getSelectedBenutzerobjekteCount();
	}

	/**
	 * No-op when the model has no path for the class.
	 */
	public void setSelectedBenutzerobjektClass(Class<?> bdoClass) {
	    TreePath path = browserModel.getPathFor(bdoClass);
	    if (path != null) {
	        tree.setSelectionPath(path);
	    }
	}

	/**
	 * These three getters describe the node the table shows, not the current tree selection.
	 */
	public Class<? extends Benutzerobjekt> getSelectedBenutzerobjektClass() {
		return browserModel.getBdoClass(mVisibleNode);
	}

	public TreePath getCurrentPath() {
		return (mVisibleNode == null) ? null : browserModel.getPathFor(mVisibleNode);
	}
	
	public BdoOrdner getOpenBdoOrdner() {
		Benutzerobjekt bdo = browserModel.getBdo(mVisibleNode);
		return (bdo instanceof BdoOrdner) ? (BdoOrdner)bdo : null;
	}
	
	public void clearSelection() {
		table.clearSelection();
	}
	
	public void setSelectedBenutzerobjekt(TreePath path, Benutzerobjekt bdo) {
		setSelectedBenutzerobjekt(path, bdo, false);
	}
	
	/**
	 * With enforceSelection, an object hidden by the owner filter first resets the filter to
	 * "alle". A given path is re-resolved with findPath because the tree nodes may have been
	 * rebuilt. The parent is scrolled into view before the node so both show. Selecting the path
	 * runs the sync listener, which may switch the table, so the row index is looked up
	 * afterwards; -1 clears the table selection.
	 */
	public void setSelectedBenutzerobjekt(TreePath path, Benutzerobjekt bdo, boolean enforceSelection) {
		int viewRowIndex = -1;
	    if (bdo != null) {
	    	if (enforceSelection && !mVerwalter.applyFilter(bdo)) {
	    		removeAllFilter();
	    	}
	    	if (path == null) {
	    		path = browserModel.getPathFor(bdo);
	    	} else {
	    		path = browserModel.findPath(path);
	    	}
	    	tree.scrollPathToVisible(path.getParentPath());
	        tree.setSelectionPath(path);
	    	tree.scrollPathToVisible(path);
	    	viewRowIndex = getRowIndexFor(bdo);
	    }
	    if (viewRowIndex >= 0) {
	    	table.setRowSelectionInterval(viewRowIndex, viewRowIndex);
			TableUtil.ensureSelectionVisible(table);
	    } else {
	    	table.clearSelection();
	    }
	}
	
	/**
	 * The tree selects only the first object's path, and the table then selects every listed
	 * object it contains. An empty list leaves the tree alone and clears the table selection.
	 */
	public void setSelectedBenutzerobjekte(TreePath path, List<? extends Benutzerobjekt> toSelect, boolean enforceSelection) {
	    if (!toSelect.isEmpty()) {
		    if (enforceSelection) {
		    	enforceSelection(toSelect);
		    }
		    Benutzerobjekt bdo = (Benutzerobjekt)toSelect.get(0);
	    	if (path == null) {
	    		path = browserModel.getPathFor(bdo);
	    	} else {
	    		path = browserModel.findPath(path);
	    	}
	    	tree.scrollPathToVisible(path.getParentPath());
	        tree.setSelectionPath(path);
	    	tree.scrollPathToVisible(path);
	    }
		setSelectedBenutzerobjekteInTable(toSelect);
	}
	
	/**
	 * Removes the filters as soon as one object fails applyFilter, and reports whether it did.
	 */
	private boolean enforceSelection(List<? extends Benutzerobjekt> toSelect) {
		boolean removeFilter = false;
		for (Benutzerobjekt bdo : toSelect) {
			if (!mVerwalter.applyFilter(bdo)) {
				removeFilter = true;
				break;
			}
		}
		if (removeFilter) {
			removeAllFilter();
		}
		return removeFilter;
	}
	
	public void removeAllFilter() {
  		// doClick runs the button's action listener, so the reset goes through the same path as a
  		// user click and the radio group shows "alle".
  		mFilterAllRB.doClick();
	}
	
	/**
	 * Expands, under the visible node, the subtrees of the objects selected in whichever component
	 * comp belongs to. Folder views take their own route.
	 */
	public void showDependencies(Component comp) {
	    List<Benutzerobjekt> selected = getSelectedBenutzerobjekte(comp);
	    if (selected.isEmpty() || (mVisibleNode == null)) {
	        return;
	    }
	    if (browserModel.isBdoOrdnerNode(mVisibleNode)
	    || (browserModel.getBdoClass(mVisibleNode) == BdoOrdner.class)) {
	        showDependenciesForOrdner(selected);
	        return;
	    }
	    TreeNode parent = mVisibleNode;
	    TreePath parentPath = browserModel.getPathFor(parent);
	    if (!tree.isExpanded(parentPath)) {
	        tree.expandPath(parentPath);
	    }
	    TreePath path = null;
	    for (Benutzerobjekt bdo : selected) {
	        path = browserModel.getPathFor(bdo, parent);
	        if (path != null) {
	            // Collapsing first makes treeCollapsed close the node in the model, so the
	            // following expansion passes treeExpanded's isOpenNode check and opens it again
	            // from the model.
	            tree.collapsePath(path);
	            expandFull(tree, path);
	        }
	    }
	    // For example, selected rows 3 to 5, 20 visible rows and 12 rows in all give maxSel =
	    // min(25, 12) = 12. Scrolling to row 11 and then row 3 shows the expanded rows below while
	    // the first selected row stays in view.
	    int minSel = tree.getMinSelectionRow();
	    int maxSel = Math.min(tree.getMaxSelectionRow() + tree.getVisibleRowCount(), tree.getRowCount());
	    tree.scrollRowToVisible(maxSel - 1);
	    tree.scrollRowToVisible(minSel);
	}
	
	/**
	 * Keeps only objects for which canHaveDependencies is true and reselects them. The recursive
	 * call reads the table selection, which may by then belong to another node.
	 */
	private void showDependenciesForOrdner(List<Benutzerobjekt> selected) {
	    ArrayList<Benutzerobjekt> toSelect = new ArrayList<Benutzerobjekt>(selected.size());
	    for (Benutzerobjekt bdo : selected) {
	        if (mVerwalter.canHaveDependencies(bdo)) {
	            toSelect.add(bdo);
	        }
	    }
	    if (!toSelect.isEmpty()) {
	    	setSelectedBenutzerobjekte(null, toSelect, false);
	        showDependencies(table);
	    }
	}
	
	/**
	 * Collapses each direct child of the root, which also closes it in the model through
	 * treeCollapsed; the root itself stays expanded.
	 */
	public void hideAllDependencies() {
        TreeNode root = browserModel.getRootNode();
        TreePath path = browserModel.getPathFor(root);
        Enumeration<TreeNode> e = (Enumeration<TreeNode>) root.children();
        TreeNode child;
        TreePath childPath;
        while (e.hasMoreElements()) {
            child = e.nextElement();
            childPath = path.pathByAddingChild(child);
            tree.collapsePath(childPath);
        }
	}

	/**
	 * Acts only when the single selected row is a BdoOrdner. It expands the visible node and
	 * selects the folder's child node, and the sync listener then shows the folder's contents in
	 * the table.
	 */
	public void openBdoOrdner() {
		Benutzerobjekt bdo = getSelectedBenutzerobjekt();
		if (!(bdo instanceof BdoOrdner)) {
		    return;
		}
		TreeNode parent = mVisibleNode;
		TreePath parentPath = browserModel.getPathFor(parent);
		if (!tree.isExpanded(parentPath)) {
		    tree.expandPath(parentPath);
		}
		TreePath path = browserModel.getPathFor(bdo, parent);
		if (path != null) {
		    tree.setSelectionPath(path);
		    tree.scrollPathToVisible(parentPath);
		    tree.scrollPathToVisible(path);
		}
	}

	/**
	 * No-op if the folder is already shown. Otherwise the folder is first selected in the table,
	 * dropping filters if needed, because openBdoOrdner() works from the table selection.
	 */
	public void openBdoOrdner(BdoOrdner bdo) {
	    if (bdo.equals(getOpenBdoOrdner())) {
	        return;
	    }
	    if (!bdo.equals(getSelectedBenutzerobjekt())) {
	    	setSelectedBenutzerobjekt(null, bdo, true);
	    }
	    openBdoOrdner();
	}

	protected boolean wantDescriptionField() {
		return true;
	}

	/**
	 * A Swing component has only one parent, so the table container is removed from one holder
	 * before it is added to the other. Showing puts it back as the split's top; hiding places it
	 * directly in the panel's center.
	 */
	public void setDescriptionVisible(boolean visible) {
		if (!wantDescriptionField()) {
			return;
		}
	    if (visible == isDescriptionVisible()) {
	        return;
	    }
	    if (visible) {
	        mTablePanel.remove(mTableContainer);
	        mTableSplitPane.setTopComponent(mTableContainer);
	        mTablePanel.add(mTableSplitPane, BorderLayout.CENTER);
	    } else {
	        mTablePanel.remove(mTableSplitPane);
	        mTablePanel.add(mTableContainer, BorderLayout.CENTER);
	    }
	    mOpenedDescriptionPanel.setVisible(visible);
	    mClosedDescriptionPanel.setVisible(!visible);
	    mTablePanel.validate();
	}

	private boolean isDescriptionVisible() {
	    return mOpenedDescriptionPanel.isVisible();
	}
	
	/**
	 * Matches objects through HashMap keys, that is by equals and hashCode, while walking view
	 * rows. For example, with {A, C} to select and view rows [C, B, A], rows 0 and 2 are selected.
	 * The adjusting flag batches the changes, so listeners that skip adjusting events react once
	 * at the end.
	 */
	private void setSelectedBenutzerobjekteInTable(List<? extends Benutzerobjekt> toSelect) {
		if (mTableModel == null) {
			return;
		}
	    HashMap<Object, Object> map = new HashMap<Object, Object>();
	    for (Benutzerobjekt obj : toSelect) {
	        map.put(obj, obj);
	    }
	    ListSelectionModel lsm = table.getSelectionModel();
	    lsm.setValueIsAdjusting(true);
	    lsm.clearSelection();
	    int rowCount = table.getRowCount();
	    int mappedIndex;
	    for (int i = 0; i < rowCount; i++) {
	    	mappedIndex = TableUtil.mapRowIndexToModel(i, table);
	        Benutzerobjekt obj = (Benutzerobjekt)mTableModel.getGeschaeftsobjekt(mappedIndex);
	        if (map.containsKey(obj)) {
	            lsm.addSelectionInterval(i, i);
	        }
	    }
	    lsm.setValueIsAdjusting(false);
		TableUtil.ensureSelectionVisible(table);
	}
	
	/**
	 * Children of a collapsed parent have no visible rows, so the parent itself is selected
	 * instead; the same happens when none of the objects has a path under it.
	 */
	private void setSelectedBenutzerobjekteInTree(TreeNode parent, List<? extends Benutzerobjekt> toSelect) {
		TreePath parentPath = browserModel.getPathFor(parent);
		if (!tree.isExpanded(parentPath)) {
			tree.setSelectionPath(parentPath);
			tree.scrollPathToVisible(parentPath);
			return;
		}

		List<TreePath> paths = new ArrayList<TreePath>(toSelect.size());
        for (Benutzerobjekt bdo : toSelect) {
            TreePath path = browserModel.getPathFor(bdo, parent);
            if (path != null) {
            	paths.add(path);
            }
        }
        if (!paths.isEmpty()) {
            TreePath[] pathArray = new TreePath[paths.size()];
            paths.toArray(pathArray);
			tree.setSelectionPaths(pathArray);
			int minSel = tree.getMinSelectionRow();
			int maxSel = tree.getMaxSelectionRow();
			// The bottom row is scrolled to first and the top row last, so the top stays in view
			// when the range is taller than the viewport.
			tree.scrollRowToVisible(maxSel);
			tree.scrollRowToVisible(minSel);
        } else {
			tree.setSelectionPath(parentPath);
			tree.scrollPathToVisible(parentPath);
        }
	}
	
	private void updateNode(TreeNode node) {
		// expansion and selection listeners stay muted while the model rebuilds the node
        boolean treeExpansionEnabled = mTreeExpansionListener.mEnabled;
        mTreeExpansionListener.mEnabled = false;
        boolean syncSelectionEnabled = mSyncSelectionListener.mEnabled;
        mSyncSelectionListener.mEnabled = false;
		try {
			// The selection is captured before the rebuild and restored after it; the flags get
			// back their previous values in finally, so nested calls do not turn them on too
			// early.
			TreePath[] selected = tree.getSelectionPaths();
			browserModel.updateNode(node, tree);
			if (selected != null) {
				tree.setSelectionPaths(selected);
			}
        } finally {
			mTreeExpansionListener.mEnabled = treeExpansionEnabled;
			mSyncSelectionListener.mEnabled = syncSelectionEnabled;
        }
	}

	/**
	 * Change events may arrive from any thread; all handling runs on the event dispatch thread.
	 */
	@Override
	public void benutzerobjektVerwalterChange(BenutzerobjektVerwalterChangeEvent evt) {
        if (SwingUtilities.isEventDispatchThread()) {
        	handleBenutzerobjektVerwalterChange(evt);
        } else {
        	SwingUtilities.invokeLater(() -> handleBenutzerobjektVerwalterChange(evt));
        }
	}
	
	/**
	 * The table selection is saved only if the shown node is a folder, or if the event concerns
	 * the shown class and reports changed objects; it is restored after the rebuild.
	 */
	private void handleBenutzerobjektVerwalterChange(BenutzerobjektVerwalterChangeEvent evt) {
		Class<?> bdoClass = evt.getBDOClass();
		Class<?> actClass = browserModel.getBdoClass(mVisibleNode);
		boolean isOrdner = browserModel.isBdoOrdnerNode(mVisibleNode);
		
		List<Benutzerobjekt> selected = null; 
		if (isOrdner || ((bdoClass != null) && (bdoClass.equals(actClass)) && evt.isBDOChanged())) {
			selected = getSelectedBenutzerobjekte();
		}
		
		boolean wasExpanded = false;
		TreePath visiblePath = null;
        if (mVisibleNode != null) {
            visiblePath = browserModel.getPathFor(mVisibleNode);
            wasExpanded = tree.isExpanded(visiblePath);
        }
        boolean treeExpansionEnabled = mTreeExpansionListener.mEnabled;
        mTreeExpansionListener.mEnabled = false;
        boolean updateEnabled = mUpdateEnabled;
        mUpdateEnabled = false;
		// Expansion handling and updateNode are muted while the model applies the event.
		// Reselecting the re-found path still runs the sync listener, which may call updateTable.
		try {
			browserModel.benutzerobjektVerwalterChange(evt);
			if (visiblePath != null) {
				TreePath path = browserModel.findPath(visiblePath);
				if (!isSelected(path)) {
					tree.setSelectionPath(path);
				}
		        // Re-enabled before expandPath so that treeExpanded runs and the model opens the
		        // node again.
		        mTreeExpansionListener.mEnabled = treeExpansionEnabled;
		        if (wasExpanded && !tree.isExpanded(path)) {
		            tree.expandPath(path);
		        }
			}
		} finally {
			mUpdateEnabled = updateEnabled;
			mTreeExpansionListener.mEnabled = treeExpansionEnabled;
		}
		if (selected != null) {
			setSelectedBenutzerobjekteInTable(selected);
		}
	}
	
	private boolean isSelected(TreePath path) {
         TreePath[] selected = tree.getSelectionPaths();
         if (selected == null) {
             return false;
         }
         for (TreePath p : selected) {
        	 if (p.equals(path)) {
        		 return true;
        	 }
         }
         return false;
	}
	
	/**
	 * One listener serves both the tree and the table. mEnabled is cleared while it handles an
	 * event, so the selection it writes into the other component does not bounce back.
	 */
	private class MySyncSelectionListener implements TreeSelectionListener, ListSelectionListener {
		public boolean mEnabled = true;
		
		@Override
		public void valueChanged(TreeSelectionEvent e) {
			if (!mEnabled) {
				return;
			}
			TreePath[] selected = tree.getSelectionPaths();
			if ((selected == null) || (selected.length == 0)) {
			    return;
			}
			mEnabled = false;
			try {
				TreePath switchPath = null;
				List<Benutzerobjekt> bdos = new ArrayList<Benutzerobjekt>(selected.length);
				boolean selectionValid = true;
				TreeNode node, parent = null;
				Class<?> bdoClass;
				Benutzerobjekt bdo;
			    // All selected nodes must share one parent; the root has none and counts as its
			    // own parent. For example, two objects under the same set node are valid, and the
			    // first becomes switchPath. Nodes under different parents are invalid, and the
			    // tree selection is reset to mirror the table under mVisibleNode.
			    for (TreePath element : selected) {
			    	Object obj = element.getLastPathComponent();
			    	if (!(obj instanceof TreeNode)) {
			  			continue;
			  		}
			    	node = (TreeNode)obj;
			    	if (parent != null) {
			    		if (!parent.equals(node.getParent())) {
			    			selectionValid = false;
			    			break;
			    		}
			    	} else {
			    		parent = node.getParent();
			    		if (parent == null) {
			    			parent = node;
			    		}
			    	}
			    	bdoClass = browserModel.getBdoClass(node);
	    			bdo = browserModel.getBdo(node);
				    if ((bdoClass != null) || (bdo != null)) {
				    	if (switchPath == null) {
				    		switchPath = element;
				    	}
				    	if (bdo != null) {
				    		bdos.add(bdo);
				    	}
					}
			    }
				if (!selectionValid) {
					if (mVisibleNode == null) {
						tree.clearSelection();
						return;
					}
					BdoBrowser.this.setSelectedBenutzerobjekteInTree(mVisibleNode, getSelectedBenutzerobjekte());
					return;
				} 
			    // If no node carries a class or object, the first path decides; notifySelectedPath
			    // then picks the table contents.
			    if (switchPath == null) {
			    	switchPath = selected[0];
			    }
			    notifySelectedPath(switchPath);
			    // A folder view gets no row selection from the tree.
			    if (!bdos.isEmpty() && !browserModel.isBdoOrdnerNode(mVisibleNode)) {
			    setSelectedBenutzerobjekteInTable(bdos);
			    }
			} catch (Throwable t) {
				ErrorHandler.handle(t, Functions.getWindow(BdoBrowser.this));
			} finally {
				mEnabled = true;
			}
		}
		
		@Override
		public void valueChanged(ListSelectionEvent evt) {
			if (!mEnabled) {
				return;
			}
			if (mVisibleNode == null) {
				return;
			}
			// Adjusting events are skipped, so a batched update such as
			// setSelectedBenutzerobjekteInTable is mirrored only once.
			if (evt.getValueIsAdjusting()) {
			    return;
			}
			// In folder views the rows do not match children of the visible node, so nothing is
			// mirrored.
			if (browserModel.isBdoOrdnerNode(mVisibleNode)
			|| (browserModel.getBdoClass(mVisibleNode) == BdoOrdner.class)) {
			    return;
			}
			mEnabled = false;
			try {
				List<Benutzerobjekt> selected = getSelectedBenutzerobjekte();
				setSelectedBenutzerobjekteInTree(mVisibleNode, selected);	
		    } catch (Throwable t) {
				ErrorHandler.handle(t, Functions.getWindow(BdoBrowser.this));
			} finally {
				mEnabled = true;
			}
		}		
	}
	
	/**
	 * Stores the current model's widths before a new model replaces its columns.
	 */
	private void saveColumnWidths() {
		TableColumnModel colModel = table.getColumnModel();
		Enumeration<TableColumn> e = colModel.getColumns();
		TableColumn col;
		Object header;
		while (e.hasMoreElements()) {
			col = e.nextElement();
			header = col.getHeaderValue();
			mColWidthMap.put(header, col.getPreferredWidth());
		}
	}
	
	/**
	 * Runs after defaultColumnWidths, so stored widths override the defaults for known headers.
	 * For example, "Name" saved at 150 but defaulted to 80 ends at 150.
	 */
	private void updateColumnWidths() {
        TableColumnModel colModel = table.getColumnModel();
        Enumeration<TableColumn> e = colModel.getColumns();
        TableColumn col;
        Object header;
        Integer width;
        while (e.hasMoreElements()) {
			col = e.nextElement();
			header = col.getHeaderValue();
			width = mColWidthMap.get(header);
			if (width != null) {
				col.setPreferredWidth(width.intValue());
			}
		}
	}
	
	/**
	 * A null node clears the table and menus once; asking again for the shown node returns early,
	 * so reselecting it does not reload the model.
	 */
	private void updateTable(TreeNode node) {
		if (node == null) {
		    if (mVisibleNode == null) {
		        return;
		    }
		    mVisibleNode = null;
		    mTableModel = null;
		    table.setModel(new DefaultTableModel());
		    updateKontextMenu(null);
		} else {
		    if (node.equals(mVisibleNode)) {
		        return;
		    }
		    // The model is told the current node before its table model is fetched, and
		    // mVisibleNode is set before updateNode.
		    browserModel.setCurrentNode(node, tree);
		    mTableModel = browserModel.getTableModel(node);
		    mVisibleNode = node;
	        if (mUpdateEnabled) {
	        	updateNode(node);
	        }
		    saveColumnWidths();
		    setTableModel(table, mTableModel);
			mTableModel.defaultColumnWidths(table);
	        updateColumnWidths();
		    updateKontextMenu(mVisibleNode);
		}
	}
	
	/**
	 * Sorts by the first column ascending only when the table had no columns before.
	 * updateTable(null) installs a column-less DefaultTableModel, so the next model is sorted
	 * again.
	 */
	protected void setTableModel(JTable table, TableModel model) {
		boolean wasEmpty = table.getColumnCount() == 0;
		table.setModel(mTableModel);
		if (wasEmpty) {
			if (table.getColumnCount() > 0) {
				TableUtil.sort(table, 0, true);
			}
		}
	}
	/**
	 * A folder node is shown directly, an object node is shown through its parent, and a set node
	 * is shown as is; anything else, including a null path, empties the table.
	 */
	private void notifySelectedPath(TreePath path) {
		TreeNode node = null;
		if (path != null) {
			node =(TreeNode)path.getLastPathComponent();
		}
		if (browserModel.isBdoOrdnerNode(node)) {
		    updateTable(node);
		    return;
		}
		if (browserModel.isBdoNode(node)) {
		    node = node.getParent();
		}
		if (browserModel.isBdoSetNode(node)) {
		    updateTable(node);
		} else {
		    updateTable(null);
		}
	}
	
	/**
	 * Linear scan over view rows, returning the view index, or -1 when the object is absent or no
	 * model is shown.
	 */
	private int getRowIndexFor(Benutzerobjekt bdo) {
		if (mTableModel == null) {
			return -1;
		}
		int count = table.getRowCount();
		int modelRowIndex;
		for (int i = 0; i < count; i++) {
			modelRowIndex = TableUtil.mapRowIndexToModel(i, table);
			if (bdo.equals(mTableModel.getGeschaeftsobjekt(modelRowIndex))) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Children are enumerated after expandPath has run the expansion listener, so nodes the model
	 * loads on opening are included; leaves are skipped.
	 */
	private static void expandFull(JTree tree, TreePath path) {
		tree.expandPath(path);
		TreeNode node = (TreeNode)path.getLastPathComponent();
		Enumeration<TreeNode> e = (Enumeration<TreeNode>) node.children();
		TreeNode child;
		TreePath childPath;
		while (e.hasMoreElements()) {
			 child = e.nextElement();
			 if (child.isLeaf()) {
				 continue;
			 }
			 childPath = path.pathByAddingChild(child);
			 expandFull(tree, childPath);
		}
	}
		
	/**
	 * Keeps the model's open and closed state in step with the tree.
	 */
	private class MyTreeExpansionListener implements TreeExpansionListener {
		public boolean mEnabled = true;

		@Override
		public void treeCollapsed(TreeExpansionEvent e) {
			if (!mEnabled) {
				return;
			}
			try {
				TreePath path = e.getPath();
				Object obj = (path == null) ? null : path.getLastPathComponent();
				if (!(obj instanceof TreeNode)) {
				    return;
				}
				TreeNode node = (TreeNode)obj;
				if (mVisibleNode != null) {
			        TreePath visiblePath = browserModel.getPathFor(mVisibleNode);
			        // isDescendant is true when visiblePath lies at or below path. For example,
			        // with root/A/B shown, collapsing root/A closes A and selects it, so the table
			        // moves up to the collapsed node.
			        if (path.equals(visiblePath) || path.isDescendant(visiblePath)) {
			            browserModel.closeNode(node);
			            tree.setSelectionPath(path);
			    		return;
			        }
				}
				browserModel.closeNode(node);
			} catch (Throwable t) {
				ErrorHandler.handle(t, Functions.getWindow(BdoBrowser.this));
			}
		}
		
		@Override
		public void treeExpanded(TreeExpansionEvent e) {
			if (!mEnabled) {
				return;
			}
			try {
				TreePath path = e.getPath();
				Object obj = (path == null) ? null : path.getLastPathComponent();
				if (!(obj instanceof TreeNode)) {
				    return;
				}
				TreeNode node = (TreeNode)obj;
				// Nodes already open are left alone. For the shown node, the table selection is
				// saved and restored around openNode because opening may refresh its rows.
				if (browserModel.isOpenNode(node)) {
				    return;
				}
				List<Benutzerobjekt> selected = null;
		        if (node.equals(mVisibleNode)) {
		            selected = getSelectedBenutzerobjekte();
		        }
		        browserModel.openNode(node);
		        if (selected != null) {
		            setSelectedBenutzerobjekteInTable(selected);
		        }
			} catch (Throwable t) {
				ErrorHandler.handle(t, Functions.getWindow(BdoBrowser.this));
			}
		}
	 }
	
	/**
	 * Folders get the standard open or closed icon by expansion state, other object nodes get the
	 * "project" icon, and nodes without an object keep the default icons.
	 */
	private class MyRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = -789139313754893513L;

		private final ImageIcon bdoIcon;
		
		public MyRenderer() {
			super();
			bdoIcon = new ImageIcon(AppMainBarCreator.getInstance().getImageIcon("project").getImage());
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {	
			Benutzerobjekt bdo = (value instanceof TreeNode) ?  browserModel.getBdo((TreeNode)value) : null;
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (bdo instanceof BdoOrdner) {
		        setIcon(expanded ? getOpenIcon() : getClosedIcon());
			} else if (bdo != null) {
				setIcon(bdoIcon);
			}
			return this;
		}		
	}
	
    /**
     * Shows the description only if every selected object's text matches the first one's under
     * FWUtility.areEmptyEqual; otherwise, and with no selection, the field is cleared. The caret
     * is reset so the text's start is visible.
     */
    private final class MyTableSelectionListener implements ListSelectionListener {
    	@Override
    	public void valueChanged(ListSelectionEvent e) {
    		if (e.getValueIsAdjusting()) {
    			return;
    		}
    		if (mDescriptionField == null) {
    			return;
    		}
    		List<Benutzerobjekt> bdoList = getSelectedBenutzerobjekte();
    		String text = (bdoList.isEmpty()) ? null :
    			bdoList.get(0).getBeschreibung();
    		String desc;
    		for (Benutzerobjekt bdo : bdoList) {
    			desc = bdo.getBeschreibung();
    			if (!FWUtility.areEmptyEqual(text, desc)) {
    				text = null;
    				break;
    			}
    		}
    		mDescriptionField.setText(text);
    		mDescriptionField.setCaretPosition(0);
    	}
    }

	/**
	 * Holds the four popup menus and the two adapters of one class. With a null class all menus
	 * stay empty, and the mouse listeners skip menus without items.
	 */
	private class MyClassInfo {
		
		public Class<? extends Benutzerobjekt> mBdoClass;
		public JPopupMenu mBdoTableMenu, mBdoTreeMenu, mBdoClassTableMenu, mBdoClassTreeMenu;
		public ActionListSelectionAdapter mBdoActionListSelAdapter, mBdoActionTreeSelAdapter;
		
		public MyClassInfo(Class<? extends Benutzerobjekt> bdoClass) {
			mBdoClass = bdoClass;
		}

		public void createMenus() {
			mBdoActionListSelAdapter = new ActionListSelectionAdapter();
		    mBdoTableMenu = new JPopupMenu();
		    mBdoTreeMenu = new JPopupMenu();
		    mBdoClassTableMenu = new JPopupMenu();
		    mBdoClassTreeMenu = new JPopupMenu();
			// Object menus register their actions with the adapter; class menus get none, since
			// they apply when nothing is selected.
			BdoMenuCreator menuCreator = (mBdoClass == null) ? null : createBdoMenuCreatorFor(mBdoClass);
			if (menuCreator != null) {
				menuCreator.extendMenu(mBdoTableMenu, mBdoActionListSelAdapter);
				menuCreator.extendClassMenu(mBdoClassTableMenu, null);
			}
			
			mBdoActionTreeSelAdapter = new ActionListSelectionAdapter();
			menuCreator = (mBdoClass == null) ? null : createBdoTreeMenuCreatorFor(mBdoClass);
			if (menuCreator != null) {
				menuCreator.extendMenu(mBdoTreeMenu, mBdoActionTreeSelAdapter);
				menuCreator.extendClassMenu(mBdoClassTreeMenu, null);
			}
		}		
	}
		
	/**
	 * Drags take their objects from whichever component starts them; other sources or an empty
	 * selection give no transferable.
	 */
	private class MyTransferHandler extends BdoTransferHandler {
		private static final long serialVersionUID = 8862182886725410626L;

		@Override
		protected BdoTransferable createTransferable(JComponent c) {
			List<Benutzerobjekt> bdos;
			if (c == table) {
				bdos = getSelectedBenutzerobjekte();
			} else if (c == tree) {
				bdos = getSelectedBenutzerobjekteInTree();
			} else {
				return null;
			}
			return bdos.isEmpty() ? null : new BdoTransferable(c, bdos);
		}
		/**
		 * Besides the base checks, a drop is accepted only onto a tree node whose object is a
		 * BdoOrdner; table drop locations resolve to null.
		 */
		@Override
		public boolean canImport(TransferSupport support) {
			if (!super.canImport(support)) {
				return false;
			}
			return getBdoAt(support.getDropLocation()) instanceof BdoOrdner;
		}
		@Override
		public boolean importData(TransferSupport support) {
			try {
				List<? extends Benutzerobjekt> bdos = getBdoList(support);
				DropLocation dropLocation = support.getDropLocation();
				Benutzerobjekt drop = getBdoAt(dropLocation);
				if (!(drop instanceof BdoOrdner)) {
					return false;
				}
		        TreePath path = getTreePathAt(dropLocation);
		        TreePath parentPath = (path == null) ? null : path.getParentPath();
		        // The expansion of the target's parent is recorded before addToOrdner and restored
		        // if the update collapsed it.
		        boolean wasExpanded = (parentPath != null) && tree.isExpanded(parentPath);
				BdoActionExecuter.getInstance().addToOrdner(
						bdos, (BdoOrdner)drop, path, support.getComponent());
				if (wasExpanded && !tree.isExpanded(parentPath)) {
					tree.expandPath(parentPath);
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		
	    /**
	     * Only tree drop locations resolve to an object; the node comes from the last component of
	     * the drop path.
	     */
	    private Benutzerobjekt getBdoAt(DropLocation loc) {
	    	if (loc instanceof JTree.DropLocation) {
	    		JTree.DropLocation dropLocation = (JTree.DropLocation)loc;
	    		TreePath path = dropLocation.getPath();
	    		TreeNode node = (path == null) ? null : (TreeNode)path.getLastPathComponent();
	    		return browserModel.getBdo(node);
	    	}
			return null;
	    }
	    
	    private TreePath getTreePathAt(DropLocation loc) {
	    	if (loc instanceof JTree.DropLocation) {
	    		JTree.DropLocation dropLocation = (JTree.DropLocation)loc;
	    		return dropLocation.getPath();
	    	}
			return null;
	    }
	}
}
