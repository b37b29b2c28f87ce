/*
 * Edits an EditableCodeMapping and writes its table name, field name and SQL type back as the user
 * changes them. The mapping's codes are shown in an ExtendedPropertyPanel. setValue loads the
 * mapping into the widgets with the updating flag set. After that, the ChangeTracker reports
 * changes to the two text fields, the SQL type editor reports its own changes, and stateChanged
 * routes each event by its source to the matching setter. When a table chooser is available, the
 * browse buttons fill both text fields through InputUtils.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableCodeMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CodeMappingSettingsPane extends DefaultDialogPane implements ChangeListener, MappingSettingsPane {
	private static final long serialVersionUID = 1052271928264717451L;
	private EditableCodeMapping value;
	private ChangeTracker changeTracker;
	/**
	 * Set while setValue fills the widgets, so stateChanged does not treat the loaded values as
	 * edits.
	 */
	private boolean updating;

	public CodeMappingSettingsPane() {
		// Any exception during setup is printed and swallowed, leaving the pane partly built.
		try {
			jbInit();
			// Both icons come from the provider registered as "icon_provider"; the cast requires
			// that provider to be an IconProvider.
			Icon dbfieldIcon = ((IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBFIELD_ICON");
			Icon dbTableIcon = ((IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBTABLE_ICON");
			this.btnBrowseTable.setMargin(new Insets(1, 1, 1, 1));
			this.btnBrowseTable.setIcon(dbTableIcon);
			// The browse buttons stay disabled when the dialog service reports no table chooser.
			this.btnBrowseTable.setEnabled(Services.getDialogService()
					.isTableChooserAvailable());
			this.btnBrowseField.setMargin(new Insets(1, 1, 1, 1));
			this.btnBrowseField.setIcon(dbfieldIcon);
			this.btnBrowseField.setEnabled(Services.getDialogService()
					.isTableChooserAvailable());
			this.lblTableName.setText(Strings.getString(getClass(), "lblTableName.text"));
			this.lblFieldName.setText(Strings.getString(getClass(), "lblFieldName.text"));
			this.lblSQLType.setText(Strings.getString(getClass(), "lblSQLType.text"));
			this.lblCodes.setText(Strings.getString(getClass(), "lblCodes.text"));
			
			changeTracker = new ChangeTracker();
			changeTracker.addChangeListener(this);
			changeTracker.addComponent(txtTableName);
			changeTracker.addComponent(txtFieldName);
			sqlEditor.addChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		if (updating) {
			return;
		}
		// Before the first setValue there is no mapping to write to, so edits are dropped.
		if (this.value == null) {
			return;
		}
		// Text fields are matched by their Document, the source these checks expect from the
		// ChangeTracker, while the SQL type editor is matched as itself.
		if (e.getSource() == txtTableName.getDocument()) {
			value.setTableName(txtTableName.getText());
		}
		else if (e.getSource() == txtFieldName.getDocument()) {
			value.setFieldName(txtFieldName.getText());
		}
		else if (e.getSource() == sqlEditor) {
			value.setSqlType(sqlEditor.getValue());
		}
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ibo.ide.editor.editors.MappingSettingsPane#getMappingName()
	 */
	public String getMappingName() {
		// Constant name for MappingSettingsPane, independent of the loaded mapping.
		return "code";
	}

	/**
	 * Precondition: value must be a non-null EditableCodeMapping, because it is cast and then read
	 * without checks. The codes panel receives the mapping's codes directly, and this pane adds no
	 * listener to it.
	 */
	public void setValue(EditableMapping value) {
		this.value = (EditableCodeMapping) value;
		this.updating = true;
		this.txtTableName.setText(this.value.getTableName());
		this.txtFieldName.setText(this.value.getFieldName());
		sqlEditor.setValue(this.value.getSqlType());
		this.pnlCodes.setValue(this.value.getCodes());
		this.updating = false;
	}

	/**
	 * Instance field initialisers run before the constructor body, so these widgets exist when
	 * jbInit runs, even though they are declared below it.
	 */
	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblTableName = new JLabel();
	private JTextField txtTableName = new JTextField();
	private JButton btnBrowseTable = new JButton();
	private JLabel lblFieldName = new JLabel();
	private JTextField txtFieldName = new JTextField();
	private JButton btnBrowseField = new JButton();
	private JLabel lblSQLType = new JLabel();
	private SQLTypeEditor sqlEditor = new SQLTypeEditor();
	private ExtendedPropertyPanel pnlCodes = new ExtendedPropertyPanel();
	private JLabel lblCodes = new JLabel();

	/**
	 * Grid rows are: 0, table and its browse button; 1, field and its browse button; 2, SQL type
	 * across two columns; 3, the codes label; 4, the codes panel across all three columns. Only
	 * the codes panel has vertical weight, so it takes any extra height.
	 */
	private void jbInit() throws Exception {
		lblTableName.setText("[Table]");
		this.setLayout(mainLayout);
		btnBrowseTable.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnBrowseTable_actionPerformed(e);
			}
		});
		lblFieldName.setText("[Field]");
		btnBrowseField.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnBrowseField_actionPerformed(e);
			}
		});
		lblSQLType.setText("[SQL Type]");
		lblCodes.setText("[Codes]");
		
		this.add(lblTableName, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST
				, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtTableName, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER
				, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnBrowseTable, new GridBagConstraints(2, 0, 1, 1, 0, 0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblFieldName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtFieldName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnBrowseField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblSQLType, new GridBagConstraints(0, 2, 1, 1, 0, 0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(sqlEditor, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(pnlCodes, new GridBagConstraints(0, 4, 3, 1, 1, 1
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 2, 2), 0, 0));
		this.add(lblCodes, new GridBagConstraints(0, 3, 3, 1, 0, 0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
	}

	/**
	 * Both browse buttons make the same call and pass both text fields, so either button can set
	 * the table and the field together.
	 */
	private void btnBrowseTable_actionPerformed(ActionEvent e) {
		InputUtils.selectTableAndField(this, txtTableName, txtFieldName);
	}

	private void btnBrowseField_actionPerformed(ActionEvent e) {
		InputUtils.selectTableAndField(this, txtTableName, txtFieldName);
	}

}
