package de.priletia.uis.fw.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.tree.TreeModel;

/**
 * Class to manage the contents of a set of <code>JCombobox</code>s which represent
 * a hierarchy of a given <code>TreeModel<code>.<br>
 * By calling {@link #HierarchyComboBoxProvider(TreeModel, int)} you
 * provide a model and a maximum hierarchy depth. The given number of comboboxes
 * is created. Now, to fill the comboboxes with the hierachical data use {@link #setContentsForPath}.
 * To show the object at path <code>['a','b','c']</code>. The combobox at level 0 will show <code>'a'</code>,
 * the combobox at level 1 will show <code>'b'</code> and the combobox at level 2 will show <code>'c'</code>.<br>
 * call {@link #getComboBoxes()} to get the comboboxes you got.<br>
 * Each of them is a <code>FWComboBox<Object></code> One instance of {@link DefaultComboBoxModelAdapter} is used
 * as model for each combobox. Each item contains an instance of a model provided via given
 * tree model.
 */
@Deprecated
public class HierarchyComboBoxProvider {

	private final TreeModel model;
	private final int maxDepth;
	/**
	 * One box per level, boxes[0] shows the root's children; the length equals maxDepth.
	 */
	private final FWComboBox<Object>[] boxes;
        // Note: max array size is maxDepth-1
        // because each ComboActionListener listens to its next neighbour (to the right)
	private final ComboActionListener[] listeners;
	/**
	 * Per-level flag that makes setContent prepend a NullElement to rebuilt models.
	 */
	private final boolean[] addNullElements;
        /**
         * Guards against re-entrance: while false, listeners ignore action events fired by
         * programmatic selection changes.
         */
        private boolean mEventHandlingEnabled;

    /**
     * Constructs an instance using a given model to the given number of comboboxes.
     * @param model the TreeModel
     * @param assumedMaxDepth <code>int</code>
     * 			   the number of comboboxes to use
     */
    public HierarchyComboBoxProvider(TreeModel model, int assumedMaxDepth) {
        this(model, assumedMaxDepth, true);
    }

    /**
     * Constructs an instance using a given model to the given number of comboboxes.
     * @param model the TreeModel
     * @param assumedMaxDepth <code>int</code>
     * 			   the number of comboboxes to use
     * @param wantSelection boolean wether this hierarchy will contain objects that should me selectable; if false, no selection can be made
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public HierarchyComboBoxProvider(TreeModel model, int assumedMaxDepth, boolean wantSelection) {
        this.model = model;
        maxDepth = assumedMaxDepth;
        // assumedMaxDepth must be at least 1; with 0 the listener array size of -1 throws
        // NegativeArraySizeException.
        boxes = new FWComboBox[maxDepth];
        addNullElements = new boolean[maxDepth];
        // The last box gets no listener since it has no right-hand neighbour to refill.
        listeners = new ComboActionListener[maxDepth - 1];
        // note: we need one listener less because each
        // ComboActionListener listens to its next neighbour (to the right)
        int i = 0, depth = maxDepth - 1;
        for (; i < depth; ++i) {
            boxes[i] = createComboBox(i);
            listeners[i] = new ComboActionListener(i);
            boxes[i].addActionListener(listeners[i]);
        }
        // create the last combobox
        boxes[i] = createComboBox(i);

        // This runs before event handling is enabled, so selections made here do not trigger the
        // listeners; setContent fills all levels itself.
        setContent(model.getRoot(), 0);
        if (!wantSelection) {
            for (i = 0; i < maxDepth; ++i) {
                boxes[i].setSelectedItem(null);
            }
        }
        mEventHandlingEnabled=true;
    }

    /**
     * enables/disables null element for given level.<br>
     * IF null elements are enabled (to avoid performing this test) the combo's model should implement <code>MutableComboBoxModel</code>.
     */
    @SuppressWarnings("unchecked")
    public void setNullElement(boolean enable, int depthLevel) {
        // Enabling affects the current model immediately; disabling does not remove an existing
        // NullElement, it only stops adding one on later rebuilds.
        addNullElements[depthLevel] = enable;
        if (enable) {
            ComboBoxModel<?> model = boxes[depthLevel].getModel();
            if (model instanceof MutableComboBoxModel) {
                addNullElement((MutableComboBoxModel<Object>) model);
            }
        }
    }

