package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.bdo.BdoComparator;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.BdoOrdnerContents;
import de.priletia.uis.xfw.go.bdo.BdoSetAdapter;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalterChangeEvent;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalterChangeListener;
import de.priletia.uis.xfw.go.bdo.RootBdoOrdnerSetAdapter;
import de.priletia.uis.xfw.go.impl.DefaultGeschaeftsobjektSet;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektRowAdapter;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektRowAdapterFactory;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree-Model für Browser von Bdo-Hierarchien.
 */
public class BdoBrowserModel implements BenutzerobjektVerwalterChangeListener {

	private final DefaultTreeModel mTreeModel;

	private final DefaultMutableTreeNode rootNode;

	/** Mapping von Klasse (Bdo) auf DefaultMutableTreeNode */
	private final Hashtable<Class<?>, DefaultMutableTreeNode> mClassNodes = new Hashtable<>();

	private DefaultMutableTreeNode mCurrentNode;

	private JTree mCurrentTree;
	
	/** Bezeichnung für Knoten, die keine sub-Objekte haben */
	private static final String NO_SUB = "keine Abhängigkeiten";

	/** Bezeichnung für leere Klassen-Knoten */ 
	private static final String NO_BDO = "keine Objekte";

	/** Platzhalter-Inhalt für Knoten ohne Objekte */
	private static final NullBdo NULL_BDO = new NullBdo();

	/** die Bdo-Klassen */
	private final Class<? extends Benutzerobjekt>[] mClasses = getBdoClasses();


	/**
	 * Erzeugt ein neues Tree-Baum-Modell. Mit getTreeModel wird das
	 * Model angefordert.
	 */
	public BdoBrowserModel() {
		rootNode = new DefaultMutableTreeNode("BDOs");

		// BDO-Klassen-Knoten anlegen
		for (Class<? extends Benutzerobjekt> element : mClasses) {
			// createBdoClassNode also registers the node in mClassNodes, which getPathFor(Class)
			// relies on.
			DefaultMutableTreeNode node = createBdoClassNode(element);
			rootNode.add(node);
		}

		mTreeModel = new DefaultTreeModel(rootNode);
	}

	/**
	 * Liefert das Tree-Baum-Modell.
	 * @return TreeModel
	 */
	public TreeModel getTreeModel() {
		return mTreeModel;
	}

	/**
	 * Liefert den Wurzelknoten.
	 * @return TreeNode
	 */
	public TreeNode getRootNode() {
		return rootNode;
	}

	/**
	 * Prüft, ob ein Knoten ein Bdo-Knoten ist 
	 * @param node TreeNode
	 * @return boolean
	 */
	public boolean isBdoNode(TreeNode node) {
		if (node instanceof DefaultMutableTreeNode) {
			return ((DefaultMutableTreeNode)node).getUserObject() instanceof BdoInfo;
		} else {			
			return false;
		}
	}
	
	/**
	 * Prüft, ob ein Knoten ein (Bdo-) Ordner-Knoten ist
	 * @param node TreeNode
	 * @return boolean
	 */
	public boolean isBdoOrdnerNode(TreeNode node) {
		return getBdo(node) instanceof BdoOrdner;
	}
	
	/**
	 * Liefert das mit einem Baum-Knoten assoziierte Bdo oder null, falls
	 * es sich nicht um einen Objekt-Knoten handelt. 
	 * @param node TreeNode
	 * @return Bdo
	 */
	public Benutzerobjekt getBdo(TreeNode node) {
		if (node instanceof DefaultMutableTreeNode) {
			return getBdo((DefaultMutableTreeNode)node);
		} else {			
			return null;
		}
	}
	
	/**
	 * Prüft, ob ein Knoten ein Bdo-Klassen-Knoten ist 
	 * @param node TreeNode
	 * @return boolean
	 */
	public boolean isBdoSetNode(TreeNode node) {
		if (node instanceof DefaultMutableTreeNode) {
			return ((DefaultMutableTreeNode)node).getUserObject() instanceof BdoSetInfo;
		} else {			
			return false;
		}
	}
	
	/**
	 * Liefert die mit einem Set-Knoten assoziierte Bdo-Klasse oder null,
	 * falls es sich kein Bdo-Klassen-Knoten handelt. 
	 * @param node TreeNode
	 * @return Class, null
	 */
	public Class<? extends Benutzerobjekt> getBdoClass(TreeNode node) {
		if (node instanceof DefaultMutableTreeNode) {
			return getBdoClass((DefaultMutableTreeNode)node);
		} else {			
			return null;
		}
	}
	
	/**
	 * Ermittelt den Pfad zum Klassen-Knoten des Bdos.
	 * @param bdo Benutzerobjekt
	 * @return TreePath
	 */
	public TreePath getPathFor(Benutzerobjekt bdo) {
		// The Bdo is mapped to its category class, and the path returned is that of the class
		// node, not of the Bdo's own node.
		return getPathFor(BenutzerobjektVerwalter.getInstance().categorize(bdo));
	}
	
	/**
	 * Ermittelt den Pfad zu diesem Knoten.
	 * @param node TreeNode
	 * @return TreePath
	 */
	public TreePath getPathFor(TreeNode node) {
		return new TreePath(mTreeModel.getPathToRoot(node));
	}
	
	/**
	 * Ermittelt zu einer Bdo-Klasse den zugehörigen Pfad.
	 * @param c Class
	 * @return TreePath
	 */
	public TreePath getPathFor(Class<?> c) {
		DefaultMutableTreeNode node = mClassNodes.get(c);
 		// Classes that are not in mClasses have no node, so a null path is returned.
 		if (node == null) {
 		    return null;
		} else {
			TreeNode []p = node.getPath();
			return new TreePath(p);
		}
	}
	
