/*
 * Lets the user decide whether an array property carries an EditableJDOArray and, if so, set its
 * embedded-element flag to undefined, true or false. The owning ArrayTypePropertyEditor loads a
 * value through setValue. Ticking or clearing the check box creates or drops the array and passes
 * the result back through editor.setValue. Combo box edits reach the value through the
 * ChangeTracker and stateChanged. updateContent refills the widgets under the updating flag, so
 * that refill is not taken as a user edit.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.EditableJDOArray;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ArrayTypePropertyPane extends JPanel implements ContextHelp, ChangeListener {
	private static final long serialVersionUID = 6788551924170681775L;
	private ArrayTypePropertyEditor editor;
	private EditableJDOArray value;
	private ChangeTracker changeTracker;
	/**
	 * True only while updateContent writes into the widgets; stateChanged ignores events raised
	 * during that time.
	 */
	private boolean updating;
	private BooleanComboBoxModel embeddedElementModel;

	public ArrayTypePropertyPane(ArrayTypePropertyEditor editor) {
		this.editor = editor;
		try {
			jbInit();
			chkArray.setText(Strings.getString(getClass(),"chkArray.text"));
			lblEmbeddedElement.setText(Strings.getString(getClass(),"lblEmbeddedElement.text"));
			embeddedElementModel = new BooleanComboBoxModel();
			cboEmbeddedElement.setModel(embeddedElementModel);

			changeTracker = new ChangeTracker();
			changeTracker.addChangeListener(this);
			changeTracker.addComponent(cboEmbeddedElement);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/* (non-Javadoc)
 * @see com.norsanor.ui.swing.dialog.ContextHelp#showHelp()
 */
public void showHelp() {
	Services.getHelpService().showHelp(this,"ide","idehtml_editjdofiles_htm_array_type");
}

	/**
	 * Keeps the layout's preferred height but fixes the width at 250 pixels.
	 */
	public Dimension getPreferredSize() {
		Dimension size = new Dimension(super.getPreferredSize());
		size.width = 250;
		return size;
	}

	/**
	 * setSelected fires no ActionEvent, so loading a value here does not run
	 * chkArray_actionPerformed or call back into the editor.
	 */
	public void setValue(EditableJDOArray value) {
		this.value = value;
		chkArray.setSelected(value != null);
		updateContent();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		if (updating) {
			return;
		}
		// The combo index maps to a three-state Boolean: 1 gives TRUE, 2 gives FALSE, and 0 or -1
		// (no selection) gives null.
		if (e.getSource() == cboEmbeddedElement) {
			if (value != null) {
				value.setEmbeddedElement(BooleanComboBoxModel.getBooleanForIndex(cboEmbeddedElement.getSelectedIndex()));
			}
		}
	}
	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblEmbeddedElement = new JLabel();
	private JComboBox<String> cboEmbeddedElement = new JComboBox<String>();
	private JCheckBox chkArray = new JCheckBox();

	private void jbInit() throws Exception {
		lblEmbeddedElement.setText("[Embedded Element]");
		this.setLayout(mainLayout);
		chkArray.setText("[Specify]");
		chkArray.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				chkArray_actionPerformed(e);
			}
		});
		this.add(lblEmbeddedElement, new GridBagConstraints(0, 1, 1, 1, 0, 0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(cboEmbeddedElement, new GridBagConstraints(1, 1, 1, 1, 1, 0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(chkArray, new GridBagConstraints(0, 0, 2, 1, 0, 0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	}

	/**
	 * With no value the combo is disabled and cleared with index -1; otherwise the stored Boolean
	 * picks its row, so a null flag selects row 0, the blank entry.
	 */
	private void updateContent() {
		updating = true;
		if (value != null) {
			cboEmbeddedElement.setEnabled(true);
			cboEmbeddedElement.setSelectedIndex(BooleanComboBoxModel.getIndexForBoolean(value.getEmbeddedElement()));
		}
		else {
			cboEmbeddedElement.setEnabled(false);
			cboEmbeddedElement.setSelectedIndex(-1);
		}
		updating = false;
	}

	/**
	 * Each tick builds a fresh EditableJDOArray, so clearing and re-ticking drops any earlier
	 * embedded-element setting. The widgets are refreshed before the editor is told, and a cleared
	 * box passes null.
	 */
	private void chkArray_actionPerformed(ActionEvent e) {
		if (chkArray.isSelected()) {
			this.value = new EditableJDOArray();
		} else {
			this.value = null;
		}
		updateContent();
		editor.setValue(this.value);
	}

}
