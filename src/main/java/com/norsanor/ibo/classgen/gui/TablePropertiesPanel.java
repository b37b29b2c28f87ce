/*
 * Builds a Swing editor for one TableDescEntry: it shows the table name and catalog and edits the
 * class name, field pattern, object-ID type and a sorted list of import strings. The constructor
 * only builds the components, and init binds an entry and loads its values. After that, listeners
 * on the fields and combo write each edit straight into the bound entry, but only while
 * m_pTableDescEntry is non-null. The import buttons change the entry's import list in place, then
 * call refreshImportList to rebuild the visible list from it. The import buttons,
 * refreshImportList and the field-pattern accessors use the entry without a null check, so init
 * with a real entry must come first.
 */
package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.db.TableDescEntry;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.classgen.services.Services;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.dialog.common.ClassChooserFilter;
import com.norsanor.ui.swing.dialog.common.PackageAndClassChooserPane;
import com.norsanor.util.SystemUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TablePropertiesPanel extends JPanel {
	private static final long serialVersionUID = 6895218650602793709L;

	/**
	 * Entry being edited; every change listener checks it for null, so leaving it null stops edits
	 * from being written back.
	 */
	protected TableDescEntry m_pTableDescEntry = null;
	
	protected JTextField m_pClassNameField = null;
	protected JTextField m_pFieldPatternField = null;
	protected JComboBox  m_pObjectIDCombo = null;
	protected JLabel    m_pTableNameLabel =null;
	protected JLabel    m_pCatalogLabel  = null;
	protected JList     m_pImportList = null;
	protected DefaultListModel m_pImportListModel = null;

	protected JTextField m_pImportField;
	/**
	 * Import that modify and delete act on; set by a list selection, an add or a modify, and null
	 * means nothing is chosen.
	 */
	protected String m_pSelectedImport;
	protected ProjectContext m_pProjectContext = null;
	
	public TablePropertiesPanel(ProjectContext projectContext)
	{
		super();
		m_pTableDescEntry = null;

		m_pProjectContext = projectContext;
		constructPanel();
	}
	
	/**
	 * removeAll clears any earlier children, so the layout is rebuilt from scratch each time this
	 * runs.
	 */
	protected void constructPanel()
	{
		this.setLayout( new BorderLayout());
		this.removeAll();
		
		JPanel labelPanel    = new JPanel();
		JPanel editPanel     = new JPanel();
		JPanel contentPanel  = new JPanel();
		
		// Both grids have five rows, and row i of the label grid lines up with row i of the edit
		// grid, so the order of the adds below must match the order of the captions.
		labelPanel.setLayout	(new GridLayout( 5, 1));
		editPanel.setLayout  	(new GridLayout( 5, 1));
		
		JLabel nameLabel = new JLabel( GlobalStrings.getMessage( "label.name.caption") );
		nameLabel.setAlignmentX( RIGHT_ALIGNMENT);
		labelPanel.add(nameLabel);
		labelPanel.add(new JLabel(GlobalStrings.getMessage("label.class.caption")));
		labelPanel.add(new JLabel(GlobalStrings.getMessage("label.catalog.caption")));
		labelPanel.add(new JLabel(GlobalStrings.getMessage( "label.field_pattern.caption")));
		labelPanel.add(new JLabel(GlobalStrings.getMessage("label.object_id.caption")));

		m_pClassNameField = new JTextField( 15);
		// Caret events fire as the user types or moves the caret, so the entry's class name
		// follows the field text keystroke by keystroke.
		m_pClassNameField.addCaretListener( new CaretListener() {
			@Override
			public void caretUpdate( CaretEvent e)
			{
				if( m_pTableDescEntry != null)
					m_pTableDescEntry.setClassName( m_pClassNameField.getText());
			}
		});
		editPanel.add(m_pTableNameLabel = new JLabel());
		
		editPanel.add(m_pClassNameField);
		editPanel.add(m_pCatalogLabel = new JLabel());
		
		
		m_pFieldPatternField = new JTextField( 12);

		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new BorderLayout());
		
		JButton refreshButton = new JButton();
		refreshButton.setIcon(ImageLoader.getImage(GlobalStrings.getString("button.refresh.icon")));
		refreshButton.setToolTipText(GlobalStrings.getMessage("button.refresh.tooltip"));
		// The width of 20 matters because BorderLayout.EAST uses only the preferred width and
		// stretches the height.
		refreshButton.setPreferredSize(new Dimension(20,0));
        // The refresh action is handled by a listener looked up by name from Services, not by this
        // panel.
        ActionListener actionListener = (ActionListener) Services.getServiceProvider("ActionListenerServiceProvider");
	    refreshButton.addActionListener(actionListener);
	    
		fieldPanel.add(m_pFieldPatternField, BorderLayout.WEST);
		fieldPanel.add(refreshButton		   , BorderLayout.EAST);
		editPanel.add(fieldPanel);
		
		m_pFieldPatternField.addCaretListener( new CaretListener() {
			@Override
			public void caretUpdate( CaretEvent e)
			{
				if( m_pTableDescEntry != null)
					m_pTableDescEntry.setFieldPattern( ((JTextField)e.getSource()).getText());
			}
		});
		
		// The fixed object-ID choices; init selects the entry's value by equals, and a
		// non-editable JComboBox ignores a value not in this array, keeping the old selection.
		String idtypes[] = { "datastore", 
		                     "application", 
		                     "nondurable"  };
		
		m_pObjectIDCombo = new JComboBox(idtypes);
		
		m_pObjectIDCombo.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) {
				if( m_pTableDescEntry != null)
					m_pTableDescEntry.setObjectID(  m_pObjectIDCombo.getSelectedItem().toString());
			}
		});
		editPanel.add(m_pObjectIDCombo);
		
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(labelPanel, BorderLayout.WEST);
		contentPanel.add(editPanel, BorderLayout.CENTER);
		
		this.add(contentPanel, BorderLayout.NORTH);
		this.add(constructImportPanel(), BorderLayout.SOUTH);
	}
	
	public void init( TableDescEntry tableDescEntry)
	{
		// A null entry is ignored, and the previously bound entry (if any) stays bound.
		if( tableDescEntry == null)
		{
			return;
		}

		// Unbinding first means any caret or action events fired while the fields below are loaded
		// find a null entry and write nothing back.
		m_pTableDescEntry = null;
		m_pSelectedImport = null;
		if( tableDescEntry.getTableDescriptor().getCatalog() == null)
			m_pCatalogLabel.setText( "no Catalog");
		else 
			m_pCatalogLabel.setText( tableDescEntry.getTableDescriptor().getCatalog());
		
		m_pTableNameLabel.setText( 	tableDescEntry.getTableDescriptor().getName());
		m_pClassNameField.setText( 	tableDescEntry.getClassName());
		m_pFieldPatternField.setText( tableDescEntry.getFieldPattern());
		m_pObjectIDCombo.setSelectedItem( tableDescEntry.getObjectID());

		// Binding only after every field holds the entry's values keeps the listeners from copying
		// half-loaded values into it.
		m_pTableDescEntry = tableDescEntry; 

		refreshImportList();
	}
	
	/**
	 * Uppercases the first character and lowercases the rest, keeping other characters, so
	 * "ORDER_ITEMS" becomes "Order_items"; an empty string makes substring(0, 1) throw, and null
	 * fails in the String constructor.
	 */
	public static String constructClassNameFromTableName( String tableName)
	{
		String className = new String( tableName);
		className = new StringBuffer()
			.append(  className.substring( 0, 1).toUpperCase())
			.append(  className.substring( 1, className.length()).toLowerCase())
			.toString()
			;
		
		return className;
	}
	
	/**
	 * Writes through to the bound entry, so it needs init to have bound one.
	 */
	public void setFieldPattern( String fieldPattern)
	{
		m_pTableDescEntry.setFieldPattern( fieldPattern);
	}
	
	public String getFieldPattern()
	{
		return m_pTableDescEntry.getFieldPattern();
	}
	
	/**
	 * GridBagLayout.setConstraints stores a copy of the constraints, which is why the one
	 * GridBagConstraints object can be changed and reused for each component below.
	 */
	protected JPanel constructImportPanel() {
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel lowerPanel = new JPanel();
		lowerPanel.setLayout(new BorderLayout());
		
		c.gridy = 1;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;		
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(lowerPanel, c);
		
		
		m_pImportList = new JList();
		m_pImportListModel = new DefaultListModel();
		m_pImportList.setModel( m_pImportListModel);
		// Copies the chosen import into the text field for editing; events with nothing selected,
		// such as after the model is cleared, leave m_pSelectedImport unchanged.
		m_pImportList.addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent e) {
				if( m_pImportList.getSelectedValue() != null)
				{
					m_pSelectedImport = (String) m_pImportList.getSelectedValue();
					m_pImportField.setText(m_pSelectedImport);
				}
			}
		});
		
		lowerPanel.add(new JLabel("Imports: "), BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(m_pImportList);
		scrollPane.setAutoscrolls( true);
		lowerPanel.add(scrollPane, BorderLayout.CENTER);
		
		JPanel lowerInnerRightPanel = new JPanel();
		
		gridbag = new GridBagLayout();
		lowerInnerRightPanel.setLayout(gridbag);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		
		c.fill = GridBagConstraints.NONE;
		JButton addButton = new JButton(GlobalStrings.getMessage("button.add.caption"));
		// Rejects empty text and exact duplicates (contains uses case-sensitive String equals); a
		// new import is appended, made the current selection, and the list is re-sorted by the
		// refresh.
		addButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if( !m_pImportField.getText().equals( ""))
				{
					if( !m_pTableDescEntry.getImportList().contains(m_pImportField.getText()))
					{
						String name = new String( m_pImportField.getText());
						m_pTableDescEntry.getImportList().add(name);
						m_pSelectedImport = name;
						refreshImportList();
					}
					else
					{
						JOptionPane.showMessageDialog(null, GlobalStrings.getMessage("message.class_does_already_exists"));
					}
				}
				else
				{
					JOptionPane.showMessageDialog(null, GlobalStrings.getMessage("message.no_class_input"));
				}
			}
		});
		gridbag.setConstraints(addButton, c);
		
		c.gridx = 2;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		JButton modifyButton = new JButton(GlobalStrings.getMessage("button.modify.caption"));
		// Replaces the selected import with the field text by removing the old one and appending
		// the new one, with the refresh restoring sort order; if the text equals the selected
		// import itself, contains finds it and the duplicate message is shown.
		modifyButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e) {
				if(  m_pSelectedImport != null)
				{
					if( !m_pImportField.getText().equals( ""))
					{
						if( !m_pTableDescEntry.getImportList().contains(m_pImportField.getText()))
						{
							m_pTableDescEntry.getImportList().remove(m_pSelectedImport);
							m_pTableDescEntry.getImportList().add( m_pImportField.getText());
							m_pSelectedImport = m_pImportField.getText();
							refreshImportList();
						}
						else
						{
							JOptionPane.showMessageDialog(null, GlobalStrings.getMessage("message.class_does_already_exists"));
						}
					}
					else
					{
						JOptionPane.showMessageDialog(null, GlobalStrings.getMessage("message.no_class_input"));
					}
				}
				else
				{
					JOptionPane.showMessageDialog(null, GlobalStrings.getMessage("message.please_choose_any_item"));
				}
			}
		});
		gridbag.setConstraints(modifyButton, c);
		
		c.gridx = 3;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		JButton deleteButton = new JButton( GlobalStrings.getMessage("button.delete.caption"));
		// Removes the selected import from the entry and clears the selection, so a second click
		// without choosing again shows the choose-an-item message.
		deleteButton.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				if(  m_pSelectedImport != null)
				{
					m_pTableDescEntry.getImportList().remove( m_pSelectedImport);
					m_pSelectedImport = null;
					refreshImportList();
				}
				else
				{
					JOptionPane.showMessageDialog(null, GlobalStrings.getMessage("message.please_choose_any_item"));
				}
			}
		});
		gridbag.setConstraints(deleteButton, c);
		
		JPanel importPanel = new JPanel();
		
		JLabel importCptLabel = new JLabel( "Import: ");
		// Row 0 holds the caption, the text field and the class-chooser button, and row 1 holds
		// the add, modify and delete buttons in columns 1 to 3.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth  = 1;
		gridbag.setConstraints(importCptLabel, c);
		
		c.gridx = 1;
		c.gridy = 0;
		// The field spans columns 1 to 5 with weightx 1 so it takes all spare width, and weightx
		// is reset right after so the chooser button gets none.
		c.gridwidth  = 5;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		m_pImportField = new JTextField( 10);
		gridbag.setConstraints(m_pImportField, c);
		c.weightx = 0;

        final JButton retrieveClassListButton = new JButton(ImageLoader.getImage(GlobalStrings.getString("button.packages.icon")));
        retrieveClassListButton.setPreferredSize( new Dimension(25, 25));
        retrieveClassListButton.setMaximumSize( new Dimension(25, 25));
        retrieveClassListButton.setToolTipText(  GlobalStrings.getMessage("button.packages.tooltip"));
        // Offers every class found on the boot, system and project class paths, in that order,
        // through a filter that accepts all names, and only fills the import field without adding
        // it.
        retrieveClassListButton.addActionListener( new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event)
            {
                ClassChooserFilter filer = new ClassChooserFilter(){
                    @Override
                    public boolean accept(String selectedClassName)
                    {
                        return true;
                    }};
                
                List<File> classPath = new LinkedList<File>();
                classPath.addAll(Arrays.asList(SystemUtils.getBootClassPath()));
                classPath.addAll(Arrays.asList(SystemUtils.getSystemClassPath()));
                classPath.addAll(Arrays.asList(m_pProjectContext.getParameters().getClassPathSegmentsAsFile()));
                
                File[] classPathArray = classPath.toArray(new File[classPath.size()]);

                PackageAndClassChooserPane.TypedPackageOrClassName typedName  = PackageAndClassChooserPane.showDialogAndReturnTypedPackageOrClass(null, classPathArray, filer);
                // type 0 denotes a package, which gets the package import postfix appended
                if( typedName.getType() == 0)
                {
                	m_pImportField.setText( typedName.getValue() + GlobalStrings.getString( "text.import.package.postfix"));
                }
                else 
                	m_pImportField.setText( typedName.getValue());
            }
        });
        c.gridx = 6;
        // The 5-pixel side insets are set after the other components' constraints were stored, so
        // only the chooser button gets them.
        c.insets = new Insets( 0,5,0,5);
        c.gridwidth  = 1;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(retrieveClassListButton, c);
		
		// Add order does not decide placement here; each component's stored GridBag constraints
		// do.
		lowerInnerRightPanel.add(addButton);
		lowerInnerRightPanel.add(modifyButton);
		lowerInnerRightPanel.add(deleteButton);
		lowerInnerRightPanel.add(importCptLabel);
		lowerInnerRightPanel.add(retrieveClassListButton);
		lowerInnerRightPanel.add(m_pImportField);
		lowerInnerRightPanel.add(importPanel);
		
		lowerPanel.add(lowerInnerRightPanel,BorderLayout.SOUTH);	
		
		return lowerPanel;
	}
	
	
	/**
	 * Refreshes the list of imports
	 */
	public void refreshImportList()
	{
		// Sorting the entry's own list in place makes the sorted order persist in the entry, not
		// just in the view; the model is then rebuilt element by element from it.
		m_pImportListModel.clear();
		Collections.sort(m_pTableDescEntry.getImportList());
		Iterator it = m_pTableDescEntry.getImportList().iterator();
		while( it.hasNext())
		{
			m_pImportListModel.addElement( it.next());
		}
	}
}
