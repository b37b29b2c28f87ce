/*
 * Edits one many-to-many mapping in a dialog pane. setValue copies the mapping's tables, result
 * and element types, order clause, flags and reference lists into Swing controls, and stateChanged
 * writes each edited control back into that same mapping object. A ChangeTracker watches the text
 * fields, checkboxes and inverse combo box and routes every edit to stateChanged; the updating
 * flag stops that write-back while the pane fills its own controls. The inverse combo box lists an
 * empty entry plus the declared field names of the element type class, loaded through a
 * DynamicClassLoader over the project class path. The chooser buttons hand off to InputUtils and
 * OrderByPane and fill the text fields, which the tracker then propagates.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.ide.utils.DynamicClassLoader;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableManyToManyMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.OrderByStatement;
import com.norsanor.provider.utils.UtilsServiceProvider;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.logging.swing.MessagePane;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is responsible for editing many-to-many mapping settings
 */
public class ManyToManyMappingSettingsPane extends DefaultDialogPane implements ChangeListener, MappingSettingsPane
{
	private final static long serialVersionUID = 1880876848252943884l;
	/**
	 * Checks if a setValue method is called from the class itself.
	 * It's set to true at the beginning of the setValue method and set to false at the end of the method.
	 * This field is used at the beginning of the stateChanged method.
	 * When a value is set with the setValue method, the changedTracker of the panel is set to "dirty" and
	 * the stateChanged method is always called.
	 * If we don't check if stateChanged is called by the class itself then this may lead to different bugs.
	 */
	private boolean updating;
	/**
	 * Collapsible "advanced settings" panel built in jbInit; it holds only the reverse-relation
	 * checkbox and must exist before the constructor sets its caption.
	 */
	private FlipFlopPanel ffPanel;
	/**
	 * Reports edits of the registered controls to stateChanged, with the edited document or
	 * component as the event source.
	 */
	private ChangeTracker changeTracker;
	/**
	 * The mapping being edited; it stays null until setValue, and stateChanged ignores all events
	 * while it is null.
	 */
	private EditableManyToManyMapping value;
	private GridBagLayout mainLayout = new GridBagLayout();
	private JLabel lblResultType = new JLabel();
	private JTextField txtResultType = new JTextField();
	private JButton btnResultType = new JButton();
	private ObjectList pnlSrcReferences = new ObjectList();
	private JLabel lblSrcReferences = new JLabel();
	private JCheckBox chkAllowNull = new JCheckBox();
	private JCheckBox chkCascadeDelete = new JCheckBox();
	private JTextField txtElementType = new JTextField();
	/**
	 * List model for the source reference list; setValue loads it from the mapping's source
	 * references.
	 */
	private FieldReferencesObjectListModel srcRefModel;
	private JButton btnElementType = new JButton();
	private JLabel lblElementType = new JLabel();
	private JLabel lblDstReferences = new JLabel();
	private ObjectList pnlDstReferences = new ObjectList();
	private JTextField txtDestTable = new JTextField();
	private JTextField txtLookupTable = new JTextField();
	private JTextField txtSourceTable = new JTextField();
	private FieldReferencesObjectListModel dstRefModel;
	private JLabel lblDestTable = new JLabel();
	private JLabel lblLookupTable = new JLabel();
	private JLabel lblSourceTable = new JLabel();
	private JButton btnSourceTable = new JButton();
	private JButton btnLookupTable = new JButton();
	private JButton btnDestTable = new JButton();
	private JTextField txtOrderBy = new JTextField();
	private JLabel lblOrderBy = new JLabel();
	private JButton btnOrderBy = new JButton();
	/**
	 * Editable combo of candidate inverse fields: index 0 is always the empty entry, followed by
	 * the element type's declared field names; its selection is stored through setInverse.
	 */
	private JComboBox inverseCBox = new JComboBox();
	private JCheckBox chkReverseRelation = new JCheckBox();
	private JLabel lblInverseElement = new JLabel();
	/**
	 * Shows a warning icon when a changed element type discards a selected inverse field; clicking
	 * it clears the icon and tooltip.
	 */
	JLabel chkBoxElementTypeIcon = new JLabel();

