/*
 * A Swing dialog pane for editing the list of database-type-to-Java-type mappings used in code
 * generation. The first getPaneComponent call snapshots the project context's configured mappings
 * and builds the UI. reloadTypeMappings merges that snapshot with mappings from the database
 * support metadata and fills the combo box of selectable database types. Selecting a list row
 * copies a clone into m_pMappingDesc, which serves as the editing buffer. Add, Save and Delete
 * change m_pMappingItemList, and refreshMappingList then rebuilds the visible model from it.
 * savePane hands the list back to the context.
 */
package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.db.DBToJavaTypeMappingDesc;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.metadata.dbsupport.JavaTypeMappingInfo;
import com.norsanor.ibo.metadata.dbsupport.runtime.DatabaseSupportMetadata;
import com.norsanor.ibo.metadata.dbsupport.runtime.DatabaseSupportMetadataFactory;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is a pane which is used to configure database types for which Java
 * types should be generated.
 */
public class TypeMappingPane implements DialogPane {

	protected ProjectContext m_pProjectContext;
	protected JPanel m_pContentPane = null;
	protected JList m_pMappingList = null;
	protected DefaultListModel m_pTypeMappingListModel;
	protected JComboBox m_pDBTypeField;
	protected JTextField m_pJavaTypeField;
	protected Connection m_pConnection = null;
	/**
	 * Working list of mappings, rebuilt from the snapshot on each reloadTypeMappings call. Code
	 * that reads it expects DBToJavaTypeMappingDesc elements and skips or warns about any other
	 * kind.
	 */
	protected List m_pMappingItemList = null;
	/**
	 * Editing buffer behind the two editor fields. It usually holds a clone, so edits reach the
	 * list only on Save. After Add answers Yes on a duplicate it is the list item itself, and
	 * after Delete it is null.
	 */
	protected DBToJavaTypeMappingDesc m_pMappingDesc = new DBToJavaTypeMappingDesc();
	
