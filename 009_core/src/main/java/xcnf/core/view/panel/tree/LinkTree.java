/*
 * Tree of the links reachable from a view, used to choose a set of links and store that choice as
 * text. make lists the root view's qualifying links, and each link node gets a placeholder child
 * so it can be expanded. The will-expand listener replaces the placeholder with the link's own
 * links read from the ViewCache, so levels are read only when needed. save writes the selected
 * nodes as link names with nested bracket groups; load reads such text back, expanding nodes as it
 * goes so their children exist before names are compared.
 */
package xcnf.core.view.panel.tree;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.link.LinkDesc;

public final class LinkTree extends JTree {

    private static final long serialVersionUID = 1;
    /**
     * Marker user object of placeholder children; it is a plain Object, so equals matches only
     * this instance.
     */
    private static final Object LINK_USER_OBJECT = new Object();

    /**
     * Used by fillNode to reach the ViewCache.
     */
    private final ViewContext context;

    private LinkTree(final ViewContext context, final TreeModel model) {
        super(model);
        this.context = context;
        addTreeWillExpandListener(new TreeWillExpandListener() {

            @Override
            public void treeWillExpand(final TreeExpansionEvent event) {
                final TreePath treePath = event.getPath();
                LinkTreeNode linkTreeNode = (LinkTreeNode) treePath.getLastPathComponent();
                // Only a node whose single child is the placeholder is filled, so expanding a
                // filled node again keeps its children and their selection.
                if (!linkTreeNode.isLeaf() && linkTreeNode.getChildCount() == 1) {
                    LinkTreeNode firstChild = (LinkTreeNode) linkTreeNode.getChildAt(0);
                    if (LINK_USER_OBJECT.equals(firstChild.getUserObject())) {
                        fillNode(linkTreeNode);
                    }
                }
            }

            @Override
            public void treeWillCollapse(final TreeExpansionEvent event) {
                // NOOP
            }
        });
    }

    /**
     * The root carries the starting view; its children are the links of that view, in the order of
     * linkDescs.
     */
    public static LinkTree make(final ViewContext context, final String viewName, final LinkDesc[] linkDescs) {

        // create root structure
        final LinkTreeNode root = new LinkTreeNode("root", true);
        // The root is selected so that save descends into its children.
        root.setSelected(true);
        root.setViewName(viewName);

        // read all linkDescs
        int count = 0;
        for (LinkDesc linkDesc : linkDescs) {
            // Only links of type 2 with a label and the export flag become nodes; fillNode also
            // requires a null where template.
            if (linkDesc.linkType == 2 && linkDesc.buttonLabel != null && linkDesc.exportLink) {
                final LinkTreeNode child = new LinkTreeNode(linkDesc.buttonLabel, true);
                child.setLinkName(linkDesc.linkName);
                child.setViewName(linkDesc.detailView);
                root.insert(child, count++);
                // add dummy node
                child.insert(new LinkTreeNode(LINK_USER_OBJECT, false), 0);
            }
        }

        // create model
        final DefaultTreeModel model = new DefaultTreeModel(root);

        // create tree view
        final LinkTree tree = new LinkTree(context, model);
        // set properties and install editor
        tree.setRootVisible(false);
        tree.setCellRenderer(new SelectableTreeNodeRenderer());
        // Editing is enabled and a SelectableTreeNodeEditor is applied to this tree.
        tree.setEditable(true);
        final SelectableTreeNodeEditor editor = new SelectableTreeNodeEditor();
        editor.applyTo(tree);

        // return LinkTree
        return tree;
    }

    /**
     * Reads whitespace-separated tokens such as "[ a [ b ] c ]" and selects the matching nodes
     * below the root. Text that does not begin with "[" changes nothing.
     */
    public void load(final String desc) {
        if (desc == null) {
            return;
        }
        final Iterator<String> splittedDesc = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(desc).iterator();
        if (!splittedDesc.hasNext()) {
            return;
        }
        try {
            String token = splittedDesc.next();
            if ("[".equals(token)) {
                token = splittedDesc.next();
                token = loadNode(splittedDesc, token, (LinkTreeNode) getModel().getRoot());
                if (!"]".equals(token)) {
                    throw new IllegalArgumentException();
                }
            }
        }
        catch (IllegalArgumentException | NoSuchElementException exc) {
            // Running out of tokens or a group not closed by "]" both end here, wrapped with the
            // whole description.
            throw new IllegalArgumentException("can't load " + desc, exc);
        }
    }

