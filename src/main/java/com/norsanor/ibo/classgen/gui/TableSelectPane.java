/*
 * Lets the user pick database tables from the project's connection by moving entries between an
 * available list and a selected list. Each time the pane is requested and the project's connection
 * object differs from the last one seen, it reloads catalogs, schemas and every table, and puts
 * the project's previously chosen entries back into the selected list. The catalog and schema
 * combo boxes filter the available list through refreshTableList, and the arrow buttons move
 * entries between the two list models while toggling each entry's show-source flag. savePane
 * writes the sorted selection back to the project context, and verifyPane refuses to continue
 * while it is empty.
 */
package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.Parameters;
import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.db.TableDescEntry;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.jdbc.DatabaseHelper;
import com.norsanor.jdbc.TableDescriptor;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.DialogPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

public class TableSelectPane implements DialogPane {
	private JPanel m_pContentPane = null;

	private JComboBox m_pCatalogBox = null;

	private JComboBox m_pSchemaBox = null;

	private DefaultListModel m_pAvailListModel = null;

	private DefaultListModel m_pSelectedListModel = null;

	private JList m_pAvailTableList = null;

	private JList m_pSelectedTableList = null;

	/**
	 * Catalog names offered by the combo box; loadDatabaseCatalogs always puts the "all catalogs"
	 * caption at index 0.
	 */
	private List m_pCatalogList = new ArrayList();

	private List m_pSchemaList = new ArrayList();

	/**
	 * Catalog filter currently chosen; null means no catalog filtering, and refreshTableList sets
	 * it to null when the "all" caption is picked.
	 */
	private String m_pCatalogName = null;

	private String m_pSchemaName = null;

	private ProjectContext m_pProjectContext = null;

	/**
	 * Master list of every entry, both available and selected, kept sorted; refreshTableList
	 * rebuilds the available model from it.
	 */
	private List m_pTableDescEntryList = new ArrayList();

	/**
	 * Last connection seen; getPaneComponent compares it by reference to decide whether everything
	 * must be reloaded.
	 */
	private Connection m_pConnection = null;

	private Parameters m_params = null;

	public TableSelectPane(ProjectContext ctx, Parameters param) {
		m_pProjectContext = ctx;
		m_params = param;
	}

	public String getTitle() {
		return "Please select the Tables";
	}

	public Icon getIcon() {
		return ImageLoader.getImage(GlobalStrings.getString("wizard.image"));
	}

	public JComponent getPaneComponent() {
		if (m_pContentPane == null) {
			initPane();
		}

		// check if the project context's connections changed. If do,
		// reload the tables. otherwise, do nothing.
		if (m_pConnection != m_pProjectContext.getConnection()) {
			// The order matters: the catalog and schema lists must be filled before refreshLists
			// copies them into the combo boxes, and loadAllTables needs the list models that
			// initPane created.
			m_pConnection = m_pProjectContext.getConnection();
			loadDatabaseCatalogs();
			loadDatabaseSchemas();
			loadAllTables(); // load all tables from db
			refreshLists();
		}
		return m_pContentPane;
	}

	/**
	 * A catalog or schema fixed in the connection configuration replaces the loaded list, so the
	 * box offers only that name. Either way index 0 exists (the configured name or the "all"
	 * caption), so setSelectedIndex(0) has an item to select, and the resulting selection reaches
	 * the listeners from initPane, which refresh the available list.
	 */
	private void refreshLists() {
		m_pCatalogBox.removeAllItems();
		m_pSchemaBox.removeAllItems();
		if (m_params.getConnectionConfiguration().getCatalogName() == null) {
			Iterator it = m_pCatalogList.iterator();
			while (it.hasNext()) {
				m_pCatalogBox.addItem(it.next());
			}
		} else {
			m_pCatalogBox.addItem(m_params.getConnectionConfiguration().getCatalogName());
		}
		if (m_params.getConnectionConfiguration().getSchemaName() == null) {
			Iterator it = m_pSchemaList.iterator();
			while (it.hasNext()) {
				m_pSchemaBox.addItem(it.next());
			}
		} else {
			m_pSchemaBox.addItem(m_params.getConnectionConfiguration().getSchemaName());
		}
		m_pCatalogBox.setSelectedIndex(0);
		m_pSchemaBox.setSelectedIndex(0);
	}

