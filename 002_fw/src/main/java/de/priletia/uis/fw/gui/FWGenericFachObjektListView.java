/*
 * Shows a list of business objects as a two-level tree, with one node per Objektart and the
 * objects beneath it, and shows the object selected in the tree in a FWGenericFachObjektView to
 * its right. The Swing component is built lazily by getComponent. Until then, setModel only stores
 * the list, because updateView returns while no component exists. loadComponent rebuilds the tree
 * from mModel with the selection listener detached, expands every row and selects the first
 * object, which MyTreeSelectionListener then hands to the detail view.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWGenericFachObjekt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.schluessel.Objektart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Diese View zeigt eine Liste von Fachobjekten, nach Objektart gruppiert, in einem
 * Baum an; das ausgewählte {@link FWGenericFachObjekt} wird in einer
 * FWGenericFachObjektView angezeigt.  
 */
public class FWGenericFachObjektListView implements FWFachObjektListView
{
    // //////////////////////////////////////////////////////////
    // inner classes
    // //////////////////////////////////////////////////////////

    private final class MyTreeSelectionListener implements TreeSelectionListener
    {
        @Override
        public void valueChanged(final TreeSelectionEvent e)
        {
            // Failures while updating the detail view are shown in an error dialog over the tree's
            // window instead of propagating into the tree's event handling.
            try
            {
                notifySelectedPath(mTree.getSelectionPath());
            }
            catch (Throwable t)
            {
                new FWErrorHandler().doShowError(null, t, Functions.getWindow(mTree));
            }
        }
        
        private void notifySelectedPath(final TreePath path)
        {
            final DefaultMutableTreeNode node =
                path == null ? null : (DefaultMutableTreeNode)path.getLastPathComponent();
            final Object obj = node == null ? null : node.getUserObject();

            // Group nodes carry a String label as user object, so selecting a group node, or
            // clearing the selection, empties the detail view.
            if (obj instanceof FWGenericFachObjekt)
            {
                mView.setModel((FWGenericFachObjekt)obj);
            }
            else
            {
                mView.setModel(null);
            }
        }
    }

    // //////////////////////////////////////////////////////////
    // members
    // //////////////////////////////////////////////////////////

    private List<? extends FWFachObjekt> mModel;

    private JComponent mComponent;

    private FWGenericFachObjektView mView;

    private JTree mTree;

    private DefaultTreeModel mTreeModel;

    private MyTreeSelectionListener mTreeSelectionListener;

    // //////////////////////////////////////////////////////////
    // constructors / initializers / finalizers
    // //////////////////////////////////////////////////////////

    public FWGenericFachObjektListView()
    {
        this(null);
    }

    public FWGenericFachObjektListView(final List<? extends FWFachObjekt> model)
    {
        // No component exists yet at construction, so this only stores the list; the tree is
        // filled on the first getComponent call.
        setModel(model);
    }

    // //////////////////////////////////////////////////////////
    // FWFachObjektListView
    // //////////////////////////////////////////////////////////

    @Override
    public final synchronized JComponent getComponent()
    {
        if (mComponent == null)
        {
            // createComponent must run first because it sets mTree and mTreeModel, which
            // loadComponent uses.
            mComponent = createComponent();
            loadComponent();
        }
        return mComponent;
    }

    @Override
    public synchronized void updateView()
    {
        if (mComponent == null)
        {
            return;
        }
        loadComponent();
    }

    @Override
    public final List<? extends FWFachObjekt> getModel()
    {
        return mModel;
    }
    
    @Override
    public final synchronized void setModel(final List<? extends FWFachObjekt> model)
    {
        // Detaching first also detaches the detail view's current object, so the view does not
        // keep showing an entry of the old list.
        detachModel();

        mModel = model;

        updateView();
    }

    @Override
    public void detachModel()
    {
        mModel = null;
        if (mView != null)
        {
            mView.detachModel();
        }
    }

    @Override
    public synchronized void updateModel()
    {}

    // //////////////////////////////////////////////////////////
    // protected methods
    // //////////////////////////////////////////////////////////

    protected JComponent createComponent()
    {
        mView = new FWGenericFachObjektView();

        final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerSize(2);

        splitPane.add(createTreeComponent());
        splitPane.add(mView.getComponent());
        return splitPane;
    }

    protected void loadComponent()
    {
        // With the listener removed, clearing and reloading the tree model does not push a passing
        // empty selection into the detail view.
        mTree.removeTreeSelectionListener(mTreeSelectionListener);
        
        updateTreeModel();
        
        mTree.addTreeSelectionListener(mTreeSelectionListener);
        
        // getRowCount is read on every pass, so rows revealed by expanding a group are visited as
        // well; a reload collapses the tree, so this runs after every rebuild.
        for (int i = 0; i < mTree.getRowCount(); i++)
        {
            mTree.expandRow(i);
        }
        // Zeile 0 ist der Knoten der ersten Objektart, Zeile 1 das erste Fachobjekt.
        if (mTree.getRowCount() > 0)
        {
            // A group node is only created together with its first object, so once rows exist
            // there are at least two. For example, groups A with two objects and B with one give
            // rows A, a1, a2, B, b1, and row 1 is a1.
            mTree.setSelectionRow(1);
        }
    }

    // //////////////////////////////////////////////////////////
    // private methods
    // //////////////////////////////////////////////////////////

    private JComponent createTreeComponent()
    {
        final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
        mTreeModel = new DefaultTreeModel(rootNode);
        
        mTreeSelectionListener = new MyTreeSelectionListener();

        mTree = new JTree(mTreeModel);
        // With the empty root hidden, the Objektart nodes appear as the top-level rows.
        mTree.setRootVisible(false);
        mTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        mTree.addTreeSelectionListener(mTreeSelectionListener);

        return new JScrollPane(mTree);
    }

    private void updateTreeModel()
    {
        final DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)mTreeModel.getRoot();
        rootNode.removeAllChildren();

        if (mModel != null)
        {
            // HashMap accepts a null key, so every object without a known Objektart lands in the
            // one "unbekannte Art" group; groups appear in the order in which their first object
            // occurs in the list.
            final Map<Objektart, DefaultMutableTreeNode> artMap =
                new HashMap<Objektart, DefaultMutableTreeNode>();

            for (final FWFachObjekt obj : mModel)
            {
                final Objektart art = getObjektart(obj);

                DefaultMutableTreeNode artNode = artMap.get(art);
                if (artNode == null)
                {
                    artNode =
                        new DefaultMutableTreeNode(art == null ? "unbekannte Art" : art.getLangname());
                    rootNode.add(artNode);
                    artMap.put(art, artNode);
                }

                artNode.add(new DefaultMutableTreeNode(obj));
            }
        }

        // The nodes were changed directly without model events, so reload tells the tree that its
        // whole structure changed.
        mTreeModel.reload();
    }

    private static Objektart getObjektart(final FWFachObjekt obj)
    {
        if (obj instanceof FWGenericFachObjekt)
        {
            return ((FWGenericFachObjekt)obj).getObjektart();
        }

        if (obj != null)
        {
            // Objects other than FWGenericFachObjekt get their Objektart through their FWUISID; a
            // missing id yields null, which puts the object in the unknown group.
            FWUISID id = obj.getFWUISID();
            return id == null ? null : id.getArt().getSchluessel();
        }

        return null;
    }
}
