/*
 * Edits a one-to-one mapping in a Swing form. The form holds the element type, the null and
 * cascade-delete flags, a reverse-relation flag inside a collapsible panel, the inverse attribute
 * and a references list. setValue copies the mapping into the widgets. A ChangeTracker then sends
 * each user edit to stateChanged, which writes the one changed property back into the same mapping
 * object. The inverse combo box lists the declared fields of the element type class, loaded by
 * reflection through a DynamicClassLoader on the full project classpath. That list is rebuilt in
 * setValue, when the element type field loses focus, and after the browse button picks a class,
 * and the shared updating flag keeps widget changes made by the code from being written back as
 * edits.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.ide.utils.DynamicClassLoader;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableOneToOneMapping;
import com.norsanor.provider.utils.UtilsServiceProvider;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.panel.swing.FlipFlopPanel;
import com.norsanor.ui.panel.swing.FlipFlopPanelFactory;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.ObjectList;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OneToOneMappingSettingsPane extends DefaultDialogPane implements ChangeListener, MappingSettingsPane {

	private static final long serialVersionUID = -2473368425299169277L;

	/**
	 * The mapping being edited. It stays null until setValue, and stateChanged ignores every event
	 * while it is null.
	 */
	private EditableOneToOneMapping value;
	private SimpleReferencesObjectListModel refModel;
	private ChangeTracker changeTracker;
	/**
	 * True while the code itself fills widgets, so stateChanged skips the events this causes
	 * instead of copying half-loaded values into the mapping.
	 */
	private boolean updating;

	public OneToOneMappingSettingsPane() {
		super();
		try {
			// jbInit sets bracketed placeholder captions, and the localized texts set below
			// overwrite them, so this order matters. Any exception during setup is only printed.
			jbInit();
			btnBrowseClasses.setMargin(new Insets(1, 1, 1, 1));
			btnBrowseClasses.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
			btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
			lblElementType.setText(Strings.getString(getClass(), "lblElementType.text"));
			lblReferences.setText(Strings.getString(getClass(), "lblReferences.text"));
			chkAllowNull.setText(Strings.getString(getClass(), "chkAllowNull.text"));
			chkCascadeDelete.setText(Strings.getString(getClass(), "chkCascadeDelete.text"));
			lblInverseElement.setText(Strings.getString(getClass(), "lblInverse.text"));
			chkReverseRelation.setText(Strings.getString(getClass(), "chkReverseRelation.text"));
			ffPanel.setSwitchComponentCaption(Strings.getString(getClass(), "advSettings.label"));
			// Only these five components are tracked; the references list is edited through
			// refModel, which is given this pane.
			changeTracker = new ChangeTracker();
			changeTracker.addChangeListener(this);
			changeTracker.addComponent(txtElementType);
			changeTracker.addComponent(chkAllowNull);
			changeTracker.addComponent(chkCascadeDelete);
			changeTracker.addComponent(chkReverseRelation);
			changeTracker.addComponent(inverseCBox);

			refModel = new SimpleReferencesObjectListModel(this);
			pnlReferences.setModel(refModel);
			pnlReferences.setRenderer(new SimpleReferenceListCellRenderer());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stateChanged(ChangeEvent e) {
		if (updating) {
			return;
		}
		if (value == null) {
			return; // assert instead?
		}
		// Text field edits arrive with the field's document as the source, while the check boxes
		// and the combo box arrive as themselves. Each branch updates one property and returns.
		if (e.getSource() == txtElementType.getDocument()) {
			value.setElementType(txtElementType.getText());
			return;
		}
		if (e.getSource() == chkAllowNull) {
			value.setAllowNull(chkAllowNull.isSelected());
			return;
		}
		if (e.getSource() == chkCascadeDelete) {
			value.setCascadeDelete(chkCascadeDelete.isSelected());
			return;
		}
		if (e.getSource() == chkReverseRelation) {
			value.setReverseRelation(chkReverseRelation.isSelected());
			return;
		}

		if (e.getSource() == inverseCBox) {
			// The combo box is editable, so the selected item may be a typed name that is not
			// among the listed fields.
			value.setInverse((String) inverseCBox.getSelectedItem());
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norsanor.ibo.ide.editor.editors.MappingSettingsPane#getMappingName
	 * ()
	 */
	public String getMappingName() {
		return "one-to-one";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norsanor.ibo.ide.editor.editors.MappingSettingsPane#setValue(
	 * EditableMapping)
	 */
	public void setValue(EditableMapping newValue) {
		// newValue must be a non-null EditableOneToOneMapping; any other mapping type fails at
		// this cast.
		value = (EditableOneToOneMapping) newValue;
		// Set before any widget is touched, so the tracker events fired by the setText and
		// setSelected calls below do not write back into value.
		updating = true;
		txtElementType.setText(value.getElementType());
		chkAllowNull.setSelected(value.isAllowNull());
		chkCascadeDelete.setSelected(value.isCascadeDelete());
		chkReverseRelation.setSelected(value.isReverseRelation());
		UtilsServiceProvider usp = (UtilsServiceProvider) Services.getService("utils_service");
		// A new loader is built on each call from the current full project classpath.
		DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
		usp.getFullProjectClassPath().dumpClasspath();
		inverseCBox.removeAllItems();
		String elementTypeClassName = value.getElementType();
		if (elementTypeClassName != null) {
			try {
				Class elementTypeClass = dcl.loadClass(elementTypeClassName);
				if (elementTypeClass != null) {
					Field[] reflectFields = elementTypeClass.getDeclaredFields();
					// The leading empty entry lets the user choose no inverse. Only fields
					// declared by the class itself are listed, so a class declaring id and owner
					// gives the items "", id, owner.
					inverseCBox.addItem("");
					for (int i = 0; i < reflectFields.length; i++) {
						inverseCBox.addItem(reflectFields[i].getName());
					}
				}
			}
			catch (Error error) {
				inverseCBox.removeAllItems();
			}
		}
		// isInverse returns the stored inverse attribute name. Because the box is editable, a
		// saved name that is missing from the rebuilt list is still shown as the selection.
		String currentInverseField = value.isInverse();
		if (currentInverseField != null) {
			inverseCBox.setSelectedItem(currentInverseField);
		}

		// References are loaded last, while the updating guard still holds.
		refModel.setItems(value.getReferences());
		updating = false;
	}

	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblElementType = new JLabel();
	private JTextField txtElementType = new JTextField();
	private JButton btnBrowseClasses = new JButton();
	private ObjectList pnlReferences = new ObjectList();
	private JLabel lblReferences = new JLabel();
	private JCheckBox chkAllowNull = new JCheckBox();
	private JCheckBox chkCascadeDelete = new JCheckBox();
	private JComboBox inverseCBox = new JComboBox(); // lists the fields of the element type class
	private JCheckBox chkReverseRelation = new JCheckBox();
	private JLabel lblInverseElement = new JLabel();
	private FlipFlopPanel ffPanel;

	/**
	 * Grid rows: row 0 has the element type label, field and browse button. Rows 1 and 2 hold the
	 * two check boxes, row 3 the inverse combo box and row 4 the collapsible advanced panel. Rows
	 * 5 and 6 hold the references label and list, and the list is the only cell that grows both
	 * ways.
	 */
	private void jbInit() throws Exception {
		lblElementType.setText("[Element type]");
		this.setLayout(mainLayout);
		btnBrowseClasses.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnBrowseClasses_actionPerformed(e);
			}
		});
		txtElementType.addFocusListener(new FocusListener() {

			public void focusGained(final FocusEvent e) {
			}

			// Typing in the element type field only updates the mapping's element type, so the
			// inverse list is brought up to date here when focus leaves the field.
			public void focusLost(final FocusEvent e) {
				UtilsServiceProvider usp = (UtilsServiceProvider) Services.getService("utils_service");
				DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
				usp.getFullProjectClassPath().dumpClasspath();
				String elementTypeClassName = txtElementType.getText();
				if (elementTypeClassName != null) {
					try {
						Class elementTypeClass = dcl.loadClass(elementTypeClassName);
						if (elementTypeClass != null) {
							Field[] reflectFields = elementTypeClass.getDeclaredFields();
							// The selection is saved before the items are cleared and restored
							// afterwards under the updating guard, so reloading the same class
							// leaves the mapping's inverse unchanged.
							Object selectedInverse = inverseCBox.getSelectedItem();
							updating = true;
							inverseCBox.removeAllItems();
							inverseCBox.addItem("");
							for (int i = 0; i < reflectFields.length; i++) {
								inverseCBox.addItem(reflectFields[i].getName());
							}
							inverseCBox.setSelectedItem(selectedInverse);
							updating = false;
						}
					}
					catch (Error error) {
						inverseCBox.removeAllItems();
					}
				}
			}
		});
		lblReferences.setText("[References]");
		chkAllowNull.setText("[Null values]");
		chkCascadeDelete.setText("[Cascade Delete]");
		lblInverseElement.setText("[Inverse attribute:]");
		chkReverseRelation.setText("[Reverse relation]");
		inverseCBox.setEditable(true);
		add(lblElementType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(txtElementType, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(btnBrowseClasses, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		add(chkAllowNull, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(chkCascadeDelete, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(lblInverseElement, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(inverseCBox, new GridBagConstraints(1, 3, 1, 1, .75, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		inverseCBox.setEditable(true);
		FlipFlopPanelFactory ffPanelFactory = new FlipFlopPanelFactory();
		// The advanced panel starts closed and holds only the reverse-relation check box.
		ffPanel = (FlipFlopPanel) ffPanelFactory.createFlipFlopComponent(FlipFlopPanel.FLIPSTATE_CLOSED, FlipFlopPanel.BUTTON_SWITCH);
		ffPanel.setSubComponent(chkReverseRelation);
		ffPanel.setSwitchComponentCaption("[Advanced settings:]");
		add(ffPanel, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		add(lblReferences, new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
		add(pnlReferences, new GridBagConstraints(0, 6, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 2, 2), 0, 0));
	}

	private void btnBrowseClasses_actionPerformed(ActionEvent e) {
		// Runs only when selectClass returns true. The new class's fields then replace the list,
		// again starting with an empty entry.
		if (InputUtils.selectClass(this, txtElementType)) {
			UtilsServiceProvider usp = (UtilsServiceProvider) Services.getService("utils_service");
			DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
			usp.getFullProjectClassPath().dumpClasspath();
			String elementTypeClassName = txtElementType.getText();
			if (elementTypeClassName != null) {
				Class elementTypeClass = dcl.loadClass(elementTypeClassName);
				if (elementTypeClass != null) {
					inverseCBox.removeAllItems();
					Field[] reflectFields = elementTypeClass.getDeclaredFields();
					inverseCBox.addItem("");
					for (int i = 0; i < reflectFields.length; i++) {
						inverseCBox.addItem(reflectFields[i].getName());
					}
				}
			}
		}
	}
}
