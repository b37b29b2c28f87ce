package com.norsanor.ui.swing;

import java.util.List;

/**
 * TreeModel for <code>TreeEntry</code> base object.
 *
 */
public class TreeEntryTreeModel extends AbstractTreeModel
{
	private TreeEntry root;
	
	/**
	 * Constructs new model with empty root.
	 */
	public TreeEntryTreeModel()
	{
		this(null);
	}
	
	/**
	 * Constructs new model with the specified root.
	 */
	public TreeEntryTreeModel(TreeEntry root)
	{
		this.root = root;
	}
	
	/**
	 * Sets new root and notifies listeners.
	 */
	public void setRoot(TreeEntry root)
	{
		this.root = root;
		
		// Listeners rebuild the whole tree from the new root.
		fireTreeStructureChanged();
	}
	
	// TreeModel implementation.
	
	public Object getRoot()
	{
		return root;
	}

	public int getChildCount(Object parent)
	{
		// Every node passed in must be a TreeEntry; a null children list counts as no children.
		List children = ((TreeEntry)parent).getChildren();
		if(children != null)
		{
			return children.size();
		}
		
		return 0;
	}

	public Object getChild(Object parent, int index)
	{
		List children = ((TreeEntry)parent).getChildren();
		if(children != null)
		{
			// The index must be within the children list, or the list throws.
			return children.get(index);
		}
		
		return null;
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		List children = ((TreeEntry)parent).getChildren();
		if(children != null)
		{
			return children.indexOf(child);
		}
		
		return -1;
	}

	public boolean isLeaf(Object node)
	{
		List children = ((TreeEntry)node).getChildren();
		// A node with a null or empty children list is a leaf.
		return children == null || children.size() == 0;
	}
}
