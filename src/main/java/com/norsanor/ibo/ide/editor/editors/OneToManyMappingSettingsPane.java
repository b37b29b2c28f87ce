/*
 * Edits one one-to-many mapping in a Swing form. setValue copies the mapping into the widgets with
 * the updating flag raised; later user edits reach stateChanged through the ChangeTracker, which
 * writes each changed widget straight back into the mapping. The inverse combo box lists the
 * declared field names of the element type class, loaded through a DynamicClassLoader over the
 * full project classpath. It is refilled in setValue, when the element type field loses focus, and
 * after a class is picked with its button. Edits are ignored until setValue has supplied a
 * mapping, because stateChanged returns while value is null.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.ide.utils.DynamicClassLoader;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableOneToManyMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.OrderByStatement;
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
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Registers itself as the tracker's ChangeListener, so one handler receives changes from every
 * tracked widget.
 */
public class OneToManyMappingSettingsPane extends DefaultDialogPane implements
        ChangeListener, MappingSettingsPane {

    /**
     * Builds the grid in jbInit, then replaces its bracketed placeholder texts with localized
     * strings; any exception is only printed, leaving the pane partly set up.
     */
    public OneToManyMappingSettingsPane() {
        try {
            jbInit();
            btnResultType.setMargin(new Insets(1, 1, 1, 1));
            btnResultType.setIcon(ImageLoader
                    .getImage("com/norsanor/ui/icons/class16.gif"));
            // Both class buttons are enabled only when the dialog service reports a class chooser;
            // the order-by button is always enabled.
            btnResultType.setEnabled(Services.getDialogService()
                    .isClassChooserAvailable());
            btnElementType.setMargin(new Insets(1, 1, 1, 1));
            btnElementType.setIcon(ImageLoader
                    .getImage("com/norsanor/ui/icons/class16.gif"));
            btnElementType.setEnabled(Services.getDialogService()
                    .isClassChooserAvailable());
            btnOrderBy.setMargin(new Insets(1, 1, 1, 1));
            btnOrderBy.setIcon(ImageLoader
                    .getImage("com/norsanor/ui/icons/dialog16.gif"));
            lblResultType.setText(Strings.getString(getClass(),
                    "lblResultType.text"));
            lblElementType.setText(Strings.getString(getClass(),
                    "lblElementType.text"));
            lblOrderBy.setText(Strings.getString(getClass(), "lblOrderBy.text"));
            chkAllowNull.setText(Strings.getString(getClass(),
                    "chkAllowNull.text"));
            chkCascadeDelete.setText(Strings.getString(getClass(),
                    "chkCascadeDelete.text"));
            lblReferences.setText(Strings.getString(getClass(),
                    "lblReferences.text"));
            lblInverseElement.setText(Strings.getString(getClass(),
                    "lblInverse.text"));
            chkReverseRelation.setText(Strings.getString(getClass(),
                    "chkReverseRelation.text"));
            ffPanel.setSwitchComponentCaption(Strings.getString(getClass(),
                    "advSettings.label"));
            // Seven widgets are tracked; the result and element type buttons, the labels and the
            // references list are not, so they never reach stateChanged.
            changeTracker = new ChangeTracker();
            changeTracker.addChangeListener(this);
            changeTracker.addComponent(txtResultType);
            changeTracker.addComponent(txtElementType);
            changeTracker.addComponent(txtOrderBy);
            changeTracker.addComponent(chkAllowNull);
            changeTracker.addComponent(chkCascadeDelete);
            changeTracker.addComponent(chkReverseRelation);
            changeTracker.addComponent(inverseCBox);
            // The references list model is given this pane and is filled from the mapping in
            // setValue.
            refModel = new SimpleReferencesObjectListModel(this);
            pnlReferences.setModel(refModel);
            pnlReferences.setRenderer(new SimpleReferenceListCellRenderer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes exactly one mapping property per event, picked by comparing the event source; text
     * fields are matched by their Document, checkboxes and the combo box by the component itself.
     */
    public void stateChanged(ChangeEvent e) {
        // Raised during setValue so that its own setText and setSelected calls are not written
        // back into the mapping they came from.
        if (updating) {
            return;
        }
        if (value == null) {
            return;
        }
        if (e.getSource() == txtResultType.getDocument()) {
            value.setResultType(txtResultType.getText());
        } else if (e.getSource() == txtElementType.getDocument()) {
            value.setElementType(txtElementType.getText());
        } else if (e.getSource() == txtOrderBy.getDocument()) {
            value.setOrderBy(txtOrderBy.getText());
        } else if (e.getSource() == chkAllowNull) {
            value.setAllowNull(chkAllowNull.isSelected());
        } else if (e.getSource() == chkCascadeDelete) {
            value.setCascadeDelete(chkCascadeDelete.isSelected());
        } else if (e.getSource() == chkReverseRelation) {
            value.setReverseRelation(chkReverseRelation.isSelected());
        } else if (e.getSource() == inverseCBox) {
            // The combo is editable, so the item may be typed text rather than a listed field;
            // choosing the blank first entry passes an empty string.
            value.setInverse((String) inverseCBox.getSelectedItem());
        }
    }

    public String getMappingName() {
        return "one-to-many";
    }

    /**
     * The cast fails for any other mapping kind, and a null argument fails at the first getter,
     * before the widgets change.
     */
    public void setValue(EditableMapping newValue) {
        this.value = (EditableOneToManyMapping) newValue;
        updating = true;
        txtResultType.setText(value.getResultType());
        txtElementType.setText(value.getElementType());
        txtOrderBy.setText(value.getOrderBy());
        chkAllowNull.setSelected(value.isAllowNull());
        chkCascadeDelete.setSelected(value.isCascadeDelete());
        chkReverseRelation.setSelected(value.isReverseRelation());

        // Offer the element type's declared fields as inverse choices
        UtilsServiceProvider usp = (UtilsServiceProvider)Services.getService("utils_service");
        // A new loader is built on every call over the current project classpath, so classes added
        // since the last call can be found.
        DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
        usp.getFullProjectClassPath().dumpClasspath();
        inverseCBox.removeAllItems();
        String elementTypeClassName = value.getElementType();
        // With no element type set, nothing is loaded and the inverse list stays empty.
        if (elementTypeClassName != null) {
        	Class elementTypeClass;
        	try {
        		// Only Error is caught, which empties the list; a null result leaves it empty from
        		// the clear above. For an element type declaring fields id and owner the items
        		// become "", "id", "owner"; getDeclaredFields gives only that class's own fields,
        		// of any access, not inherited ones.
        		elementTypeClass = dcl.loadClass(elementTypeClassName);
        		if (elementTypeClass != null) {
        			Field[] reflectFields = elementTypeClass.getDeclaredFields();
        			inverseCBox.addItem("");
        			for (int i=0; i<reflectFields.length; i++) {
        				inverseCBox.addItem(reflectFields[i].getName());
        			}
        		}
        	} catch (Error e) {
        		inverseCBox.removeAllItems();
        	}
        }
        // Runs after the list is filled; because the combo is editable, a stored name that is not
        // among the loaded fields is still shown.
        String currentInverseField = value.isInverse();
        if (currentInverseField != null) {
            inverseCBox.setSelectedItem(currentInverseField);
        }

        refModel.setItems(value.getReferences());

        // Cleared last so every programmatic update above stays invisible to stateChanged.
        updating = false;
    }

    private GridBagLayout mainLayout = new GridBagLayout();

    private JLabel lblResultType = new JLabel();

    private JTextField txtResultType = new JTextField();

    private JButton btnResultType = new JButton();

    private ObjectList pnlReferences = new ObjectList();

    private JLabel lblReferences = new JLabel();

    private JCheckBox chkAllowNull = new JCheckBox();

    private JCheckBox chkCascadeDelete = new JCheckBox();

    private JTextField txtElementType = new JTextField();

    private JLabel lblElementType = new JLabel();

    private JButton btnElementType = new JButton();

    private JTextField txtOrderBy = new JTextField();

    private JButton btnOrderBy = new JButton();

    private JLabel lblOrderBy = new JLabel();

    private JComboBox inverseCBox = new JComboBox();

    private JCheckBox chkReverseRelation = new JCheckBox();

    private JLabel lblInverseElement = new JLabel();

    /**
     * Shared with pnlReferences; setValue replaces its items with the mapping's references.
     */
    private SimpleReferencesObjectListModel refModel;

    private ChangeTracker changeTracker;

    /**
     * Mapping under edit; null until setValue, and stateChanged mutates it in place rather than a
     * copy.
     */
    private EditableOneToManyMapping value;

    /**
     * Collapsible section created closed, holding only the reverse relation checkbox.
     */
    private FlipFlopPanel ffPanel;

    /**
     * True only while setValue copies the mapping into the widgets.
     */
    private boolean updating;

    private static final long serialVersionUID = -5652371563042499375L;

    /**
     * Lays out rows 0 to 2 as label, field and button for result type, element type and order;
     * rows 3 and 4 the two checkboxes; row 5 the inverse combo; row 6 the advanced section; rows 7
     * and 8 the references label and list, which spans all three columns and takes the spare space
     * in both directions.
     */
    private void jbInit() throws Exception {
        lblResultType.setText("[Result type]");
        this.setLayout(mainLayout);
        btnResultType.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnResultType_actionPerformed(e);
            }
        });
		// Leaving the element type field reloads that class and replaces the inverse choices with
		// its declared fields.
		txtElementType.addFocusListener(new FocusListener() {
		    // Keeps the current selection and reapplies it after refilling, so a chosen inverse
		    // survives retyping the element type. The old items are cleared only once a class has
		    // loaded; an Error empties the list. updating is not raised here, so any change events
		    // the tracker sends while the list is rebuilt reach stateChanged.
		    public void focusLost(FocusEvent e) {
		        UtilsServiceProvider usp = (UtilsServiceProvider)Services.getService("utils_service");
		        DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
		        usp.getFullProjectClassPath().dumpClasspath();
		        String elementTypeClassName = txtElementType.getText();
		        if (elementTypeClassName != null) {
		        	Class elementTypeClass;
		        	try {
		        		elementTypeClass = dcl.loadClass(elementTypeClassName);
		        		if (elementTypeClass != null) {
		        			Object selectedInverse = inverseCBox.getSelectedItem();
		        			inverseCBox.removeAllItems();
		        			Field[] reflectFields = elementTypeClass.getDeclaredFields();
		        			inverseCBox.addItem("");
		        			for (int i=0; i<reflectFields.length; i++) {
		        				inverseCBox.addItem(reflectFields[i].getName());
		        			}
		        			inverseCBox.setSelectedItem(selectedInverse);
		        		}
		        	} catch (Error e1) {
		        		inverseCBox.removeAllItems();
		        	}
		        }
		    }
		    // Required by FocusListener; gaining focus needs no action.
		    public void focusGained(FocusEvent e) {
	        }
		});
        lblReferences.setText("[References]");
        chkAllowNull.setText("[Null values]");
        chkCascadeDelete.setText("[Cascade Delete]");
        lblElementType.setText("[Element type]");
        lblInverseElement.setText("[Inverse element:]");
        chkReverseRelation.setText("[Reverse Relation]");
        btnElementType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnElementType_actionPerformed(e);
            }
        });
        lblOrderBy.setText("[Order]");
        btnOrderBy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnOrderBy_actionPerformed(e);
            }
        });
        inverseCBox.setEditable(true);
        this.add(lblResultType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtResultType, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnResultType, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        // Row 8 has weighty 1.0 and is the only row with vertical weight, so the references list
        // gets all extra height.
        this.add(pnlReferences, new GridBagConstraints(0, 8, 3, 1, 1.0, 1.0
                , GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 2, 2, 2), 0, 0));
        this.add(lblReferences, new GridBagConstraints(0, 7, 3, 1, 0.0, 0.0
                , GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
        this.add(lblInverseElement, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        this.add(inverseCBox, new GridBagConstraints(1, 5, 1, 1, 0.75, 0.0
                , GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        inverseCBox.setEditable(true);
        FlipFlopPanelFactory ffPanelFactory = new FlipFlopPanelFactory();
        // Created in its closed state with a button switch; the constructor later swaps the
        // placeholder caption for a localized one.
        ffPanel = (FlipFlopPanel) ffPanelFactory.createFlipFlopComponent(FlipFlopPanel.FLIPSTATE_CLOSED, FlipFlopPanel.BUTTON_SWITCH);
        ffPanel.setSubComponent(chkReverseRelation);
        ffPanel.setSwitchComponentCaption("[Advanced settings:]");
        this.add(ffPanel, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        this.add(chkAllowNull, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 2, 2, 2), 0, 0));
        this.add(chkCascadeDelete, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtElementType, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblElementType, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnElementType, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtOrderBy, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnOrderBy, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblOrderBy, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Only fills the text field; unlike the element type, the result type drives no other widget.
     */
    private void btnResultType_actionPerformed(ActionEvent e) {
        InputUtils.selectClass(this, txtResultType);
    }

    /**
     * Reloads inverse choices only when selectClass returns true. Unlike setValue and focusLost,
     * an Error from loading is not caught here, and the previous inverse selection is not
     * reapplied after the list is rebuilt.
     */
    private void btnElementType_actionPerformed(ActionEvent e) {
        if (InputUtils.selectClass(this, txtElementType)) {
            UtilsServiceProvider usp = (UtilsServiceProvider)Services.getService("utils_service");
            DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
            usp.getFullProjectClassPath().dumpClasspath();
            String elementTypeClassName = txtElementType.getText();
            if (elementTypeClassName != null) {
            	Class elementTypeClass;
            	elementTypeClass = dcl.loadClass(elementTypeClassName);
            	if (elementTypeClass != null) {
            		inverseCBox.removeAllItems();
            		Field[] reflectFields = elementTypeClass.getDeclaredFields();
            		inverseCBox.addItem("");
            		for (int i=0; i<reflectFields.length; i++) {
            			inverseCBox.addItem(reflectFields[i].getName());
            		}
            	}
            }
        }
    }

    /**
     * Parses the current order text into a statement for OrderByPane; on a ParseException the user
     * sees an error and editing starts from an empty statement instead.
     */
    private void btnOrderBy_actionPerformed(ActionEvent e) {
        OrderByStatement stm;
        try {
            stm = new OrderByStatement(txtOrderBy.getText());
        } catch (ParseException ex) {
            Services.getDialogService().showErrorDialog(this,
                    Strings.getString(getClass(),
                            "message.orderByStatementError"), ex);
            stm = new OrderByStatement();
        }

        // The text is replaced only when show returns true; as txtOrderBy is tracked, the new text
        // then reaches setOrderBy through stateChanged.
        if (OrderByPane.show(this, stm)) {
            txtOrderBy.setText(stm.toString());
        }
    }
}
