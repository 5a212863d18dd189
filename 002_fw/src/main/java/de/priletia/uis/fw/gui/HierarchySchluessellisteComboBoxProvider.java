package de.priletia.uis.fw.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.tree.TreeModel;

/**
 * Class to manage the contents of a set of <code>JCombobox</code>s which represent
 * a hierarchy of a given <code>TreeModel<code>.<br>
 * By calling {@link #HierarchySchluessellisteComboBoxProvider(TreeModel, int)} you
 * provide a model and a maximum hierarchy depth. The given number of comboboxes
 * is created. Now, to fill the comboboxes with the hierachical data use {@link #setContentsForPath}.
 * To show the object at path <code>['a','b','c']</code>. The combobox at level 0 will show <code>'a'</code>,
 * the combobox at level 1 will show <code>'b'</code> and the combobox at level 2 will show <code>'c'</code>.<br>
 * call {@link #getComboBoxes()} to get the comboboxes you got.<br>
 * Each of them is a <code>SchluessellisteComboBox</code> One instance of {@link SchluessellisteComboBoxModel} is used
 * as model for each combobox. Each item contains an instance of a model provided via given
 * tree model.
 */
public class HierarchySchluessellisteComboBoxProvider {

    /**
     * Not final: setModel can replace the tree and rebuilds every box from the new root.
     */
    private TreeModel model;
    private final int maxDepth;
    private final FWComboBox<?>[] boxes;
    // Note: max array size is maxDepth-1
    // because each ComboActionListener listens to its next neighbour (to the right)
    private final ComboActionListener[] listeners;
    /**
     * Kept so setModel can repeat the constructor's clearing of selections.
     */
    private final boolean mWantSelection;
    private boolean mEventHandlingEnabled;

    /**
     * Constructs an instance using a given model to the given number of comboboxes.
     * @param model the TreeModel
     * @param assumedMaxDepth <code>int</code> the number of comboboxes to use
     */
    public HierarchySchluessellisteComboBoxProvider(TreeModel model, int assumedMaxDepth) {
        this(model, assumedMaxDepth, true);
    }

    /**
     * Constructs an instance using a given model to the given number of comboboxes.
     * @param model the TreeModel
     * @param assumedMaxDepth <code>int</code> the number of comboboxes to use
     * @param wantSelection boolean wether this hierarchy will contain objects that should me selectable; if false, no selection can be made
     */
    @SuppressWarnings("unchecked")
    public HierarchySchluessellisteComboBoxProvider(TreeModel model, int assumedMaxDepth, boolean wantSelection) {
        this.model = model;
        maxDepth = assumedMaxDepth;
        mWantSelection = wantSelection;
        boxes = new FWComboBox[maxDepth];
        // maxDepth must be at least 1, otherwise this throws NegativeArraySizeException.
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

        setContent(model.getRoot(), 0);
        if (!wantSelection) {
            for (i = 0; i < maxDepth; ++i) {
                boxes[i].setSelectedItem(null);
            }
        }
        mEventHandlingEnabled=true;
    }