    /**
     * Consumes tokens up to the "]" that closes this node's group and returns that "]", with
     * lookAheadToken as the group's first token.
     */
    private String loadNode(final Iterator<String> splittedDesc, final String lookAheadToken, final LinkTreeNode node) {

        // load all children as they are represented in desc
        final TreeModel treeModel = getModel();

        // expand tree to show all nodes
        final TreeNode[] path = node.getPath();
        TreePath treePath = new TreePath(path);
        // Expanding fires the will-expand listener, which fills the node, so getChild compares
        // against real children rather than the placeholder.
        expandPath(treePath);

        String token = lookAheadToken;
        while (!"]".equals(token)) {
            // find child with token as name
            final int childIndex = getChild(node, token);
            // node found
            if (childIndex != -1) {
                final LinkTreeNode linkTreeNode = (LinkTreeNode) treeModel.getChild(node, childIndex);
                linkTreeNode.setSelected(true);
                // get next token
                token = splittedDesc.next();
                // check child links
                if ("[".equals(token)) {
                    token = splittedDesc.next();
                    token = loadNode(splittedDesc, token, linkTreeNode);
                    if (!"]".equals(token)) {
                        throw new IllegalArgumentException();
                    }
                    // get next token
                    token = splittedDesc.next();
                }
            }
            // node not found : skip node ([...])
            else {
                // An unknown name is skipped together with its bracket group, if any, so names
                // that no longer exist do not break loading.
                token = skipNode(splittedDesc);
            }
        }

        return token;
    }

    /**
     * Reads the token after an unknown name; if it opens a group, it skips to the matching "]" by
     * counting depth and returns the token after it. Example: for "x [ y [ z ] ] b" with x
     * unknown, level goes 1, 2, 1, 0, and "b" is returned.
     */
    private static String skipNode(final Iterator<String> splittedDesc) {
        String token = splittedDesc.next();
        if ("[".equals(token)) {
            int level = 1;
            while (true) {
                token = splittedDesc.next();
                if ("[".equals(token)) {
                    level++;
                }
                if ("]".equals(token)) {
                    level--;
                }
                if ("]".equals(token) && level <= 0) {
                    break;
                }
            }
            token = splittedDesc.next();
        }
        return token;
    }

    /**
     * Returns the index of the first child whose link name equals name, or -1.
     */
    private int getChild(final Object node, final String name) {

        final TreeModel treeModel = getModel();
        final int childCount = treeModel.getChildCount(node);

        // compare all child names
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            final LinkTreeNode linkNode = (LinkTreeNode) treeModel.getChild(node, childIndex);
            // check node name
            if (linkNode.getLinkName().equals(name)) {
                return childIndex;
            }
        }

        // not found
        return -1;
    }

    /**
     * Example: a selected child "a" whose selected, unexpanded child is "b" saves as " [ a [ b ]
     * ]"; the leading space is dropped again by load's splitter.
     */
    public String save() {
        return saveNode((LinkTreeNode) getModel().getRoot());
    }

    private String saveNode(final LinkTreeNode node) {
        final StringBuilder result = new StringBuilder();

        // go through tree, show all children as they are represented in desc
        final TreeModel treeModel = getModel();

        final LinkTreeNode linkTreeNode = node;
        if (linkTreeNode.isSelected()) {
            // The root contributes no name, only its bracket group.
            if (!node.equals(treeModel.getRoot())) {
                result.append(linkTreeNode.getLinkName());
            }
            final int childCount = treeModel.getChildCount(linkTreeNode);
            if (childCount > 0) {
                final LinkTreeNode firstChild = (LinkTreeNode) linkTreeNode.getChildAt(0);
                // dummy child means node is not initialized
                if (LINK_USER_OBJECT.equals(firstChild.getUserObject())) {
                    // Only the name is written, so a selected node that was never expanded saves
                    // with no bracket group.
                    return result.toString();
                }
                // Unselected children give empty strings and are dropped; if none remain, no
                // brackets are written.
                final String[] children = IntStream.range(0, childCount).mapToObj(childIndex -> saveNode((LinkTreeNode) treeModel.getChild(linkTreeNode, childIndex))).filter(child -> !child.isEmpty()).toArray(String[]::new);
                if (children.length > 0) {
                    result.append(" [ ").append(String.join(" ", children)).append(" ]");
                }
            }
        }

        return result.toString();
    }

    /**
     * Replaces the placeholder with one child per qualifying link of the node's view, each again
     * holding a placeholder so the next level is also read only on expansion.
     */
    private void fillNode(final LinkTreeNode node) {
        node.removeAllChildren();
        // read link descriptions of the node's view
        final LinkDesc[] linkDescs = context.getInstance(ViewCache.class).makeLinkDescsClone(node.getViewName(), -1);
        // read all linkDescs
        int count = 0;
        for (LinkDesc linkDesc : linkDescs) {
            if (linkDesc.linkType == 2 && linkDesc.whereTemplate == null && linkDesc.buttonLabel != null && linkDesc.exportLink) {
                final LinkTreeNode child = new LinkTreeNode(linkDesc.buttonLabel, true);
                child.setLinkName(linkDesc.linkName);
                child.setViewName(linkDesc.detailView);
                node.insert(child, count++);
                child.insert(new LinkTreeNode(LINK_USER_OBJECT, false), 0);
            }
        }
    }
}