    /**
     * sets content for the first combobox with given model and for the next comboboxes
     * for each child of the currently selected item in the preceding combobox that is
     * an member of the tree.
     * @param parent
     * @param depthLevel
     */
    private void setContent(Object parent, int depthLevel) {
        Object selectedItem;
        int offset;
        // Rebuilds every level from depthLevel to the last, each level using the selection of the
        // one before as its parent.
        for (int level = depthLevel; level < maxDepth; ++level) {
            FWComboBox<Object> box = boxes[level];
            // create a new model and fill it with children of parent
            DefaultComboBoxModelAdapter cModel = new DefaultComboBoxModelAdapter();
            int numOfElements = (parent == null ? 0 : model.getChildCount(parent));
            int indexToSelect = -1;
            Object toBeAdded;
            if (numOfElements > 0) {
                // Read before the model is replaced so the previous choice can be kept when it is
                // still among the new children.
                selectedItem = box.getSelectedItem();
                for (int i = 0; i < numOfElements; ++i) {
                    toBeAdded = model.getChild(parent, i);
                    if (toBeAdded != null) {
                        // check for identity and equality
                        cModel.addElement(model.getChild(parent, i));
                        if (toBeAdded.equals(selectedItem)) {
                            // i counts raw child indices, including skipped null children, so it
                            // can differ from the position in cModel when a null child comes
                            // first.
                            indexToSelect = i;
                        }
                    }
                }
                offset = 0;
                if (addNullElements[level]) {
                    // Returns 1 when a NullElement was inserted at index 0, so the matched index
                    // shifts by one; for example, a match at 2 becomes 3.
                    offset = addNullElement(cModel);
                }
                if (indexToSelect >= 0) {
                    indexToSelect += offset;
                } else {
                    // If there is no previous match, the first entry is selected, which is the
                    // NullElement when one was added.
                    indexToSelect = 0;
                }
                box.setModel(cModel);
                // fire action event
                box.setSelectedIndex(indexToSelect);
            } else {
                box.setModel(cModel);
                // A parent with no children leaves this level empty; the next level then gets a
                // null parent and is emptied too.
                box.setSelectedItem(null);
            }

            // use the selectedItem as new head when setting content for next level
            parent = box.getSelectedItem();
        }
    }

    /**
     * sets content for the comboboxes with given model up to given depthLevel.
     * Each combobox on a level lower than depthLevel will be cleared.
     * @param parent <code>Object</code> the reference node
     * @param depthLevel <code>int</code> the level to start
     * @param pathFromRoot <code>Object[]</code> the path to use
     * @param collapse <code>boolean</code>
     */
    private void setContent(Object parent, int depthLevel, Object[] pathFromRoot, boolean collapse) {
        Object selectedItem;
        int offset;

        // Descends along pathFromRoot one level per call; the root itself has no combobox.
        int numOfElements = (parent == null ? 0 : model.getChildCount(parent));
        if (depthLevel < pathFromRoot.length && numOfElements > 0) {
            // create a new model and fill it with children of parent
            DefaultComboBoxModelAdapter cModel = new DefaultComboBoxModelAdapter();
            for (int i = 0; i < numOfElements; ++i) {
                cModel.addElement(model.getChild(parent, i));
            }
            // Index is -1 when the path element is not a child of parent; setSelectedIndex(-1)
            // then clears the selection.
            int indexToSelect = model.getIndexOfChild(parent, pathFromRoot[depthLevel]);
            offset = 0;
            if (addNullElements[depthLevel]) {
                offset = addNullElement(cModel);
            }
            if (indexToSelect >= 0) {
                indexToSelect += offset;
            }
            boxes[depthLevel].setModel(cModel);
            // fire action event
            boxes[depthLevel].setSelectedIndex(indexToSelect);

            // fill comboboxes recursively (but not the very last one)
            if (depthLevel < maxDepth - 1) {
                // The adapter returns null for a selected NullElement, so the next level receives
                // a null parent and gets no content.
                selectedItem = boxes[depthLevel].getSelectedItem();
                setContent(selectedItem, depthLevel + 1, pathFromRoot, collapse);
            }
        } else if (collapse) {
            // Path ended or the node has no children: the remaining levels fall back to default
            // selection, starting at this level.
            setContent(parent, depthLevel);
        } else {
        	for (int i = depthLevel; i < maxDepth; ++i) {
        		// Without collapse, this level and all deeper ones are left with empty models.
        		boxes[i].setModel(new DefaultComboBoxModelAdapter());
        	}
        }
    }

    /**
     * sets the contents of the comboboxes to given path by using a (copy of) the current
     * model.<br>
     * The path has to be startinng from root.<br>
     * Keep in mind that the root node ist not represented by any combobox but used internally!<br>
     * <code>Example<br>
     * <pre>
     * foo
     * +-----bar1
     * |     |
     * |     +--bar2
     * |         |
     * |         +--bar3
     * |
     * +-----....
     * </pre>
     * The tree contains the root 'foo' which has 2 children: 'bar1' and '...'. If you give
     * a path {'bar1', 'bar2', 'bar3'} this method will set the content of the first combobox to ({bar1})
     * the second to ({bar2}) and the third to ({bar3}).
     * @param pathFromRoot <code>Object[]</code>
     * @see #setContentsForPath(Object[], boolean)
     */
    public void setContentsForPath(Object[] pathFromRoot) {
        setContentsForPath(pathFromRoot, false);
    }