    public void setModel(final TreeModel model) {
        // Restores the previous flag only if it was set, matching setContentsForPath.
        boolean wasEnabled = mEventHandlingEnabled;
        mEventHandlingEnabled = false;
        try {
            this.model = model;
            setContent(model.getRoot(), 0);
            if (!mWantSelection) {
                for (int i = 0; i < maxDepth; ++i) {
                    boxes[i].setSelectedItem(null);
                }
            }
        } finally {
            if (wasEnabled) {
                mEventHandlingEnabled = true;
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
        Object toBeAdded;
        int numOfElements;
        for (int level = depthLevel; level < maxDepth; ++level) {
            FWComboBox<?> box = boxes[level];
            // Captured before the model is replaced so an equal element in the new model stays
            // selected.
            selectedItem = box.getSelectedItem();
            // create a new model and fill it with children of parent
            numOfElements = (parent == null ? 0 : model.getChildCount(parent));
            ArrayList<Object> list = new ArrayList<Object>(numOfElements);
            for (int i = 0; i < numOfElements; ++i) {
                toBeAdded = model.getChild(parent, i);
                if (toBeAdded != null) {
                    list.add(toBeAdded);
                }
            }
            // The model may add a null element, so indices are taken from cModel rather than from
            // list.
            SchluessellisteComboBoxModel cModel = createComboBoxModel(parent, level, list.toArray());
            numOfElements = cModel.getSize();
            int indexToSelect = -1;

            if (selectedItem != null) {
                for (int i = 0; i < numOfElements; ++i) {
                    // check for identity and equality
                    if (selectedItem.equals(cModel.getElementAt(i))) {
                        indexToSelect = i;
                        break;
                    }
                }
            }
            // Falls back to the overridable default index only when the previous selection is
            // missing and the model is not empty; an empty model selects -1.
            if (indexToSelect < 0 && numOfElements > 0) {
                indexToSelect = getDefaultIndexToSelect(parent, level, cModel);
            }
            assignModel(box, cModel);
            box.setSelectedIndex(indexToSelect);

            // use the selectedItem as new head when setting content for next level
            parent = box.getSelectedItem();
        }
    }

    /**
     * Gets the defautl index to select in first time.
     * may be overridden to provide a default index different from 0 (which is the implementation provided)
     * @param parent <code>Object</code> the reference object
     * @param depthLevel <code>int</code> id of current level
     * @param cModel <code>SchluessellisteComboBoxModel</code>
     * @return int the index
     */
    protected int getDefaultIndexToSelect(Object parent, int depthLevel, SchluessellisteComboBoxModel cModel) {
        return 0;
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
        int numOfElements;

        numOfElements = (parent == null ? 0 : model.getChildCount(parent));
        if (depthLevel < pathFromRoot.length && numOfElements > 0) {
            // create a new model and fill it with children of parent
            ArrayList<Object> list = new ArrayList<Object>(numOfElements);
            Object toBeAdded;
            for (int i = 0; i < numOfElements; ++i) {
                toBeAdded = model.getChild(parent, i);
                if (toBeAdded != null) {
                    list.add(toBeAdded);
                }
            }
            // Index into the tree's children, which may include nulls; it is used only to fetch
            // the element and is then replaced by the position found in cModel.
            int indexToSelect = model.getIndexOfChild(parent, pathFromRoot[depthLevel]);
            selectedItem = indexToSelect < 0 ? null : model.getChild(parent, indexToSelect);
            SchluessellisteComboBoxModel cModel = createComboBoxModel(parent, depthLevel, list.toArray());
            numOfElements = cModel.getSize();

            if (selectedItem != null) {
                for (int i = 0; i < numOfElements; ++i) {
                    // check for identity and equality
                    if (selectedItem.equals(cModel.getElementAt(i))) {
                        // If the element is not found in cModel, the raw tree index is kept and
                        // used as is.
                        indexToSelect = i;
                        break;
                    }
                }
            }
            assignModel(boxes[depthLevel], cModel);
            boxes[depthLevel].setSelectedIndex(indexToSelect);
            if (depthLevel < maxDepth - 1) {
                // fill comboboxes recursively (but not the very last one)
                selectedItem = boxes[depthLevel].getSelectedItem();
                setContent(selectedItem, depthLevel + 1, pathFromRoot, collapse);
            }
        } else if (collapse) {
            setContent(parent, depthLevel);
        } else if (wantNullElement(parent, depthLevel)) {
            setContent(parent, depthLevel);
            boxes[depthLevel].setSelectedItem(null);
        } else {
            for (int i = depthLevel; i < maxDepth; ++i) {
                // A null parent is passed so wantNullElement overrides can still decide whether an
                // empty level offers a null entry.
                assignModel(boxes[i], createComboBoxModel(null, i, new Object[0]));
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
    public FWComboBox<?>[] getComboBoxes() {
        return boxes;
    }

    /**
     * Method to create a new combobox.<br>
     * Note: this method does not set a renderer and will not set any model to the created {@link SchluessellisteComboBox}!
     * The created {@link SchluessellisteComboBox} is not attached to the GUI! This method may be overriden
     * to change the behaviour or to set a custom renderer.
     *
     * @param depthLevel <code>int</code> the hierarchy level
     * @return SchluessellisteComboBox the instance to uses
     */
    protected SchluessellisteComboBox createComboBox(int depthLevel) {
        return new SchluessellisteComboBox();
    }

    /**
     * create model from given content.
     * may be overriden
     * @param parent <code>Object</code> the parent or null
     * @param depthLevel <code>int</code> level of combo
     * @param content <code>Object[]</code> content
     */
    protected SchluessellisteComboBoxModel createComboBoxModel(Object parent, int depthLevel, Object[] content) {
        // The null-element choice is made for each rebuild, so an override can vary it by parent
        // and level.
        return new SchluessellisteComboBoxModel(content, wantNullElement(parent, depthLevel));
    }

    /**
     * specifies wether to offer a null elemnt at combo of given level or not.
     * The returned value may depend on parent, depth or combinations of.
     * @param parent <code>Object</code> the parent or null
     * @param depthLevel <code>int</code> level of combo
     */
    protected boolean wantNullElement(Object parent, int depthLevel) {
        return false;
    }

    /**
     * assigns model to combobox, using the setModel of SchluessellisteComboBox
     * if the combobox is one
     */
    private void assignModel(FWComboBox box, SchluessellisteComboBoxModel model) {
        // Uses SchluessellisteComboBox.setModel, which takes the specific model type, instead of
        // the generic JComboBox.setModel.
        if (box instanceof SchluessellisteComboBox) {
            ((SchluessellisteComboBox) box).setModel(model);
        } else {
            box.setModel(model);
        }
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
            if (!mEventHandlingEnabled)
                return;
            
            mEventHandlingEnabled = false;
            try {
                Object o = boxes[level].getSelectedItem();
                setContent(o, level + 1);
            } finally {
                mEventHandlingEnabled = true;
            }
        }
    }

}
