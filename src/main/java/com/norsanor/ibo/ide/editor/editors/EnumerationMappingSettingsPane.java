package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableEnumMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Settings pane for an enumeration mapping: the direct mapping's table name, field name and SQL
 * type, and the class name of the enum factory. Every change is written straight into the held
 * mapping.
 */
public class EnumerationMappingSettingsPane extends DirectMappingSettingsPane {
	private static final long serialVersionUID = 6417360519925474233L;

	private JLabel lblFactoryName = new JLabel();
	private JTextField txtFactoryName = new JTextField();
	private JButton btnBrowseFactory = new JButton();

	public EnumerationMappingSettingsPane() {
		lblFactoryName.setText(Strings.getString(getClass(), "lblFactoryName.text"));
		btnBrowseFactory.setMargin(new Insets(1, 1, 1, 1));
		btnBrowseFactory.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
		btnBrowseFactory.setEnabled(Services.getDialogService().isClassChooserAvailable());
		btnBrowseFactory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				InputUtils.selectClass(EnumerationMappingSettingsPane.this, txtFactoryName);
			}
		});
		add(lblFactoryName, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(txtFactoryName, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(btnBrowseFactory, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		changeTracker.addComponent(txtFactoryName);
	}

	/**
	 * The factory field is handled here, the others by the direct mapping pane.
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == txtFactoryName.getDocument()) {
			if (!updating && value != null) {
				((EditableEnumMapping) value).setEnumFactoryName(txtFactoryName.getText());
			}
		} else {
			super.stateChanged(e);
		}
	}

	public String getMappingName() {
		return "enum";
	}

	/**
	 * The argument must be a non-null EditableEnumMapping.
	 */
	public void setValue(EditableMapping value) {
		super.setValue(value);
		updating = true;
		txtFactoryName.setText(((EditableEnumMapping) value).getEnumFactoryName());
		updating = false;
	}
}
