/*
 * Swing pane that edits one object id generator in place, with a class name field, a class browse
 * button, a combo of known generator names and a properties panel. Text typed in the class name
 * field reaches the held generator through the ChangeTracker and stateChanged. While updateContent
 * fills the controls from the generator, the updating flag keeps those writes from being copied
 * back. Choosing a generator name in the combo copies it into the text field. The constructor runs
 * jbInit before setting localized labels and registering the tracker, so the placeholder label
 * texts are replaced.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableObjectIdGenerator;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorUtilities;
import com.norsanor.ide.objectedit.TagsComboBoxModel;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ObjectIdGeneratorPropertyPane extends JPanel implements ContextHelp, ChangeListener, ActionListener {
	private static final long serialVersionUID = -9139223381623781470L;

	/**
	 * The generator is edited directly rather than copied. When it is null, updateContent disables
	 * the controls.
	 */
	private EditableObjectIdGenerator value;
	private ChangeTracker changeTracker;
	/**
	 * This flag is true only while updateContent sets the controls, so that stateChanged ignores
	 * those changes.
	 */
	private boolean updating;

	public ObjectIdGeneratorPropertyPane(ObjectIdGeneratorPropertyEditor editor) {
		// If setup throws, the stack trace is printed and the pane is left only partly
		// initialized.
		try {
			jbInit();
			btnBrowseClasses.setMargin(new Insets(1, 1, 1, 1));
			btnBrowseClasses.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif")); // $NON-NLS-0$
			// Browsing is offered only when the dialog service reports that a class chooser is
			// available.
			btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());

			lblClassName.setText(Strings.getString(getClass(), "lblClassName.text")); // $NON-NLS-0$
			lblProperties.setText(Strings.getString(getClass(), "lblProperties.text")); // $NON-NLS-0$

			changeTracker = new ChangeTracker();
			changeTracker.addChangeListener(this);
			// Only the class name field is tracked, so edits in the properties panel do not pass
			// through stateChanged.
			changeTracker.addComponent(txtClassName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showHelp() {
		Services.getHelpService().showHelp(this, "ide", "idehtml_editjdofiles_htm_object_id_generator"); // $NON-NLS-0$ $NON-NLS-1$
	}

	public Dimension getPreferredSize() {
		return new Dimension(400, 350);
	}

	public void setValue(EditableObjectIdGenerator value) {
		this.value = value;
		updateContent();
	}

	public void stateChanged(ChangeEvent e) {
		if (updating) {
			return;
		}
		// Only changes whose source is the class name field's document are applied.
		if (e.getSource() == txtClassName.getDocument()) {
			// When no generator is set, the typed text is not stored anywhere.
			if (value != null) {
				value.setClassName(txtClassName.getText());
			}
		}
	}

	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblClassName = new JLabel();
	private JLabel lblProperties = new JLabel();
	private ExtendedPropertyPanel pnlProperties = new ExtendedPropertyPanel();
	private JTextField txtClassName = new JTextField();
	private JButton btnBrowseClasses = new JButton();
	private JComboBox comboBox = new JComboBox();

	/**
	 * Static and rebuilt by every jbInit, so all panes share the most recently built list.
	 */
	private static String[] tags;

	private void jbInit() throws Exception {
		this.setLayout(mainLayout);

		
		String[] generatorNames = ObjectIdGeneratorUtilities.getGeneratorNames();
		Arrays.sort(generatorNames);
		// The array holds NONE first, then the sorted generator names, the same order the property
		// editor uses for its tags.
		tags = new String[generatorNames.length + 1];
		tags[0] = ObjectIdGeneratorPropertyEditor.NONE;
		System.arraycopy(generatorNames, 0, tags, 1, generatorNames.length);

		comboBox.setModel(new TagsComboBoxModel(tags));
		comboBox.setBorder(null);
		comboBox.addActionListener(this);
		lblClassName.setText("[Class name]"); // $NON-NLS-0$
		lblProperties.setText("[Properties]"); // $NON-NLS-0$
		btnBrowseClasses.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnBrowseClasses_actionPerformed(e);
			}
		});
		// Row 1 holds the label, the class name field and the browse button. Only the field has
		// horizontal weight, so only the field widens.
		this.add(lblClassName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
		this.add(txtClassName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnBrowseClasses, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		int nextGridbagRow = 1;
		// Pre-incrementing places the combo, the properties label and the properties panel in rows
		// 2, 3 and 4, each spanning three columns. Only the panel has vertical weight, so it takes
		// the extra height.
		this.add(comboBox, new GridBagConstraints(0, ++nextGridbagRow, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
		this.add(lblProperties, new GridBagConstraints(0, ++nextGridbagRow, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
		this.add(pnlProperties, new GridBagConstraints(0, ++nextGridbagRow, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
	}

	public void actionPerformed(ActionEvent e) {
		// Choosing NONE leaves the text field untouched, so it does not clear an existing class
		// name.
		if (ObjectIdGeneratorPropertyEditor.NONE.equals(comboBox.getSelectedItem())) {
			return;
		}
		// Only the text field is set here. The generator's class name is then updated from the
		// field in stateChanged.
		txtClassName.setText((String) comboBox.getSelectedItem());
	}


	private void updateContent() {
		// The flag is raised before any control changes and lowered after the last one, so none of
		// the setText calls below are written back to the generator.
		updating = true;
		if (value != null) {
			txtClassName.setEnabled(true);
			txtClassName.setEditable(true);
			txtClassName.setText(value.getClassName());
			// Browsing is re-enabled only if a chooser is available, because the null branch turns
			// it off.
			btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
			pnlProperties.setEnabled(true);
			pnlProperties.setValue(value.getProperties());
		} else {
			txtClassName.setEnabled(false);
			txtClassName.setEditable(false);
			txtClassName.setText(null);
			btnBrowseClasses.setEnabled(false);
			pnlProperties.setEnabled(false);
			pnlProperties.setValue(null);
		}
		updating = false;
	}

	private void btnBrowseClasses_actionPerformed(ActionEvent e) {
		Map map = new HashMap();
		// A new empty map is passed on each browse, along with this pane and the class name field.
		InputUtils.selectClass(this, txtClassName, map);
	}
}
