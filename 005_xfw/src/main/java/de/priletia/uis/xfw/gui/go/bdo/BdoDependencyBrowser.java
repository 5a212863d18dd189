/*
 * Builds a Swing view of a dependency tree over user objects: a tree with a hidden root on top and
 * a read-only, word-wrapped description area below, split vertically. The list constructor wraps
 * the list in a BdoDependencyTreeModel, and both constructors register a selection listener on the
 * tree. The split pane and the tree's scroll pane are created on first request and cached. Each
 * selection change shows the description shared by all selected objects, or clears the field when
 * they differ.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.gui.TextInputArea;
import de.priletia.uis.fw.util.FWUtility;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Zeigt die Abhaengigkeiten von Benutzerobjekten als Baum an, darunter die
 * Beschreibung der ausgewaehlten Objekte.
 */
public class BdoDependencyBrowser {

    private JComponent             mComponent;

    private JScrollPane            mTreePane;
    private final JTree            mTree;
    private final BdoDependencyTreeModel mTreeModel;

    private final TextInputArea         mDescriptionField;

    public BdoDependencyBrowser(final List<? extends Benutzerobjekt> bdoList) {
        this(new BdoDependencyTreeModel(bdoList));
    }

    public BdoDependencyBrowser(final BdoDependencyTreeModel model) {
        mTreeModel = model;
        mTree = new JTree(mTreeModel);
        // Hiding the root, which carries no object, shows the given objects as the top-level rows.
        mTree.setRootVisible(false);
        mDescriptionField = new TextInputArea(-1, 2).useWordWrapping();
        mDescriptionField.setDisplayOnlyMode(true);
        mTree.getSelectionModel().addTreeSelectionListener(new MySelectionListener());
    }

    public BdoDependencyTreeModel getTreeModel() {
        return mTreeModel;
    }

    public boolean isSelected(final TreePath path) {
        return mTree.isPathSelected(path);
    }

    private JScrollPane getTreePane() {
        if (mTreePane == null) {
            mTreePane = new JScrollPane(mTree);
            // Expansion runs only when the pane is first built, so nodes added to the model later
            // start collapsed.
            expandTree(mTree);
        }
        return mTreePane;
    }

    public JComponent getDisplayComponent() {
        if (mComponent == null) {
            final JLabel title = new JLabel("  Beschreibung  ");
            final JPanel descPanel = new JPanel(new BorderLayout());
            descPanel.add(new JScrollPane(mDescriptionField), BorderLayout.CENTER);
            descPanel.add(title, BorderLayout.WEST);
            final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            // A resize weight of 1.0 gives all extra height to the tree and leaves the description
            // area at its preferred size.
            splitPane.setResizeWeight(1.);
            splitPane.add(getTreePane());
            splitPane.add(descPanel);
            mComponent = splitPane;
        }
        return mComponent;
    }

    private static void expandTree(final JTree tree) {
        // getRowCount grows as rows expand, so the loop also reaches the children revealed by
        // earlier expansions and ends with the whole tree open.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    // ===================================================================
    // Selection Listener
    // ===================================================================
    private final class MySelectionListener implements TreeSelectionListener {

        @Override
        public void valueChanged(final TreeSelectionEvent e) {
            if (null == mDescriptionField) {
                return;
            }
            final List<Benutzerobjekt> bdoList = getSelected();
            // Example: two selected objects both described "X" show "X"; if a later description
            // fails the comparison, text becomes null and the field is cleared. An empty selection
            // also yields null.
            String text = bdoList.isEmpty() ? null : bdoList.get(0).getBeschreibung();
            for (final Benutzerobjekt bdo : bdoList) {
                final String desc = bdo.getBeschreibung();
                if (!FWUtility.areEmptyEqual(text, desc)) {
                    text = null;
                    break;
                }
            }
            mDescriptionField.setText(text);
            mDescriptionField.setCaretPosition(0);
        }

        private List<Benutzerobjekt> getSelected() {
            final TreePath[] selected = mTree.getSelectionPaths();
            // getSelectionPaths returns null when nothing is selected, so the list is sized for
            // zero and returned empty.
            final ArrayList<Benutzerobjekt> result = new ArrayList<>(selected == null ? 0 : selected.length);
            if (selected == null) {
                return result;
            }
            for (final TreePath path : selected) {
                final Object node = path.getLastPathComponent();
                // Only BdoDependencyNode entries with a non-null object are collected, so a root
                // without an object adds nothing.
                if (node instanceof BdoDependencyNode) {
                    final Benutzerobjekt bdo = ((BdoDependencyNode) node).getBdo();
                    if (bdo != null) {
                        result.add(bdo);
                    }
                }
            }
            return result;
        }

    }

}
