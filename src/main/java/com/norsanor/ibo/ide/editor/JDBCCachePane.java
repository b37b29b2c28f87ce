/*
 * Lets the user fetch table and field names from a chosen JDBC connection into a live tree, then
 * copy selected tables into a cache tree that mirrors the project's cached tables. The constructor
 * builds the layout in jbInit, applies localized texts, creates the cache model from the project
 * and an empty live model, and selects a connection. The Get Tables button runs MySwingWorker,
 * which opens the connection, reads table metadata matching the pattern field and replaces the
 * live model. Import and remove edit the cache tree's root entry in place, and nothing reaches the
 * project until savePane copies the root's tables back. Every selection change in either tree
 * re-runs updateControls.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.jdbc.JDBCConnectionsPane;
import com.norsanor.ibo.ide.project.CachedField;
import com.norsanor.ibo.ide.project.CachedTable;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.jdbc.DatabaseHelper;
import com.norsanor.jdbc.FieldDescriptor;
import com.norsanor.jdbc.TableDescriptor;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.jdbc.impl.ibo.JDBCConnectionComboBoxModel;
import com.norsanor.provider.project.IboProject;
import com.norsanor.ui.swing.TreeEntryCellRenderer;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.ui.swing.thread.SwingWorker;
import com.norsanor.util.Strings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class JDBCCachePane extends DefaultDialogPane implements ContextHelp, TreeSelectionListener {
	private static final long serialVersionUID = 4299916218485390839L;
	
	private IboProject project;
	
	/**
	 * Built only when the constructor receives a non-null project, so savePane and import need a
	 * project-backed pane.
	 */
	private JDBCCacheTreeModel cacheModel;
	/**
	 * Replaced wholesale by setLiveModel after each fetch rather than edited.
	 */
	private JDBCCacheTreeModel liveModel;
	
	/**
	 * Rebuilt by setConnectionModel so that connections edited in the settings dialog appear in
	 * the combo box.
	 */
	private JDBCConnectionComboBoxModel connectionModel = new JDBCConnectionComboBoxModel();
	
	private GridBagLayout mainLayout = new GridBagLayout();
	private JButton btnRemove = new JButton();
	private JButton btnImport = new JButton();
	private JPanel pnlCache = new JPanel();
	private JPanel pnlLive = new JPanel();
	private GridBagLayout cacheLayout = new GridBagLayout();
	private GridBagLayout liveLayout = new GridBagLayout();
	private JTree treCache = new JTree();
	private JScrollPane scrCache = new JScrollPane();
	private JTree treLive = new JTree();
	private JScrollPane scrLive = new JScrollPane();
	private JComboBox cboConnections = new JComboBox();
	private JTextField txtTablePattern = new JTextField();
	private JButton btnConnect = new JButton();
	private JLabel lblConnections = new JLabel();
	private JLabel lblTablePattern = new JLabel();
	private JButton btnSettings = new JButton();

	public JDBCCachePane() {
		this(null);
	}
	
	public JDBCCachePane(IboProject project) {
		super();
		
		// Any exception during construction is only printed, leaving the pane partly set up.
		try {
			this.project = project;

			// jbInit sets bracketed placeholder texts; the localized texts below must come after
			// it to overwrite them.
			jbInit();

			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			pnlCache.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlCache.title")));
			btnRemove.setText(Strings.getString(getClass(), "btnRemove.text"));
			btnImport.setText(Strings.getString(getClass(), "btnImport.text"));
			pnlLive.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(), "pnlLive.title")));
			lblConnections.setText(Strings.getString(getClass(), "lblConnections.text"));
			lblTablePattern.setText(Strings.getString(getClass(), "lblTablePattern.text"));
			btnSettings.setText(Strings.getString(getClass(), "btnSettings.text"));
			btnConnect.setText(Strings.getString(getClass(), "btnConnect.text"));
			
			if (project != null)
				cacheModel = new JDBCCacheTreeModel(project.getCachedTables());
			treCache.setModel(cacheModel);
			treCache.setCellRenderer(new TreeEntryCellRenderer());
			treCache.addTreeSelectionListener(this);
			
			// The live tree starts empty until a fetch fills it.
			setLiveModel(new CachedTable[0]);
			treLive.addTreeSelectionListener(this);
			
			// On this first call, if the initial model reports no selection, the combo box falls
			// back to the model's default connection name.
			setConnectionModel();
			
			// "%" is the JDBC metadata wildcard, so by default every table in the configured
			// catalog and schema is fetched.
			txtTablePattern.setText("%");
			
			// With nothing selected yet, both Remove and Import start disabled.
			updateControls();
	        
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(730, 430);
	}
	
	@Override
	public String getTitle() {
		return Strings.getString(getClass(), "title");
	}
	
	@Override
	public void savePane() {
		// Each table entry is turned back into a fresh CachedTable, so removals and imports made
		// in the tree reach the project only here.
		JDBCCacheTreeModel.RootEntry cacheRoot = (JDBCCacheTreeModel.RootEntry)cacheModel.getRoot();
		project.setCachedTables(cacheRoot.getTables());
	}
	
	@Override
	public void showHelp() {
		Services.getHelpService().showHelp(this, "ide", "idehtml_working_with_the_intellibo_ide_htm_import_tables_");
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		updateControls();
	}
	
	/**
	 * Hides each tree's root so tables show as top-level nodes with expand handles, and wires each
	 * button to its handler. In the grid, the cache panel sits in column 0, the Remove and Import
	 * buttons in column 1 and the live panel in column 2. Both panels span two rows and share all
	 * extra space. The 100-pixel top inset on Remove pushes the button pair down beside the trees.
	 */
	private void jbInit() throws Exception {
		treLive.setShowsRootHandles(true);
		treLive.setRootVisible(false);
		treCache.setShowsRootHandles(true);
		treCache.setRootVisible(false);
		setLayout(mainLayout);
		btnRemove.setText("[Remove]");
		btnRemove.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDBCCachePane.this.btnRemove_actionPerformed(e);
			}
		});
		btnImport.setText("[Import]");
		btnImport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDBCCachePane.this.btnImport_actionPerformed(e);
			}
		});
		pnlCache.setLayout(cacheLayout);
		pnlLive.setLayout(liveLayout);
		btnConnect.setText("[Get Tables]");
		btnConnect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDBCCachePane.this.btnConnect_actionPerformed(e);
			}
		});
		lblConnections.setText("[Connections]");
		lblTablePattern.setText("[pattern]");
		btnSettings.setText("[Connections]");
		btnSettings.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDBCCachePane.this.btnSettings_actionPerformed(e);
			}
		});
		add(btnRemove,
			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(100, 2, 2, 2), 0, 0));
		add(btnImport,
			new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(pnlCache,
			new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 200, 0));
		add(pnlLive,
			new GridBagConstraints(2, 0, 1, 2, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		pnlCache.add(scrCache,
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		scrCache.getViewport().add(treCache, null);
		pnlLive.add(scrLive,
			new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		pnlLive.add(cboConnections,
			new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlLive.add(txtTablePattern,
			new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlLive.add(btnConnect,
			new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		pnlLive.add(lblConnections,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		pnlLive.add(lblTablePattern,
			new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		pnlLive.add(btnSettings,
			new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		scrLive.getViewport().add(treLive, null);
	}
	
	/**
	 * A new model is built for each result set, and the renderer is set again so the table and
	 * field icons show.
	 */
	private void setLiveModel(CachedTable[] tables) {
		liveModel = new JDBCCacheTreeModel(tables);
		treLive.setModel(liveModel);
		treLive.setCellRenderer(new TreeEntryCellRenderer());
	}
	
	/**
	 * Keeps the user's current selection across the rebuild when the new model accepts it, and
	 * otherwise picks the default name when nothing was selected before.
	 */
	private void setConnectionModel() {
		Object o = connectionModel.getSelectedItem();
		connectionModel = new JDBCConnectionComboBoxModel();
		cboConnections.setModel(connectionModel);
		if (o == null) {
			cboConnections.setSelectedItem(connectionModel.getDefaultName());
		} else {
			cboConnections.setSelectedItem(o);
		}
	}

	/**
	 * A button is enabled only when the lead selection is a table entry; field entries do not
	 * count.
	 */
	public void updateControls() {
		btnRemove.setEnabled(getSelectedElement(treCache, JDBCCacheTreeModel.TableEntry.class) != null);
		btnImport.setEnabled(getSelectedElement(treLive, JDBCCacheTreeModel.TableEntry.class)  != null);
	}
	
	/**
	 * Looks only at the first selected path and needs an exact class match, so selecting a field
	 * or the root yields null and disables the matching button.
	 */
	private Object getSelectedElement(JTree tree, Class aType) {
		TreePath path = tree.getSelectionPath();
		if (path != null) {
			Object element = path.getLastPathComponent();
			if (element.getClass().equals(aType)) 
				return element;
		}
		return null;
	}
	
	/**
	 * Collects every selected path whose last node is exactly of the given class, skipping field
	 * entries. It returns null instead of an empty list. The callers run only from buttons that
	 * updateControls enables when the first selected path is a table entry, so at least one match
	 * exists then.
	 */
	private Collection getSelectedElements(JTree tree, Class aType) {
		TreePath[] paths = tree.getSelectionPaths();
		ArrayList returnElemements = new ArrayList();
		for(int i=0; i < paths.length; i++) {
			if (paths[i] != null) {
				Object element = paths[i].getLastPathComponent();
				if (element.getClass().equals(aType)) 
					returnElemements.add(element);
			}
			
		}
		if (returnElemements.size()!=0)
			return returnElemements;
		
		return null;
	}
	
	private void btnConnect_actionPerformed(ActionEvent e) {
		// The pane is passed both as the source of the connection name and pattern and as the
		// owner for dialogs.
		new MySwingWorker(this,this).start();
	}

    public void btnSettings_actionPerformed(ActionEvent e) {
        // The combo box is rebuilt only when the settings dialog returns true.
        if (JDBCConnectionsPane.showDialog(this))
        	setConnectionModel();
    	
    }

	private void btnRemove_actionPerformed(ActionEvent e) {
	
		
		// Only table entries are removed; fields inside a table cannot be removed on their own,
		// and the project changes only on savePane.
		Collection importTables = getSelectedElements(treCache, JDBCCacheTreeModel.TableEntry.class);
		 
		for(Iterator iter = importTables.iterator(); iter.hasNext();){
			JDBCCacheTreeModel.TableEntry importTable = (JDBCCacheTreeModel.TableEntry)iter.next();
			if (importTable != null)
				importTable.remove();
		}

    }

    /**
     * A live table whose name is already cached is added only when the confirm dialog is answered
     * with yes, which removes the cached entry with the same name first.
     */
    private void btnImport_actionPerformed(ActionEvent e) {

    	// Each live entry becomes a new CachedTable through getTable, so the cache tree never
    	// shares entries with the live tree.
    	Collection importTables = getSelectedElements(treLive, JDBCCacheTreeModel.TableEntry.class);

    	for(Iterator iter = importTables.iterator(); iter.hasNext();){
			JDBCCacheTreeModel.TableEntry importTable = (JDBCCacheTreeModel.TableEntry)iter.next();
			if (importTable != null){
				JDBCCacheTreeModel.RootEntry cacheRoot = (JDBCCacheTreeModel.RootEntry)cacheModel.getRoot();
				CachedTable table = importTable.getTable();
				JDBCCacheTreeModel.TableEntry oldTable = cacheRoot.findTableEntry(table);
				if (oldTable != null) {
					final String msg = Strings.getString(getClass(), "message.replaceTableQuery");
					// The table name fills the message's first placeholder, so for a table named
					// ORDERS a pattern "Replace {0}?" becomes "Replace ORDERS?".
					String tempMsg = MessageFormat.format(msg, new Object[]{table.getName()});
					final int res = Services.getDialogService().showConfirmDialog(this, tempMsg);
					// Any answer but yes keeps the cached copy and moves on to the next selected
					// table.
					if (res != DialogServiceProvider.RESULT_YES)
						continue;
					oldTable.remove();
				}
	
				JDBCCacheTreeModel.RootEntry rootEntry = (JDBCCacheTreeModel.RootEntry)cacheModel.getRoot();
				rootEntry.addTable(table);

				// Expanding the hidden root makes the newly added table visible in the cache tree.
				treCache.expandPath(new TreePath(new Object[]{rootEntry}));
			}
		}
    }
    
    /**
     * construct performs the whole fetch. Every return, early or final, goes through exit, so the
     * indeterminate progress bar started at its top is always stopped.
     */
    private static class MySwingWorker extends SwingWorker {

    	private Component owner;
		private final JDBCCachePane pane;
    	
    	public MySwingWorker(JDBCCachePane pane, Component owner) {
			this.pane = pane;
			this.owner = owner;
		}
    	
		public Object construct() {
			ApplicationManager.startIndeterminateProgressBar(null);
			
			ConnectionConfig config = null;
			// An empty selection or a name with no configuration ends the fetch quietly and leaves
			// the live tree unchanged.
			String connectionName = ((String)pane.cboConnections.getSelectedItem());
			if (connectionName != null)
				config = Services.getJDBCService().getConnectionConfig(connectionName);
			
			String tablePattern = pane.txtTablePattern.getText();

			if (config == null) {
				return exit();
			}
	
			try {
				// A null completed configuration or connection also ends the fetch without
				// touching the live tree.
				ConnectionConfig tempConfig = Services.getJDBCService().completeConnection(owner, config);
				if (tempConfig == null)
					return exit();
				Connection connection = Services.getJDBCService().openConnection(tempConfig); 
				if (connection == null)
					return exit();
					
				try {
					DatabaseMetaData metadata = connection.getMetaData();
					// Catalog and schema come from the stored configuration, not the completed
					// one, and the pattern is taken as typed.
					TableDescriptor[] tableDescr = DatabaseHelper.getTables(metadata, config.getCatalogName(), config.getSchemaName(), tablePattern, true);
					// Only names are kept: each descriptor becomes a CachedTable whose
					// CachedFields carry just the column names, in descriptor order.
					CachedTable[] tables = new CachedTable[tableDescr.length];
					for(int i = 0; i < tableDescr.length; i++) {
						tables[i] = new CachedTable(tableDescr[i].getName());
						FieldDescriptor[] fieldDescr = tableDescr[i].getFields();
						CachedField[] fields = new CachedField[fieldDescr.length];
						for(int j = 0; j < fieldDescr.length; j++) {
							fields[j] = new CachedField(fieldDescr[j].getName());
						}
						tables[i].setFields(fields);
					}
					
					// An empty result shows a notice but still replaces the live tree with an
					// empty one.
					if (tables.length == 0)
						Services.getDialogService().showInformationDialog(owner, Strings.getString(JDBCCachePane.class, "message.notablesfound"));
					
					pane.setLiveModel(tables);
					
				} finally {
					// The connection is closed whether reading the metadata succeeds or throws.
					connection.close();
				}
				
			} catch(Exception ex) {
				// Any failure, including while opening the connection, clears the live tree before
				// the error dialog is shown.
				pane.setLiveModel(new CachedTable[0]);
				Services.getDialogService().showErrorDialog(owner, Strings.getString(JDBCCachePane.class, "message.connectError"), ex);
			}
			
			return exit();
		}
		
		private Object exit() {
			ApplicationManager.stopIndeterminateProgressBar(null);
			
			return null;
		}
    }

	
}
