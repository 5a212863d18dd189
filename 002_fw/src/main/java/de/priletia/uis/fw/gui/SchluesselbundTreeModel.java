/*
 * Shows a Schluesselbund hierarchy to a JTree: the children of a node are the array from
 * holeBund(), and paths are built upward through holeRing(). An optional null element takes index
 * 0 at the root, or on every level when nullOnAllLevels is set, and shifts the real children up by
 * one. getChild, getChildCount and getIndexOfChild must apply that shift the same way. Listeners
 * are stored, but no method here fires events, and valueForPathChanged ignores edits.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.Schluesselbund;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Ein einfaches TreeModel für {@link Schluesselbund}s. Das {@link SchluessellisteListModel.NullElement} wird
 * standardmäßig nur auf der ersten Ebene angehängt.
 */
public class SchluesselbundTreeModel implements TreeModel
{
	protected Schluesselbund							root;

	protected SchluessellisteListModel.NullElement	nullElement;

	protected boolean									nullOnAllLevels	= false;

	protected EventListenerList							listenerList	= new EventListenerList();

	public SchluesselbundTreeModel(Schluesselbund einBund)
	{
		this(einBund, false);
	}

	public SchluesselbundTreeModel(Schluesselbund einBund, boolean wantNullElement)
	{
		root = einBund;
		if (wantNullElement)
		{
			nullElement = new SchluessellisteListModel.NullElement();
		}
	}

	/**
	 * The flag is set after construction, so the null element is created first and then placed on
	 * every level.
	 */
	public static SchluesselbundTreeModel createWithNullOnAllLevels(Schluesselbund einBund)
	{
		SchluesselbundTreeModel m = new SchluesselbundTreeModel(einBund, true);
		m.nullOnAllLevels = true;
		return m;
	}

	@Override
	public Object getRoot()
	{
		return root;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		int offset;

		// With a root holding three bunds and a null element, index 0 returns the null element and
		// index 2 returns holeBund()[1].
		if (nullElement != null && (parent == this.getRoot() || nullOnAllLevels))
		{
			if (index == 0)
			{
				return nullElement;
			}
			else
			{
				offset = 1;
			}
		}
		else
		{
			offset = 0;
		}
		return ((Schluesselbund)parent).holeBund()[index - offset];
	}

	@Override
	public int getChildCount(Object parent)
	{
		int count = 0;
		if (nullElement != null)
		{
			// The null element itself has no children and is never cast to Schluesselbund.
			if (parent == nullElement)
			{
				return 0;
			}
			else if (parent == this.getRoot() || nullOnAllLevels)
			{
				count = 1;
			}
		}
		Schluesselbund[] bund = ((Schluesselbund)parent).holeBund();
		count += bund == null ? 0 : bund.length;
		return count;
	}

	@Override
	public boolean isLeaf(Object node)
	{
		if (nullElement != null && node == nullElement)
		{
			return true;
		}

		// Only a null array makes a leaf; an empty array gives an expandable node with no
		// children.
		return ((Schluesselbund)node).holeBund() == null;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		int offset;
		if (nullElement != null && (parent == this.getRoot() || nullOnAllLevels))
		{
			if (child == nullElement)
			{
				return 0;
			}
			else
			{
				offset = 1;
			}
		}
		else
		{
			offset = 0;
		}

		Schluesselbund[] bund = ((Schluesselbund)parent).holeBund();
		// Children are matched by getID() equality, not identity, searching from the last entry;
		// with no match, i ends at -1 and the result is offset - 1.
		Object id = ((Schluessel)child).getID();
		int i = bund.length - 1;
		while (i > -1 && !bund[i].getID().equals(id))
		{
			i--;
		}
		return i + offset;
	}

	public Object[] getPathToRoot(Object aNode)
	{
		Object[] pathToRoot = getPathToRoot(aNode, 0);
		return pathToRoot;
	}

	/**
	 * Each real node raises depth on the way up, and the top call allocates the array, so every
	 * level fills slot length - depth. For C under B under root A: A goes to slot 0, B to slot 1,
	 * C to slot 2. A chain that ends in null before reaching root allocates the array at that
	 * depth, so its topmost reached ancestor comes first. A null or null-element start returns
	 * null.
	 */
	protected Object[] getPathToRoot(Object aNode, int depth)
	{
		Object[] retNodes;

		if (aNode == null || aNode == nullElement)
		{
			if (depth == 0)
			{
				return null;
			}
			else
			{
				retNodes = new Object[depth];
			}
		}
		else
		{
			depth++;
			if (aNode == root)
			{
				retNodes = new Object[depth];
			}
			else
			{
				retNodes = getPathToRoot(((Schluesselbund)aNode).holeRing(), depth);
			}
			retNodes[retNodes.length - depth] = aNode;
		}

		return retNodes;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l)
	{
		listenerList.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l)
	{
		listenerList.remove(TreeModelListener.class, l);
	}

}
