/*
 * Custom editor panel for an optional optimistic lock. A check box says whether a lock exists, and
 * when it does, text fields hold its provider, table name and field name while an
 * ExtendedPropertyPanel shows its properties. setValue and the check box both go through
 * updateContent, which either fills and enables the widgets or clears and disables them. User
 * edits to the three tracked text fields are written straight into the current lock. Toggling the
 * check box replaces the lock and hands the new value to the owning property editor.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableOptimisticLock;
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
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptimisticLockPropertyPane extends JPanel implements ContextHelp, ChangeListener {

	private static final long serialVersionUID = -8060159245984780252L;
	/**
	 * The property editor that created this pane; it receives the new value whenever the check box
	 * is toggled.
	 */
	private OptimisticLockPropertyEditor editor;
	/**
	 * The lock shown, or null when none is specified; edits in the text fields are written into
	 * this object.
	 */
	private EditableOptimisticLock value;
	private ChangeTracker changeTracker;
	private boolean updating;

	public OptimisticLockPropertyPane(OptimisticLockPropertyEditor editor) {
		super();
		this.editor = editor;
		try {
			// jbInit sets placeholder captions that the localized strings below replace. The
			// browse button state set here is recomputed by updateContent once setValue runs.
			jbInit();

			btnBrowseClasses.setMargin(new Insets(1, 1, 1, 1));
			btnBrowseClasses.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
			btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
			lblProvider.setText(Strings.getString(getClass(), "lblProvider.text"));
			chkGenerator.setText(Strings.getString(getClass(), "chkGenerator.text"));
			lblProperties.setText(Strings.getString(getClass(), "lblProperties.text"));
			lblTableName.setText(Strings.getString(getClass(), "lblTableName.text"));
			lblFieldName.setText(Strings.getString(getClass(), "lblFieldName.text"));
			changeTracker = new ChangeTracker();
			changeTracker.addChangeListener(this);
			changeTracker.addComponent(txtProvider);
			changeTracker.addComponent(txtTableName);
			changeTracker.addComponent(txtFieldName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showHelp() {
		Services.getHelpService().showHelp(this, "ide", "idehtml_editjdofiles_htm_optimistic_lock");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		return new Dimension(400, 350);
	}

	public void setValue(EditableOptimisticLock value) {
		this.value = value;
		// setSelected does not fire the check box's action listener, so showing an existing value
		// never creates a new lock.
		chkGenerator.setSelected(value != null);
		updateContent();
	}

	public void stateChanged(ChangeEvent e) {
		// updateContent sets this flag while it fills the fields, so its own setText calls are not
		// taken as edits.
		if (updating) {
			return;
		}
		// With no lock the fields are disabled, and any event that still arrives is dropped
		// because there is nothing to store it in.
		if (e.getSource() == txtProvider.getDocument()) {
			if (value != null) {
				value.setProvider(txtProvider.getText());
			}
		}
		else if (e.getSource() == txtTableName.getDocument()) {
			if (value != null) {
				value.setTableName(txtTableName.getText());
			}
		}
		else if (e.getSource() == txtFieldName.getDocument()) {
			if (value != null) {
				value.setFieldName(txtFieldName.getText());
			}
		}
	}

	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblProvider = new JLabel();
	private JCheckBox chkGenerator = new JCheckBox();
	private JLabel lblProperties = new JLabel();
	private ExtendedPropertyPanel pnlProperties = new ExtendedPropertyPanel();
	private JTextField txtProvider = new JTextField();
	private JButton btnBrowseClasses = new JButton();
	private JLabel lblTableName = new JLabel();
	private JLabel lblFieldName = new JLabel();
	private JTextField txtTableName = new JTextField();
	private JTextField txtFieldName = new JTextField();

	/**
	 * Grid rows: row 0 has the check box across three columns. Rows 1 to 3 hold the provider,
	 * table and field rows, with the browse button beside the provider. Rows 4 and 5 hold the
	 * properties label and panel, and the panel takes all extra space.
	 */
	private void jbInit() throws Exception {
		this.setLayout(mainLayout);
		lblProvider.setText("[Provider]");
		chkGenerator.setText("[Specify]");
		chkGenerator.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				chkGenerator_actionPerformed(e);
			}
		});
		lblProperties.setText("[Properties]");
		btnBrowseClasses.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnBrowseClasses_actionPerformed(e);
			}
		});
		lblTableName.setText("[Table name]");
		lblFieldName.setText("[Field name]");
		this.add(lblProvider, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));
		this.add(chkGenerator, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblProperties, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
		this.add(pnlProperties, new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtProvider, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnBrowseClasses, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblTableName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
		this.add(lblFieldName, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
		this.add(txtTableName, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtFieldName, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
	}

	private void updateContent() {
		updating = true;
		if (value != null) {
			txtProvider.setEnabled(true);
			txtProvider.setEditable(true);
			txtProvider.setText(value.getProvider());
			txtTableName.setEnabled(true);
			txtTableName.setEditable(true);
			txtTableName.setText(value.getTableName());
			txtFieldName.setEnabled(true);
			txtFieldName.setEditable(true);
			txtFieldName.setText(value.getFieldName());
			// Enabled only when the dialog service reports a class chooser, the same check the
			// constructor makes.
			btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
			pnlProperties.setEnabled(true);
			pnlProperties.setValue(value.getProperties());
		}
		else {
			txtProvider.setEnabled(false);
			txtProvider.setEditable(false);
			txtProvider.setText(null);
			txtTableName.setEnabled(false);
			txtTableName.setEditable(false);
			txtTableName.setText(null);
			txtFieldName.setEnabled(false);
			txtFieldName.setEditable(false);
			txtFieldName.setText(null);
			btnBrowseClasses.setEnabled(false);
			pnlProperties.setEnabled(false);
			// Passing null empties the properties panel along with the cleared text fields.
			pnlProperties.setValue(null);
		}
		updating = false;
	}

	private void chkGenerator_actionPerformed(ActionEvent e) {
		// Checking always creates a new empty lock, so values from a lock cleared earlier do not
		// come back. Unchecking drops the lock.
		if (chkGenerator.isSelected()) {
			value = new EditableOptimisticLock();
		}
		else {
			value = null;
		}
		// The pane is refreshed first, and then the editor receives the new lock or null.
		updateContent();
		editor.setValue(value);
	}

	private void btnBrowseClasses_actionPerformed(ActionEvent e) {
		// The returned flag is ignored. Any text the chooser places in txtProvider reaches the
		// lock through the tracked document, just like typed text.
		InputUtils.selectClass(this, txtProvider);
	}
}