	/**
	 * Constructor.
	 * 
	 * @param projectContext IN,a context for code generation process
	 */
	public TypeMappingPane(ProjectContext projectContext) {
		m_pProjectContext = projectContext;
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#getTitle()
	 */
	public String getTitle() {
		return null;
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#getIcon()
	 */
	public Icon getIcon() {
		return null;
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#getPaneComponent()
	 */
	public JComponent getPaneComponent() {
		if (m_pContentPane == null) {
			// Taken only while the UI is unbuilt, so later reloads start from the configuration as
			// it was then and drop entries edited in the list but not yet saved.
			rememberedConfigGivenMappingItemList=new ArrayList(m_pProjectContext.getTypeMappingList());
			
			// Wrapped read-only so reloads, which copy it with addAll, can never change the
			// snapshot.
			rememberedConfigGivenMappingItemList=Collections.unmodifiableList(rememberedConfigGivenMappingItemList);
			
			initPane();
		}
		if (m_pConnection != m_pProjectContext.getConnection()) {
			m_pConnection = m_pProjectContext.getConnection();
		}
		return m_pContentPane;
	}

	/**
	 * Database type name to Java type name, read from the support metadata. It stays null if the
	 * first reload fails before it is created, and then the combo offers only ALLOWED_SQL_TYPES.
	 */
	private Map nonStandardSQLTypeMappings;
	
	/**
	 * This method fills m_pMappingItemList with items
	 */
	protected void reloadTypeMappings() {
    	m_pMappingItemList=new ArrayList();
    	m_pMappingItemList.addAll(rememberedConfigGivenMappingItemList);//here are all the config given mapping items
    	
    	try {
    	String dbName=m_pProjectContext.getConnectionName();
    	// The connection name selects a ConnectionConfig whose support base name picks the
    	// metadata. A missing entry throws here and ends up in the catch below.
    	com.norsanor.ibo.metadata.db.ConnectionConfig dbConnectionConfig=(com.norsanor.ibo.metadata.db.ConnectionConfig)m_pProjectContext.getParameters().getConnectionMap().get(dbName);
    	dbName=dbConnectionConfig.getSupportBaseName();
        DatabaseSupportMetadata dbSupportMetadata=DatabaseSupportMetadataFactory.createDatabaseSupportMetadata(dbName);
    	JavaTypeMappingInfo[] mappingInfos=dbSupportMetadata.getJavaTypes();
    	nonStandardSQLTypeMappings=new HashMap();
    	for (int i=0;i!=mappingInfos.length;i++)
    	{
			// When a database type appears more than once, the first mapping wins. Entries with a
			// null database or Java name are dropped.
			if (!nonStandardSQLTypeMappings.containsKey(mappingInfos[i].getDatabaseTypeName()))
			{
		    	if( mappingInfos[i].getDatabaseTypeName()!=null && mappingInfos[i].getJavaTypeName()!=null )
		    		nonStandardSQLTypeMappings.put(mappingInfos[i].getDatabaseTypeName(),mappingInfos[i].getJavaTypeName());
			}
    	}    	
    	
    	// Metadata mappings are merged only in standard-config mode and only if the configured
    	// list is non-empty; otherwise the list is exactly the snapshot.
    	if ( m_pProjectContext.getParameters().isUsingStandardConfig() && m_pMappingItemList.size()>0 ){
    		
    		Iterator it=nonStandardSQLTypeMappings.keySet().iterator();
    		while (it.hasNext()){
    			String dbType=(String)it.next();
    			DBToJavaTypeMappingDesc dbToJavaTypeMappingDesc = new DBToJavaTypeMappingDesc(dbType, (String)nonStandardSQLTypeMappings.get(dbType));
    			boolean alreadyOnList=false;
    			
    			for (int i=0;i<m_pMappingItemList.size();i++)
    			{
    				// Compares the text of each toString before "->", minus one more character.
    				// For a string such as "VARCHAR -> String", indexOf gives 8 and the key is
    				// "VARCHAR". A string without "->" makes substring throw, which stops the
    				// merge through the catch below.
    				if (m_pMappingItemList.get(i).toString().substring(0,m_pMappingItemList.get(i).toString().indexOf("->")-1).equals(dbToJavaTypeMappingDesc.toString().substring(0,dbToJavaTypeMappingDesc.toString().indexOf("->")-1)))
    				{
    					alreadyOnList=true;
    					break;
    				}
    			}
    			
    			if (!alreadyOnList)
    				m_pMappingItemList.add(dbToJavaTypeMappingDesc);
    		}
    	}
    	
    	}//outer catch
    	catch (Exception e) {
    		// Any failure ends the merge but keeps the items added so far. The warning is printed
    		// and the combo is still rebuilt below.
    		m_pProjectContext.printWarning(GlobalStrings.getMessage("error.db.metadata.readout")+" "+ e.getMessage());
		}
		
    	// Standard names come first, and then metadata names not already among them are appended,
    	// so no type is listed twice.
    	allowedDBTypes=new ArrayList();
    	for (int i=0;i!=ALLOWED_SQL_TYPES.length;i++)
    		allowedDBTypes.add(ALLOWED_SQL_TYPES[i]);
    	
    	//here stay added additionally those that are not standard
    	if (nonStandardSQLTypeMappings!=null)
    	{
    		Iterator it=nonStandardSQLTypeMappings.keySet().iterator();
    		while (it.hasNext())
    		{
    			String nonStandardSQLType=(String)it.next();
    			boolean alreadyOnList=false;
    			
    			for (int i=0;i!=ALLOWED_SQL_TYPES.length;i++)	
    			{
    				if (nonStandardSQLType.equals(ALLOWED_SQL_TYPES[i]))
    				{
    					alreadyOnList=true;
    					break;
    				}
    			}
    			
    			if (!alreadyOnList)
    				allowedDBTypes.add(nonStandardSQLType);
    		}
    	}
		
    	//m_pMappingItemList and allowedDBTypes sorting
    	Collections.sort(m_pMappingItemList);
    	// Both lists are sorted so the list view and the combo show alphabetical order. The
    	// mapping sort relies on its elements being mutually comparable.
    	Collections.sort(allowedDBTypes);
		
    	//select boxes with the actual allowed types read out
    	if (m_pDBTypeField==null)
    	{
        	// The first call creates the combo. Later calls refill the existing one so the
        	// component already placed in the layout stays valid.
        	Vector vector = new Vector();
        	vector.addAll(allowedDBTypes);
    		m_pDBTypeField=new JComboBox(vector);
    	}
    	else
    	{
    		m_pDBTypeField.removeAllItems();
    		for (int i=0;i<allowedDBTypes.size();i++)
    			m_pDBTypeField.addItem(allowedDBTypes.get(i));
    	}
    	
    	//Map project context to this set
    	m_pProjectContext.setAllSupportedDatabaseTypes( new HashSet<>(allowedDBTypes) );
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		return null;
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#isVisible()
	 */
	public boolean isVisible() {
		return false;
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#isEnabled()
	 */
	public boolean isEnabled() {
		return false;
	}

	
	/**
	 * List of allowed database types
	 */
	public static final String[] ALLOWED_SQL_TYPES =
	{"ARRAY",
	"BIGINT",
	"BINARY",
	"BIT",
	"BLOB",
	"BOOLEAN",
	"CHAR",
	"CLOB",
	"DATALINK",
	"DATE",
	"DECIMAL",
	"DISTINCT",
	"DOUBLE",
	"FLOAT",
	"INTEGER",
	"JAVA_OBJECT",
	"LONGVARBINARY",
	"LONGVARCHAR",
	"NUMERIC",
	"OTHER",
	"REAL",
	"REF",
	"SMALLINT",
	"STRUCT",
	"TIME",
	"TIMESTAMP",
	"TINYINT",
	"VARBINARY",
	"VARCHAR"
	};
	
	private List allowedDBTypes;
	
    private List rememberedConfigGivenMappingItemList;
	
	
	/**
	 * Initializes panel components
	 */
	public void initPane() {
		// On a second call the layout is kept, and only the data is reloaded from the snapshot and
		// redisplayed.
		if (m_pContentPane != null)
        {
            reloadTypeMappings();
			refreshMappingList();
            return;
        }
		//JPanel and its layout
		m_pContentPane = new JPanel();
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		m_pContentPane.setLayout(gridBagLayout);
		
		//caption label
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1;

        JLabel cptLabel =
			new JLabel(UIUtils.createHTMLText(GlobalStrings.getMessage("wizard.typemapping.caption")));
		gridBagLayout.setConstraints(cptLabel, gridBagConstraints);
		m_pContentPane.add(cptLabel);
		
		//panel with label and mapping list
		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new GridLayout(1, 2));
		m_pMappingList = new JList();
		m_pMappingList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_pMappingList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// With several rows selected, getSelectedValue returns the first one, so only that
				// row is loaded into the editor.
				if (m_pMappingList.getSelectedValue() != null) {
					if (m_pMappingList.getSelectedValue() instanceof DBToJavaTypeMappingDesc)
					{
						DBToJavaTypeMappingDesc dbToJavaTypeMappingDesc = (DBToJavaTypeMappingDesc) m_pMappingList.getSelectedValue();
						// A clone, so typing in the fields does not change the list item until
						// Save copies it back.
						m_pMappingDesc = (DBToJavaTypeMappingDesc) dbToJavaTypeMappingDesc.clone();
						refreshMappingEditor();
					}
					else
					{
						m_pProjectContext
						.printWarning(GlobalStrings.getMessage("error.wrong_type_in_mapping_list"));
					}
				}
			}
		});
		m_pTypeMappingListModel = new DefaultListModel();
		m_pMappingList.setModel(m_pTypeMappingListModel);
		JScrollPane scrollPane = new JScrollPane(m_pMappingList);
		lowerPanel.add(scrollPane);
		JPanel lowerRightPanel = new JPanel();		
		lowerRightPanel.setLayout(new BorderLayout());
		JPanel lowerRightInnerPanel = new JPanel();
		lowerRightInnerPanel.setLayout(new GridLayout(2, 2));
		JLabel dbTypeLabel = new JLabel(GlobalStrings.getMessage("label.database_type") + "  ",
				SwingConstants.RIGHT);
		JLabel javaTypeLabel = new JLabel(GlobalStrings.getMessage("label.java_type") + "  ",
				SwingConstants.RIGHT);
		
		
		// Must run before the next line because it creates m_pDBTypeField.
		reloadTypeMappings();
		m_pDBTypeField.setEditable(false);
		m_pJavaTypeField = new JTextField();
		lowerRightInnerPanel.add(dbTypeLabel);
		lowerRightInnerPanel.add(m_pDBTypeField);
		lowerRightInnerPanel.add(javaTypeLabel);
		lowerRightInnerPanel.add(m_pJavaTypeField);
		JPanel lowerRightInnerPanelWest = new JPanel();
		JButton addButton =
			new JButton(GlobalStrings.getMessage("button.add.caption"));
		JButton saveButton =
			new JButton(GlobalStrings.getMessage("button.save.caption"));
		JButton deleteButton =
			new JButton(GlobalStrings.getMessage("button.delete.caption"));
		lowerRightInnerPanelWest.add(saveButton);
		lowerRightInnerPanelWest.add(deleteButton);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean found = false;
				DBToJavaTypeMappingDesc dbToJavaTypeMappingDesc = null;
				DBToJavaTypeMappingDesc temp = null;
				Iterator it = m_pMappingItemList.iterator();
				while (it.hasNext() && !found) {
					Object object = it.next();
					if (object instanceof DBToJavaTypeMappingDesc) {
						temp = (DBToJavaTypeMappingDesc) object;
						// An existing entry counts as a duplicate by database type alone, whatever
						// its Java type.
						if (temp.getDBType().equals(m_pDBTypeField.getSelectedItem().toString())) {
							found = true;
							dbToJavaTypeMappingDesc = temp;
						}
					}
				}
				if (found && dbToJavaTypeMappingDesc != null) {
					if (JOptionPane.showConfirmDialog(
							m_pContentPane,
							GlobalStrings
									.getMessage("message.dbtype_already_exists"),
							"Error", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// On Yes the buffer becomes the list entry itself, so getInput overwrites
						// its Java type in place and no second entry is added.
						m_pMappingDesc = dbToJavaTypeMappingDesc;
						getInput();
					}
				} else {
					// A fresh buffer filled from the fields is appended without sorting. The
					// display follows list order until the next sort.
					m_pMappingDesc = new DBToJavaTypeMappingDesc();
					getInput();
					m_pMappingItemList.add(m_pMappingDesc);
				}
				refreshMappingList();
			}
		});
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies the fields into the buffer first, so saveMappingDesc sees the current
				// input.
				getInput();
				saveMappingDesc();
				refreshMappingList();
			}
		});
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_pMappingDesc != null) {
					if (m_pMappingList.getSelectedValue() == null)
						JOptionPane
								.showMessageDialog(
										m_pContentPane,
										GlobalStrings
												.getMessage("message.please_choose_any_item"),
										GlobalStrings
												.getMessage("label.error.caption"),
										JOptionPane.ERROR_MESSAGE);
					else if (m_pMappingList.getSelectedValue() instanceof DBToJavaTypeMappingDesc) {
						// Removes every selected row, not just the one shown in the editor.
						// Removal matches by equals.
						Object[] itemsToDelete=m_pMappingList.getSelectedValues();
						for (int i=0;i<itemsToDelete.length;i++)
							m_pMappingItemList.remove(itemsToDelete[i]);
						// Clearing the buffer makes refreshMappingEditor blank the Java type
						// field.
						m_pMappingDesc = null;
						refreshMappingList();
					}
					else
					{
						m_pProjectContext
						.printWarning(GlobalStrings.getMessage("error.wrong_type_in_mapping_list"));
					}
				}
			}
		});
		// BorderLayout regions given as strings: buttons on the east, editor grid on top.
		lowerRightPanel.add(lowerRightInnerPanelWest, "East");
		lowerRightPanel.add(lowerRightInnerPanel, "North");
		lowerPanel.add(lowerRightPanel);
		
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		// The reused constraints had weighty 0 for the caption, so this panel receives nearly all
		// extra vertical space.
		gridBagConstraints.weighty = 0.9;
		gridBagLayout.setConstraints(lowerPanel, gridBagConstraints);
		m_pContentPane.add(lowerPanel);
		
		refreshMappingList();
	}

	/**
	 * Refreshes mapping list
	 */
	protected void refreshMappingList() {
		// initPane sets m_pContentPane before it calls this method, so this guard cannot recurse.
		if (m_pContentPane == null)
			initPane();
		m_pTypeMappingListModel.clear();
		// Non-mapping elements in the working list are silently left out of the view.
		Iterator it = m_pMappingItemList.iterator();
		while (it.hasNext()) {
			Object object = it.next();
			if (object instanceof DBToJavaTypeMappingDesc) {
				m_pTypeMappingListModel.addElement(object);
			}
		}
		refreshMappingEditor();
	}

	/**
	 * Refresh mapping editor fields
	 */
	protected void refreshMappingEditor() {
		if (m_pMappingDesc == null) {
			// The combo is not editable and "" is not one of its items, so JComboBox keeps the
			// current selection. Only the Java type field is visibly cleared.
			m_pDBTypeField.setSelectedItem("");
			m_pJavaTypeField.setText("");
			return;
		}
		m_pDBTypeField.setSelectedItem(m_pMappingDesc.getDBType());
		m_pJavaTypeField.setText(m_pMappingDesc.getJavaType());
	}

	/**
	 * Gets input from the UI to the mapping description
	 */
	protected void getInput() {
		// After Delete the buffer is null, so a new one is created to receive the input.
		if (m_pMappingDesc == null)
			m_pMappingDesc = new DBToJavaTypeMappingDesc();
		m_pMappingDesc.setJavaType(m_pJavaTypeField.getText());
		m_pMappingDesc.setDBType(m_pDBTypeField.getSelectedItem().toString());
	}

	/**
	 * Saves mapping description to the mapping item list
	 */
	protected void saveMappingDesc() {
		// Looks for an existing entry with the buffer's database type, warning about and skipping
		// elements of other kinds.
		boolean found = false;
		Iterator it = m_pMappingItemList.iterator();
		DBToJavaTypeMappingDesc dbToJavaTypeMappingDesc = null;
		DBToJavaTypeMappingDesc temp = null;
		while (it.hasNext()) {
			Object object = it.next();
			if (!(object instanceof DBToJavaTypeMappingDesc)) {
				m_pProjectContext
						.printWarning(GlobalStrings.getMessage("error.wrong_type_in_mapping_list"));
				continue;
			}
			temp = (DBToJavaTypeMappingDesc) object;
			if (m_pMappingDesc.getDBType().equals(temp.getDBType())) {
				found = true;
				dbToJavaTypeMappingDesc = temp;
				break;
			}
		}
		// A null or empty Java type saves nothing and shows no message.
		if (m_pMappingDesc.getJavaType() == null
				|| m_pMappingDesc.getJavaType().equals(""))
			return;
		if (found && dbToJavaTypeMappingDesc != null) {
			// An existing entry keeps its identity and list position. Only its Java type changes.
			dbToJavaTypeMappingDesc.setJavaType(m_pMappingDesc
					.getJavaType());
		}
		else {
			m_pMappingItemList.add(m_pMappingDesc);
			// The added object now belongs to the list. The buffer becomes a clone so further
			// edits cannot alter it before the next Save.
			m_pMappingDesc = (DBToJavaTypeMappingDesc) m_pMappingDesc
					.clone();
			Collections.sort(m_pMappingItemList);
		}
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#verifyPane()
	 */
	public boolean verifyPane() {
		// Always accepts the pane; no mapping is validated here.
		return true;
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#savePane()
	 */
	public void savePane() {
		// Passes the working list object to the context. A later reload assigns a new list to
		// m_pMappingItemList rather than clearing this one.
		m_pProjectContext.setTypeMappingList(m_pMappingItemList);
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#performAction(java.awt.event.ActionEvent)
	 */
	public boolean performAction(ActionEvent actionEvent) {
		return false;
	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#addChangeListener(javax.swing.event.ChangeListener)
	 */
	public void addChangeListener(ChangeListener changeListener) {

	}

	/**
	 * @see com.norsanor.ui.swing.dialog.DialogPane#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	public void removeChangeListener(ChangeListener changeListener) {

	}

}
