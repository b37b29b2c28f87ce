/*
 * Shows the file system as a Swing tree whose single root is a string sentinel. The file system
 * view's roots sit under it, and each File's filtered entries sit under that File. Every child
 * query goes through getChildren, which lists a node once, caches the list keyed by that node and
 * sorts it when sorting is on. Renames, new folders and refresh calls remove cache entries and
 * then fire treeStructureChanged so that views query again.
 */
package com.norsanor.ui.swing;

import com.norsanor.io.DirectoryFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class FileSystemTreeModel implements TreeModel {

	/**
	 * The sentinel root is compared by identity (==). Being a String, it never clashes with a File
	 * key in the cache.
	 */
	private Object root;
	
	private EventListenerList eventListeners = new EventListenerList();

	/**
	 * Maps a parent node (the root sentinel or a File) to its filtered child list. An entry lasts
	 * until a rename, a new folder or a refresh removes it.
	 */
	private HashMap cache;
	
	private FileSystemView fileSystemView;
    
    private FileFilter filter;

    private boolean isSorting= true;

	public FileSystemTreeModel(FileSystemView fileSystemView) {
		this(fileSystemView, new DirectoryFileFilter());
	}

	public FileSystemTreeModel(FileSystemView fileSystemView,
            FileFilter filter) {
        super();
        this.root = "[root]";
        this.cache = new HashMap();
        this.fileSystemView = fileSystemView;
        this.filter = filter;
    }

    public Object getRoot() {
		return this.root;
	}

	public Object getChild(Object parent, int index) {
		return getChildren(parent).get(index);
	}

	public int getChildCount(Object parent) {
		return getChildren(parent).size();
	}

	public int getIndexOfChild(Object parent, Object child) {
		return getChildren(parent).indexOf(child);
	}

	/**
	 * Every node reports non-leaf, so views show an expand handle. A node that is not a directory
	 * then expands to zero children, because getChildren only lists directories.
	 */
	public boolean isLeaf(Object node) {
		return false;
	}

	/**
	 * Renames the file within its own parent, so newValue must be a String. If the rename fails
	 * nothing changes. If it succeeds, the parent's cached list is dropped and the parent's
	 * subtree is reported as changed.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		Object obj = path.getLastPathComponent();
		if (obj == root) return;
		File oldFile = (File) path.getLastPathComponent();
		File newFile = new File(oldFile.getParentFile(), (String) newValue);
		if (oldFile.renameTo(newFile)) {
			TreePath parentPath = path.getParentPath();
			cache.remove(parentPath.getLastPathComponent());
			fireStructureChanged(parentPath);
		}
	}

	public void addTreeModelListener(TreeModelListener l) {
		eventListeners.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		eventListeners.remove(TreeModelListener.class, l);
	}

	/**
	 * Walks up parent directories from the file until getParentDirectory returns null, then puts
	 * the root in front. For example, the chain C→B→A gives the path [root, A, B, C], four
	 * elements long.
	 */
	public TreePath getTreePath(File file) {
		File[] components = getPathComponents(file);
		Object[] path = new Object[1 + components.length];
		path[0] = root;
		if (components.length > 0) System.arraycopy(components, 0, path, 1, components.length);
		return new TreePath(path);
	}

	/**
	 * Returns true whenever the last component is non-null and not the root sentinel. It does not
	 * ask the file system.
	 */
	public boolean isDirectory(TreePath path) {
		if (path == null) return false;
		Object obj = path.getLastPathComponent();
		if (obj == null) return false;
		if (obj == root) return false;
		return true;
	}

	public File createNewFolder(TreePath path) {
		if (!isDirectory(path)) return null;
		File parent = (File) path.getLastPathComponent(); 
		try {
			File newFolder = fileSystemView.createNewFolder(parent);
			// The parent's list is removed before the event is fired, so listeners that query
			// again see the new folder.
			cache.remove(parent);
			fireStructureChanged(path);
			return newFolder;
		}
		catch (IOException ex) {
			return null;
		}
	}
	
	public void refresh() {
		this.cache.clear();
		fireStructureChanged();
	}
	
	public void refresh(File file) {
		this.cache.remove(file);
		TreePath path = getTreePath(file);
		fireStructureChanged(path);
	}

	protected void fireStructureChanged() {
		fireStructureChanged(new TreePath(root));
	}

	/**
	 * An event object is built only when at least one listener is registered.
	 */
	protected void fireStructureChanged(TreePath path) {
		EventListener[] el = eventListeners.getListeners(TreeModelListener.class);
		if (el.length > 0) {
			TreeModelEvent e = new TreeModelEvent(this, path);
			for (int i=0; i<el.length; i++) ((TreeModelListener)el[i]).treeStructureChanged(e);
		}
	}

	/**
	 * On a cache miss, the root lists the view's roots and a File lists its entries only when it
	 * is a directory. If listing throws, the stack trace is printed and the list built so far is
	 * still cached, so that node stays empty or partial until refreshed.
	 */
	private List getChildren(Object parent) {
		List children = (List)cache.get(parent);
		if (children == null) {
			children = new ArrayList();
			try {
				File[] files = null;
				if (parent == root) {
                    files = fileSystemView.getRoots();
                } else {
                    File parentFile = (File) parent;
                    if (parentFile.isDirectory()) {
                    	files = fileSystemView.getFiles(parentFile, false);
                    }
                }
                if (files != null) {
                	for (int i=0; i<files.length; i++) {
                	    if (filter.accept(files[i])) {
                	        children.add(files[i]);
                	    }
                	}
                }
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			cache.put(parent, children);
		}
        // Sorting works in place on the cached list, so turning sorting off leaves lists that are
        // already cached in sorted order until they are removed.
        if(isSorting) {
            Collections.sort(children);
        }
		return children;
	}

	private File[] getPathComponents(File file) {
		List components = new ArrayList();
		while (file != null) {
			components.add(file);
			file = fileSystemView.getParentDirectory(file);
		}
		Collections.reverse(components);
		return (File [])components.toArray(new File[components.size()]);
	}

    public boolean isSorting() {
        return isSorting;
    }

    public void setSorting(boolean isSorting) {
        this.isSorting = isSorting;
    }
}
