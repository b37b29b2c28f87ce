package com.norsanor.ui.swing;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The abstract TreeModel. Manages the tree model listeners and
 * notifies them about changes in the tree.
 */
public abstract class AbstractTreeModel implements TreeModel {

	/** All the listeners. */
	private EventListenerList eventListeners = new EventListenerList();
	
	/**
	 * Edits committed through a JTree cell editor are dropped here, and a subclass has to override
	 * this to keep them.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		// Not supported here
	}
	
	/**
	 * Adds a TreeModelListener to this tree model.
	 * @param l The TreeModelListener to add.
	 */	
	public void addTreeModelListener(TreeModelListener l) {
		// Null listeners are ignored, and a duplicate is notified once per registration.
		eventListeners.add(TreeModelListener.class, l);
	}
	
	/**
	 * Removes a TreeModeListener from this tree model.
	 * @param l The TreeModelListener to remove.
	 */
	public void removeTreeModelListener(TreeModelListener l) {
		eventListeners.remove(TreeModelListener.class, l);
	}
	
	/**
	 * Returns an array of all the tree model listeners registered on this model.
	 * @return An array of all the tree model listeners registered on this model.
	 */	
	protected TreeModelListener[] getListeners() {
		// Each call returns a fresh snapshot, so a listener added or removed during dispatch takes
		// effect only with the next event. The newest registration comes first.
		return (TreeModelListener[])eventListeners.getListeners(TreeModelListener.class);
	}
	
	/**
	 * Notifies all listeners that the root of this tree has changed. 
	 */
	protected void fireRootNodeChanged() {
		// The cast selects the TreePath overload, because a bare null would be ambiguous between
		// the Object[] and TreePath versions and would not compile. The event has no path and
		// carries the root as its single child at index 0.
		fireTreeNodesChanged((TreePath)null, new int[]{0}, new Object[]{getRoot()});
	}
	
	/**
	 * Notifies all listeners that tree node values has changed.
	 * @param path The path to the parent of the changed child node.
	 * @param childIndex The index of the changed node.
	 * @param changedChild The changed child node.
	 */
	protected void fireTreeNodeChanged(Object[] path, int childIndex, Object changedChild) {
		// The single child is wrapped into one-element arrays so listeners see the same shape as a
		// multi-node event, e.g. index 3 becomes {3}.
		fireTreeNodesChanged(path, new int[]{childIndex}, new Object[]{changedChild});
	}

	/**
	 * Notifies all listeners that tree nodes values has changed.
	 * @param path The path to the parent of the changed child nodes.
	 * @param childIndices The indices of the changed nodes.
	 * @param changedChildren The changed children nodes.
	 */
	protected void fireTreeNodesChanged(Object[] path, int[] childIndices, Object[] changedChildren) {
		// childIndices[i] describes changedChildren[i], so both arrays need the same length and
		// order.
		fireTreeNodesChanged(new TreeModelEvent(this, path, childIndices, changedChildren));
	}
	
	/**
	 * Notifies all listeners that tree node values has changed.
	 * @param path The path to the parent of the changed child node.
	 * @param childIndex The index of the changed node.
	 * @param changedChild The changed child node.
	 */
	protected void fireTreeNodeChanged(TreePath path, int childIndex, Object changedChild) {
		fireTreeNodesChanged(path, new int[]{childIndex}, new Object[]{changedChild});
	}

	/**
	 * Notifies all listeners that tree nodes values has changed.
	 * @param path The path to the parent of the changed child nodes.
	 * @param childIndices The indices of the changed nodes.
	 * @param changedChildren The changed children nodes.
	 */
	protected void fireTreeNodesChanged(TreePath path, int[] childIndices, Object[] changedChildren) {
		fireTreeNodesChanged(new TreeModelEvent(this, path, childIndices, changedChildren));
	}
	
	/**
	 * Notifies all listeners that tree node values has been changed.
	 * @param e The TreeModelEvent describing the change event.
	 */
	protected void fireTreeNodesChanged(TreeModelEvent e) {
		TreeModelListener[] l = getListeners();
		// A listener that throws stops delivery to every listener after it in the array.
		for(int i=0; i < l.length; i++)
			l[i].treeNodesChanged(e);
	}

	/**
	 * Notifies all listeners that a node has been inserted in this tree.
	 * @param path The path to the parent of the inserted child node.
	 * @param childIndex The index of the inserted node.
	 * @param insertedChild The inserted child node.
	 */
	protected void fireTreeNodeInserted(Object[]path, int childIndex, Object insertedChild) {
		fireTreeNodesInserted(path, new int[]{childIndex}, new Object[]{insertedChild});
	}

