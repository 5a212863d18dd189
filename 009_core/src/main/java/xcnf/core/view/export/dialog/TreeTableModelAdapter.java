/*
 * Turns the flat rows of a ViewModel into a tree for a SwingX tree table. The constructor asks the
 * hierarchy provider for each row's node id and parent id. Each row becomes a leaf under a group
 * node that is created on demand, and top-level items hang under a synthetic root. Column 0 is the
 * hierarchical column and shows each node's text. Columns 1..n map to model columns found by name,
 * and reads, edit checks and writes on row nodes go to the model through that mapping. A text
 * selector only greys out unselected rows in column 0; it never removes nodes. The tree is built
 * once, and listener registration does nothing, so later model changes never reach the view.
 */
package xcnf.core.view.export.dialog;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.TreeTableModel;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.TextSelector;

final class TreeTableModelAdapter implements TreeTableModel {

	private final ViewModel model;
	private final int[] columnMapping;
	private final int groupColumn;
	private final String[] additionalColumnNames;
	/**
	 * Maps each group id to its one node, filled while the tree is built, so rows sharing a parent
	 * id land under the same group.
	 */
	private final Map<Object, Node> groups = new ConcurrentHashMap<>();
	/**
	 * Replaced by setSelector and read only by getValueAt for column 0.
	 */
	private Predicate<Node> selectorPredicate;
	private final Node rootNode = new Node(Node.ROOT_NODE_ID, -1, "");
	private static final String NOT_SELECTED_FORMAT = "<html><font color=#dddddd>%s</html>";
	private boolean isEditable = true;

	TreeTableModelAdapter(ViewModel model, IHierarchyProvider hierarchy, String nameColumn, String... columns) {
		this.model = model;
		groupColumn = -1;
		// Slot 0 is the hierarchical column and the remaining slots follow the given names, so two
		// names give a length of 3.
		columnMapping = new int[columns.length + 1];
		additionalColumnNames = columns.clone();
		// Starts with a predicate that passes every node, so column 0 renders plain until a real
		// selector is set.
		setSelector(null);
		initializeColumnMapping();

		int nameColumnIdx = model.findColumn(nameColumn);
		initializeNodes(hierarchy, nameColumnIdx);
	}

	/**
	 * Group and root nodes (negative row index) always pass, and rows pass when the selector is
	 * null, disabled, or matches the node's display text; the new predicate applies from the next
	 * getValueAt call.
	 */
	void setSelector(TextSelector selector) {
		selectorPredicate = (Node input) -> {
			if (selector == null || !selector.isEnabled()) {
				return true;
			}
			boolean isGroupNode = input.rowIdx < 0;
			return isGroupNode || selector.rowSelected(input.getSortString());
		};
	}

	private void initializeNodes(IHierarchyProvider hierarchy, int nameColumn) {
		hierarchy.initWithModel(model);
		for (int row = 0; row < model.getRowCount(); row++) {
			// A row whose value in model column 14 is true gets no node at all.
			Boolean dependentColumn = (Boolean) model.getValueAt(row, 14);
			if (dependentColumn) {
				continue;
			}

			Object nodeId = hierarchy.getNodeId(row);
			String nodeDisplayString = model.getValueAt(row, nameColumn).toString();
			// Only the first non-empty line of the name cell is kept: "Alpha\nBeta" gives "Alpha",
			// "\nBeta" gives "Beta", and empty text gives "".
			String firstNodeDisplayElement = Iterables.getFirst(Splitter.on('\n').omitEmptyStrings().split(nodeDisplayString), "");
			Node rowNode = new Node(nodeId, row, firstNodeDisplayElement);

			Object groupId = hierarchy.getParentNodeId(row);
			Node groupNode = getOrCreateGroupNode(hierarchy, groupId);

			groupNode.addChild(rowNode);
		}
	}

	/**
	 * A null id means top level and returns the root. A new group is stored in groups before its
	 * own parent is resolved, and it is linked to that parent only when created, so later calls
	 * with the same id reuse it without adding it twice. Parents are created recursively until a
	 * null parent id is reached.
	 */
	private Node getOrCreateGroupNode(IHierarchyProvider hierarchy, Object groupId) {
		if (groupId == null) {
			return rootNode;
		}

		Node groupNode = groups.get(groupId);
		if (groupNode == null) {
			String displayString = hierarchy.getNodeDisplayName(groupId);
			groupNode = new Node(groupId, -1, displayString);
			groups.put(groupId, groupNode);

			Object parentNodeId = hierarchy.getParentNodeId(groupId);
			Node parentNode = getOrCreateGroupNode(hierarchy, parentNodeId);
			parentNode.addChild(groupNode);
		}
		return groupNode;
	}