	/**
	 * Rebuilds the master list from every table the metadata reports. A table whose name matches
	 * the loaded table name of an entry already in the project list gets no new entry; that
	 * project entry goes to the selected model instead. Example: the database has A, B and C and
	 * the project list holds an entry loaded from B, so new entries are made for A and C, the
	 * existing B entry is selected, and the master list holds all three, sorted by
	 * TableDescEntry's natural order.
	 */
	private void loadAllTables() {
		m_pTableDescEntryList.clear();
		if (m_pConnection != null) {
			try {
				TableDescriptor[] tables = DatabaseHelper.getTables(m_pConnection.getMetaData(), null, null, null,
						false);
				m_pAvailListModel.removeAllElements();
				m_pSelectedListModel.removeAllElements();
				// convert the TableDescriptor array into TableDescEntry array
				// and remove the selected items (by comparing the loaded table
				// names)
				boolean add = false;
				for (int i = 0; i < tables.length; i++) {
					add = true;
					// A null project list means nothing was chosen before, so every table becomes
					// a new unselected entry.
					if (m_pProjectContext.getTableDescList() != null) {
						// remove the selected tables
						for (Iterator it = m_pProjectContext.getTableDescList().iterator(); it.hasNext();) {
							Object o = it.next();
							if (o instanceof TableDescEntry) {
								TableDescEntry entry = (TableDescEntry) o;
								// The match uses the table name alone, so a table with that name
								// is skipped whatever its catalog or schema.
								if (tables[i].getName().equals(entry.getLoadedTableName())) {
									add = false;
									break;
								}
							}
						}
						if (add) {
							TableDescEntry e = new TableDescEntry(tables[i], m_pProjectContext.getImportList(),
									m_pProjectContext);
							// Entries start with show-source off; only entries in the selected
							// list carry it on.
							e.setShowSource(false);
							m_pTableDescEntryList.add(e);
						}
					} else {
						TableDescEntry e = new TableDescEntry(tables[i], m_pProjectContext.getImportList(),
								m_pProjectContext);
						e.setShowSource(false);
						m_pTableDescEntryList.add(e);
					}
				}
			} catch (SQLException e) {
				// After a read failure the project's earlier selection is still re-added below, so
				// the selected list is not left empty by the error alone.
				m_pSelectedListModel.removeAllElements();
				m_pProjectContext.printWarning(GlobalStrings.getMessage("message.cant_read_table"));
				m_pProjectContext.printWarning(e.getMessage());
				if (m_pProjectContext.isDebug()) {
					e.printStackTrace();
				}
			}

			// add the selected tables to the list
			if (m_pProjectContext.getTableDescList() != null) {
				for (Iterator it = m_pProjectContext.getTableDescList().iterator(); it.hasNext();) {
					Object o = it.next();
					if (o instanceof TableDescEntry) {
						TableDescEntry entry = (TableDescEntry) o;
						entry.setShowSource(true);
						m_pSelectedListModel.addElement(entry);
						m_pTableDescEntryList.add(entry);
					}
				}
			}

			// Sort the table names
			Collections.sort(m_pTableDescEntryList);
		}
	}

	/**
	 * Returns true when either side is null, so a null filter matches every entry, and an entry
	 * with no catalog or schema passes any filter. Example: ("MAIN", null) gives true, and
	 * ("MAIN", "SALES") gives false.
	 */
	private boolean SourceEquals(String s1, String s2) {
		if (s1 != null && s2 != null) {
			return s1.equals(s2);
		} else {
			return true;
		}
	}

