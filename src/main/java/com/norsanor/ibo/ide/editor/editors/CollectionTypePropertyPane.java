/*
 * Lets the user decide whether a collection property carries an EditableJDOCollection and, if so,
 * set its element type and embedded-element flag. The owning CollectionTypePropertyEditor loads a
 * value through setValue. Ticking or clearing the check box creates or drops the collection and
 * passes it back through editor.setValue. Edits in the element type field and the combo box reach
 * the value through the ChangeTracker and stateChanged. updateContent refills and enables the
 * widgets under the updating flag, so the refill is not taken as an edit.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.EditableJDOCollection;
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CollectionTypePropertyPane extends JPanel implements ContextHelp, ChangeListener {
	private static final long serialVersionUID = -7361247691592532838L;
	private CollectionTypePropertyEditor editor;
	private EditableJDOCollection value;
	private ChangeTracker changeTracker;
	/**
	 * True only while updateContent writes into the widgets; stateChanged returns early in that
	 * time.
	 */
	private boolean updating;
	private BooleanComboBoxModel embeddedElementModel;

	public CollectionTypePropertyPane(CollectionTypePropertyEditor editor) {
		this.editor = editor;
		// Setup exceptions are printed and swallowed, leaving the pane partly initialised.
		try {
			jbInit();
			btnBrowseElement.setMargin(new Insets(1, 1, 1, 1));
			btnBrowseElement.setIcon(ImageLoader
					.getImage("com/norsanor/ui/icons/class16.gif"));
			// Class browsing is offered only when the dialog service has a class chooser;
			// updateContent checks this again on each load.
			btnBrowseElement.setEnabled(Services.getDialogService()
					.isClassChooserAvailable());
			lblElementType
					.setText(Strings.getString(getClass(), "lblElementType.text"));
			lblEmbeddedElement.setText(Strings.getString(getClass(),
					"lblEmbeddedElement.text"));
			chkCollection.setText(Strings.getString(getClass(),
					"chkCollection.text"));
			embeddedElementModel = new BooleanComboBoxModel();
			cboEmbeddedElement.setModel(embeddedElementModel);

			changeTracker = new ChangeTracker();
			changeTracker.addChangeListener(this);
			changeTracker.addComponent(txtElementType);
			changeTracker.addComponent(cboEmbeddedElement);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showHelp() {
		Services.getHelpService().showHelp(this, "ide",
				"idehtml_editjdofiles_htm_collection_type");
	}

	/**
	 * Keeps the preferred height but fixes the width at 350 pixels.
	 */
	public Dimension getPreferredSize() {
		Dimension size = new Dimension(super.getPreferredSize());
		size.width = 350;
		return size;
	}

	/**
	 * setSelected fires no ActionEvent, so loading a value neither creates a new collection nor
	 * calls back into the editor.
	 */
	public void setValue(EditableJDOCollection value) {
		this.value = value;
		chkCollection.setSelected(value != null);
		updateContent();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		if (updating) {
			return;
		}
		// The text field is matched by its Document and the combo box by itself; in both cases
		// nothing is written while value is null.
		if (e.getSource() == txtElementType.getDocument()) {
			if (value != null) {
				value.setElementType(txtElementType.getText());
			}
		} else if (e.getSource() == cboEmbeddedElement) {
			if (value != null) {
				// Row 1 gives TRUE, row 2 gives FALSE, and row 0 or no selection gives null.
				value.setEmbeddedElement(BooleanComboBoxModel
						.getBooleanForIndex(cboEmbeddedElement
								.getSelectedIndex()));
			}
		}
	}

	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblElementType = new JLabel();
	private JTextField txtElementType = new JTextField();
	private JLabel lblEmbeddedElement = new JLabel();
	private JComboBox<String> cboEmbeddedElement = new JComboBox<String>();
	private JCheckBox chkCollection = new JCheckBox();
	private JButton btnBrowseElement = new JButton();

	/**
	 * Row 0 holds the check box across two columns; row 1 holds the element type with its browse
	 * button in column 2; row 2 holds the embedded-element combo.
	 */
	private void jbInit() throws Exception {
		lblElementType.setText("[Element Type]");
		this.setLayout(mainLayout);
		lblEmbeddedElement.setText("[Embedded Element]");
		chkCollection.setText("[Specify]");
		chkCollection.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				chkCollection_actionPerformed(e);
			}
		});
		btnBrowseElement.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				btnBrowseElement_actionPerformed(e);
			}
		});
		this.add(lblElementType, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 2, 2), 0, 0));
		this.add(txtElementType, new GridBagConstraints(1, 1, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblEmbeddedElement, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 2, 2), 0, 0));
		this.add(cboEmbeddedElement, new GridBagConstraints(1, 2, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
		this.add(chkCollection, new GridBagConstraints(0, 0, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						2, 2, 2), 0, 0));
		this.add(btnBrowseElement, new GridBagConstraints(2, 1, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), 0, 0));
	}

	/**
	 * Disabling alone would leave the old text in place, so the null branch also clears the field
	 * and makes it read-only. The combo is cleared with index -1.
	 */
	private void updateContent() {
		updating = true;
		if (value != null) {
			txtElementType.setEnabled(true);
			txtElementType.setEditable(true);
			txtElementType.setText(value.getElementType());
			btnBrowseElement.setEnabled(Services.getDialogService()
					.isClassChooserAvailable());
			cboEmbeddedElement.setEnabled(true);
			cboEmbeddedElement.setSelectedIndex(BooleanComboBoxModel
					.getIndexForBoolean(value.getEmbeddedElement()));
		} else {
			txtElementType.setEnabled(false);
			txtElementType.setEditable(false);
			txtElementType.setText(null);
			btnBrowseElement.setEnabled(false);
			cboEmbeddedElement.setEnabled(false);
			cboEmbeddedElement.setSelectedIndex(-1);
		}
		updating = false;
	}

	/**
	 * Every tick builds a fresh EditableJDOCollection, so re-ticking loses the earlier element
	 * type and flag. The widgets are refreshed first, then the editor receives the new value or
	 * null.
	 */
	private void chkCollection_actionPerformed(ActionEvent e) {
		if (chkCollection.isSelected()) {
			this.value = new EditableJDOCollection();
		} else {
			this.value = null;
		}
		updateContent();
		editor.setValue(this.value);
	}

	/**
	 * The chooser is given the pane and the element type field, not value; anything it writes into
	 * the field reaches value through stateChanged.
	 */
	private void btnBrowseElement_actionPerformed(ActionEvent e) {
		InputUtils.selectClass(this, this.txtElementType);
	}

}
