package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableExchangeOperation;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits an exchange operation's class name and properties in place.
 */
public class ExchangeOperationPropertyPane extends JPanel implements ContextHelp, ChangeListener {
	private static final long serialVersionUID = 2201706434873535317L;

	private EditableExchangeOperation value;
	private ChangeTracker changeTracker;
	/**
	 * Set while setValue fills the fields, so the change events of that filling are not written
	 * back into the value, and while a typed name goes to the editor, whose refresh is then skipped.
	 */
	private boolean updating;
	private ExchangeOperationPropertyEditor editor;

	public ExchangeOperationPropertyPane(ExchangeOperationPropertyEditor editor) {
		this.editor = editor;
		try {
			jbInit();
			btnBrowseClasses.setMargin(new Insets(1, 1, 1, 1));
			btnBrowseClasses.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif")); // $NON-NLS-0$
			btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
			lblClassName.setText(Strings.getString(getClass(), "lblClassName.text")); // $NON-NLS-0$
			lblProperties.setText(Strings.getString(getClass(), "lblProperties.text")); // $NON-NLS-0$

			changeTracker = new ChangeTracker();
			changeTracker.addChangeListener(this);
			changeTracker.addComponent(txtClassName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showHelp() {
		Services.getHelpService().showHelp(this, "ide", "idehtml_editjdofiles_htm_exchange_operation"); // $NON-NLS-0$ $NON-NLS-1$
	}

	public Dimension getPreferredSize() {
		return new Dimension(400, 350);
	}

	/**
	 * With no value every input is disabled and cleared; the class name is then typed in the
	 * property sheet first.
	 */
	public void setValue(EditableExchangeOperation value) {
		if (updating) {
			return;
		}
		this.value = value;
		updating = true;
		if (value != null) {
			txtClassName.setEnabled(true);
			txtClassName.setText(value.getClassName());
			btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
			pnlProperties.setEnabled(true);
			pnlProperties.setValue(value.getProperties());
		} else {
			txtClassName.setEnabled(false);
			txtClassName.setText(null);
			btnBrowseClasses.setEnabled(false);
			pnlProperties.setEnabled(false);
			pnlProperties.setValue(null);
		}
		updating = false;
	}

	public void stateChanged(ChangeEvent e) {
		if (updating) {
			return;
		}
		if (e.getSource() == txtClassName.getDocument() && value != null) {
			value.setClassName(txtClassName.getText());
			// The renamed operation becomes the editor's value, so the cell shows and keeps the
			// new name when the dialog closes.
			updating = true;
			editor.setValue(value);
			updating = false;
		}
	}

	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblClassName = new JLabel();
	private JTextField txtClassName = new JTextField();
	private JButton btnBrowseClasses = new JButton();
	private JLabel lblProperties = new JLabel();
	private ExtendedPropertyPanel pnlProperties = new ExtendedPropertyPanel();

	private void jbInit() throws Exception {
		this.setLayout(mainLayout);
		lblClassName.setText("[Class name]"); // $NON-NLS-0$
		lblProperties.setText("[Properties]"); // $NON-NLS-0$
		btnBrowseClasses.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				InputUtils.selectClass(ExchangeOperationPropertyPane.this, txtClassName);
			}
		});
		this.add(lblClassName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
		this.add(txtClassName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnBrowseClasses, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblProperties, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
		this.add(pnlProperties, new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
	}
}