	/**
	 * The "all" captions are turned into null before filtering, so they match everything through
	 * SourceEquals. Entries already in the selected model are left out, so an entry never shows in
	 * both lists.
	 */
	private void refreshTableList() {
		if (m_pSchemaName != null && m_pSchemaName.equals(GlobalStrings.getMessage("label.all_schemas.caption"))) {
			m_pSchemaName = null;
		}
		if (m_pCatalogName != null && m_pCatalogName.equals(GlobalStrings.getMessage("label.all_catalogs.caption"))) {
			m_pCatalogName = null;
		}
		m_pAvailListModel.removeAllElements();
		for (Iterator it = m_pTableDescEntryList.iterator(); it.hasNext();) {
			TableDescEntry entry = (TableDescEntry) it.next();
			boolean b1 = SourceEquals(entry.getTableDescriptor().getCatalog(), m_pCatalogName);
			boolean b2 = SourceEquals(entry.getTableDescriptor().getSchema(), m_pSchemaName);
			if (b1 && b2 && !m_pSelectedListModel.contains(entry)) {
				m_pAvailListModel.addElement(entry);
			}
		}
	}

	private void loadDatabaseCatalogs() {
		m_pCatalogList.clear();
		// The caption goes in first so that index 0 always means no catalog filter; if reading the
		// catalogs fails, the caption is the only item.
		m_pCatalogList.add(GlobalStrings.getMessage("label.all_catalogs.caption"));
		if (m_pConnection != null) {
			try {
				DatabaseMetaData md = m_pConnection.getMetaData();
				m_pCatalogList.addAll(Arrays.asList(DatabaseHelper.getCatalogs(md)));
			} catch (SQLException se) {
				// catalog not supported
				m_pProjectContext.printWarning(GlobalStrings.getMessage("error.db.not_support.catalogs"));
			}
		}
	}

	private void loadDatabaseSchemas() {
		m_pSchemaList.clear();
		// Same scheme as the catalogs: the "all schemas" caption stays at index 0 even when the
		// schema read fails.
		m_pSchemaList.add(GlobalStrings.getMessage("label.all_schemas.caption"));
		if (m_pConnection != null) {
			try {
				DatabaseMetaData md = m_pConnection.getMetaData();
				m_pSchemaList.addAll(Arrays.asList(DatabaseHelper.getSchemas(md)));
			} catch (SQLException se) {
				// schema not supported
				m_pProjectContext.printWarning(GlobalStrings.getMessage("error.db.not_support.schemas"));
				m_pProjectContext.printWarning("[" + se.getClass().getName() + "] " + se.getMessage());
			}
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(640, 480);
	}

	public boolean isVisible() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * Builds the widgets once; the guard makes later calls do nothing. The content pane has three
	 * rows: the caption, the combo box row and the two lists, and the lists row takes weighty 0.8
	 * so it gets most of the extra height.
	 */
	public void initPane() {
		if (m_pContentPane != null) {
			return;
		}
		m_pContentPane = new JPanel();

		JPanel upperPanel = new JPanel();
		JPanel lowerPanel = new JPanel();
		// the lowerPanel is divided into three portion
		JPanel lowerLeftPanel = new JPanel();
		JPanel lowerCenterPanel = new JPanel();
		JPanel lowerRightPanel = new JPanel();
		JPanel lowerInnerCenterPanel = new JPanel();

		// GridBagLayout is used
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		m_pContentPane.setLayout(gridbag);

		JLabel cptLabel = new JLabel(UIUtils.createHTMLText(GlobalStrings.getMessage("wizard.table.caption")));
		// Caption label
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.1;
		c.anchor = GridBagConstraints.NORTH;
		gridbag.setConstraints(cptLabel, c);

		// Reuses the caption's constraints with only the row changed, so the combo row also fills
		// horizontally with weighty 0.1.
		c.gridy = 1;
		gridbag.setConstraints(upperPanel, c);

		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 0.8;
		gridbag.setConstraints(lowerPanel, c);

		m_pContentPane.add(cptLabel);
		m_pContentPane.add(upperPanel);
		m_pContentPane.add(lowerPanel);

		// initialize the components
		m_pCatalogBox = new JComboBox();
		m_pSchemaBox = new JComboBox();
		m_pAvailTableList = new JList();
		m_pAvailListModel = new DefaultListModel();
		m_pAvailTableList.setModel(m_pAvailListModel);

		// each row is a TableDescEntry.
		m_pSelectedTableList = new JList();
		m_pSelectedListModel = new DefaultListModel();
		m_pSelectedTableList.setModel(m_pSelectedListModel);

		// added components on the pane
		upperPanel.add(new JLabel(GlobalStrings.getMessage("label.catalog.caption")));
		upperPanel.add(m_pCatalogBox);
		upperPanel.add(new JLabel(GlobalStrings.getMessage("label.schema.caption")));
		upperPanel.add(m_pSchemaBox);
		upperPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));

