/*
 * Shows a Properties object as an editable two-column table of keys and values, with Add, Delete
 * and Delete All buttons beside it. Every change goes through ExtendedPropertyTableModel, which
 * edits the Properties passed to setValue in place. Add goes from btnAdd_actionPerformed to
 * getPropertyFromUser. That method asks the dialog service provider to show a
 * PropertyEditorDialogPane over a label-to-text map, then copies the map back into a Property. A
 * key that already exists brings up a message and a new prompt filled with the rejected entry.
 * Delete removes the keys of the selected rows, and Delete All empties the map.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.DialogConstants;
import com.norsanor.ui.swing.dialog.DialogPane;
import com.norsanor.util.Strings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;

public class ExtendedPropertyPanel extends JPanel {
	private static final long serialVersionUID = -1449057905704764506L;
	/**
	 * Created in the constructor after jbInit. Until setValue supplies a Properties, the model
	 * holds null, and its add, remove and clear methods then do nothing.
	 */
	private ExtendedPropertyTableModel tableModel;
	private GridBagLayout mainLayout = new GridBagLayout();
	private JScrollPane scrProperties = new JScrollPane();
	private JTable tblProperties = new MyJTable(this);
	private JButton btnAdd = new JButton();
	private JButton btnDelete = new JButton();
	private JButton btnDeleteAll = new JButton();

	public ExtendedPropertyPanel() {
		try {
			// jbInit sets bracketed placeholder texts on the buttons, and the localized texts
			// below overwrite them.
			jbInit();
			btnAdd.setText(Strings.getString(getClass(), "btnAdd.text"));
			btnDelete.setText(Strings.getString(getClass(), "btnDelete.text"));
			btnDeleteAll.setText(Strings.getString(getClass(), "btnDeleteAll.text"));
			tableModel = new ExtendedPropertyTableModel();
			tblProperties.setModel(tableModel);
			// Both model columns report String, so this renderer draws every cell.
			tblProperties.setDefaultRenderer(String.class, new ExtendedPropertyTableCellRenderer());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null empties the table. A non-null Properties is not copied: later cell edits and button
	 * actions change this same object, and its keys are shown sorted.
	 */
	public void setValue(Properties p) {
		tableModel.setProperties(p);
	}

	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		// Disabling a JPanel does not disable its children, so the buttons and table are switched
		// too.
		UIUtils.enableChildComponents(this, value);
	}

	private void jbInit() throws Exception {
		setLayout(mainLayout);
		// Makes the table stop a cell edit and keep the typed value when focus leaves it, for
		// example on a click on Add, so the edit reaches the model first.
		tblProperties.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		btnAdd.setText("[Add]");
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Null means the first prompt opens with empty name and value fields.
				btnAdd_actionPerformed(e, null);
			}
		});
		btnDelete.setText("[Delete]");
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDelete_actionPerformed(e);
			}
		});
		btnDeleteAll.setText("[Delete All]");
		btnDeleteAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDeleteAll_actionPerformed(e);
			}
		});
		// The scroll pane spans four grid rows in column 0 and is the only component with weight,
		// so it takes up all resizing. The three buttons keep their own height in column 1.
		add(scrProperties, new GridBagConstraints(0 // gridx,
				, 0 // gridy,
				, 1 // gridwidth,
				, 4 // gridheight,
				, 1.0 // weightx,
				, 1.0 // weighty,
				, GridBagConstraints.CENTER // anchor,
				, GridBagConstraints.BOTH // fill,
				, new Insets(0 // top,
				, 0 // left,
				, 0 // bottom,
				, 2 // right
				), 0, 0));
		scrProperties.getViewport().add(tblProperties, null);
		add(btnAdd, new GridBagConstraints(1 // gridx,
				, 0 // gridy,
				, 1 // gridwidth,
				, 1 // gridheight,
				, 0.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.CENTER // anchor,
				, GridBagConstraints.HORIZONTAL // fill,
				, new Insets(0 // top,
				, 2 // left,
				, 2 // bottom,
				, 0 // right
				), 0, 0));
		add(btnDelete, new GridBagConstraints(1 // gridx,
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
				, 0 // right
				), 0, 0));
		add(btnDeleteAll, new GridBagConstraints(1 // gridx,
				, 2 // gridy,
				, 1 // gridwidth,
				, 1 // gridheight,
				, 0.0 // weightx,
				, 0.0 // weighty,
				, GridBagConstraints.CENTER // anchor,
				, GridBagConstraints.HORIZONTAL // fill,
				, new Insets(2 // top,
				, 2 // left,
				, 2 // bottom,
				, 0 // right
				), 0, 0));
	}

	/**
	 * Action listener for the 'Add' button. Asks again while the entered key already exists.
	 * 
	 * @param e
	 *            the event to be handled.
	 */
	private void btnAdd_actionPerformed(ActionEvent e, Property previousSetKey) {
		// Null means the dialog was not accepted, and nothing is added.
		Property newKey = getPropertyFromUser(previousSetKey);
		if (newKey == null) {
			return;
		}
		String msg;
		// A null name adds nothing. This happens when the provider lookup fails and the fresh
		// Property comes back with its fields unset.
		if (newKey.getName() != null) {
			// Plain Hashtable lookup, so the match is exact: "a" and "A" count as different keys.
			if (tableModel.containsKey(newKey.getName())) {
				msg = Strings.getString(getClass(), "message.keyExistsError");
				msg = MessageFormat.format(msg, newKey.getName());
				Services.getDialogService().showInformationDialog(this, msg);
				// Each retry recurses one level deeper until the key is new or the dialog is
				// cancelled.
				btnAdd_actionPerformed(e, newKey);
			} else {
				// addProperty rebuilds the sorted key array, so the new row appears at its sorted
				// position rather than at the end.
				tableModel.addProperty(newKey.getName(), newKey.getValue());
			}
		}
	}

	/**
	 * Returns null when the dialog is not closed with OK. On ProviderException the defaults come
	 * back unchanged.
	 */
	private Property getPropertyFromUser(Property defaultValue) {
		if (defaultValue == null) {
			defaultValue = new Property();
		}
		try {
			// Insertion order keeps the name field above the value field in the pane. The
			// localized labels serve both as field captions and as the keys under which the pane
			// stores the entered text.
			Map m = new LinkedHashMap();
			String name = Strings.getString(getClass(), "lbl.propertyName");
			String value = Strings.getString(getClass(), "lbl.propertyValue");
			m.put(name, defaultValue.getName());
			m.put(value, defaultValue.getValue());
			// Only RESULT_OK counts as acceptance; any other result returns null.
			if (((DialogServiceProvider) ProviderManagerFactory.getProviderManager().getProvider("dialog_service"))
					.showPane(this, new PropertyEditorDialogPane(m), 1) != DialogConstants.RESULT_OK)
				return null;
			// Reads back the entries that the pane's savePane writes into m under the same label
			// keys.
			defaultValue.setName((String) m.get(name));
			defaultValue.setValue((String) m.get(value));
		} catch (ProviderException e) {
		}
		return defaultValue;
	}

	/**
	 * Builds one labelled text field per map entry, in the map's iteration order. verifyPane trims
	 * every field, marks empty ones red and shows a note. savePane writes each field's text into
	 * the map passed in, and that map is how the results reach getPropertyFromUser.
	 */
	private class PropertyEditorDialogPane implements DialogPane {

		private Map props;
		/**
		 * Maps each key of props to its text field. Being a HashMap, it is walked in no fixed
		 * order, which is harmless because every field is checked and saved on its own.
		 */
		private Map txtFields = new HashMap();

		public PropertyEditorDialogPane(Map m) {
			this.props = m;
		}

		public String getTitle() {
			return Strings.getString(ExtendedPropertyPanel.class, "text.newProperty");
		}

		public Icon getIcon() {
			return null;
		}

		private JPanel panel = new JPanel();

		/**
		 * Starts as blanks so the label already takes up a line of height before any validation
		 * message is shown.
		 */
		private JLabel notePanel = new JLabel("    ");

		/**
		 * Each entry becomes its own row panel, with the caption in grid column 0 and a 35-column
		 * field in column 1. The rows stack downward, with the note label last.
		 */
		public JComponent getPaneComponent() {
			if (props != null) {
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				Iterator iter = props.keySet().iterator();
				GridBagLayout gbl = new GridBagLayout();
				while (iter.hasNext()) {
					Object o = iter.next();
					String defValue = (String) props.get(o);
					JTextField txtField = new JTextField(defValue);
					txtField.setColumns(35);
					txtFields.put(o, txtField);

					JPanel p = new JPanel();
					p.setLayout(gbl);

					// A null key gets a text field with no caption.
					if (o != null) {
						p.add(new JLabel((String) o), new GridBagConstraints(0 // gridx
								, 0 // gridy
								, 1 // gridwidth
								, 1 // gridheight
								, 0.0 // weightx
								, 0.0 // weighty
								, GridBagConstraints.WEST // anchor
								, GridBagConstraints.HORIZONTAL // fill
								, new Insets(2 // top
										, 2 // left
										, 2 // bottom
										, 2 // right
								), 0, 0));
					}
					p.add(txtField, new GridBagConstraints(1 // gridx
							, 0 // gridy
							, 1 // gridwidth
							, 1 // gridheight
							, 1.0 // weightx
							, 0.0 // weighty
							, GridBagConstraints.CENTER // anchor
							, GridBagConstraints.HORIZONTAL // fill
							, new Insets(2 // top
									, 2 // left
									, 2 // bottom
									, 2 // right
							), 0, 0));
					panel.add(p);
				}
				panel.add(notePanel);
			}
			panel.validate();
			return panel;
		}

		public Dimension getPreferredSize() {
			return null;
		}

		public boolean isVisible() {
			return true;
		}

		public boolean isEnabled() {
			return true;
		}

		public void initPane() {
		}

		public boolean verifyPane() {
			Iterator iter = txtFields.keySet().iterator();
			boolean paneIsValid = true;
			while (iter.hasNext()) {
				Object o = iter.next();
				JTextField txtField = (JTextField) txtFields.get(o);
				// Trims in place, so both the visible text and what savePane stores lose
				// surrounding spaces. A field holding only "  " therefore counts as empty.
				txtField.setText(txtField.getText().trim());
				if (txtField.getText() == null) {
					paneIsValid = false;
					txtField.setBackground(Color.RED);
				} else if (txtField.getText().length() == 0) {
					txtField.setBackground(Color.RED);
					paneIsValid = false;
				} else {
					// Clears the red left by an earlier failed check once the field has text.
					txtField.setBackground(SystemColor.window);
				}
			}
			if (!paneIsValid) {
				notePanel.setText(Strings.getString(ExtendedPropertyPanel.class, "message.provideValuesForAllFields"));
			} else {
				notePanel.setText("");
			}
			// False as soon as any one field is empty after trimming.
			return paneIsValid;
		}

		public void savePane() {
			Iterator iter = txtFields.keySet().iterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				props.put(o, ((JTextField) txtFields.get(o)).getText());
			}
		}

		public boolean performAction(ActionEvent e) {
			return false;
		}

		public void addChangeListener(ChangeListener l) {
			throw new UnsupportedOperationException("Not implemented yet. Not needed now.");
		}

		public void removeChangeListener(ChangeListener l) {
		}
	}

	/**
	 * Mutable holder passed between getPropertyFromUser and btnAdd_actionPerformed. On a duplicate
	 * key it goes back in as the dialog's default, so the user sees what they typed.
	 */
	private class Property {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String value) {
			this.name = value;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Action listener for the 'Delete' button.
	 * 
	 * @param e
	 *            the event to be handled.
	 */
	private void btnDelete_actionPerformed(ActionEvent e) {
		int[] selectedRows = tblProperties.getSelectedRows();
		if (selectedRows == null || selectedRows.length == 0) {
			return;
		}
		// Keys are gathered before anything is removed, because removeProperties rebuilds the key
		// array and would shift the rows that follow.
		String[] keys = new String[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++) {
			keys[i] = (String) tableModel.getValueAt(selectedRows[i], 0);
		}
		tableModel.removeProperties(keys);
	}

	/**
	 * Action listener for the 'Delete All' button.
	 * 
	 * @param e
	 *            the event to be handled.
	 */
	private void btnDeleteAll_actionPerformed(ActionEvent e) {
		// Empties the caller's Properties itself, not just the view.
		tableModel.clear();
	}

	private static class MyJTable extends JTable {
		private static final long serialVersionUID = 4905386918140312172L;
		private final ExtendedPropertyPanel owner;

		public MyJTable(ExtendedPropertyPanel owner) {
			this.owner = owner;

			// Tab and Shift+Tab get the actions JTable normally binds to Enter and Shift+Enter, so
			// they move down and up through the cells instead of across.
			getInputMap().put(KeyStroke.getKeyStroke("TAB"), "selectNextRowCell");
			getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK), "selectPreviousRowCell");
		}
	}

}
