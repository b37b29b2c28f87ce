package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableEnumMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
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

/**
 * Settings pane for an enumeration mapping: table name, field name, SQL type and the class name
 * of the enum factory. Every change is written straight into the held mapping.
 */
public class EnumerationMappingSettingsPane extends DefaultDialogPane implements ChangeListener, MappingSettingsPane {
	private static final long serialVersionUID = 6417360519925474233L;
	private EditableEnumMapping value;
	private ChangeTracker changeTracker;
	private boolean updating;

	public EnumerationMappingSettingsPane() {
		try {
			jbInit();
			Icon dbfieldIcon = ((IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBFIELD_ICON");
			Icon dbTableIcon = ((IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBTABLE_ICON");
			btnBrowseTable.setMargin(new Insets(1, 1, 1, 1));
			btnBrowseTable.setIcon(dbTableIcon);
			btnBrowseTable.setEnabled(Services.getDialogService().isTableChooserAvailable());
			btnBrowseField.setMargin(new Insets(1, 1, 1, 1));
			btnBrowseField.setIcon(dbfieldIcon);
			btnBrowseField.setEnabled(Services.getDialogService().isTableChooserAvailable());
			btnBrowseFactory.setMargin(new Insets(1, 1, 1, 1));
			btnBrowseFactory.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
			btnBrowseFactory.setEnabled(Services.getDialogService().isClassChooserAvailable());
			lblTableName.setText(Strings.getString(getClass(), "lblTableName.text"));
			lblFieldName.setText(Strings.getString(getClass(), "lblFieldName.text"));
			lblSQLType.setText(Strings.getString(getClass(), "lblSQLType.text"));
			lblFactoryName.setText(Strings.getString(getClass(), "lblFactoryName.text"));

			// The tracker reports the text fields with their documents as source; the SQL type
			// editor notifies this pane directly.
			changeTracker = new ChangeTracker();
			changeTracker.addChangeListener(this);
			changeTracker.addComponent(txtTableName);
			changeTracker.addComponent(txtFieldName);
			changeTracker.addComponent(txtFactoryName);
			sqlEditor.addChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignored while setValue fills the fields and before any mapping is set.
	 */
	public void stateChanged(ChangeEvent e) {
		if (updating) {
			return;
		}
		if (value == null) {
			return;
		}
		if (e.getSource() == txtTableName.getDocument()) {
			value.setTableName(txtTableName.getText());
		}
		else if (e.getSource() == txtFieldName.getDocument()) {
			value.setFieldName(txtFieldName.getText());
		}
		else if (e.getSource() == txtFactoryName.getDocument()) {
			value.setEnumFactoryName(txtFactoryName.getText());
		}
		else if (e.getSource() == sqlEditor) {
			value.setSqlType(sqlEditor.getValue());
		}
	}

	public String getMappingName() {
		return "enum";
	}

	/**
	 * The argument must be a non-null EditableEnumMapping.
	 */
	public void setValue(EditableMapping value) {
		this.value = (EditableEnumMapping) value;
		updating = true;
		txtTableName.setText(this.value.getTableName());
		txtFieldName.setText(this.value.getFieldName());
		txtFactoryName.setText(this.value.getEnumFactoryName());
		sqlEditor.setValue(this.value.getSqlType());
		updating = false;
	}

	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblTableName = new JLabel();
	private JTextField txtTableName = new JTextField();
	private JButton btnBrowseTable = new JButton();
	private JLabel lblFieldName = new JLabel();
	private JTextField txtFieldName = new JTextField();
	private JButton btnBrowseField = new JButton();
	private JLabel lblSQLType = new JLabel();
	private SQLTypeEditor sqlEditor = new SQLTypeEditor();
	private JLabel lblFactoryName = new JLabel();
	private JTextField txtFactoryName = new JTextField();
	private JButton btnBrowseFactory = new JButton();
	private JLabel lblDummy = new JLabel();

	private void jbInit() throws Exception {
		lblTableName.setText("[Table name]");
		setLayout(mainLayout);
		btnBrowseTable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnBrowseTable_actionPerformed(e);
			}
		});
		lblFieldName.setText("[Field name]");
		btnBrowseField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnBrowseField_actionPerformed(e);
			}
		});
		lblSQLType.setText("[SQL type]");
		lblFactoryName.setText("[Enum factory]");
		btnBrowseFactory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnBrowseFactory_actionPerformed(e);
			}
		});
		add(lblTableName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(txtTableName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(btnBrowseTable, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(lblFieldName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(txtFieldName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(btnBrowseField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(lblSQLType, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(sqlEditor, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(lblFactoryName, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(txtFactoryName, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(btnBrowseFactory, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// The empty label takes all extra space, keeping the rows at the top of the pane.
		add(lblDummy, new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	private void btnBrowseTable_actionPerformed(ActionEvent e) {
		InputUtils.selectTableAndField(this, txtTableName, txtFieldName);
	}

	private void btnBrowseField_actionPerformed(ActionEvent e) {
		InputUtils.selectTableAndField(this, txtTableName, txtFieldName);
	}

	private void btnBrowseFactory_actionPerformed(ActionEvent e) {
		InputUtils.selectClass(this, txtFactoryName);
	}
}
