/*
 * Editor for one FieldDescEntry. It shows the column name, an editable property name, a
 * primary-key checkbox and an SQL type combo filled from the project's database types. Each
 * control's listener writes straight into the current entry, so there is no separate save step.
 * init switches the panel to another entry. A static helper derives a capitalised property name
 * from a field name.
 */
package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.db.FieldDescEntry;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class FieldPropertiesPanel extends JPanel {

	public void init(FieldDescEntry fieldDescEntry) {
		// detach the entry while filling the controls so the listeners don't write back
		m_pFieldDescEntry = null;
		m_pNameLabel.setText(fieldDescEntry.getFieldDescriptor().getName());
		m_pPropertyField.setText(fieldDescEntry.getPropertyName());
		m_pPrimaryKeyCheck.setSelected(fieldDescEntry.isPrimaryKey());

		// The combo is refilled from getDatabaseTypes on every init. While removeAllElements runs,
		// the selected item becomes null, and with an entry attached the combo listener would call
		// toString on it.
		DefaultComboBoxModel model = (DefaultComboBoxModel) m_pSQLTypeCombo.getModel();
		List dbTypeList =  m_pProjectContext.getDatabaseTypes();
		
		model.removeAllElements();

		for(Iterator it = dbTypeList.iterator(); it.hasNext();) {
			model.addElement(it.next());
		}
		
		// DefaultComboBoxModel accepts a selected item even when it is not among the listed types,
		// so an unlisted SQL type is still shown.
		model.setSelectedItem(fieldDescEntry.getSQLType());
		
		// Reattached only after all controls are filled; from here on, user edits flow into this
		// entry.
		m_pFieldDescEntry = fieldDescEntry;
	}

	/**
	 * The controls stay unbound until init is called, and the checkbox starts selected.
	 */
	public FieldPropertiesPanel(ProjectContext projectContext) {
		super();
		m_pProjectContext =  projectContext;
		setLayout(new BorderLayout());
		
		JPanel labelPanel = new JPanel();
		JPanel editPanel = new JPanel();
		JPanel contentPanel = new JPanel();
		
		labelPanel.setLayout(new GridLayout(4,1));
		editPanel.setLayout(new GridLayout(4,1));
		
		JLabel l = new JLabel(GlobalStrings.getMessage("label.name.caption"));
		l.setAlignmentX(1.0F);
		labelPanel.add(l);
		labelPanel.add(new JLabel(GlobalStrings.getMessage("label.property.caption")));
		labelPanel.add(new JLabel(GlobalStrings.getMessage("label.primary_key.caption")));
		labelPanel.add(new JLabel(GlobalStrings.getMessage("label.sql_type.caption")));
		
		m_pPropertyField = new JTextField(15);
		
		// Caret updates also fire on plain cursor moves, and each one copies the whole text into
		// the entry again.
		m_pPropertyField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				if(m_pFieldDescEntry != null) {
					m_pFieldDescEntry.setPropertyName(m_pPropertyField.getText());
				}
			}
		});

		editPanel.add(m_pNameLabel = new JLabel());
		editPanel.add(m_pPropertyField);
		m_pPrimaryKeyCheck = new JCheckBox();
		m_pPrimaryKeyCheck.setSelected(true);
		// init's setSelected only fires this listener when the state actually changes, and the
		// detached entry makes that call a no-op.
		m_pPrimaryKeyCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if(m_pFieldDescEntry == null) {
					return;
				}
				m_pFieldDescEntry.setPrimaryKey((event.getStateChange() == ItemEvent.SELECTED));
			}
		});
		
		editPanel.add(m_pPrimaryKeyCheck);
		editPanel.add(m_pSQLTypeCombo = new JComboBox());
		m_pSQLTypeCombo.setModel(new DefaultComboBoxModel());
		m_pSQLTypeCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				if(m_pFieldDescEntry != null) {
					m_pFieldDescEntry.setSQLType(m_pSQLTypeCombo.getSelectedItem().toString());
				}
				
			}});
		
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(labelPanel, BorderLayout.WEST);
		contentPanel.add(editPanel, BorderLayout.CENTER);
		add(contentPanel, BorderLayout.NORTH);
	}
	
	/**
	 * The first character is upper-cased and the rest lower-cased in the default locale, with
	 * underscores kept: "CUSTOMER_ID" becomes "Customer_id". An empty string makes substring(0,1)
	 * throw StringIndexOutOfBoundsException, and null throws NullPointerException.
	 */
	public static String constructPropertyNameFromFieldName(String fieldName) {
		String propertyName = new String(fieldName);
		propertyName = propertyName.substring(0,1).toUpperCase() + propertyName.substring(1,propertyName.length()).toLowerCase();
		return propertyName;
	}
	
	/**
	 * While this is null, all three listeners skip writing; init uses that to fill the controls
	 * safely.
	 */
	protected FieldDescEntry m_pFieldDescEntry = null;
	protected JLabel m_pNameLabel = null;
	protected JTextField m_pPropertyField = null;
	protected JCheckBox m_pPrimaryKeyCheck = null;
	protected JComboBox m_pSQLTypeCombo = null;
	protected ProjectContext m_pProjectContext = null;
	
	private static final long serialVersionUID = 9038032681089499859L;
}