	/**
	 * jbInit must run first because it creates ffPanel and the bracketed placeholder labels, which
	 * the localized strings below then replace. Any exception is only printed, so a failure can
	 * leave the pane partly built.
	 */
	public ManyToManyMappingSettingsPane()
	{
		try
		{
			jbInit();
			btnSourceTable.setMargin(new Insets(1, 1, 1, 1));
			btnSourceTable.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/dbtable16.gif"));
			// Each table button is enabled only when the dialog service reports that a table
			// chooser is available; the class buttons below follow the same rule for the class
			// chooser.
			btnSourceTable.setEnabled(Services.getDialogService().isTableChooserAvailable());
			btnLookupTable.setMargin(new Insets(1, 1, 1, 1));
			btnLookupTable.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/dbtable16.gif"));
			btnLookupTable.setEnabled(Services.getDialogService().isTableChooserAvailable());
			btnDestTable.setMargin(new Insets(1, 1, 1, 1));
			btnDestTable.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/dbtable16.gif"));
			btnDestTable.setEnabled(Services.getDialogService().isTableChooserAvailable());
			btnResultType.setMargin(new Insets(1, 1, 1, 1));
			btnResultType.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
			btnResultType.setEnabled(Services.getDialogService().isClassChooserAvailable());
			btnElementType.setMargin(new Insets(1, 1, 1, 1));
			btnElementType.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
			btnElementType.setEnabled(Services.getDialogService().isClassChooserAvailable());
			btnOrderBy.setMargin(new Insets(1, 1, 1, 1));
			// The order-by button has no availability check, because it opens OrderByPane
			// directly.
			btnOrderBy.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/dialog16.gif"));

			lblResultType.setText(Strings.getString(this.getClass(), "lblResultType.text"));
			lblSrcReferences.setText(Strings.getString(this.getClass(), "lblSrcReferences.text"));
			chkAllowNull.setText(Strings.getString(this.getClass(), "chkAllowNull.text"));
			chkCascadeDelete.setText(Strings.getString(this.getClass(), "chkCascadeDelete.text"));
			lblElementType.setText(Strings.getString(this.getClass(), "lblElementType.text"));
			lblDstReferences.setText(Strings.getString(this.getClass(), "lblDstReferences.text"));
			lblInverseElement.setText(Strings.getString(this.getClass(), "lblInverse.text"));
			chkReverseRelation.setText(Strings.getString(this.getClass(), "chkReverseRelation.text"));
			lblDestTable.setText(Strings.getString(this.getClass(), "lblDestTable.text"));
			lblLookupTable.setText(Strings.getString(this.getClass(), "lblLookupTable.text"));
			lblSourceTable.setText(Strings.getString(this.getClass(), "lblSourceTable.text"));
			lblOrderBy.setText(Strings.getString(this.getClass(), "lblOrderBy.text"));
			ffPanel.setSwitchComponentCaption(Strings.getString(this.getClass(), "advSettings.label"));

			// The tracker is created after all controls exist; registering this pane as its
			// listener makes stateChanged the single write-back path.
			changeTracker = new ChangeTracker();
			changeTracker.addChangeListener(this);

			changeTracker.addComponent(txtSourceTable);
			changeTracker.addComponent(txtLookupTable);
			changeTracker.addComponent(txtDestTable);
			changeTracker.addComponent(txtResultType);
			changeTracker.addComponent(txtElementType);
			changeTracker.addComponent(txtOrderBy);
			changeTracker.addComponent(chkAllowNull);
			changeTracker.addComponent(chkCascadeDelete);
			changeTracker.addComponent(chkReverseRelation);
			changeTracker.addComponent(inverseCBox);

			// Source and destination references get separate models, so each list edits its own
			// collection from the mapping.
			srcRefModel = new FieldReferencesObjectListModel(this);
			pnlSrcReferences.setModel(srcRefModel);
			pnlSrcReferences.setRenderer(new FieldReferenceListCellRenderer());
			dstRefModel = new FieldReferencesObjectListModel(this);
			pnlDstReferences.setModel(dstRefModel);
			pnlDstReferences.setRenderer(new FieldReferenceListCellRenderer());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * stateChanged.
	 *
	 * @param e ChangeEvent
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Skips events caused by setValue or the focus-lost refill, so filling controls never
		// writes their values back into the mapping.
		if (updating)
			return;

		if (value == null)
			return;

		// Text fields are matched by their Document, because the tracker's events come from the
		// document; checkboxes and the combo box are matched by the component itself.
		if (e.getSource() == txtSourceTable.getDocument())
			value.setDBSourceTable(txtSourceTable.getText());
		else if (e.getSource() == txtLookupTable.getDocument())
			value.setDBLookupTable(txtLookupTable.getText());
		else if (e.getSource() == txtDestTable.getDocument())
			value.setDBDestinationTable(txtDestTable.getText());
		else if (e.getSource() == txtResultType.getDocument())
			value.setResultType(txtResultType.getText());
		else if (e.getSource() == txtElementType.getDocument())
		{
			// After a new element type is stored, the inverse candidates are reloaded from it.
			// Since updating is false here, a selected non-empty inverse triggers the warning
			// icon.
			value.setElementType(txtElementType.getText());
			fillInverseElementAttributesChkBox();
		}
		else if (e.getSource() == txtOrderBy.getDocument())
			value.setOrderBy(txtOrderBy.getText());
		else if (e.getSource() == chkAllowNull)
			value.setAllowNull(chkAllowNull.isSelected());
		else if (e.getSource() == chkCascadeDelete)
			value.setCascadeDelete(chkCascadeDelete.isSelected());
		else if (e.getSource() == chkReverseRelation)
			value.setReverseRelation(chkReverseRelation.isSelected());
		else if (e.getSource() == inverseCBox)
			value.setInverse((String) inverseCBox.getSelectedItem());
	}

	/**
	 * Returns the mapping name
	 *
	 * @return the name of the mapping this pane can handle
	 */
	public String getMappingName()
	{
		// Fixed key that names the kind of mapping this pane edits.
		return "many-to-many";
	}

	/**
	 * Set the edited value
	 *
	 * @param newValue the new mapping
	 */
	public void setValue(EditableMapping newValue)
	{
		// The cast throws ClassCastException for any other mapping kind. The value is stored first
		// because fillInverseElementAttributesChkBox reads the element type from it.
		value = (EditableManyToManyMapping) newValue;
		// Must be set before any setText or setSelected, because each of these fires tracker
		// events that stateChanged must ignore.
		updating = true;
		txtSourceTable.setText(value.getDBSourceTable());
		txtLookupTable.setText(value.getDBLookupTable());
		txtDestTable.setText(value.getDBDestinationTable());
		txtResultType.setText(value.getResultType());
		txtElementType.setText(value.getElementType());
		txtOrderBy.setText(value.getOrderBy());
		chkAllowNull.setSelected(value.isAllowNull());
		chkCascadeDelete.setSelected(value.isCascadeDelete());
		chkReverseRelation.setSelected(value.isReverseRelation());
		// The combo is refilled before the stored inverse is selected, so the name is already in
		// the list. Because updating is true, no warning icon appears.
		fillInverseElementAttributesChkBox();
		String currentInverseField = value.isInverse();
		// With no stored inverse, the combo keeps the selection left by the refill;
		// DefaultComboBoxModel selects the first added item, the empty entry.
		if (currentInverseField != null)
			inverseCBox.setSelectedItem(currentInverseField);
		srcRefModel.setItems(value.getSourceReferences());
		dstRefModel.setItems(value.getDestinationReferences());
		// Cleared only on normal completion; an exception above would leave the pane ignoring all
		// later edits.
		updating = false;
	}

	/**
	 * Rebuilds the inverse candidates from the element type stored in value, so value must be
	 * non-null. An Error thrown while loading the class empties the combo, and a null class name
	 * leaves it unchanged.
	 */
	private void fillInverseElementAttributesChkBox()
	{
		UtilsServiceProvider usp = (UtilsServiceProvider) Services.getService("utils_service");
		DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
		usp.getFullProjectClassPath().dumpClasspath();
		// get element type class
		String elementTypeClassName = value.getElementType();
		if (elementTypeClassName != null)
		{
			Class elementTypeClass = null;
			try
			{
				elementTypeClass = dcl.loadClass(elementTypeClassName);
			}
			catch (Error error)
			{
				//no such class
				//means that we can't fill the combobox items
				//so only we do is to clean up the combobox 
				inverseCBox.removeAllItems();
			}

			if (elementTypeClass != null)
			{
				// The item count is read before any change, so the old list is cleared only if it
				// had entries.
				int itemCounter = inverseCBox.getItemCount();
				// The warning appears only for a user-driven change that drops a real choice. For
				// example, with "owner" selected at index 3 and the user editing the element type,
				// the condition holds; index 0 (the empty entry) or -1 (no selection) does not
				// trigger it.
				if ((updating == false) /*so changing elementType in code will not show warning visuals*/
						&& (inverseCBox.getSelectedIndex() > 0) /*so empty comboBox selection (when loading panel) will not show warnings*/)
				{
					chkBoxElementTypeIcon.setIcon(ImageLoader.getImage(Strings.getString(MessagePane.class, "icon.warning")));
					chkBoxElementTypeIcon.setToolTipText(Strings.getString(this.getClass(), "inverseElementComboBoxChangeWarning.ToolTip"));
				}

				// The list is cleared before refilling so the names of the old and new classes
				// don't pile up.
				if (itemCounter > 0)
					inverseCBox.removeAllItems();
				// get all fields of element type class
				Field[] reflectFields = elementTypeClass.getDeclaredFields();
				// add all field names in the inverse element attributes combo box
				inverseCBox.addItem("");
				for (int i = 0; i < reflectFields.length; i++)
				{
					inverseCBox.addItem(reflectFields[i].getName());
				}
			}
		}
	}

	/**
	 * Lays out a three-column grid: rows 0–5 hold a label, a stretching text field and a chooser
	 * button; rows 6–7 hold the checkboxes; row 8 holds the inverse combo and warning icon; row 9
	 * holds the advanced panel; rows 10–13 hold the two reference lists. Placeholder texts here
	 * are replaced by localized ones in the constructor.
	 */
	private void jbInit() throws Exception
	{
		lblResultType.setText("[Result type]");
		this.setLayout(mainLayout);
		btnResultType.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				btnResultType_actionPerformed(e);
			}
		});
		// When focus leaves the element type field, the combo is reloaded from the typed class
		// name while keeping the current selection. This covers typed edits the chooser button
		// doesn't see.
		txtElementType.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
			}

			public void focusLost(FocusEvent e)
			{
				UtilsServiceProvider usp = (UtilsServiceProvider) Services.getService("utils_service");
				DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
				usp.getFullProjectClassPath().dumpClasspath();
				// get element type class
				String elementTypeClassName = txtElementType.getText();
				if (elementTypeClassName != null)
				{
					// Raised so the clearing and restoring of the combo below don't reach
					// stateChanged and overwrite the mapping's inverse.
					updating = true;
					try
					{
						Class elementTypeClass = dcl.loadClass(elementTypeClassName);
						if (elementTypeClass != null)
						{
							// The selection is saved before removeAllItems discards it, and is
							// restored after the refill, so a still-valid inverse survives the
							// reload.
							Object selectedInverse = inverseCBox.getSelectedItem();
							// remove all items
							inverseCBox.removeAllItems();
							// get all fields of element type class
							Field[] reflectFields = elementTypeClass.getDeclaredFields();
							// add all field names in the inverse element attributes combo box
							inverseCBox.addItem("");
							for (int i = 0; i < reflectFields.length; i++)
							{
								inverseCBox.addItem(reflectFields[i].getName());
							}
							inverseCBox.setSelectedItem(selectedInverse);
						}
					}
					catch (Error error)
					{
						//no such class
						//means that we can't fill the combobox items
						//so only we do is to clean up the combobox 
						inverseCBox.removeAllItems();
					}
					finally
					{
						// Reset in finally, so a class-loading Error can't leave the pane stuck
						// ignoring edits.
						updating = false;
					}
				}
			}
		});

		lblSrcReferences.setText("[Source references]");
		chkAllowNull.setText("[Null Values]");
		chkCascadeDelete.setText("[Cascade Delete]");
		btnElementType.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				btnElementType_actionPerformed(e);
			}
		});
		lblElementType.setText("[Element type]");
		lblDstReferences.setText("[Destination references]");
		lblDestTable.setText("[Destination table]");
		lblLookupTable.setText("[Lookup table]");
		lblSourceTable.setText("[Source table]");
		btnSourceTable.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				btnSourceTable_actionPerformed(e);
			}
		});
		btnLookupTable.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				btnLookupTable_actionPerformed(e);
			}
		});
		btnDestTable.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				btnDestTable_actionPerformed(e);
			}
		});
		lblOrderBy.setText("[Order]");
		btnOrderBy.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnOrderBy_actionPerformed(e);
			}
		});
		// Columns: 0 holds the labels (no stretch), 1 the fields (weightx 1, so it takes the spare
		// width), 2 the buttons.
		this.add(lblSourceTable, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnSourceTable, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtSourceTable, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtLookupTable, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblLookupTable, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnLookupTable, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblDestTable, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnDestTable, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtDestTable, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblResultType, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtResultType, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnResultType, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtElementType, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnElementType, new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblElementType, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(txtOrderBy, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblOrderBy, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(btnOrderBy, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// The zero top inset keeps this checkbox close to the order-by row above it.
		this.add(chkAllowNull, new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 2, 2), 0, 0));
		this.add(chkCascadeDelete, new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblInverseElement, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		// weightx .75 lets the combo take most of the spare width in column 1.
		this.add(inverseCBox, new GridBagConstraints(1, 8, 1, 1, .75, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Being editable, the combo accepts a field name that is not in the loaded list, for
		// example when the class can't be loaded.
		inverseCBox.setEditable(true);
		this.add(chkBoxElementTypeIcon, new GridBagConstraints(2, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		// Clicking the label clears both icon and tooltip, which acknowledges the warning.
		chkBoxElementTypeIcon.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getSource() == chkBoxElementTypeIcon)
				{
					chkBoxElementTypeIcon.setIcon(null);
					chkBoxElementTypeIcon.setToolTipText("");
				}
			}
		});
		// The panel starts closed, so the reverse-relation option stays hidden until the user
		// opens the advanced settings.
		FlipFlopPanelFactory ffPanelFactory = new FlipFlopPanelFactory();
		ffPanel = (FlipFlopPanel) ffPanelFactory.createFlipFlopComponent(FlipFlopPanel.FLIPSTATE_CLOSED, FlipFlopPanel.BUTTON_SWITCH);
		ffPanel.setSubComponent(chkReverseRelation);
		ffPanel.setSwitchComponentCaption("[Advanced settings:]");
		// Spans columns 0–1 and does not stretch.
		this.add(ffPanel, new GridBagConstraints(0, 9, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblSrcReferences, new GridBagConstraints(0, 10, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
		// Both reference lists have weighty 1 and fill BOTH, so they split the extra vertical
		// space equally.
		this.add(pnlSrcReferences, new GridBagConstraints(0, 11, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		this.add(lblDstReferences, new GridBagConstraints(0, 12, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
		this.add(pnlDstReferences, new GridBagConstraints(0, 13, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
	}

	private void btnResultType_actionPerformed(ActionEvent e)
	{
		// The chosen class name goes into the text field; the change tracker then stores it
		// through stateChanged.
		InputUtils.selectClass(this, txtResultType);
	}

	/**
	 * The combo is refilled only when selectClass returns true. The previous inverse selection is
	 * not kept here, unlike in the focus-lost handler.
	 */
	private void btnElementType_actionPerformed(ActionEvent e)
	{
		if (InputUtils.selectClass(this, txtElementType))
		{
			UtilsServiceProvider usp = (UtilsServiceProvider) Services.getService("utils_service");
			DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
			usp.getFullProjectClassPath().dumpClasspath();
			// get element type class
			String elementTypeClassName = txtElementType.getText();
			if (elementTypeClassName != null)
			{
				Class elementTypeClass = dcl.loadClass(elementTypeClassName);
				if (elementTypeClass != null)
				{
					// remove all items
					inverseCBox.removeAllItems();
					// get all fields of element type class
					Field[] reflectFields = elementTypeClass.getDeclaredFields();
					// add all field names in the inverse element attributes combo box
					inverseCBox.addItem("");
					for (int i = 0; i < reflectFields.length; i++)
					{
						inverseCBox.addItem(reflectFields[i].getName());
					}
				}
			}
		}
	}

	private void btnSourceTable_actionPerformed(ActionEvent e)
	{
		// The chosen table name is written into the text field, and the tracker passes it on to
		// setDBSourceTable.
		InputUtils.selectTableAndField(this, txtSourceTable, null);
	}

	private void btnLookupTable_actionPerformed(ActionEvent e)
	{
		InputUtils.selectTableAndField(this, txtLookupTable, null);
	}

	private void btnDestTable_actionPerformed(ActionEvent e)
	{
		InputUtils.selectTableAndField(this, txtDestTable, null);
	}

	/**
	 * Parses the current clause into an OrderByStatement. If the text does not parse, an error
	 * dialog is shown and editing starts from an empty statement. The edited clause is written
	 * back only when OrderByPane.show returns true, and the tracker then calls setOrderBy.
	 */
	private void btnOrderBy_actionPerformed(ActionEvent e)
	{
		OrderByStatement stm;
		try
		{
			stm = new OrderByStatement(txtOrderBy.getText());
		}
		catch (ParseException ex)
		{
			Services.getDialogService().showErrorDialog(this, Strings.getString(this.getClass(), "message.orderByStatementError"), ex);
			stm = new OrderByStatement();
		}
		if (OrderByPane.show(this, stm))
			txtOrderBy.setText(stm.toString());
	}

}