	/**
	 * Notifies all listeners that nodes have been inserted in this tree.
	 * @param path The path to the parent of the inserted child nodes.
	 * @param childIndices The indices of the inserted nodes.
	 * @param insertedChild The inserted children nodes.
	 */
	protected void fireTreeNodesInserted(Object[]path, int[] childIndices, Object[] insertedChild) {
		// The same pairing rule applies here: childIndices[i] is where insertedChild[i] sits under
		// path.
		fireTreeNodesInserted(new TreeModelEvent(this, path, childIndices, insertedChild));
	}

	/**
	 * Notifies all listeners that a node have been inserted in this tree.
	 * @param path The path to the parent of the inserted child node.
	 * @param childIndex The index of the inserted node.
	 * @param insertedChild The inserted child node.
	 */
	protected void fireTreeNodeInserted(TreePath path, int childIndex, Object insertedChild) {
		fireTreeNodesInserted(path, new int[]{childIndex}, new Object[]{insertedChild});
	}

	/**
	 * Notifies all listeners that nodes have been inserted in this tree.
	 * @param path The path to the parent of the inserted child nodes.
	 * @param childIndices The indices of the inserted nodes.
	 * @param insertedChild The inserted children nodes.
	 */
	protected void fireTreeNodesInserted(TreePath path, int[] childIndices, Object[] insertedChild) {
		fireTreeNodesInserted(new TreeModelEvent(this, path, childIndices, insertedChild));
	}
	
	/**
	 * Notifies all listeners that nodes have been inserted in this tree.
	 * @param e The TreeModelEvent describing the event.
	 */
	protected void fireTreeNodesInserted(TreeModelEvent e) {
		TreeModelListener[] l = getListeners();
		for(int i=0; i < l.length; i++)
			l[i].treeNodesInserted(e);
	}

	/**
	 * Notifies all listeners that a node has been removed from this tree.
	 * @param path The path to the parent of the removed child node.
	 * @param childIndex The index of the removed node.
	 * @param removedChild The removed child node.
	 */
	protected void fireTreeNodeRemoved(Object[] path, int childIndex, Object removedChild) {
		fireTreeNodesRemoved(path, new int[]{childIndex}, new Object[]{removedChild});
	}

	/**
	 * Notifies all listeners that nodes have been removed from this tree.
	 * @param path The path to the parent of the removed child nodes.
	 * @param childIndices The indices of the removed nodes.
	 * @param removedChild The removed children nodes.
	 */
	protected void fireTreeNodesRemoved(Object[] path, int[] childIndices, Object[] removedChild) {
		// childIndices[i] belongs to removedChild[i], and both arrays must have the same length.
		fireTreeNodesRemoved(new TreeModelEvent(this, path, childIndices, removedChild));
	}
	
	/**
	 * Notifies all listeners that a node have been removed from this tree.
	 * @param path The path to the parent of the removed child node.
	 * @param childIndex The index of the removed node.
	 * @param removedChild The removed child node.
	 */
	protected void fireTreeNodeRemoved(TreePath path, int childIndex, Object removedChild) {
		fireTreeNodesRemoved(path, new int[]{childIndex}, new Object[]{removedChild});
	}

	/**
	 * Notifies all listeners that nodes have been removed from this tree.
	 * @param path The path to the parent of the removed child nodes.
	 * @param childIndices The indices of the removed nodes.
	 * @param removedChild The removed children nodes.
	 */
	protected void fireTreeNodesRemoved(TreePath path, int[] childIndices, Object[] removedChild) {
		fireTreeNodesRemoved(new TreeModelEvent(this, path, childIndices, removedChild));
	}
	
	/**
	 * Notifies all listeners that nodes have been removed from this tree.
	 * @param e The TreeModelEvent describing the event.
	 */
	protected void fireTreeNodesRemoved(TreeModelEvent e) {
		TreeModelListener[] l = getListeners();
		for(int i=0; i < l.length; i++)
			l[i].treeNodesRemoved(e);
	}

	/**
	 * Notifies all listeners that the structure of this tree has changed.
	 */
	protected void fireTreeStructureChanged() {
		// The path holds only the root, so the change covers everything below it. getRoot() is
		// read at the moment of the call.
		fireTreeStructureChanged(new Object[]{getRoot()});
	}

	/**
	 * Notifies all listeners that the structure of this tree has changed.
	 * @param path The path to the changed node.
	 */
	protected void fireTreeStructureChanged(Object[] path) {
		fireTreeStructureChanged(new TreeModelEvent(this, path));
	}
	
	/**
	 * Notifies all listeners that the structure of this tree has changed.
	 * @param path The path to the changed node.
	 */
	protected void fireTreeStructureChanged(TreePath path) {
		fireTreeStructureChanged(new TreeModelEvent(this, path));
	}
	
	/**
	 * Notifies all listeners that the structure of this tree has changed.
	 * @param e The TreeModelEvent describing the event.
	 */
	protected void fireTreeStructureChanged(TreeModelEvent e) {
		// These events carry only a path, without child indices or children.
		TreeModelListener[] l = getListeners();
		for(int i=0; i < l.length; i++)
			l[i].treeStructureChanged(e);
	}
}
