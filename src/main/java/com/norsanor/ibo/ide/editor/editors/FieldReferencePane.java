/*
 * Dialog pane for editing an EditableFieldReference. It has text boxes for the source and
 * destination field, each with a button that opens a table-and-field chooser for that box, and an
 * SQL type editor below. setValue copies the reference into the controls and keeps it. savePane
 * writes the trimmed field names and the SQL type back into that same object, and writes nothing
 * if no reference was set. The two buttons are usable only when the dialog service reports a table
 * chooser.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableFieldReference;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FieldReferencePane extends DefaultDialogPane {
	private static final long serialVersionUID = 178924128737430595L;

	private EditableFieldReference value;

	public FieldReferencePane() {
		try {
			jbInit();
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			// One icon lookup is shared by both chooser buttons.
			Icon dbfieldIcon = ((IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBFIELD_ICON");
			btnSrcField.setMargin(new Insets(1, 1, 1, 1));
			btnSrcField.setIcon(dbfieldIcon);
			// Checked once at construction; the buttons do not update if chooser availability
			// changes later.
			btnSrcField.setEnabled(Services.getDialogService().isTableChooserAvailable());
			btnDstField.setMargin(new Insets(1, 1, 1, 1));
			btnDstField.setIcon(dbfieldIcon);
			btnDstField.setEnabled(Services.getDialogService().isTableChooserAvailable());
			// Localized texts replace the placeholders set in jbInit. If an earlier step throws,
			// these lines are skipped and the placeholders remain.
			lblSrcField.setText(Strings.getString(getClass(), "lblSrcField.text"));
			lblDstField.setText(Strings.getString(getClass(), "lblDstField.text"));
			lblSQLType.setText(Strings.getString(getClass(), "lblSQLType.text"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// Copies the size so the Dimension from super is left untouched. The width is fixed at 400
		// while the height still comes from the layout.
		Dimension size = new Dimension(super.getPreferredSize());
		size.width = 400;
		return size;
	}

	@Override
	public String getTitle() {
		return Strings.getString(getClass(), "title");
	}

	@Override
	public void savePane() {
		if (value != null) {
			// JTextField.getText never returns null here, so trimming is always possible.
			// Surrounding spaces typed by the user are dropped.
			value.setSourceField(txtSrcField.getText().trim());
			value.setDestinationField(txtDstField.getText().trim());
			value.setSQLType(sqlEditor.getValue());
		}
	}

	public void setValue(EditableFieldReference value) {
		this.value = value;
		// With null, the controls keep whatever they showed before, and savePane will then write
		// nothing.
		if (value != null) {
			txtSrcField.setText(value.getSourceField());
			txtDstField.setText(value.getDestinationField());
			sqlEditor.setValue(value.getSQLType());
		}
	}

	/**
	 * These fields are declared below the constructor, but Java runs field initializers before any
	 * constructor body, so jbInit finds them already built.
	 */
	private GridBagLayout mainLayout = new GridBagLayout();

	private JLabel lblSrcField = new JLabel();
	private JLabel lblDstField = new JLabel();
	private JTextField txtSrcField = new JTextField();
	private JTextField txtDstField = new JTextField();
	private JButton btnSrcField = new JButton();
	private JButton btnDstField = new JButton();
	private JLabel lblSQLType = new JLabel();
	private SQLTypeEditor sqlEditor = new SQLTypeEditor();

	private void jbInit() throws Exception {
		this.setLayout(mainLayout);

		lblSrcField.setText("[Source Field]");
		lblDstField.setText("[Destination Field]");
		btnSrcField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnSrcField_actionPerformed(e);
			}
		});
		btnDstField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDstField_actionPerformed(e);
			}
		});
		lblSQLType.setText("[SQL Type]");

		// Three grid rows: labels in column 0, text fields in column 1 taking all extra width, and
		// chooser buttons in column 2.
		this.add(lblSrcField, new GridBagConstraints(0 // gridx,
				, 0 // gridy,
				, 1 // gridwidth,
				, 1 // gridheight,
				, 0.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.WEST // anchor,
				, GridBagConstraints.NONE // fill,
				, new Insets(2 // top,
				, 2 // left,
				, 2 // bottom,
				, 2 // right
				), 0, 0));
		this.add(lblDstField, new GridBagConstraints(0 // gridx,
				, 1 // gridy,
				, 1 // gridwidth,
				, 1 // gridheight,
				, 0.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.WEST // anchor,
				, GridBagConstraints.NONE // fill,
				, new Insets(2 // top,
				, 2 // left,
				, 2 // bottom,
				, 2 // right
				), 0, 0));
		this.add(txtSrcField, new GridBagConstraints(1 // gridx,
				, 0 // gridy,
				, 1 // gridwidth,
				, 1 // gridheight,
				, 1.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.CENTER // anchor,
				, GridBagConstraints.HORIZONTAL // fill,
				, new Insets(2 // top,
				, 2 // left,
				, 2 // bottom,
				, 2 // right
				), 0, 0));
		this.add(txtDstField, new GridBagConstraints(1 // gridx,
				, 1 // gridy,
				, 1 // gridwidth,
				, 1 // gridheight,
				, 1.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.CENTER // anchor,
				, GridBagConstraints.HORIZONTAL // fill,
				, new Insets(2 // top,
				, 2 // left,
				, 2 // bottom,
				, 2 // right
				), 0, 0));
		this.add(btnSrcField, new GridBagConstraints(2 // gridx,
				, 0 // gridy,
				, 1 // gridwidth,
				, 1 // gridheight,
				, 0.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.CENTER // anchor,
				, GridBagConstraints.HORIZONTAL // fill,
				, new Insets(2 // top,
				, 2 // left,
				, 2 // bottom,
				, 2 // right
				), 0, 0));
		this.add(btnDstField, new GridBagConstraints(2 // gridx,
				, 1 // gridy,
				, 1 // gridwidth,
				, 1 // gridheight,
				, 0.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.CENTER // anchor,
				, GridBagConstraints.HORIZONTAL // fill,
				, new Insets(2 // top,
				, 2 // left,
				, 2 // bottom,
				, 2 // right
				), 0, 0));
		this.add(lblSQLType, new GridBagConstraints(0 // gridx,
				, 2 // gridy,
				, 1 // gridwidth,
				, 1 // gridheight,
				, 0.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.WEST // anchor,
				, GridBagConstraints.NONE // fill,
				, new Insets(2 // top,
				, 2 // left,
				, 2 // bottom,
				, 2 // right
				), 0, 0));
		// Spans columns 1 and 2, so the SQL type editor reaches under both the text field and the
		// button above it.
		this.add(sqlEditor, new GridBagConstraints(1 // gridx,
				, 2 // gridy,
				, 2 // gridwidth,
				, 1 // gridheight,
				, 1.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.CENTER // anchor,
				, GridBagConstraints.HORIZONTAL // fill,
				, new Insets(2 // top,
				, 2 // left,
				, 2 // bottom,
				, 2 // right
				), 0, 0));
	}

	private void btnSrcField_actionPerformed(ActionEvent e) {
		// The source text box is passed as the target the chooser works with.
		InputUtils.selectTableAndField(this, null, txtSrcField);
	}

	private void btnDstField_actionPerformed(ActionEvent e) {
		InputUtils.selectTableAndField(this, null, txtDstField);
	}

}