    /**
     * sets the contents of the comboboxes to given path by using a (copy of) the current
     * model.<br>
     * The path has to be startinng from root.<br>
     * Keep in mind that the root node ist not represented by any combobox but used internally!<br>
     * <code>Example<br>
     * <pre>
     * foo
     * +-----bar1
     * |     |
     * |     +--bar2
     * |         |
     * |         +--bar3
     * |
     * +-----....
     * </pre>
     * The tree contains the root 'foo' which has 2 children: 'bar1' and '...'. If you give
     * a path {'bar1', 'bar2', 'bar3'} this method will set the content of the first combobox to ({bar1})
     * the second to ({bar2}) and the third to ({bar3}).
     * @param pathFromRoot <code>Object[]</code>
     * @param collapse <code>boolean</code> wat to do when path is not fully available
     * 	if set the contents of each combobox up to the reached level will be built and the indexes set
     *  according to the given path. The <code>TreeModel</code> must support <code>getIndexOfChild</code><br>
     *  If collapse is not set <b>all</b> comboboxes affected will be cleared
     */
    public void setContentsForPath(Object[] pathFromRoot, boolean collapse) {
        // Disabled while rebuilding so setSelectedIndex calls do not trigger listeners; restored
        // only if it was on before, which keeps nested calls from re-enabling it early.
        boolean wasEnabled = mEventHandlingEnabled;
        mEventHandlingEnabled = false;
        try {
            setContent(model.getRoot(), 0, pathFromRoot, collapse);
        } finally {
            if (wasEnabled) {
                mEventHandlingEnabled = true;
            }
        }
    }

    /**
     * returns the array of comboboxes
     */
    public FWComboBox<Object>[] getComboBoxes() {
        return boxes;
    }

    /**
     * Method to create a new combobox.<br>
     * Note: this method does not set a renderer and will not set any model to the created {@link FWComboBox}!
     * The created {@link FWComboBox} is not attached to the GUI! This method may be overriden
     * to change the behaviour or to set a custom renderer.
     *
     * @param depthLevel <code>int</code> the hierarchy level
     * @return FWComboBox the instance to uses
     */
    protected FWComboBox<Object> createComboBox(int depthLevel) {
        return new FWComboBox<>();
    }

    /**
     * adds a null element to the given model if it is not already contained.
     * the null element is always the first element
     */
    public int addNullElement(MutableComboBoxModel<Object> model) {
        // Idempotent: an existing NullElement anywhere in the model leaves the model unchanged and
        // returns 0 as the index offset.
        int size = model.getSize();
        for (int i = 0; i < size; ++i) {
            Object elem = model.getElementAt(i);
            if (elem instanceof SchluessellisteListModel.NullElement) {
                return 0;
            }
        }

        model.insertElementAt(new SchluessellisteListModel.NullElement(), 0);
        return 1;
    }

    // --------------------------------------------------------------
    /**
     * <code>ActionListener</code> that sets content for the next combobox.<br>
     * It is attached to each combobox (except the last one)
     */
    private class ComboActionListener implements ActionListener {

        private final int level;

        ComboActionListener(int level) {
            this.level = level;
        }

        public void actionPerformed(ActionEvent evt) {
            // Ignores events caused by our own model or selection changes, which would otherwise
            // recurse into setContent.
            if (!mEventHandlingEnabled)
                return;
            
            mEventHandlingEnabled = false;
            try {
                Object o = boxes[level].getSelectedItem();
                setContent(o, level + 1);
            } finally {
                // Re-enabled unconditionally, unlike setContentsForPath, which restores the
                // previous state.
                mEventHandlingEnabled = true;
            }
        }
    }

    // --------------------------------------------------------------------
    /**
     * Adaption of {@link javax.swing.DefaultComboBoxModel} that has a
     * special method <code>getSelectedItem</code> which will return null
     * if the internal (simple) object 'NullElement' is currently selected.
     */
    private static class DefaultComboBoxModelAdapter extends DefaultComboBoxModel<Object> {

    	private static final long serialVersionUID = 7071370485484855241L;

		public DefaultComboBoxModelAdapter() {
            super();
        }

        public void addElement(Object s) {
            // Null children are stored as NullElement, since DefaultComboBoxModel cannot hold a
            // meaningful null entry.
            super.addElement(s == null ? new SchluessellisteListModel.NullElement() : s);
        }

        public Object getSelectedItem() {
            // A selected NullElement is reported as null, so callers and the next level see "no
            // selection".
            Object o = super.getSelectedItem();
            if (o instanceof SchluessellisteListModel.NullElement) {
                o = null;
            }
            return o;
        }
    }
}
