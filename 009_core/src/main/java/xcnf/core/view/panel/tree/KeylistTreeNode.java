/*
 * Tree node for one keylist row, holding the row's key and number, its validity, and a cached full
 * list of children so that its visible children can be filtered by text and later restored.
 * setModel places a node under its parent row's node and creates the parent chain on demand. sort
 * reorders the children once through Utilities.sortObject using their row numbers, and fills the
 * cache. select then rebuilds or narrows the visible children from that cache by matching each
 * child's display value against a pattern built from the filter text. Filtering touches only one
 * node's direct children; callers notify the tree model.
 */
package xcnf.core.view.panel.tree;

import com.google.common.base.Strings;

import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.TextSelector;

public final class KeylistTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1;

    /**
     * Row of this node in the base model, set by setModel and used by KeylistTree to read the
     * parent key.
     */
    private int myRow;
    private final Object myKey;
    /**
     * Full child list captured by sort; it stays null for leaves, so loadAll and compareAll do
     * nothing on them.
     */
    private KeylistTreeNode[] myNodes;
    /**
     * Last filter text applied; select compares the next text with it to decide whether narrowing
     * the current children is enough.
     */
    private String myText;
    /**
     * Starts as the wildcard string from the settings and is only read or changed through its
     * accessors.
     */
    private String myTemplate;
    private boolean mySelected;
    private boolean myValid;
    private boolean sorted;

    KeylistTreeNode(final Object userObject, final Object key, final boolean allowsChildren) {
        super(userObject, allowsChildren);
        // initialize myText
        myText = "";
        // initialize myTemplate
        myTemplate = XCNFSettings.getInstance().getWildcardString();
        // store key
        myKey = key;
    }

    /**
     * Returns true when this node belongs under root, false once it was added to its parent's
     * node. Example: row 0 names row 1 as parent, and row 1 has no parent key. nodes[1] is created
     * here, its own setModel returns true so it is added to root, this node is added to nodes[1]
     * and false is returned.
     */
    boolean setModel(final KeylistTreeNode root, final KeylistTreeNode[] nodes, final Keylist keylist, final ViewModel model, final int row, final int column, final int validIndex) {
        myRow = row;
        // read validity
        myValid = validIndex == -1 || ((Boolean) model.getValueAt(row, validIndex));
        // read parent key
        final Object parentKey = model.getValueAt(row, column);
        // check if parent key exists
        if (parentKey == null) {
            return true;
        }
        // read parent key index
        final int parentRow = keylist.getRow(parentKey);
        if (parentRow == -1) {
            Global.err(model.getViewContext(), "can't resolve key " + parentKey);
            return true;
        }
        // add node to parent structure
        if (nodes[parentRow] == null) {
            // The recursion creates missing ancestors first, so every node in the chain is
            // attached before this node joins its parent.
            nodes[parentRow] = new KeylistTreeNode(keylist.getValue(parentKey), parentKey, true);
            if (nodes[parentRow].setModel(root, nodes, keylist, model, parentRow, column, validIndex)) {
                // parent has no parent of its own: attach it to the root
                root.add(nodes[parentRow]);
            }
        }
        // add leaf node to structure parent node
        nodes[parentRow].add(this);
        return false;
    }

    Object getKey() {
        return myKey;
    }

    void sort() {
        if (sorted) {
            return;
        }
        if (!isLeaf()) {
            final int childs = getChildCount();
            // Row numbers are gathered in child order, so they line up with the array that
            // cacheChilds fills in the same order.
            final int[] row = new int[childs];
            for (int i = 0; i < childs; i++) {
                row[i] = ((KeylistTreeNode) getChildAt(i)).getRow();
            }
            // cache nodes
            cacheChilds();
            // sort
            Utilities.sortObject(row, myNodes);
            // refresh structure
            removeAllChildren();
            for (KeylistTreeNode myNode : myNodes) {
                add(myNode);
            }
        }
        sorted = true;
    }

    private void cacheChilds() {
        myNodes = new KeylistTreeNode[getChildCount()];
        for (int i = 0; i < myNodes.length; i++) {
            myNodes[i] = (KeylistTreeNode) getChildAt(i);
        }
    }

    public void setTemplate(final String template) {
        myTemplate = template;
    }

    public String getTemplate() {
        return myTemplate;
    }

    public void setSelected(final boolean selected) {
        mySelected = selected;
    }

    public boolean isSelected() {
        return mySelected;
    }

    public boolean isValid() {
        return myValid;
    }

    int getRow() {
        return myRow;
    }

    /**
     * null text restores every cached child. Any other text filters either all cached children or,
     * in one narrowing case, only the children still shown.
     */
    void select(final String text, final boolean stateChanged) {

        // no filter text
        if (text == null) {
            // restore all records for this node
            loadAll();
        }
        // text was changed
        else {
            if (!stateChanged) {
                final int textLength = text.length();
                final int myL = myText.length();
                // Narrowing applies when the state did not change, the new text is the previous
                // text plus one more wildcard symbol, and the previous text already ended with
                // that symbol. Example: with a previous text of "ab" followed by the symbol, the
                // new text is "ab" and the symbol twice.
                if (myL > 0 && textLength == myL + 1 && text.charAt(textLength - 1) == XCNFSettings.getInstance().getWildcardSymbol() && myText.charAt(myL - 1) == XCNFSettings.getInstance().getWildcardSymbol() && text.substring(0, textLength - 1).equals(myText.substring(0, textLength - 1))) {
                    // Only the children still attached are tested, so children removed by the
                    // previous filter stay out.
                    compareCurrent(text);
                    myText = text;
                    return;
                }
            }
            compareAll(text);
            myText = text;
        }
    }

    private void loadAll() {
        if (myNodes == null) {
            return;
        }
        removeAllChildren();
        for (KeylistTreeNode myNode : myNodes) {
            add(myNode);
        }
    }

    /**
     * Rebuilds the children from the full cache, keeping only those whose display value matches.
     */
    private void compareAll(final String text) {
        if (myNodes == null) {
            return;
        }
        removeAllChildren();
        // compare node before adding to structure
        final Pattern pattern = prepare(text);
        for (KeylistTreeNode myNode : myNodes) {
            if (matchesPattern(pattern, (String) myNode.getUserObject())) {
                add(myNode);
            }
        }
    }

    private void compareCurrent(final String text) {
        final Pattern pattern = prepare(text);
        final int childs = getChildCount();
        // Walks backwards so that removing a child does not shift the indexes still to be visited.
        for (int i = childs - 1; i >= 0; i--) {
            final KeylistTreeNode child = (KeylistTreeNode) getChildAt(i);
            if (!matchesPattern(pattern, (String) child.getUserObject())) {
                child.removeFromParent();
            }
        }
    }

    /**
     * A null pattern accepts any non-null display value; otherwise the lowercased value must match
     * the whole pattern, so the match is case-insensitive only because prepare also lowercases the
     * pattern.
     */
    private static boolean matchesPattern(final Pattern pattern, final String text) {
        if (pattern != null) {
            return pattern.matcher(Strings.nullToEmpty(text).toLowerCase()).matches();
        }
        return text != null;
    }

    private static Pattern prepare(final String text) {
        // Text equal to the bare wildcard string gives no pattern, so it lets every child with a
        // value through.
        if (text.equals(XCNFSettings.getInstance().getWildcardString())) {
            return null;
        }
        final String tpl = TextSelector.translateTemplate(text).toLowerCase();
        return Pattern.compile(tpl);
    }
}