	/**
	 * Ermittelt den Pfad zu einem der Kinder.
	 * @param bdo Benutzerobjekt
	 * @param parent TreeNode
	 * @return TreePath
	 */
	public TreePath getPathFor(Benutzerobjekt bdo, TreeNode parent) {
		// Only the direct children of the parent are searched, and the parent has to be already
		// open.
		DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode)parent, bdo);
		if (node != null) {
			return new TreePath(node.getPath());
		} else {
		    return null;
		}
	}
	
	/**
	 * Aktualisiert einen Knoten, insbesondere seine Unterstruktur.
	 * @param node TreeNode
	 * @param tree JTree
	 */
	public void updateNode(TreeNode node, JTree tree) {
		DefaultMutableTreeNode n = (DefaultMutableTreeNode)node;
		Object userObj = n.getUserObject();
		if (userObj instanceof BdoSetInfo) {
			BdoSetInfo info = (BdoSetInfo)userObj;
			updateBdoSetInfo(info);
			if (info.isOpen()) {
				// Rebuilding the children fires nodeStructureChanged, which collapses every
				// descendant in the JTree. The expanded paths are recorded first and expanded
				// again afterwards. This works because reused child nodes keep their identity, so
				// their TreePaths compare equal.
				Map<TreePath,Object> map = saveExpandedState(n, tree);
				updateBdoNodes(n, info);
				restoreExpandedState(n, tree, map);
			}
		} else if (userObj instanceof BdoInfo) {
			BdoInfo info = (BdoInfo)userObj;
			updateBdoInfo(info);
			if (info.isOpen()) {
				Map<TreePath,Object> map = saveExpandedState(n, tree);
				updateBdoNodes(n, info);
				restoreExpandedState(n, tree, map);
			}
		}
	}

	/**
	 * Öffnet einen Knoten, lädt die Unterelemente nach 
	 * @param node TreeNode
	 */
	public void openNode(TreeNode node) {
		// Expanding again does nothing once the content is loaded. Reloading only happens through
		// updateNode or change events.
		if (isOpenNode(node)) return;

		DefaultMutableTreeNode n = (DefaultMutableTreeNode)node;
		Object userObj = n.getUserObject();
		if (userObj instanceof BdoSetInfo) {
			BdoSetInfo info = (BdoSetInfo)userObj;
			updateBdoSetInfo(info);
			createBdoNodes(n, info);
		} else if (userObj instanceof BdoInfo) {
			BdoInfo info = (BdoInfo)userObj;
			updateBdoInfo(info);
			createBdoNodes(n, info);
		}
	}
	
	/**
	 * Prüft, ob ein Knoten geöffnet ist.
	 * @param node TreeNode
	 * @return boolean
	 */
	public boolean isOpenNode(TreeNode node) {
		// A leaf has nothing left to load, so it counts as open. Unloaded nodes are never leaves,
		// because they always hold a placeholder.
		if (node.isLeaf()) return true;
		
		DefaultMutableTreeNode n = (DefaultMutableTreeNode)node;
		Object nodeInfo = n.getUserObject();
		if (nodeInfo instanceof Info) {
			return ((Info)nodeInfo).isOpen();
		} else {
			return true;
		}
	}
	
	/**
	 * Schließt einen Knoten, entfernt die Unterknoten.
	 * @param node TreeNode
	 */
	public void closeNode(TreeNode node) {
		if (node.isLeaf()) return;
		
		DefaultMutableTreeNode n = (DefaultMutableTreeNode)node;
		Object userObj = n.getUserObject();
		if (userObj instanceof BdoSetInfo) {
			BdoSetInfo info = (BdoSetInfo)userObj;
			// A node that is already closed still holds its placeholder, so returning early keeps
			// the placeholder from being removed and added again.
			if (!info.isOpen()) return;

			// Closing drops the loaded subtree, including each child's open state and table model.
			// Adding the placeholder back keeps the node expandable for a later openNode.
			n.removeAllChildren();
			addDummyBdoNode(n);

			info.setOpen(false);
			mTreeModel.nodeStructureChanged(n);
		} else if (userObj instanceof BdoInfo) {
			BdoInfo info = (BdoInfo)userObj;
			if (!info.isOpen()) return;

			n.removeAllChildren();
			addDummyBdoSetNode(n);

			info.setOpen(false);
			mTreeModel.nodeStructureChanged(n);
		}
	}
	
	/**
	 * Sucht einen Pfad im Baum.
	 * @param path TreePath
	 * @return Der gefundene Pfad.
	 */
	public TreePath findPath(TreePath path) {
		// Index 0 is the root and is skipped. Nodes are matched by class or by Bdo equality, not
		// by identity, so a path saved before a rebuild still resolves. The result is the deepest
		// prefix that could be matched.
		DefaultMutableTreeNode current = rootNode;
		int length = path.getPathCount();
		for (int i = 1; i < length; i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getPathComponent(i);
			Object userObj = node.getUserObject();
			DefaultMutableTreeNode next = null;
			if (userObj instanceof BdoSetInfo) {
				// Children are loaded lazily, so the parent has to be opened before its children
				// can be searched.
				openNode(current);
				Class<?> bdoClass = ((BdoSetInfo)userObj).getBdoClass();
				next = findNode(current, bdoClass);
			} else if (userObj instanceof BdoInfo) {
				Benutzerobjekt bdo = ((BdoInfo)userObj).getBdo();
				// Placeholder components (null Bdo) end the walk at the current node.
				if (bdo != null) {
					openNode(current);
					next = findNode(current, bdo);
				}
			}
			if (next != null) {
				current = next;
			} else {
				break;
			}
		}
		return new TreePath(current.getPath());
	}
	
	/**
	 * Setzt den aktuellen Knoten. Bei Weiterwahl wird sein Inhalt verworfen.
	 * @param node TreeNode
	 * @param tree JTree
	 */
	public void setCurrentNode(TreeNode node, JTree tree) {
		if (mCurrentNode != null) {
			Object userObj = mCurrentNode.getUserObject();
			if (userObj instanceof BdoSetInfo) {
				BdoSetInfo info = (BdoSetInfo)userObj;
				// Class-set nodes keep their table model, which the constructor builds once.
				// updateBdoClassSetInfo reads it without a null check, so only owner sets and Bdo
				// nodes give theirs up when the selection moves.
				if (!info.isClassSet()) {
					info.setTableModel(null);
				}
			} else if (userObj instanceof BdoInfo) {
				BdoInfo info = (BdoInfo)userObj;
				info.setTableModel(null);
			}
		}
		mCurrentNode = (DefaultMutableTreeNode)node;
		mCurrentTree = tree;
	}
	
	/**
	 * Liefert das Table-Tree-Modell für einen Knoten.
	 * @param node TreeNode
	 * @return GeschaeftsobjektTableModel
	 */
	public GeschaeftsobjektTableModel<Benutzerobjekt> getTableModel(TreeNode node) {
		// Models that setCurrentNode dropped are rebuilt lazily here on the next request. The
		// result is null for non-folder Bdo nodes, see createTableModel(Benutzerobjekt).
		GeschaeftsobjektTableModel<Benutzerobjekt> model = null;
		Object userObj = ((DefaultMutableTreeNode)node).getUserObject();
		if (userObj instanceof BdoSetInfo) {
			BdoSetInfo info = (BdoSetInfo)userObj;
			model = info.getTableModel();
			if (model == null) {
				model = createTableModel(info.getBdoClass(), info.getSet());
				info.setTableModel(model);
			}
		} else if (userObj instanceof BdoInfo) {
			BdoInfo info = (BdoInfo)userObj;
			model = info.getTableModel();
			if (model == null) {
				model = createTableModel(info.getBdo());
				info.setTableModel(model);
			}
		}
		return model;
	}
	
	@Override
	public void benutzerobjektVerwalterChange(BenutzerobjektVerwalterChangeEvent evt) {
		processEventRec(rootNode, evt);
	}
	
	/**
	 * Fügt in einen leeren Knoten einen Dummy-Bdo-Knoten ein.
	 * @param parent DefaultMutableTreeNode
	 * @return Neuer (null, falls bereits ein Kind vorhanden ist)
	 */
	private DefaultMutableTreeNode addDummyBdoNode(DefaultMutableTreeNode parent) {
		DefaultMutableTreeNode node = null; 
		// The placeholder is added only to a parent with no children. That lets callers run this
		// after any rebuild: a filled node stays unchanged, and an empty node gets the "keine
		// Objekte" entry.
		if (parent.getChildCount() == 0) {
			// The one NULL_BDO info is shared, but each call wraps it in a fresh tree node, so
			// every parent gets its own child node.
			node = new DefaultMutableTreeNode(NULL_BDO);
			parent.add(node);
		}
		return node;
	}

	/**
	 * Fügt in einen Bdo-Knoten ohne Set-Knoten einen Platzhalter-Knoten ein.
	 * @param parent DefaultMutableTreeNode
	 * @return Neuer (null, falls bereits ein Kind vorhanden ist)
	 */
	private DefaultMutableTreeNode addDummyBdoSetNode(DefaultMutableTreeNode parent) {
		DefaultMutableTreeNode node = null; 
		if (parent.getChildCount() == 0) {
			node = new DefaultMutableTreeNode(NO_SUB);
			parent.add(node);
		}
		return node;
	}
	
	/**
	 * Erzeugt Bdo-Knoten für einen Bdo-Set-Knoten.
	 * @param parent DefaultMutableTreeNode
	 * @param info BdoSetInfo
	 */
	private void createBdoNodes(DefaultMutableTreeNode parent, BdoSetInfo info) {
		parent.removeAllChildren();
		List<Benutzerobjekt> list = info.getSet().toList();
		Collections.sort(list, BdoComparator.getInstance());
		for (Iterator<Benutzerobjekt> it = list.iterator(); it.hasNext(); ) {
			parent.add(createBdoNode(it.next()));
		}
		
		info.setOpen(true);
		addDummyBdoNode(parent);
		mTreeModel.nodeStructureChanged(parent);
	}
	

	/**
	 * Erzeugt Bdo-Set-Knoten für einen Bdo-Knoten.
	 * @param parent DefaultMutableTreeNode
	 * @param info BdoInfo
	 */
	private void createBdoNodes(DefaultMutableTreeNode parent, BdoInfo info) {
		BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();
		Benutzerobjekt bdo = info.getBdo();
		if (bdo instanceof BdoOrdner) {
			parent.removeAllChildren();
			List<Benutzerobjekt> sub = findSub((BdoOrdner)bdo);
			for (Benutzerobjekt subBdo : sub) {
				DefaultMutableTreeNode node = createBdoNode(subBdo);
				parent.add(node);	
			}
			
			info.setOpen(true);
			mTreeModel.nodeStructureChanged(parent);
			
		} else if (bdo != null && verwalter.canHaveDependencies(bdo)) {
			parent.removeAllChildren();
			
			Map<Class<?>,List<Benutzerobjekt>> map = findDependencies(bdo);
			for (int i = 0; i < mClasses.length; i++) {
				Class<? extends Benutzerobjekt> cl = mClasses[i];
				List<Benutzerobjekt> list = map.get(cl);
				if (list != null) {
					Collections.sort(list, BdoComparator.getInstance());
					DefaultMutableTreeNode node = createBdoSetNode(cl, bdo, list);
					parent.add(node);	
				}
			}
			
			info.setOpen(true);
			addDummyBdoSetNode(parent);
			mTreeModel.nodeStructureChanged(parent);
		}
	}
	
	/**
	 * Erzeugt einen Bdo-Knoten.
	 * @param bdo Benutzerobjekt
	 * @return DefaultMutableTreeNode
	 */
	private DefaultMutableTreeNode createBdoNode(Benutzerobjekt bdo) {
		BdoInfo bdoInfo = new BdoInfo(bdo);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(bdoInfo);
		// Folders get the object placeholder and Bdos with dependencies get the "keine
		// Abhängigkeiten" placeholder. Any other Bdo is a leaf and is never loaded.
		if (bdo instanceof BdoOrdner) {
			addDummyBdoNode(node);
		} else if (BenutzerobjektVerwalter.getInstance().canHaveDependencies(bdo)) {
			addDummyBdoSetNode(node);
		}
		return node;
	}

	/**
	 * Erzeugt einen Bdo-Set-Knoten.
	 * @param cl Class des Knoten, Elemente sind nur Objekte dieser Klasse.
	 * @param owner Geschaeftsobjekt
	 * @param list List mit Benutzerobjekt
	 * @return DefaultMutableTreeNode
	 */
	private DefaultMutableTreeNode createBdoSetNode(Class<? extends Benutzerobjekt> cl, Benutzerobjekt owner, List<Benutzerobjekt> list) {
		GeschaeftsobjektSet<Benutzerobjekt> set = new DefaultGeschaeftsobjektSet<>(list);
		String name = BenutzerobjektVerwalter.getInstance().getNameFor(cl);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new BdoSetInfo(name, cl, owner, set, null));
		// The set node starts closed with a placeholder, even though its list is already known.
		// The list is reloaded from the owner when the node is opened.
		addDummyBdoNode(node);
		return node;
	}

	/**
	 * Erzeugt einen Bdo-Klassen-Knoten.
	 * @param bdoClass Class des Knoten, Elemente sind nur Objekte dieser Klasse.
	 * @return DefaultMutableTreeNode
	 */
	private DefaultMutableTreeNode createBdoClassNode(Class<? extends Benutzerobjekt> bdoClass) {
		String name = BenutzerobjektVerwalter.getInstance().getNameFor(bdoClass);
		BdoSetAdapter set;
		// BdoOrdner uses the root-folder adapter, so the class node lists root folders rather than
		// every folder.
		if (bdoClass != BdoOrdner.class) {
			set = new BdoSetAdapter(bdoClass);
		} else {
			set = new RootBdoOrdnerSetAdapter();
		}
		
		GeschaeftsobjektTableModel<Benutzerobjekt> listModel = createTableModel(bdoClass, set);
		
		BdoSetInfo vInfo = new BdoSetInfo(name, bdoClass, set, listModel);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(vInfo);
		
		mClassNodes.put(bdoClass, node);
		addDummyBdoNode(node);
		return node;
	}
	
	/**
	 * Erzeugt ein Table-Tree-Model.
	 * @param bdoClass Class
	 * @param set GeschaeftsobjektSet
	 * @return GeschaeftsobjektTableModel
	 */
	private GeschaeftsobjektTableModel<Benutzerobjekt> createTableModel(Class<? extends Benutzerobjekt> bdoClass, 
			GeschaeftsobjektSet<Benutzerobjekt> set) {
		Class<? extends GeschaeftsobjektRowAdapter<?>> rowAdapterClass = getRowAdapterClass(bdoClass);
		GeschaeftsobjektTableModel<Benutzerobjekt> listModel = new GeschaeftsobjektTableModel<>(false,
				GOSetAdapter.adapt(set), new GeschaeftsobjektRowAdapterFactory<Benutzerobjekt>((Class) rowAdapterClass));
		return listModel;
	}

	/**
	 * Erzeugt ein Table-Tree-Model für einen Bdo-Knoten.
	 * @param bdo Benutzerobjekt
	 * @return GeschaeftsobjektTableModel
	 */
	private GeschaeftsobjektTableModel<Benutzerobjekt> createTableModel(Benutzerobjekt bdo) {
		// Only folders have a content table. For every other Bdo the caller gets null.
		if (!(bdo instanceof BdoOrdner)) return null;
		
		BdoOrdner ordner = (BdoOrdner)bdo;
		
		GeschaeftsobjektSet<Benutzerobjekt> set = new DefaultGeschaeftsobjektSet<>(ordner.getBDOs());

		Class<? extends GeschaeftsobjektRowAdapter<?>> rowAdapterClass = getRowAdapterClass(BdoOrdnerContents.class);
		GeschaeftsobjektTableModel<Benutzerobjekt> listModel = new GeschaeftsobjektTableModel<>(false,
				GOSetAdapter.adapt(set), new GeschaeftsobjektRowAdapterFactory<Benutzerobjekt>((Class) rowAdapterClass));
		return listModel;
	}

	/**
	 * Liefert die Klasse des RowAdapters für beliebige Klassen.
	 * @param bdoClass Class
	 * @return Class
	 */
	protected Class<? extends GeschaeftsobjektRowAdapter<?>> getRowAdapterClass(Class<? extends Benutzerobjekt> bdoClass) {
		if (bdoClass == BdoOrdner.class) {
			return BdoOrdnerRowAdapter.class;
		} else if (bdoClass == BdoOrdnerContents.class) {
			return BdoOrdnerContentsRowAdapter.class;
		} else {
		    return BenutzerobjektListeRowAdapter.class;
		}
	}

	/**
	 * Liefert die Bdo-Klassen, die in der Hierarchie repräsentiert sind.
	 * @return Class[]
	 */
	protected Class<? extends Benutzerobjekt> []getBdoClasses() {
		// This is called from a field initializer, before any subclass constructor body has run.
		// An override must therefore not rely on subclass fields. The base class shows no classes
		// at all.
		return new Class[0];
	}

	/**
	 * Verarbeitet einen BenutzerobjektVerwalterChangeEvent rekursiv.
	 * @param node Derzeit betrachteter Startknoten
	 * @param evt BenutzerobjektVerwalterChangeEvent
	 */
	private void processEventRec(DefaultMutableTreeNode node, BenutzerobjektVerwalterChangeEvent evt) {
		Object info = node.getUserObject();
		
		// welche Knoten betreffen die Änderungen?
		if (info instanceof BdoSetInfo) {
			Class<?> myClass = ((BdoSetInfo)info).getBdoClass();
			Class<?> evtClass = evt.getBDOClass();
			// A null event class means the change may affect any class, so every set node is
			// checked.
			if (evtClass == null || evtClass.equals(myClass)) {
				processEventOnSetNode(node, (BdoSetInfo)info, evt);
			}
		} else if (info instanceof BdoInfo) {
			if (((BdoInfo)info).getBdo() instanceof BdoOrdner) {
				processEventOnOrdnerNode(node, (BdoInfo)info, evt);
			}
		}

		// rekursiv alle Kinder durchsuchen
		Enumeration<TreeNode> e = node.children();
		while (e.hasMoreElements()) {
			node = (DefaultMutableTreeNode)e.nextElement();
			processEventRec(node, evt);
		}
	}

	/**
	 * The class set is flushed and the event forwarded to its table first, so the structural steps
	 * below read current contents.
	 */
	private void processEventOnSetNode(DefaultMutableTreeNode node, BdoSetInfo info, BenutzerobjektVerwalterChangeEvent evt) {
		// 1. sub-Objekte nachziehen
		if (info.isClassSet()) {
			updateBdoClassSetInfo(info, evt);
		}

		// 2. Struktur nachziehen
		Benutzerobjekt bdo = evt.getBDO();
		if (evt.isRemoved()) {
			// 2a. Wurzelknoten -> alle werden geprüft
			//     sonst: nur der bdo-Knoten wird geprüft
			processBdoRemoved(node, info, bdo);

		} else if (evt.isBDOChanged()) {
			// 2b. geänderte Bdo-Knoten nachziehen
			processBdoChanged(node, info, bdo);

		} else if (evt.isAdded()) {
			// 2c. nur klappen, wenn Wurzelknoten oder Knoten selektiert
			//     Test auf bdoClass steckt bereits in Aufruf oben
			processBdoAdded(node, info, bdo);

		} else {
			// 2d. sonstige Änderung der Menge
			processBdoSetChanged(node, info);
		}
	}

	private void processBdoChanged(DefaultMutableTreeNode node, BdoSetInfo info, Benutzerobjekt bdo) {
		// Sonderbehandlung bei current node
		if (handleCurrentNode(node, info)) {
			return;
		}
	
		// nur, wenn Knoten in der Menge enthalten ist, ansonsten nicht
		if (!updateBdoSetInfoForChange(info, bdo)) {
			return;
		}
	
		if (info.isOpen()) {
			// Kann sich die Bdo-Menge durch die Änderung verschieben?
			BdoSetAdapter classSet = info.getClassSet();
			// mayChangeOnBdoChange signals that a change to one Bdo can move it into or out of the
			// class set. In that case the children are rebuilt. Otherwise only the matching node
			// is repainted.
			if (classSet != null && classSet.mayChangeOnBdoChange()) {
				updateBdoNodes(node, info);
			} else {
				// ansonsten weiss keiner besseres als dass der Bdo
				// ersetzt wurde
				changeBdoNodes(node, bdo);
			}
		}
	}

	private void processBdoRemoved(DefaultMutableTreeNode node, BdoSetInfo info, Benutzerobjekt bdo) {
		// Bdo-Menge nachziehen
		List<Benutzerobjekt> removed = updateBdoSetInfoForRemove(info, bdo);

		// For a closed node only the data sets are updated, because there are no child nodes to
		// remove.
		if (info.isOpen()) {
			removeBdoNodes(node, removed);	
		}
	}

	private void processBdoAdded(DefaultMutableTreeNode node, BdoSetInfo info, Benutzerobjekt bdo) {
		// Sonderbehandlung bei current node
		if (handleCurrentNode(node, info)) {
			return;
		}

		// struktur neu zusammenbauen
		if (info.isClassSet() && info.isOpen()) {
			updateBdoNodes(node, info);
		}
	}

	private void processBdoSetChanged(DefaultMutableTreeNode node, BdoSetInfo info) {
		if (info.isClassSet()) {
			if (info.isOpen()) {
				createBdoNodes(node, info);
			}
		} else {
			// Bdo-Knoten wurde neu, Kinder kennen im Zweifelsfall
			// den Besitzer
			closeNode(node.getParent());
		}
	}

	private boolean handleCurrentNode(DefaultMutableTreeNode node, BdoSetInfo info) {
		// Sonderbehandlung bei current node
		if (node.equals(mCurrentNode)) {
			updateBdoSetInfo(info);
			if (info.isOpen()) {
				// Löschen setzt alle Knoten zurück
				Map<TreePath,Object> map = saveExpandedState(node, mCurrentTree);
				updateBdoNodes(node, info);
				restoreExpandedState(node, mCurrentTree, map);
			}
			return true;
		}
		return false;
	}
	

	private boolean handleCurrentNode(DefaultMutableTreeNode node, BdoInfo info) {
		// Sonderbehandlung bei current node
		if (node.equals(mCurrentNode)) {
			updateBdoInfo(info);
			if (info.isOpen()) {
				// Löschen setzt alle Knoten zurück
				Map<TreePath,Object> map = saveExpandedState(node, mCurrentTree);
				updateBdoNodes(node, info);
				restoreExpandedState(node, mCurrentTree, map);
			}
			return true;
		}
		return false;
	}
	

	private void processEventOnOrdnerNode(DefaultMutableTreeNode node, BdoInfo info, BenutzerobjektVerwalterChangeEvent evt) {
		if (handleCurrentNode(node, info)) {
			return;
		}
		// beim Hinzufügen von Objekten wird der Ordner-Knoten nicht nachgezogen
		if (!evt.isAdded()) {
			if (info.isOpen()) {
				updateBdoNodes(node, info);
			}		
		}
	}
	
	/**
	 * Reconnect von BdoSetInfo Struktur anhand der Verwalter-BDOs.
	 * @param node DefaultMutableTreeNode
	 * @param info BdoSetInfo
	 */
	private void updateBdoNodes(DefaultMutableTreeNode node, BdoSetInfo info) {
		updateBdoNodes(node, info, false);
	}

	/**
	 * Reconnect von BdoSetInfo Struktur anhand der Verwalter-BDOs.
	 * @param node DefaultMutableTreeNode
	 * @param info BdoSetInfo
	 * @param updateBdos boolean
	 */
	private void updateBdoNodes(DefaultMutableTreeNode node, BdoSetInfo info, boolean updateBdos) {
		// Existing child nodes are kept by Bdo so that they keep their own loaded subtree and open
		// state. The placeholder goes in under the null key, which HashMap allows, and is never
		// looked up again, because set elements are not null.
		HashMap<Benutzerobjekt,DefaultMutableTreeNode> map = new HashMap<>();
		Enumeration<TreeNode> e = node.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
			map.put(getBdo(n), n);
		}
		
		// All children are removed and the current set contents are added back in comparator
		// order. Nodes that are no longer in the set are dropped this way.
		node.removeAllChildren();
		
		List<Benutzerobjekt> list = info.getSet().toList();
		Collections.sort(list, BdoComparator.getInstance());
		for (Benutzerobjekt bdo : list) {
		    DefaultMutableTreeNode n = map.get(bdo);
			if (n == null) {
				// neu einhängen
				node.add(n = createBdoNode(bdo));
			} else {
				node.add(n);
				// Only a true value also refreshes reused Bdo nodes that are open. The
				// two-argument overload passes false.
				if (updateBdos) {
					BdoInfo bdoInfo = (BdoInfo)n.getUserObject();
					if (bdoInfo.isOpen()) {
						updateBdoNodes(n, bdoInfo);
					}
				}
			}
		}
		
		info.setOpen(true);
		// After a rebuild the node is marked open even if it was opened for the first time here.
		// The placeholder comes back only when the set is empty.
		addDummyBdoNode(node);
		mTreeModel.nodeStructureChanged(node);
	}
	
	/**
	 * Reconnect von BdoInfo Struktur anhand der Verwalter-BDOs.
	 * @param node DefaultMutableTreeNode
	 * @param info BdoInfo
	 */
	private void updateBdoNodes(DefaultMutableTreeNode node, BdoInfo info) {
		BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();
		Benutzerobjekt bdo = info.getBdo();
		if (bdo instanceof BdoOrdner) {
			HashMap<Benutzerobjekt,DefaultMutableTreeNode> map = new HashMap<>();
			Enumeration<TreeNode> e = node.children();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				map.put(getBdo(n), n);
			}
			
			node.removeAllChildren();

			List<Benutzerobjekt> sub = findSub((BdoOrdner)bdo);
			for (Benutzerobjekt subBdo : sub) {
				DefaultMutableTreeNode n = map.get(subBdo);
				if (n == null) {
					// neu einhängen
					node.add(n = createBdoNode(subBdo));
				} else {
					node.add(n);
				}
			}

			// Folder nodes get no placeholder. An open folder without subfolders becomes a leaf,
			// which isOpenNode then treats as open.
			info.setOpen(true);
			mTreeModel.nodeStructureChanged(node);
			
		} else if (bdo != null && verwalter.canHaveDependencies(bdo)) {
			HashMap<Class<?>,DefaultMutableTreeNode> map = new HashMap<>();
			Enumeration<TreeNode> e = node.children();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				// Set nodes are kept by class. A reused set node keeps its existing set; only
				// newly created ones get the freshly sorted list.
				map.put(getBdoClass(n), n);
			}
			
			node.removeAllChildren();
	
			Map<Class<?>,List<Benutzerobjekt>> dep = findDependencies(bdo);
			// Iterating over mClasses fixes the order of set nodes to the class order.
			// Dependencies in classes outside mClasses are not shown.
			for (int i = 0; i < mClasses.length; i++) {
				Class<? extends Benutzerobjekt> cl = mClasses[i];
				List<Benutzerobjekt> list = dep.get(cl);
				if (list != null) {
					DefaultMutableTreeNode n = map.get(cl);
					if (n == null) {
						// neu einhängen
						Collections.sort(list, BdoComparator.getInstance());
						n = createBdoSetNode(cl, bdo, list);
					}
					node.add(n);
				}
			}
			
			info.setOpen(true);
			addDummyBdoSetNode(node);
			mTreeModel.nodeStructureChanged(node);
		}
	}
	
	/**
	 * Entfernt die Bdo-Knoten.
	 * @param node DefaultMutableTreeNode
	 * @param removedBdos List mit entfernten Bdos oder null.
	 */
	private void removeBdoNodes(DefaultMutableTreeNode node, List<Benutzerobjekt> removedBdos) {
		// The nodes are collected first and removed afterwards, because removing while iterating
		// the children enumeration would disturb it.
		List<DefaultMutableTreeNode> toRemove = new ArrayList<>(node.getChildCount());
		
		// A null list comes from class sets. In that case every child is checked against the
		// Verwalter, instead of against a known list of removals.
		if (removedBdos != null) {
			Enumeration<TreeNode> e = node.children();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				Benutzerobjekt myBdo = getBdo(n);
				if (myBdo != null && removedBdos.contains(myBdo)) {
					toRemove.add(n);
				}		
			}
		} else {
			// dann anliegendes Objekt bei uns prüfen
			BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();
			Enumeration<TreeNode> e = node.children();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				Benutzerobjekt myBdo = getBdo(n);
				if (myBdo != null && !verwalter.contains(myBdo)) {
					toRemove.add(n);
				}		
			}
		}

		for (DefaultMutableTreeNode element : toRemove) {
		    // removeNodeFromParent fires its own removal event, so no nodeStructureChanged is
		    // needed and the expansion of the sibling nodes survives.
		    mTreeModel.removeNodeFromParent(element);
		}
		
		// evtl. leeren Knoten einfügen
		if (addDummyBdoNode(node) != null) {
			mTreeModel.nodesWereInserted(node, new int[] {0});
		}
	}
	
	/**
	 * Meldet die Bdo-Knoten als geändert.
	 * @param node DefaultMutableTreeNode
	 * @param bdo Geändertes Bdo, null für alle
	 */
	private void changeBdoNodes(DefaultMutableTreeNode node, Benutzerobjekt bdo) {
		Enumeration<TreeNode> e = node.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
			Benutzerobjekt myBdo = getBdo(n);
			// A null Bdo repaints every Bdo child. Placeholders are never repainted.
			if (myBdo != null && (bdo == null || bdo.equals(myBdo))) {
				mTreeModel.nodeChanged(n);
			}		
		}
	}
	
	/**
	 * Leert das Klassen-Set eines BdoSetInfo und leitet das Ereignis an
	 * das Set des TableModels weiter.
	 * @param info BdoSetInfo
	 * @param evt BenutzerobjektVerwalterChangeEvent
	 */
	private void updateBdoClassSetInfo(BdoSetInfo info, BenutzerobjektVerwalterChangeEvent evt) {
		BdoSetAdapter set = info.getClassSet();
		// The adapter's cache is flushed before the event is forwarded, so the table's set reads
		// fresh contents.
		set.flush();
		
		GOSetAdapter<?> wrappedSet = info.getTableModel().getGOSetAdapter();
		set.forwardEvent(evt, wrappedSet);
	}

	/**
	 * Aktualisiert das BdoSetInfo, damit es die aktuellen Verwalter-BDOs
	 * enthält.
	 * @param info BdoSetInfo
	 * @param bdo Entferntes Bdo, null für alle
	 * @return Liste mit entfernten BDOs, null für Class-Set
	 */
	private List<Benutzerobjekt> updateBdoSetInfoForRemove(BdoSetInfo info, Benutzerobjekt bdo) {
		// Class sets follow the Verwalter through their adapter. Returning null tells
		// removeBdoNodes to check every child against the Verwalter.
		if (info.isClassSet()) return null;
		
		BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();
		
		GeschaeftsobjektSet<Benutzerobjekt> set = info.getSet();
		List<Benutzerobjekt> toRemove = null;
		// A known Bdo is removed only if this set actually holds it. A null Bdo means every
		// element is checked against the Verwalter.
		if (bdo != null) {
		    toRemove = new ArrayList<>(1);
		    // dann entfernte prüfen
			if (set.contains(bdo)) {
			    toRemove.add(bdo);
			}
		} else {
	 		// dann anliegendes Objekt bei uns prüfen
		    toRemove = new ArrayList<>(set.size());
		    for (Benutzerobjekt myBdo : set) {
				if (!verwalter.contains(myBdo)) {
				    toRemove.add(myBdo);
				}
			}
		}
		
		GeschaeftsobjektTableModel<Benutzerobjekt> tableModel = info.getTableModel();
		// When a table model exists, deletion goes through its set adapter, so the table is told
		// about each removal.
		if (tableModel != null) {
		    // aus dem Set des TableModels löschen
			set = tableModel.getGOSetAdapter();
		}
		for (Benutzerobjekt myBdo : toRemove) {
			set.deleteObj(myBdo);
		}
		
		return toRemove;
	}
	
	/**
	 * Aktualisiert das BdoSetInfo, damit es die aktuellen Verwalter-BDOs
	 * enthält.
	 * @param info BdoSetInfo
	 * @param bdo Benutzerobjekt
	 * @return true: Änderung, false: keine Änderung
	 */
	private boolean updateBdoSetInfoForChange(BdoSetInfo info, Benutzerobjekt bdo) {
		// Class sets always count as affected; their adapter has already been refreshed via
		// updateBdoClassSetInfo.
		if (info.isClassSet()) return true;
		
		GeschaeftsobjektSet<Benutzerobjekt> set = info.getSet();
		boolean changes;
 		if (bdo == null) {
 		    // A null Bdo means "anything may have changed", so a non-empty set counts as affected.
 		    changes = !set.isEmpty();
		} else {
		    changes = set.contains(bdo);
		}
		
	    if (changes) {
			GeschaeftsobjektTableModel<Benutzerobjekt> tableModel = info.getTableModel();
			if (tableModel != null) {
				GOSetAdapter<?> modelSet = tableModel.getGOSetAdapter();
				modelSet.fireContainedChanged(bdo);
			}		
	    }
	    return changes;
	}
	
	/**
	 * Aktualisiert das BdoSetInfo, damit es die aktuellen Verwalter-BDOs
	 * enthält.
	 * @param info BdoSetInfo
	 */
	private void updateBdoSetInfo(BdoSetInfo info) {
		Benutzerobjekt bdo = info.getOwner();
		// Class sets have no owner. Their content comes from their BdoSetAdapter, not from a
		// dependency lookup.
		if (bdo == null) return;
		
		List<Benutzerobjekt> list = findDependencies(bdo, info.getBdoClass());
		Collections.sort(list, BdoComparator.getInstance());
		// Owner sets are only built in createBdoSetNode, always with a DefaultGeschaeftsobjektSet,
		// so the cast holds for every set that reaches this point.
		@SuppressWarnings("unchecked")
		DefaultGeschaeftsobjektSet<Benutzerobjekt> set = (DefaultGeschaeftsobjektSet<Benutzerobjekt>)info.getSet();
		set.init(list);

		GeschaeftsobjektTableModel<Benutzerobjekt> tableModel = info.getTableModel();
		if (tableModel != null) {
			GOSetAdapter<?> tableSet = tableModel.getGOSetAdapter();
			// The set was replaced in full by init, so the table is told about a complete change
			// rather than single rows.
			tableSet.fireCompleteSetChanged();
		}
	}
	
	/**
	 * Aktualisiert das TableModel eines BdoInfo, so dass es den aktuellen
	 * Inhalt des Ordners enthält. 
	 * @param info BdoInfo
	 */
	private void updateBdoInfo(BdoInfo info) {
		Benutzerobjekt bdo = info.getBdo();
		
		GeschaeftsobjektTableModel<Benutzerobjekt> tableModel = info.getTableModel();
		// A missing model is left alone; getTableModel builds one with current contents on demand.
		if (tableModel != null && bdo instanceof BdoOrdner) {
			// The folder table gets a new set holding all of the folder's contents, subfolders
			// included, unlike the tree, which shows only subfolders.
			GeschaeftsobjektSet<Benutzerobjekt> set = new DefaultGeschaeftsobjektSet<>(((BdoOrdner)bdo).getBDOs());
			tableModel.setGOSetAdapter(GOSetAdapter.adapt(set));
			tableModel.fireTableDataChanged();
		}
	}
	
	/**
	 * Liefert das mit einem Baum-Knoten assoziierte Bdo oder null, falls
	 * es sich nicht um einen Objekt-Knoten handelt. 
	 * @param node DefaultMutableTreeNode
	 * @return Bdo
	 */
	private Benutzerobjekt getBdo(DefaultMutableTreeNode node) {
		Object nodeInfo = node.getUserObject();
		if (nodeInfo instanceof BdoInfo) {
			return ((BdoInfo)nodeInfo).getBdo();
		} else {
			return null;
		}
	}

	/**
	 * Liefert die mit einem Set-Knoten assoziierte Bdo-Klasse oder null,
	 * falls es sich kein Bdo-Klassen-Knoten handelt. 
	 * @param node DefaultMutableTreeNode
	 * @return Class
	 */
	private Class<? extends Benutzerobjekt> getBdoClass(DefaultMutableTreeNode node) {
		Object nodeInfo = node.getUserObject();
		if (nodeInfo instanceof BdoSetInfo) {
			return ((BdoSetInfo)nodeInfo).getBdoClass();
		} else {
			return null;
		}
	}

	/**
	 * Sucht in den Nachfolgern nach einem Bdo-Klassen-Knoten.
	 * @param parent DefaultMutableTreeNode
	 * @param bdoClass Class des gesuchten Knotens
	 * @return DefaultMutableTreeNode, null
	 */
	private DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, Class<?> bdoClass) {
		Enumeration<TreeNode> e = parent.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
			if (bdoClass.equals(getBdoClass(n))) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Sucht in den Nachfolgern nach einem Objekt-Knoten.
	 * @param parent DefaultMutableTreeNode
	 * @param bdo Benutzerobjekt des gesuchten Knotens
	 * @return DefaultMutableTreeNode, null
	 */
	private DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, Benutzerobjekt bdo) {
		Enumeration<TreeNode> e = parent.children();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
			if (bdo.equals(getBdo(n))) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Liefert den Expanded-Status der Nachfolger.
	 * @param node DefaultMutableTreeNode
	 * @param tree JTree
	 * @return Map
	 */
	private Map<TreePath,Object> saveExpandedState(DefaultMutableTreeNode node, JTree tree) {
		// Without a tree there is nothing to save. The null map then makes restoreExpandedState do
		// nothing.
		if (tree == null) return null;
		
		Map<TreePath,Object> map = new HashMap<>();
		saveExpandedStateRec(node, tree, map);
		return map;
	}
	
	/**
	 * Restaurantiert den Expanded-Status.
	 * @param node DefaultMutableTreeNode
	 * @param tree JTree
	 * @param map Map
	 */
	private void restoreExpandedState(DefaultMutableTreeNode node, JTree tree, Map<TreePath,Object> map) {
		if (tree == null || map == null) return;

		restoreExpandedStateRec(node, tree, map);
	}
	
	/**
	 * Speichert rekursiv den Expanded-Status des Knoten.
	 * @param node DefaultMutableTreeNode
	 * @param tree JTree
	 * @param map Map
	 */
	private void saveExpandedStateRec(DefaultMutableTreeNode node, JTree tree, Map<TreePath,Object> map) {
		TreePath path = new TreePath(node.getPath());
		// Only expanded nodes are recorded and descended into. Collapsed subtrees keep no state,
		// so they stay collapsed after a restore.
		if (tree.isExpanded(path)) {
			// Only the presence of the key matters; the restore side tests it with containsKey.
			map.put(path, null);
			
			Enumeration<TreeNode> e = node.children();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				saveExpandedStateRec(n, tree, map);
			}
		}
	}
	
	/**
	 * Restaurantiert den Expanded-Status des Knotens.
	 * @param node DefaultMutableTreeNode
	 * @param tree JTree
	 * @param map Map
	 */
	private void restoreExpandedStateRec(DefaultMutableTreeNode node, JTree tree, Map<TreePath,Object> map) {
		TreePath path = new TreePath(node.getPath());
		if (map.containsKey(path)) {
			tree.expandPath(path);
			
			Enumeration<TreeNode> e = node.children();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				restoreExpandedStateRec(n, tree, map);
			}
		}
	}
	
	/**
	 * Sucht die Abhängigkeiten für einen Set.
	 * @param bdo Benutzerobjekt
	 * @param depClass Class
	 * @return List
	 */
	private List<Benutzerobjekt> findDependencies(Benutzerobjekt bdo, Class<?> depClass) {
		BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();

		List<Benutzerobjekt> result = new ArrayList<>();
		try {
			List<Benutzerobjekt> dependencies = verwalter.findDependencies(bdo);
			for (Benutzerobjekt sub : dependencies) {
				Class<?> cl = verwalter.categorize(sub);
				// nur Abhängigkeiten der gesuchten Klasse
				if (!depClass.equals(cl)) {
					continue;
				}
				result.add(sub);
			}
		} catch (FWException e) {
		}
		return result;
	}

	/**
	 * Sucht die Abhängigkeiten für alle bekannten Bdo-Klassen.
	 * @param bdo Benutzerobjekt
	 * @return Map
	 */
	private Map<Class<?>,List<Benutzerobjekt>> findDependencies(Benutzerobjekt bdo) {
		BenutzerobjektVerwalter verwalter = BenutzerobjektVerwalter.getInstance();

		HashMap<Class<?>,List<Benutzerobjekt>> map = new HashMap<>();
		try {
			List<Benutzerobjekt> dependencies = verwalter.findDependencies(bdo);
			for (Iterator<Benutzerobjekt> it = dependencies.iterator(); it.hasNext(); ) {
				Benutzerobjekt sub = it.next();
				// The map is keyed by the category the Verwalter reports, which is the same key
				// that the loop over mClasses uses for lookup.
				Class<?> cl = verwalter.categorize(sub);
				List<Benutzerobjekt> list = map.get(cl);
				if (list == null) {
					list = new ArrayList<>();
					map.put(cl, list);
				}
				list.add(sub);
			}
		} catch (FWException e) {
		}
		return map;
	}

	/**
	 * Sucht alle in einem Ordner enthaltenen Unterordner.
	 * @param bdo BdoOrdner
	 * @return List
	 */
	private List<Benutzerobjekt> findSub(BdoOrdner bdo) {
		// Only subfolders become tree children. Other contents appear only in the folder's table.
		List<Benutzerobjekt> list = bdo.getBDOs();
		List<Benutzerobjekt> result = new ArrayList<>(list.size());
		for (Benutzerobjekt sub : bdo.getBDOs()) {
			if (sub instanceof BdoOrdner) {
				result.add(sub);
			}
		}
		Collections.sort(result, BdoComparator.getInstance());
		return result;
	}
	
	/**
	 * Information zu einem Knoten.
	 */
	static public class Info {

		private boolean mOpen;
		
		/**
		 * Prüft, ob der Inhalt geladen wurde.
		 * @return boolean
		 */
		protected boolean isOpen() {
			return mOpen;
		}
	
		/**
		 * Setzt, ob der Inhalt geladen wurde.
		 * @param val boolean
		 */
		protected void setOpen(boolean val) {
			mOpen = val;
		}

	}

	/**
	 * Information zu einem Set-Knoten.
	 */
	static public class BdoSetInfo extends Info {

		private GeschaeftsobjektTableModel<Benutzerobjekt> tableModel;
		
		/** Klasse des Sets */
		private final Class<? extends Benutzerobjekt> mClass;
		
		/** Name des Sets */
		private final String name;

		/** Inhalt des Sets */
		private final GeschaeftsobjektSet<Benutzerobjekt> mSet;

		/** Wrapper-Set für Inhalt des Sets */
		private final BdoSetAdapter mClassSet;

		/** Besitzer des Sets (null für Klassen-Set) */
		private final Benutzerobjekt mOwner;

		/**
		 * Konstruktor für ein Info für einen Bdo-Klassen-Knoten.
		 * @param name String
		 * @param bdoClass Class
		 * @param set BdoSetAdapter
		 * @param model GeschaeftsobjektTableModel
		 */
		private BdoSetInfo(String name, 
		        Class<? extends Benutzerobjekt> bdoClass,
		        BdoSetAdapter set,
		        GeschaeftsobjektTableModel<Benutzerobjekt> model) {
			this.name = name;
			mClass = bdoClass;
			mClassSet = set;
			mSet = set;
			tableModel = model;
			mOwner = null;
		}
		
		/**
		 * Konstruktor für ein Info für einen Bdo-Set-Knoten mit Besitzer.
		 * @param name name String
		 * @param bdoClass Class
		 * @param owner Benutzerobjekt
		 * @param set GeschaeftsobjektSet mit Benutzerobjekt
		 * @param model GeschaeftsobjektTableModel
		 */
		private BdoSetInfo(String name, 
		        Class<? extends Benutzerobjekt> bdoClass, 
		        Benutzerobjekt owner, 
		        GeschaeftsobjektSet<Benutzerobjekt> set, 
		        GeschaeftsobjektTableModel<Benutzerobjekt> model) {
			this.name = name;
			mClass = bdoClass;
			mClassSet = null;
			mSet = set;
			tableModel = model;
			mOwner = owner;
		}
		
		/**
		 * Liefert das Table-Model.
		 * @return GeschaeftsobjektTableModel
		 */
		private GeschaeftsobjektTableModel<Benutzerobjekt> getTableModel() {
			return tableModel;
		}

		/**
		 * Setzt das Table-Model.
		 * @param model GeschaeftsobjektTableModel
		 */
		private void setTableModel(GeschaeftsobjektTableModel<Benutzerobjekt> model) {
			tableModel = model;
		}

		/**
		 * Liefert den Inhalt des Sets.
		 * @return GeschaeftsobjektSet mit Benutzerobjekt
		 */
		public GeschaeftsobjektSet<Benutzerobjekt> getSet() {
			return mSet;
		}

		/**
		 * Liefert das zugehörige Bdo (null für Klassen-Set).
		 * @return Benutzerobjekt
		 */
		public Benutzerobjekt getOwner() {
			return mOwner;
		}
		
		/**
		 * Prüft, ob dieses Set ein reiner Klassen-Set ist (kein Besitzer hat).
		 * @return boolean
		 */
		public boolean isClassSet() {
			// The owner is what tells the two kinds apart: the class-set constructor always sets
			// it to null, and the other constructor takes it from the caller.
			return mOwner == null;
		}
		
		/**
		 * Liefert das Klassen-Wrapper-Set.
		 * @return BdoSetAdapter
		 */
		public BdoSetAdapter getClassSet() {
			return mClassSet;
		}
		
		/**
		 * Liefert die Klasse des Sets.
		 * @return Class
		 */
		public Class<? extends Benutzerobjekt> getBdoClass() {
			return mClass;
		}
	
		/**
		 * Liefert die Bezeichnung des Sets.
		 * @return String
		 */
		@Override
		public String toString() {
			return name;
		}

	}
	
	/**
	 * Information zu einem Bdo-Knoten.
	 */
	static public class BdoInfo extends Info {
		
		private final Benutzerobjekt mBdo;
		
		private GeschaeftsobjektTableModel<Benutzerobjekt> tableModel;

		/**
		 * Konstruktor.
		 * @param bdo Benutzerobjekt
		 */
		private BdoInfo(Benutzerobjekt bdo) {
			mBdo = bdo;
		}

		/**
		 * Liefert das Bdo.
		 * @return Benutzerobjekt
		 */
		public Benutzerobjekt getBdo() {
			return mBdo;
		}

		/**
		 * Liefert das Table-Model.
		 * @return GeschaeftsobjektTableModel
		 */
		private GeschaeftsobjektTableModel<Benutzerobjekt> getTableModel() {
			return tableModel;
		}

		/**
		 * Setzt das Table-Model.
		 * @param model GeschaeftsobjektTableModel
		 */
		private void setTableModel(GeschaeftsobjektTableModel<Benutzerobjekt> model) {
			tableModel = model;
		}

		/**
		 * Liefert die Bezeichnung des Bdos.
		 * @return String
		 */
		@Override
		public String toString() {
			return mBdo.getName();
		}
	
	}
	
	/**
	 * Placeholder child with a null Bdo. Because it is a BdoInfo, isBdoNode reports true for it,
	 * but getBdo returns null, so lookups, removals and findPath all pass over it. Its only job is
	 * to keep an unloaded or empty node from being a leaf, so the JTree still draws an expand
	 * handle.
	 */
	static private class NullBdo extends BdoInfo {
		
		private NullBdo() {
			super(null);
		}
		
		/**
		 * The shared label has to come from here, because the inherited toString would call
		 * getName on the null Bdo.
		 */
		@Override
		public String toString() {
			return NO_BDO;
		}

	}

}