		// lowerPanel uses a GridBagLayout: the two lists share the
		// width, the button column in between keeps its size.
		GridBagLayout subContainerLayout = new GridBagLayout();
		// lowerLeftPanel's layout
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.5;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		subContainerLayout.setConstraints(lowerLeftPanel, c);
		// lowerRightPanel's layout
		c.gridx = 2;
		// Only the column changes here, so the right list shares the left list's weight of 0.5 and
		// BOTH fill, and the two lists split the spare width evenly.
		subContainerLayout.setConstraints(lowerRightPanel, c);
		// lowerCenterPanel's layout
		c.gridx = 1;
		// override columne setting
		c.weightx = 0.0;
		// Zero weights let the button column keep its preferred width while the lists grow.
		c.weighty = 0.0;
		c.fill = GridBagConstraints.VERTICAL;
		subContainerLayout.setConstraints(lowerCenterPanel, c);

		lowerPanel.setLayout(subContainerLayout);
		lowerPanel.add(lowerLeftPanel);
		lowerPanel.add(lowerCenterPanel);
		lowerPanel.add(lowerRightPanel);

		lowerLeftPanel.setLayout(new BorderLayout());
		lowerLeftPanel.add(new JScrollPane(m_pAvailTableList), BorderLayout.CENTER);

