/*
 * Swing dialog pane for picking a class name, either from a package tree built from a class search
 * path or by typing it. The static methods read names from the shared cache, optionally filter
 * them, build the tree model and pane, and on OK return the text field's contents. Picking a class
 * leaf copies its full name into the field, and each field edit notifies change listeners. A
 * static last selection is reselected in later panes unless a non-empty preset name is given.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.dev.DevUtils;
import com.norsanor.ui.UIResources;
import com.norsanor.ui.swing.TreeEntryCellRenderer;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.SystemUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ClassChooserPane extends DefaultDialogPane implements TreeSelectionListener {

	private static final long serialVersionUID = 2410703393533596233L;

	/**
	 * Shared by every pane, so a readable class-path entry is scanned only on first use unless the
	 * cache is cleared.
	 */
	protected static ClassChooserCache cache = new ClassChooserCache();

	static {
		// Scans the system class path when this class loads, so the first dialog over it does not
		// wait for the scan.
		cache.getSystemClassNames();
	}

	// ////////////////////////////////////////////////////////////////////
	// STATIC IMPLEMENTATION //
	// ////////////////////////////////////////////////////////////////////

	private static String lastSelection;

	/**
	 * Lists every class on the system class path, with no filter and no preset selection.
	 */
	public static String showDialog(Component parent) {
		File[] searchPath = SystemUtils.getSystemClassPath();
		return showDialog(parent, searchPath, null, null);
	}

	public static String showDialog(Component parent, File[] searchPath, String[] superClassNames, String[] interfaceNames, String[] invisiblePackageNames,
			String preSelectedClassName) {
		// A filter is built only when at least one criterion array is given; with all three null
		// every class is listed.
		ClassChooserFilter filter = null;
		if (superClassNames != null || interfaceNames != null || invisiblePackageNames != null)
			filter = new DefaultClassChooserFilter(searchPath, superClassNames, interfaceNames, invisiblePackageNames);
		return showDialog(parent, searchPath, filter, preSelectedClassName);
	}

	public static ClassChooserPane getClassChooserPane(File[] searchPath, ClassChooserFilter filter) {
		return getClassChooserPane(searchPath, filter, false, null);
	}

	/**
	 * The two setters run after construction and each reapplies the selection, so a non-empty
	 * preset name wins over the remembered last selection.
	 */
	public static ClassChooserPane getClassChooserPane(File[] searchPath, ClassChooserFilter filter, boolean restoreLastSelection,
			String preSetClassName) {
		List classNames = cache.getClassNames(searchPath);
		if (filter != null)
			classNames = applyFilter(classNames, filter);
		ClassChooserTreeModel model = new ClassChooserTreeModel(classNames);
		ClassChooserPane ccp = new ClassChooserPane(model);
		ccp.setReStoreLastSelection(restoreLastSelection);
		ccp.setPreSetClassName(preSetClassName);
		return ccp;
	}

	public static String showDialog(Component parent, File[] searchPath, ClassChooserFilter filter) {

		return showDialog(parent, searchPath, filter, null);

	}

	/**
	 * Uses the two-argument getClassChooserPane, so restoring is off and tree clicks here do not
	 * update the remembered last selection; only savePane does.
	 */
	public static String showDialog(Component parent, File[] searchPath, ClassChooserFilter filter, String preSelectedClassName) {
		ClassChooserPane pane = getClassChooserPane(searchPath, filter);
		pane.setPreSetClassName(preSelectedClassName);
		BasicDialog dlg = BasicDialog.create(parent, UIResources.getString("classChooserPane.title"), BasicDialog.MODE_OK_CANCEL); //$NON-NLS-1$
		dlg.showAction("help", false); //$NON-NLS-1$
		dlg.setUserPane(pane);
		// On OK the typed or picked text is returned as is; any other dialog result gives null.
		if (dlg.showModal() == BasicDialog.RESULT_OK) {
			return pane.getSelectedClassName();
		} else {
			return null;
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// INSTANCE IMPLEMENTATION //
	// ////////////////////////////////////////////////////////////////////

	public ClassChooserPane() {
		this(new ClassChooserTreeModel(Collections.EMPTY_LIST));
	}

	public ClassChooserPane(ClassChooserTreeModel model) {
		// Field initializers, including the Swing components declared further down, have already
		// run, so txtClassName exists here; any exception is only printed and construction still
		// completes.
		try {
			this.model = model;
			this.eventListeners = new EventListenerList();
			this.classNameListener = new ClassNameListener();
			this.txtClassName.getDocument().addDocumentListener(classNameListener);
			jbInit();
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			lblClassName.setText(UIResources.getString("classChooserPane.lblClassName.text")); //$NON-NLS-1$
			treClasses.setModel(model);
			treClasses.setCellRenderer(new TreeEntryCellRenderer());
			treClasses.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			treClasses.addTreeSelectionListener(this);
			// No preset name can be set yet, so this applies the remembered last selection, if
			// any.
			restoreLastSelection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(450, 500);
	}

	/**
	 * Any text DevUtils accepts as a Java class name passes, whether or not it appears in the
	 * tree.
	 */
	public boolean verifyPane() {
		return DevUtils.isJavaClassName(txtClassName.getText());
	}

	/**
	 * Stores the field's text in the static last selection that later panes reselect.
	 */
	public void savePane() {
		lastSelection = getSelectedClassName();
	}

	public void setSelectedClassName(String className) {
		txtClassName.setText(className);
	}

	public String getSelectedClassName() {
		return txtClassName.getText();
	}

	/**
	 * Only class leaves fill the text field; selecting a package node, or a partial path from
	 * getTreePath, leaves it unchanged.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = treClasses.getSelectionPath();
		if (path != null) {
			Object last = path.getLastPathComponent();
			if (last instanceof ClassChooserTreeModel.ClassNode) {
				ClassChooserTreeModel.ClassNode classNode = (ClassChooserTreeModel.ClassNode) last;
				String classNodeFullName = classNode.getFullName();
				txtClassName.setText(classNodeFullName);
				// With restoring enabled, a tree pick becomes the remembered selection at once,
				// without waiting for savePane.
				if (isRestoringLastSelection) {
					lastSelection = classNodeFullName;
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// INSTANCE VARIABLES //
	// ////////////////////////////////////////////////////////////////////

	private EventListenerList eventListeners;

	private ClassNameListener classNameListener;
	private ClassChooserTreeModel model;

	// ////////////////////////////////////////////////////////////////////
	// WHETHER RESTORE LAST SELECTED CLASS NAME
	// ////////////////////////////////////////////////////////////////////
	private boolean isRestoringLastSelection;
	private String preSetClassName;

	// ////////////////////////////////////////////////////////////////////
	// PROTECTED IMPLEMENTATION //
	// ////////////////////////////////////////////////////////////////////

	public void addChangeListener(ChangeListener l) {
		eventListeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		eventListeners.remove(ChangeListener.class, l);
	}

	/**
	 * Listeners are taken as an array first, so one that adds or removes listeners while being
	 * notified does not disturb the loop; the event is created only when someone listens.
	 */
	protected void fireStateChanged() {
		ChangeListener[] listeners = (ChangeListener[])eventListeners.getListeners(ChangeListener.class);
		if (listeners.length > 0) {
			ChangeEvent e = new ChangeEvent(this);
			for (int i = 0; i < listeners.length; i++)
				listeners[i].stateChanged(e);
		}
	}

	/**
	 * Keeps the input order and returns a new list; the input list is not changed.
	 */
	protected static List applyFilter(List classNames, ClassChooserFilter filter) {

		List results = new ArrayList(classNames.size());
		for (int i = 0; i < classNames.size(); i++) {
			String className = (String) classNames.get(i);
			if (filter.accept(className))
				results.add(className);
		}

		return results;

	}

	// ////////////////////////////////////////////////////////////////////
	// INNER CLASSES //
	// ////////////////////////////////////////////////////////////////////

	private class ClassNameListener implements DocumentListener {

		/**
		 * Every text change, including setText from a tree pick, fires a change event; one setText
		 * can fire more than once, as it may remove the old text and then insert the new.
		 */
		public void changedUpdate(DocumentEvent e) {
			fireStateChanged();
		}

		public void insertUpdate(DocumentEvent e) {
			fireStateChanged();
		}

		public void removeUpdate(DocumentEvent e) {
			fireStateChanged();
		}

	}

	// ////////////////////////////////////////////////////////////////////
	// UI dependent code //
	// ////////////////////////////////////////////////////////////////////

	private GridBagLayout mainLayout = new GridBagLayout();

	protected JLabel lblClassName = new JLabel();
	protected JTextField txtClassName = new JTextField();
	private JScrollPane scrClasses = new JScrollPane();

	protected JTree treClasses = new JTree();

	public JTextField getChangeTrackerHookJTextField() {
		return txtClassName;
	}

	private void jbInit() throws Exception {

		lblClassName.setText("[Class name]"); //$NON-NLS-1$
		setLayout(mainLayout);

		treClasses.setRootVisible(false);
		treClasses.setShowsRootHandles(true);

		// Row 0 holds the label and the field, which takes all extra width; row 1 holds the scroll
		// pane, spanning both columns and taking all extra space.
		add(lblClassName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE, new Insets(2, 2,
				2, 2), 0, 0));
		add(txtClassName, new GridBagConstraints(1, 0, 1, 1, 1, 0.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		add(scrClasses, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH, new Insets(
				2, 2, 2, 2), 0, 0));

		scrClasses.getViewport().add(treClasses, null);

	}

	/**
	 * The preset name is tried before the last selection; when neither is set the current tree
	 * selection stays as it is.
	 */
	private void restoreLastSelection() {
		// ////////////////////////////////////////////////////////////////////
		// RESTORE PRE-SET SELECTION OR LAST SELECTION
		// ////////////////////////////////////////////////////////////////////
		if (preSetClassName != null && preSetClassName.length() != 0) {
			// getTreePath returns the deepest matching prefix, so an unknown name selects its
			// nearest existing package or just the root, and the text field stays unchanged.
			TreePath path = model.getTreePath(preSetClassName);
			treClasses.expandPath(path);
			treClasses.setSelectionPath(path);
		} else if (lastSelection != null) {
			TreePath path = model.getTreePath(lastSelection);
			treClasses.expandPath(path);
			treClasses.setSelectionPath(path);
		}
	}

	public void setReStoreLastSelection(boolean reStoreLastSelection) {
		this.isRestoringLastSelection = reStoreLastSelection;
		restoreLastSelection();
	}

	/**
	 * Reapplies the selection at once, so a preset set after construction replaces the last
	 * selection already applied.
	 */
	public void setPreSetClassName(String newPreSetClassName) {
		this.preSetClassName = newPreSetClassName;
		restoreLastSelection();
	}
}