	private void initializeColumnMapping() {
		// groupColumn is -1, so slot 0 points at no model column.
		columnMapping[0] = groupColumn;
		int columnIndex = 1;
		for (final String col : additionalColumnNames) {
			columnMapping[columnIndex++] = model.findColumn(col);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getColumnClass(final int column) {
		return model.getColumnClass(columnMapping[column]);
	}

	@Override
	public int getColumnCount() {
		return columnMapping.length;
	}

	@Override
	public String getColumnName(final int column) {
		return column == 0 ? "" : model.getColumnName(columnMapping[column]);
	}

	@Override
	public int getHierarchicalColumn() {
		return 0;
	}

	@Override
	public Object getValueAt(final Object node, final int column) {
		Node aNode = (Node) node;
		// Root and group nodes show only their text in column 0 and null in every other column.
		if (aNode.rowIdx < 0) {
			return column == 0 ? aNode.sortString : null;
		}
		if (column == 0) {
			// An unselected "Alpha" becomes NOT_SELECTED_FORMAT filled with Alpha, which renders
			// in light grey.
			return selectorPredicate.test(aNode) ? aNode.sortString : String.format(NOT_SELECTED_FORMAT, aNode.sortString);
		}
		return model.getValueAt(aNode.rowIdx, columnMapping[column]);
	}

	@Override
	public boolean isCellEditable(final Object node, final int column) {
		if (!isEditable) {
			return false;
		}
		final int rowIndex = ((Node) node).rowIdx;
		// Only row nodes outside column 0 can be edited, and only when the model allows it and
		// setEditable has not turned editing off.
		return (rowIndex >= 0 && column != 0 && (model.isCellEditable(rowIndex, columnMapping[column])));
	}

	@Override
	public void setValueAt(final Object value, final Object node, final int column) {
		// Follows the same structural rule as isCellEditable: group nodes and column 0 reject
		// every write.
		if (((Node) node).rowIdx < 0 || column <= 0) {
			throw new IllegalArgumentException();
		}
		model.setValueAt(value, ((Node) node).rowIdx, columnMapping[column]);
	}

	@Override
	public Node getRoot() {
		return rootNode;
	}

	@Override
	public Node getChild(Object parent, int index) {
		return ((Node) parent).getChild(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((Node) parent).getChildCount();
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((Node) node).getChildCount() == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// Not used for the moment
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		// The count of children sorting before the child equals its index in the array getChild
		// copies from the same sorted set; for children "A", "B", "C", the headSet of "C" has 2
		// entries, so the index is 2.
		return (((Node) parent).children.headSet((Node) child)).size();
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener) {
		// Not used for the moment
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener) {
		// Not used for the moment
	}

	public void setEditable(boolean editable) {
		isEditable = editable;
	}

	/**
	 * rowIdx is the model row for leaves and -1 for root and group nodes; sortString is both the
	 * shown text and the order key among siblings.
	 */
	private static final class Node implements Comparable<Node> {
		public static final String ROOT_NODE_ID = "XXXXXX";

		private final Object nodeId;
		/**
		 * Ordered by sortString, then by row index, so rows with equal display text are all kept.
		 */
		private final SortedSet<Node> children = new TreeSet<>();
		final int rowIdx;
		private final String sortString;
		private boolean dirty = true;
		/**
		 * Sorted snapshot of children for index access; it is rebuilt lazily.
		 */
		private Node[] childArray;

		Node(Object nodeId, int rowIdx, String sortString) {
			this.nodeId = nodeId;
			this.rowIdx = rowIdx;
			this.sortString = sortString;
		}

		Node getChild(int index) {
			// addChild sets dirty, so the array is recopied only on the first access after a
			// change.
			if (dirty || childArray == null) {
				childArray = new Node[children.size()];
				children.toArray(childArray);
				dirty = false;
			}
			return childArray[index];
		}

		void addChild(Node node) {
			children.add(node);
			dirty = true;
		}

		@Override
		public int hashCode() {
			return nodeId == null ? 0 : nodeId.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			// Equality and hash depend on nodeId alone, while the TreeSet of children orders and
			// de-duplicates through compareTo.
			return obj instanceof Node nodeObj ? nodeId.equals(nodeObj.nodeId) : super.equals(obj);
		}

		@Override
		public int compareTo(final Node node) {
			if (this == node) {
				return 0;
			} else if (node == null) {
				return -1;
			}
			int result = Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(getSortString(), node.getSortString());
			// Ties on text are broken by row index, so "A" at row 3 sorts before "A" at row 7.
			return result != 0 ? result : Integer.compare(rowIdx, node.rowIdx);
		}

		public String getSortString() {
			return sortString;
		}

		public int getChildCount() {
			return children.size();
		}
	}
}
