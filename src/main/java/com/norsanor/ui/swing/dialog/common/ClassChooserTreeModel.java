/*
 * Turns a list of fully qualified class names into a tree of package and class nodes for a Swing
 * tree, and maps a dotted name back to a tree path. The root splits each name on dots, reusing or
 * creating one package node per segment with a class leaf under the last, then sorts every level.
 * Full names are rebuilt by walking parent links up to the unnamed root.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.dev.DevUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.TreeEntry;
import com.norsanor.ui.swing.TreeEntryTreeModel;
import com.norsanor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public class ClassChooserTreeModel extends TreeEntryTreeModel {

	public ClassChooserTreeModel(List entries) {
		super(new RootNode(entries));
	}

	// ////////////////////////////////////////////////////////////////////
	// PUBLIC IMPLEMENTATION //
	// ////////////////////////////////////////////////////////////////////

	public TreePath getTreePath(String fullName) {

		// Walks one dot-separated segment per level from the root and stops at the first miss,
		// returning the path matched so far; a null name gives the root alone.
		TreePath path = new TreePath(getRoot());

		if (fullName != null) {

			NamedNode node = (NamedNode) path.getLastPathComponent();
			String[] segs = StringUtils.separate(fullName, '.');

			for (int i = 0; i < segs.length; i++) {
				// Matches any node type: for a.b.C the path is root, a, b, C, and for a.x.C it
				// ends at a. If a package and a class share a name, the package is found, as
				// packages sort first.
				NamedNode foundNode = node.findNode(segs[i], NamedNode.class);
				if (foundNode != null) {
					path = path.pathByAddingChild(foundNode);
					node = foundNode;
				} else
					return path;
			}
		}

		return path;

	}

	// ////////////////////////////////////////////////////////////////////
	// INNER CLASSES //
	// ////////////////////////////////////////////////////////////////////

	private static class NodeComparator implements Comparator {

		public int compare(Object obj1, Object obj2) {

			// Nodes of the same class sort by name; a class leaf sorts after any other kind, so
			// each level lists packages before classes.
			if (obj1.getClass() == obj2.getClass())
				return ((NamedNode) obj1).getName().compareTo(((NamedNode) obj2).getName());
			if (obj1.getClass() == ClassNode.class)
				return 1;

			return -1;

		}

	}

	public static abstract class NamedNode implements TreeEntry {

		public NamedNode(NamedNode parent, String name) {
			this.parent = parent;
			this.name = name;
		}

		public String getDisplayText() {
			return name;
		}

		public NamedNode getParent() {
			return parent;
		}

		public String getName() {
			return name;
		}

		/**
		 * The root's name is null, so a top-level node returns its bare name and deeper nodes get
		 * dotted names such as com.x.Foo.
		 */
		public String getFullName() {
			if (parent != null) {
				String parentName = parent.getFullName();
				if (parentName != null) {
					return new StringBuffer().append(parentName).append('.').append(name).toString();
				}
			}
			return name;
		}

		/**
		 * Linear scan returning the first child of the given type with an equal name; a class leaf
		 * has no child list and so always gives null.
		 */
		public NamedNode findNode(String searchName, Class nodeType) {

			List children = getChildren();
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					NamedNode child = (NamedNode) children.get(i);
					if (nodeType.isAssignableFrom(child.getClass()) && child.getName().equals(searchName))
						return child;
				}
			}
			return null;

		}

		public void addNode(NamedNode newNode) {

			List children = getChildren();
			if (children != null) {
				children.add(newNode);
			}

		}

		/**
		 * Sorts this node's children in place, then recurses into each child.
		 */
		public void sortNodes(Comparator comparator) {
			List children = getChildren();
			if (children != null) {
				Collections.sort(children, comparator);
				for (int i = 0; i < children.size(); i++) {
					NamedNode node = (NamedNode) children.get(i);
					node.sortNodes(comparator);
				}
			}
		}

		// ////////////////////////////////////////////////////////////////////
		// INSTANCE VARIABLES //
		// ////////////////////////////////////////////////////////////////////
		private NamedNode parent;
		private String name;

	}

	public static class PackageNode extends NamedNode implements TreeEntry {

		public PackageNode(PackageNode parent, String name) {
			super(parent, name);
		}

		public Icon getDisplayIcon() {
			return packageIcon;
		}

		public List getChildren() {
			return children;
		}

		// ////////////////////////////////////////////////////////////////////
		// INSTANCE VARIABLES //
		// ////////////////////////////////////////////////////////////////////

		protected List children = new ArrayList();

		private static Icon packageIcon = ImageLoader.getImage("com/norsanor/ui/icons/package16.gif", ClassChooserTreeModel.class);

	}

	public static class ClassNode extends NamedNode implements TreeEntry {

		public ClassNode(PackageNode parent, String name) {
			super(parent, name);
		}

		public Icon getDisplayIcon() {
			return classIcon;
		}

		public List getChildren() {
			// A null child list marks a leaf: findNode, addNode and sortNodes do nothing for it.
			return null;
		}

		private static Icon classIcon = ImageLoader.getImage("com/norsanor/ui/icons/class16.gif", ClassChooserTreeModel.class);

	}

	public static class RootNode extends PackageNode implements TreeEntry {

		/**
		 * For com.x.Foo, packages com and x are found or created and Foo is added under x; a name
		 * without a package goes straight under the root. A repeated name adds a second leaf, and
		 * input order does not matter because the tree is sorted at the end.
		 */
		public RootNode(List classNames) {
			super(null, null);
			for (int i = 0; i < classNames.size(); i++) {
				String fullClassName = (String) classNames.get(i);
				if (DevUtils.hasPackage(fullClassName)) {
					String fullPackageName = DevUtils.extractPackageName(fullClassName);
					String[] segs = StringUtils.separate(fullPackageName, '.');
					PackageNode node = this;
					for (int j = 0; j < segs.length; j++) {
						PackageNode foundNode = (PackageNode) node.findNode(segs[j], PackageNode.class);
						if (foundNode == null) {
							foundNode = new PackageNode(node, segs[j]);
							node.addNode(foundNode);
						}
						node = foundNode;
					}
					node.addNode(new ClassNode(node, DevUtils.extractClassName(fullClassName)));
				} else {
					addNode(new ClassNode(this, fullClassName));
				}
			}
			sortNodes(new NodeComparator());
		}

		public Icon getDisplayIcon() {
			return null;
		}

	}
}