		// Zero rows and one column stack the four buttons vertically at equal size.
		lowerInnerCenterPanel.setLayout(new GridLayout(0, 1));
		JButton pasteAllButton = new JButton(">>");
		JButton pasteSelectedButton = new JButton(">");
		JButton removeAllButton = new JButton("<<");
		JButton removeSelectedButton = new JButton("<");
		pasteSelectedButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				pasteSelectedTables();
			}
		});
		pasteAllButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				pasteAllTables();
			}
		});
		removeAllButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				removeAllTables();
			}
		});
		removeSelectedButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				removeSelectedTables();
			}
		});

		// lowerInnerCenterPanel's layout
		lowerInnerCenterPanel.add(pasteAllButton);
		lowerInnerCenterPanel.add(pasteSelectedButton);
		lowerInnerCenterPanel.add(removeSelectedButton);
		lowerInnerCenterPanel.add(removeAllButton);

		// lowerCenterPanel's layout
		subContainerLayout = new GridBagLayout();
		// New constraints so that nothing from the lists' settings carries over; with NONE fill
		// and the default CENTER anchor, the button stack keeps its preferred size and sits in the
		// middle of its column.
		c = new GridBagConstraints();
		c.weightx = 1.0;
		c.weighty = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		subContainerLayout.setConstraints(lowerInnerCenterPanel, c);

		lowerCenterPanel.setLayout(subContainerLayout);
		// Panel is middle align
		lowerCenterPanel.add(lowerInnerCenterPanel);

		lowerRightPanel.setLayout(new BorderLayout());
		lowerRightPanel.add(new JScrollPane(m_pSelectedTableList), BorderLayout.CENTER);

		m_pCatalogBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection is stored before refreshing, because refreshTableList reads the
				// filter from the field.
				TableSelectPane.this.m_pCatalogName = (String) ((JComboBox) e.getSource()).getSelectedItem();
				refreshTableList();
			}
		});

		m_pSchemaBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TableSelectPane.this.m_pSchemaName = (String) ((JComboBox) e.getSource()).getSelectedItem();
				refreshTableList();
			}
		});
	}

	/**
	 * Walks from the end so removals do not shift the indices not yet visited. As a result entries
	 * are appended in reverse order: available [A, B, C] adds C, B, A to the selected list.
	 */
	protected void pasteAllTables() {
		int size = m_pAvailListModel.getSize();
		for (int i = size - 1; i >= 0; i--) {
			Object table = m_pAvailListModel.elementAt(i);
			((TableDescEntry) table).setShowSource(true);
			m_pAvailListModel.removeElement(table);
			m_pSelectedListModel.addElement(table);
		}
	}

	protected void pasteSelectedTables() {
		// getSelectedValues returns an array of the selected entries, so removing them from the
		// model inside the loop does not disturb the iteration.
		Object[] tables = m_pAvailTableList.getSelectedValues();
		for (int i = 0; i < tables.length; i++) {
			((TableDescEntry) tables[i]).setShowSource(true);
			m_pAvailListModel.removeElement(tables[i]);
			m_pSelectedListModel.addElement(tables[i]);
		}
	}

	public boolean verifyPane() {
		// Both fields are created together in initPane, so the null check also keeps the model
		// from being read before the pane exists.
		if (m_pSelectedTableList == null || m_pSelectedListModel.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Copies the selected entries into a new sorted list and hands it to the project context.
	 * loadAllTables later uses this list to skip these tables and re-select them. A non-entry
	 * object is reported as an error but is still added.
	 */
	public void savePane() {
		List l = new LinkedList();
		for (Enumeration e = m_pSelectedListModel.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (!(o instanceof TableDescEntry)) {
				m_pProjectContext.printError(GlobalStrings.getMessage("error.wrong_class_in_selected_table_list"));
			}
			l.add(o);
		}
		Collections.sort(l);
		m_pProjectContext.setTableDescList(l);
	}

	public boolean performAction(ActionEvent arg0) {
		return false;
	}

	public void addChangeListener(ChangeListener arg0) {
		// nothing to do here.
	}

	public void removeChangeListener(ChangeListener arg0) {
		// nothing to do here.
	}

	/**
	 * Empties the selected model from the end, then rebuilds the available list from the master
	 * list. A removed entry comes back there only if it passes the current catalog and schema
	 * filters.
	 */
	protected void removeAllTables() {
		int size = m_pSelectedListModel.getSize();
		for (int i = size - 1; i >= 0; i--) {
			Object table = m_pSelectedListModel.elementAt(i);
			((TableDescEntry) table).setShowSource(false);
			m_pSelectedListModel.removeElement(table);
			if (table instanceof TableDescEntry) {
				((TableDescEntry) table).setShowSource(false);
			}
		}
		refreshTableList();
	}

	/**
	 * Each entry ends with show-source off once it leaves the selection, and refreshTableList
	 * returns it to the available list if it matches the current filters.
	 */
	protected void removeSelectedTables() {
		Object[] tables = m_pSelectedTableList.getSelectedValues();
		for (int i = 0; i < tables.length; i++) {
			((TableDescEntry) tables[i]).setShowSource(true);
			m_pSelectedListModel.removeElement(tables[i]);
			if (tables[i] instanceof TableDescEntry) {
				((TableDescEntry) tables[i]).setShowSource(false);
			}
		}
		refreshTableList();
	}

}
