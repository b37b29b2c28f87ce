/*
 * A tree node for a TreeEntryTreeModel in which only a parentless entry holds the model, and every
 * descendant finds it by walking up its parents. The children list is an ArrayList subclass that
 * reports each change back to its owning entry. The entry turns those reports into insert, remove
 * and change events on the model, using its own TreePath. Changing the text or icon fires a
 * node-changed event, or a root-changed event for a parentless entry. No event is fired while no
 * model is reachable from the entry.
 */
package com.norsanor.ui.swing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public class DefaultTreeEntry implements TreeEntry {

    /**
     * Set only on a parentless entry; the constructor and setModel both reject a model combined
     * with a parent.
     */
    private TreeEntryTreeModel model;
    /**
     * Set only by the constructor. Constructing a child does not add it to the parent's children,
     * and adding an entry to a children list does not set this field. getIndex, getTreePath,
     * getModel and remove all go by this field.
     */
    private DefaultTreeEntry parent;

    private String displayText;
    private Icon displayIcon;
    private TreeEntryChildrenList children;
    private String toolTipText;

    public DefaultTreeEntry(String displayText, Icon displayIcon) {
        this((TreeEntryTreeModel) null, displayText, displayIcon);
    }

    public DefaultTreeEntry(TreeEntryTreeModel model, String displayText, Icon displayIcon) {
        this(model, null, displayText, displayIcon, null);
    }

    public DefaultTreeEntry(TreeEntryTreeModel model, String displayText, Icon displayIcon, Collection children) {
        this(model, null, displayText, displayIcon, children);
    }

    public DefaultTreeEntry(DefaultTreeEntry parent, String displayText, Icon displayIcon) {
        this(parent, displayText, displayIcon, null);
    }

    public DefaultTreeEntry(DefaultTreeEntry parent, String displayText, Icon displayIcon,
            Collection children) {

        this(null, parent, displayText, displayIcon, children);
    }

    /**
     * All the other constructors end here, passing null for either the model or the parent.
     */
    private DefaultTreeEntry(TreeEntryTreeModel model, DefaultTreeEntry parent, String displayText, Icon displayIcon,
            Collection children) {

        if ((model != null) && (parent != null)) {
            throw new IllegalArgumentException("An entry with a non-null parent must not have a model.");
        }

        this.model = model;
        this.parent = parent;

        this.displayText = displayText;
        this.displayIcon = displayIcon;

        // Initial children are stored without events, because the list constructor uses the
        // superclass addAll.
        this.children = new TreeEntryChildrenList(this, children);
    }

    public void setModel(TreeEntryTreeModel model) {
        if ((model != null) && (parent != null)) {
            throw new IllegalArgumentException("An entry with a non-null parent must not have a model.");
        }

        this.model = model;
    }

    public TreeEntryTreeModel getModel() {
        // Recurses to the top, so a grandchild returns the model held by its root.
        return (this.parent != null) ? this.parent.getModel() : this.model;
    }

    public DefaultTreeEntry getParent() {
        return this.parent;
    }

    /**
     * A parentless entry reports 0. An entry missing from its parent's list gets -1 from indexOf.
     */
    public int getIndex() {
        int index = 0;
        if (this.parent != null) {
            index = this.parent.getChildren().indexOf(this);
        }
        return index;
    }

    /**
     * Builds the path from the root down by recursion; for example, root, a, b gives the path
     * [root, a, b].
     */
    public TreePath getTreePath() {
        if (this.parent != null) {
            TreePath parentPath = this.parent.getTreePath();
            return parentPath.pathByAddingChild(this);
        }
        return new TreePath(this);
    }

    public void setDisplayText(String text) {
        this.displayText = text;
        fireEntryChanged();
    }

    public String getDisplayText() {
        return this.displayText;
    }

    public void setDisplayIcon(Icon icon) {
        this.displayIcon = icon;
        fireEntryChanged();
    }

    public Icon getDisplayIcon() {
        return this.displayIcon;
    }

    public List getChildren() {
        return this.children;
    }

    /**
     * Goes through the parent's children list so that a removal event fires. Returns false for a
     * parentless entry or one not in its parent's list.
     */
    public boolean remove() {
        if (this.parent != null) {
            return this.parent.getChildren().remove(this);
        }
        return false;
    }

    /**
     * A child reports itself under its parent's path at its own index; an entry without a parent
     * reports a root change instead.
     */
    protected void fireEntryChanged() {
        if (getModel() != null) {
            if (this.parent != null) {
                getModel().fireTreeNodeChanged(this.parent.getTreePath(), getIndex(), this);
            } else {
                getModel().fireRootNodeChanged();
            }
        }
    }

    protected void fireChildInserted(int index) {
        if (getModel() != null) {
            getModel().fireTreeNodeInserted(getTreePath(), index, this.children.get(index));
        }
    }

    /**
     * indecies and newChildren are parallel arrays: the entry at each position was inserted at the
     * matching index.
     */
    protected void fireChildrenInserted(int[] indecies, DefaultTreeEntry[] newChildren) {
        if (getModel() != null) {
            getModel().fireTreeNodesInserted(getTreePath(), indecies, newChildren);
        }
    }

    protected void fireChildRemoved(int index, DefaultTreeEntry removedChild) {
        if (getModel() != null) {
            getModel().fireTreeNodeRemoved(getTreePath(), index, removedChild);
        }
    }

    protected void fireChildrenRemoved(int[] indecies, DefaultTreeEntry[] newChildren) {
        if (getModel() != null) {
            getModel().fireTreeNodesRemoved(getTreePath(), indecies, newChildren);
        }
    }

    protected void fireChildChanged(int index) {
        if (getModel() != null) {
            getModel().fireTreeNodeChanged(getTreePath(), index, this.children.get(index));
        }
    }

    /**
     * Overrides the ArrayList mutators so each change calls back into the owning entry. Elements
     * must be DefaultTreeEntry, because every override casts them.
     */
    private static class TreeEntryChildrenList extends ArrayList {

        private static final long serialVersionUID = -6833787179899693792L;
        private DefaultTreeEntry entry;

        public TreeEntryChildrenList(DefaultTreeEntry entry) {
            this(entry, null);
        }

        /**
         * super.addAll bypasses this class's addAll, so the initial children fire no insert event.
         */
        public TreeEntryChildrenList(DefaultTreeEntry entry, Collection initialChildren) {
            this.entry = entry;
            if (initialChildren != null) {
                super.addAll(initialChildren);
            }
        }

        /**
         * The element is inserted before the callback, because fireChildInserted reads it back
         * with get(index).
         */
        public void add(int index, Object element) {
            DefaultTreeEntry newEntry = (DefaultTreeEntry) element;
            super.add(index, newEntry);
            this.entry.fireChildInserted(index);
        }

        /**
         * Routing the append through add(int, Object) makes it fire the same insert event.
         */
        public boolean add(Object o) {
            add(size(), o);
            return true;
        }

        public boolean addAll(Collection c) {
            return addAll(size(), c);
        }

        /**
         * Indices run on from the insertion point; for example, three entries at index 2 give [2,
         * 3, 4]. The arrays are filled, and each element is cast, before the list changes. An
         * empty collection returns false and fires nothing.
         */
        public boolean addAll(int index, Collection c) {
            int size = c.size();
            if (size > 0) {
                int[] indecies = new int[size];
                DefaultTreeEntry[] newChildren = new DefaultTreeEntry[size];

                int counter = 0;
                for (Iterator it = c.iterator(); it.hasNext(); counter++) {
                    indecies[counter] = index + counter;
                    newChildren[counter] = (DefaultTreeEntry) it.next();
                }

                if (super.addAll(index, c)) {
                    this.entry.fireChildrenInserted(indecies, newChildren);
                    return true;
                }
            }
            return false;
        }

        /**
         * The indices and entries are captured before super.clear, because nothing is left to
         * report once the list is empty.
         */
        public void clear() {
            int size = size();
            if (size > 0) {
                int[] indecies = new int[size];
                for (int i = 0; i < indecies.length; i++) {
                    indecies[i] = i;
                }
                DefaultTreeEntry[] removedChildren = (DefaultTreeEntry[]) toArray(new DefaultTreeEntry[size]);

                super.clear();
                this.entry.fireChildrenRemoved(indecies, removedChildren);
            }
        }

        /**
         * The event carries the index the child had before removal, together with the removed
         * entry.
         */
        public Object remove(int index) {
            DefaultTreeEntry removedChild = (DefaultTreeEntry) super.remove(index);
            this.entry.fireChildRemoved(index, removedChild);
            return removedChild;
        }

        /**
         * Delegates to remove(int) so the removal event fires; an element not found returns false
         * with no event.
         */
        public boolean remove(Object o) {
            int index = indexOf(o);
            if (index < 0) {
                return false;
            }
            remove(index);
            return true;
        }

        /**
         * Two passes run over the list before anything is removed: one counts the matches to size
         * the arrays, and one fills them. The indices therefore refer to the old positions; for
         * example, list [a, b, c] with c = {a, c} gives [0, 2]. The event fires only if
         * super.removeAll reports a change.
         */
        public boolean removeAll(Collection c) {
            int size = c.size();
            if (size > 0) {
                int counter = 0;
                for (int i = 0; i < size(); i++) {
                    if (c.contains(get(i))) {
                        counter++;
                    }
                }
                int[] indecies = new int[counter];
                DefaultTreeEntry[] removedChildren = new DefaultTreeEntry[counter];

                counter = 0;
                for (int i = 0; i < size(); i++) {
                    if (c.contains(get(i))) {
                        removedChildren[counter] = (DefaultTreeEntry) get(i);
                        indecies[counter] = i;
                        counter++;
                    }
                }

                if (super.removeAll(c)) {
                    this.entry.fireChildrenRemoved(indecies, removedChildren);
                    return true;
                }
            }
            return false;
        }

        /**
         * Always throws, so bulk removal goes only through removeAll or clear.
         */
        public boolean retainAll(Collection c) {
            throw new UnsupportedOperationException();
        }

        /**
         * Fires a change at the replaced index and returns the previous entry.
         */
        public Object set(int index, Object element) {
            DefaultTreeEntry newEntry = (DefaultTreeEntry) element;
            DefaultTreeEntry oldEntry = (DefaultTreeEntry) super.set(index, newEntry);
            this.entry.fireChildChanged(index);
            return oldEntry;
        }
    }

    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * Unlike the text and icon setters, this setter fires no model event.
     */
    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }
}
