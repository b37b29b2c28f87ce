/*
 * Dialog pane that lets the user pick a table, or a field of a table, from the project's cached
 * database tables shown in a tree. The tree's hidden root holds table entries whose children are
 * field entries, and only one node can be selected at a time. The dialog accepts only when
 * something is selected. Callers then read the choice through getSelectedTable and
 * getSelectedField.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.project.CachedField;
import com.norsanor.ibo.ide.project.CachedTable;
import com.norsanor.provider.project.IboProject;
import com.norsanor.ui.swing.TreeEntryCellRenderer;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TableChooserPane
	extends DefaultDialogPane {
	
	private static final long serialVersionUID = 5219402582124342555L;
	private JDBCCacheTreeModel model;

	public TableChooserPane() {
		this(null);
	}
	
	public TableChooserPane(IboProject project) {
		super();
		try {
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			// Without a project the model stays null and the tree is given no model.
			if (project != null) {
				model = new JDBCCacheTreeModel(project.getCachedTables());
			}			
			treTables.setModel(model);
			treTables.setCellRenderer(new TreeEntryCellRenderer());
			treTables.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			jbInit();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fixed size of 350 by 400 pixels, whatever the content.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(350, 400);
	}
	
	public String getTitle() {
		return Strings.getString(getClass(), "title");
	}

	public boolean verifyPane() {
		return !treTables.isSelectionEmpty();
	}

	public CachedTable getSelectedTable() {
		TreePath path = treTables.getSelectionPath();
		if (path != null) {
			// Path index 1 is always the table level, so selecting a field, as in root/table/field
			// with three components, still returns that field's table.
			if (path.getPathCount() >= 2) { 
				return ((JDBCCacheTreeModel.TableEntry) path.getPathComponent(1)).getTable();
			}
		}
		return null;
	}
	
	public CachedField getSelectedField() {
		TreePath path = treTables.getSelectionPath();
		if (path != null) {
			// Only a path of exactly three components ends at a field; a selected table gives
			// null.
			if (path.getPathCount() == 3) { 
				return ((JDBCCacheTreeModel.FieldEntry) path.getPathComponent(2)).getField();
			}
		}
		return null;
	}
	
	private BorderLayout mainLayout = new BorderLayout();            
	private JScrollPane scrTables = new JScrollPane();
	/**
	 * Initialized right after super(), so the constructor can configure it even though it is
	 * declared below.
	 */
	private JTree treTables = new JTree();	
	
	private void jbInit() throws Exception {
		setLayout(mainLayout);          
        // Hides the root so the tables appear as top-level nodes, with handles so they can still
        // be expanded.
        treTables.setRootVisible(false);
        treTables.setShowsRootHandles(true);
        add(scrTables, BorderLayout.CENTER);
		scrTables.getViewport().add(treTables, null);
	}

}
