/*
 * Extends the class chooser so that packages as well as classes can be picked from the tree of
 * class names. Each tree selection is recorded as a TypedPackageOrClassName and its full name is
 * copied into the inherited name field. The static dialog helpers load class names for a search
 * path from the inherited cache, optionally filter them, build the tree model and show the pane in
 * an OK/Cancel dialog. One helper returns the selected class name, the other the typed
 * package-or-class selection.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.ui.UIResources;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.util.SystemUtils;

import java.awt.Component;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

public class PackageAndClassChooserPane extends ClassChooserPane {
	private static final long serialVersionUID = 6968682524906566419L;

	/**
	 * Pairs a full package or class name with TYPE_PACKAGE or TYPE_CLASS so callers can tell the
	 * two kinds apart.
	 */
	public class TypedPackageOrClassName {

		public static final int TYPE_PACKAGE = 0;
		public static final int TYPE_CLASS = 1;

		private int type;
		private String value;

		public String getValue() {
			return value;
		}
		public int getType() {
			return type;
		}
		
		public TypedPackageOrClassName(String newValue, int newType) {
			type = newType;
			value = newValue;
		}
	
	}
	
	/**
	 * The last package or class node selected in the tree; it stays null until valueChanged
	 * records one.
	 */
	private TypedPackageOrClassName tpcn;
	
	public TypedPackageOrClassName getTypedPackageOrClassName() {
		return tpcn;
	}

	/**
	 * A cleared selection or a node that is neither a class nor a package node leaves the previous
	 * value and field text untouched.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = treClasses.getSelectionPath();
		if (path != null) {
			Object last = path.getLastPathComponent();
			if (last instanceof ClassChooserTreeModel.ClassNode) {
				ClassChooserTreeModel.ClassNode classNode = (ClassChooserTreeModel.ClassNode) last;
				tpcn = new TypedPackageOrClassName(classNode.getFullName(), TypedPackageOrClassName.TYPE_CLASS);
				txtClassName.setText(classNode.getFullName());
			} else 
				if (last instanceof ClassChooserTreeModel.PackageNode) {
				ClassChooserTreeModel.PackageNode packageNode = (ClassChooserTreeModel.PackageNode) last;
				tpcn = new TypedPackageOrClassName(packageNode.getFullName(), TypedPackageOrClassName.TYPE_PACKAGE);
				txtClassName.setText(packageNode.getFullName());
			}
		}
	}
	
	
	public PackageAndClassChooserPane(ClassChooserTreeModel model) {
		super(model);
		lblClassName.setText(UIResources
				.getString("packageAndClassChooserPane.lblClassName.text")); //$NON-NLS-1$
	}

	public PackageAndClassChooserPane() {
		// Starts with an empty tree.
		this(new ClassChooserTreeModel(Collections.EMPTY_LIST));
	}

	public static String showDialog(Component parent) {
		// Searches the system class path with no filter.
		File[] searchPath = SystemUtils.getSystemClassPath();
		return showDialog(parent, searchPath, null);
	}

	public static String showDialog(Component parent, File[] searchPath,
			String[] superClassNames, String[] interfaceNames) {
		ClassChooserFilter filter = null;
		// A filter is built only when at least one of the two name lists is given; otherwise every
		// cached class name is shown.
		if ((superClassNames != null) || (interfaceNames != null)) {
			filter = new DefaultClassChooserFilter(searchPath, superClassNames,
					interfaceNames);
		}
		return showDialog(parent, searchPath, filter);
	}

	public static String showDialog(Component parent, File[] searchPath,
			ClassChooserFilter filter) {
		List classNames = cache.getClassNames(searchPath);
		if (filter != null) {
			classNames = applyFilter(classNames, filter);
		}
		ClassChooserTreeModel model = new ClassChooserTreeModel(classNames);
		PackageAndClassChooserPane pane = new PackageAndClassChooserPane(model);
		BasicDialog dlg = BasicDialog.create(parent, UIResources
				.getString("packageAndClassChooserPane.title"), //$NON-NLS-1$
				BasicDialog.MODE_OK_CANCEL);
		dlg.showAction("help", false); //$NON-NLS-1$
		dlg.setUserPane(pane);
		if (dlg.showModal() == BasicDialog.RESULT_OK) {
			return pane.getSelectedClassName();
		}
		return null;
	}

	/**
	 * On OK returns the last package or class node recorded by valueChanged, which is null if none
	 * was selected; Cancel returns null.
	 */
	public static TypedPackageOrClassName showDialogAndReturnTypedPackageOrClass(Component parent, File[] searchPath,
			ClassChooserFilter filter) {
		List classNames = cache.getClassNames(searchPath);
		if (filter != null) {
			classNames = applyFilter(classNames, filter);
		}
		ClassChooserTreeModel model = new ClassChooserTreeModel(classNames);
		PackageAndClassChooserPane pane = new PackageAndClassChooserPane(model);
		BasicDialog dlg = BasicDialog.create(parent, UIResources
				.getString("packageAndClassChooserPane.title"), //$NON-NLS-1$
				BasicDialog.MODE_OK_CANCEL);
		dlg.showAction("help", false); //$NON-NLS-1$
		dlg.setUserPane(pane);
		if (dlg.showModal() == BasicDialog.RESULT_OK) {
			return pane.getTypedPackageOrClassName();
		}
		return null;
	}

}
