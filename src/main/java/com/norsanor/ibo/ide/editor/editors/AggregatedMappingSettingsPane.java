/*
 * Edits an aggregated mapping: a text field holds the element type class name, and for each field
 * of that class, inherited ones first, a titled panel shows a default-mapping checkbox, a
 * persistence-modifier combo box and a reusable direct-mapping settings pane. setValue rebuilds
 * these panels from the mapping, indexing its editable fields by field name in one map and the
 * per-field pane holders by the same names in another. stateChanged routes every edit: an element
 * type change rebuilds the panels, a combo box event sets a persistence modifier, and table name,
 * field name or SQL type edits are written to the matching editable field. The updating flag mutes
 * events while a rebuild runs, and the checkbox adds or removes the field's editable entry through
 * processDmpState.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.dev.BytecodeClassInfoProvider;
import com.norsanor.dev.FieldInfo;
import com.norsanor.ibo.ide.Application;
import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.D;
import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.ide.utils.DynamicClassLoader;
import com.norsanor.ibo.ide.utils.ExtendedChangeEvent;
import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableAggregatedMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableField;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.ide.objectedit.PropertyUtils;
import com.norsanor.ide.objectedit.TagsTableCellEditor;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.utils.UtilsServiceProvider;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.norsanor.stubs.VerticalBagLayout;

/**
 * Only basic cacheability of DMP components is ensured. This means: SQL Type, Field name and Table name parameters will be
 * enumerated and saved. There is the logic for partially saving default DMP information implemented within aggregated mapping
 * class.
 */
public class AggregatedMappingSettingsPane extends DefaultDialogPane implements ChangeListener, MappingSettingsPane,
        ActionListener
{
    private final static long serialVersionUID = 3601760055122538524L;

    /**
     * Named values handed to the holder's setEditableFieldIsAvailable, so the calls below read as
     * available or not available rather than as bare booleans.
     */
    private boolean EDITABLE_FIELD_FOR_CLASSFIELD_NOT_AVAILABLE = false;
    private boolean EDITABLE_FIELD_FOR_CLASSFIELD_AVAILABLE = true;
    /**
     * Field name to EditableField of the current mapping; replaced in setValue and extended when
     * the checkbox adds a field, so a combo box or checkbox action command can find the field to
     * update.
     */
    private HashMap editableFieldsHashMap = new HashMap();
    /**
     * Field name to its DirectMappingSettingsPaneHolder; it shares its keys with
     * editableFieldsHashMap and is how the event handlers find the controls of one field.
     */
    private HashMap dmpMap = new HashMap();
    private EditableAggregatedMapping value;
    private ChangeTracker changeTracker;
    /**
     * True only while setValue rebuilds the panels; stateChanged returns at once while it is set,
     * so text, checkbox and combo box changes made by the rebuild are not taken as user edits.
     */
    private boolean updating;
    private GridBagLayout mainLayout = new GridBagLayout();
    private JTextField txtElementType = new JTextField();
    private JButton btnBrowseClasses = new JButton();
    private JLabel lblElementType = new JLabel();
    private JPanel elementTypePanel = new JPanel();
    private JScrollPane fieldsScrollPane = new JScrollPane();
    private JPanel fieldsPane;                

    public AggregatedMappingSettingsPane()
    {
        jbInit();
        btnBrowseClasses.setMargin(new Insets(1, 1, 1, 1));
        btnBrowseClasses.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif"));
        // The browse button works only when the dialog service offers a class chooser.
        btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
        lblElementType.setText(Strings.getString(getClass(), "lblElementType.text"));
        // Typing in the element type field reaches stateChanged through this tracker, with the
        // field's document as the event source.
        changeTracker = new ChangeTracker();
        changeTracker.addChangeListener(this);
        changeTracker.addComponent(txtElementType);
    }
    
    
    /**
     * Collects the fields of the whole class chain, superclass first, by recursing until
     * getSuperclass returns null. For B extends A, with A declaring a and B declaring b, the
     * result is [a, b], so inherited fields come first in the panel list.
     */
    private Field[] getFields(Class clazz) throws ClassNotFoundException
    {
        List list = new ArrayList();
        Class superclass = clazz.getSuperclass();
        if (superclass != null)
            list.addAll(Arrays.asList(getFields(superclass)));
        list.addAll(Arrays.asList(clazz.getDeclaredFields()));
        return (Field[]) list.toArray(new Field[list.size()]);
    }
    
    /**
     * Rebuilds the whole field list from the mapping; a null value only stores null and leaves the
     * panels as they are. The element type class is loaded through a class loader over the full
     * project class path, and nothing is rebuilt if there is no element type or the class can't be
     * loaded.
     */
    public void setValue(EditableMapping newValue)
    {
        this.value = (EditableAggregatedMapping) newValue;
        if (value != null)
        {
            updating = true;        
            EditableField[] editableFields = value.getFields();
            // A fresh map on each call; if two editable fields share a name, the later one wins.
            editableFieldsHashMap = new HashMap();
            
            for (int i = 0; i < editableFields.length; i++)
            {
                editableFieldsHashMap.put(editableFields[i].getFieldName(), editableFields[i]);
            }
    
            UtilsServiceProvider usp = (UtilsServiceProvider) Services.getService("utils_service");
            DynamicClassLoader dcl = new DynamicClassLoader(usp.getFullProjectClassPath());
            
            usp.getFullProjectClassPath().dumpClasspath();
            
            String elementTypeClassName = value.getElementType();
            if (elementTypeClassName != null)
            {
                Class elementTypeClass = dcl.loadClass(value.getElementType());
                if (elementTypeClass != null)
                {
                    // Typed as Object[] so it can hold either reflection Field objects or
                    // FieldInfo entries; the loop below reads the name from whichever type it
                    // finds and skips anything else.
                    Object[] reflectFields;
                    try
                    {
                        Application app = ApplicationManager.getApplication();
                        if (app!= null)
                        {
                            BytecodeClassInfoProvider bcclip = new BytecodeClassInfoProvider(app.getCompleteClassPath());
                            bcclip.getClassInfo(elementTypeClassName).getFields();
                        }
                        // Inherited fields are included here; if the lookup above throws
                        // ClassNotFoundException, the catch falls back to the class's own declared
                        // fields only.
                        reflectFields = getFields(elementTypeClass);
                    } 
                    catch (ClassNotFoundException e)
                    {
                        // XXX: .. Just basic reflection through users classpath
                        reflectFields = elementTypeClass.getDeclaredFields();
                    }
                    VerticalBagLayout vbl = new VerticalBagLayout();
                    // The previous panel is taken out of the viewport before a new one is built,
                    // so repeated calls replace the list instead of stacking it.
                    if (fieldsPane != null)
                        fieldsScrollPane.getViewport().remove(fieldsPane);
                    fieldsPane = new JPanel();
                    fieldsPane.setLayout(vbl);
                    for (int i = 0; i < reflectFields.length; i++)
                    {
                        String currentReflectField = null;
                        
                        if (reflectFields[i] instanceof Field)
                        {
                            currentReflectField = ((Field) reflectFields[i]).getName();
                        } 
                        else if (reflectFields[i] instanceof FieldInfo)
                        {
                            currentReflectField = ((FieldInfo) reflectFields[i]).getName();
                        }
                        
                        if (currentReflectField != null)
                        {
                            EditableField currentEditableField = (EditableField) editableFieldsHashMap
                                    .get(currentReflectField);
                            PropertyDescriptor persistenceModifierProperty = null;
                    
                            try
                            {
                                // The modifier editor is built from EditableField's
                                // persistenceModifier bean property with
                                // FieldPersistenceModifierPropertyEditor as its editor class, the
                                // same way a property table would build it.
                                persistenceModifierProperty = new PropertyDescriptor("persistenceModifier", //$NON-NLS-1$
                                        EditableField.class);
                            }
                            catch (IntrospectionException e1)
                            {
                                e1.printStackTrace();
                            }
        
                            persistenceModifierProperty
                                    .setPropertyEditorClass(FieldPersistenceModifierPropertyEditor.class);
        
                            PropertyEditor persistenceModifierEditor = PropertyUtils
                                    .createPropertyEditor(persistenceModifierProperty);

                            // The tags cell editor supplies a combo box for the modifier. Its
                            // action command is set to the field name so actionPerformed can wrap
                            // the event in an ExtendedChangeEvent that stateChanged uses to find
                            // this field's holder.
                            TagsTableCellEditor tce = new TagsTableCellEditor(persistenceModifierEditor);
                            DirectMappingSettingsPaneHolder dmpHolder = new DirectMappingSettingsPaneHolder();
                            // obtain instance of DMP Pane for current FieldName and register ourself as
                            // ChangeListener for the pane's sqlType, fieldName, tableName Controls.
                            dmpHolder.getReusableDirectMappingSettingsPane().addChangeListener(this);
                            dmpHolder.getReusableDirectMappingSettingsPane().sqlEditor.addChangeListener(this);
                            JComponent comp = tce.getEditorComponent(persistenceModifierEditor);
                            ((JComboBox) comp).setActionCommand(currentReflectField);
                            ((JComboBox) comp).addActionListener(this);
        
                            if (currentEditableField != null)
                            {
                                // a null persistence modifier is shown as "(none)"
                                FieldPersistenceModifier fpm = currentEditableField.getPersistenceModifier();
                                if (D.debugIBO_IDE)
                                    D.debug(D.IBO_IDE, getClass().getName() + " Embeded Editable Field [" + //$NON-NLS-1$
                                            currentEditableField.getFieldName() + "] within AggrMapping loaded with PersModif.: " + //$NON-NLS-1$
                                            fpm); //$NON-NLS-1$
        
                                // The none text set here matches neither NOT_PERSISTENT nor
                                // PERSISTENT, so if it is chosen later stateChanged stores a null
                                // modifier.
                                if (fpm != null)
                                    ((JComboBox) comp).getModel().setSelectedItem(
                                            currentEditableField.getPersistenceModifier());
                                else
                                    ((JComboBox) comp).getModel().setSelectedItem(
                                            "(" + GlobalStrings.getString("text.none") + ")"); //$NON-NLS-1$ //$NON-NLS-2$

                            } 
                            else
                            {
                                if (D.debugIBO_IDE)
                                    D.debug(D.IBO_IDE, getClass().getName()
                                            + " Embeded Editable Field within AggrMapping is not avail. in JDO/XML."); //$NON-NLS-1$
                            }
        
                            dmpHolder.addComponentToAdditionalComponentList(comp);
                            dmpHolder.setPersistenceModifierComboBox((JComboBox) comp);
        
                            JPanel fieldPane = new JPanel();
                            // Registered under the field name before the checkbox is wired, so
                            // processDmpState can find this holder when the checkbox's action
                            // command arrives.
                            dmpMap.put(currentReflectField, dmpHolder);
                            fieldPane.setLayout(new BorderLayout());
                            JCheckBox chkEnableDMP = new JCheckBox();
                            // Change events from the checkbox also reach stateChanged; they match
                            // none of its sources there and so change nothing.
                            chkEnableDMP.addChangeListener(this);
                            chkEnableDMP.setText(Strings.getString(getClass(), "chkbxDefaultMapping.label"));
                            chkEnableDMP.addActionListener(new java.awt.event.ActionListener()
                            {
                                public void actionPerformed(ActionEvent e)
                                {
                                    AggregatedMappingSettingsPane.this.chkEnableDMP_actionPerformed(e);
                                }
                            });
        
                            JPanel dmpCheckPanel = new JPanel();
                            dmpCheckPanel.add(chkEnableDMP);
                            dmpCheckPanel.add(comp);
                            // The field name as action command lets chkEnableDMP_actionPerformed
                            // look up this field's holder in dmpMap.
                            chkEnableDMP.setActionCommand(currentReflectField);
                            fieldPane.add(dmpCheckPanel, BorderLayout.NORTH);
                            // The checkbox is checked exactly when the mapping has no editable
                            // field for this class field, and the holder's non-automatic controls
                            // are enabled only when it is unchecked. A field with stored settings
                            // thus shows an unchecked box and editable controls.
                            if (currentEditableField != null)
                            {
                                dmpHolder.setEditableFieldIsAvailable(EDITABLE_FIELD_FOR_CLASSFIELD_AVAILABLE);
                                dmpHolder.getReusableDirectMappingSettingsPane().setValue(currentEditableField);

                            } 
                            else
                            {
                                dmpHolder.setEditableFieldIsAvailable(EDITABLE_FIELD_FOR_CLASSFIELD_NOT_AVAILABLE);
                            }
                            chkEnableDMP.setSelected(!dmpHolder.isEditableFieldAvailable());
                            dmpHolder.setEnabledOfNonAutomaticMappingComponents(!chkEnableDMP.isSelected());
                            fieldPane.add(dmpHolder.getReusableDirectMappingSettingsPane(), BorderLayout.CENTER);
                            fieldPane.setBorder(BorderFactory.createTitledBorder(currentReflectField));
                            fieldsPane.add(fieldPane);
                        }
                    }
                    // The rebuilt panel is shown only after every field has been added.
                    fieldsScrollPane.getViewport().add(fieldsPane);
                    fieldsScrollPane.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(),
                            "fieldsScrollPane.title")));
                    // Set while updating is still true, so the resulting document event does not
                    // count as a user change. When the rebuild comes from typing in the field, the
                    // text is already the element type and its document may not be changed.
                    if (!value.getElementType().equals(txtElementType.getText()))
                        txtElementType.setText(value.getElementType());
                }
            }
            // Cleared only after the whole rebuild, including the element type text update, has
            // finished.
            updating = false;
        }
    }
    
    /**
     * The action event arrives after Swing has toggled the box, so the inverted selection is the
     * requested state: unchecking passes true (explicit settings wanted), checking passes false
     * (drop them). When processDmpState refuses, the box is toggled back to match the mapping.
     */
    private void chkEnableDMP_actionPerformed(ActionEvent e)
    {
        if (!processDmpState(e.getActionCommand(), !(((JCheckBox) e.getSource()).isSelected()), e.getSource()))
            ((JCheckBox) e.getSource()).setSelected(!(((JCheckBox) e.getSource()).isSelected()));
    }

    /**
     * Returns whether the toggle stands. Unchecking a field with no editable entry creates an
     * EditableField named after the field, stores it in the map and the mapping, and enables its
     * controls. Checking a field that has one asks for confirmation; only the NO_OPTION answer
     * removes it from the mapping and disables the controls, while YES, CANCEL or any other answer
     * keeps it and reverts the box. Any other combination returns false.
     */
    private boolean processDmpState(String fieldName, boolean checkBoxState, Object component)
    {
        boolean acceptDmpChangeRequest = false;
        DirectMappingSettingsPaneHolder currentDmpHolder = (DirectMappingSettingsPaneHolder) dmpMap.get(fieldName);

        if ((!currentDmpHolder.isEditableFieldAvailable() && checkBoxState == true))
        // enable corresponding controls and add a new editable field to the mapping
        {
            currentDmpHolder.setEnabledOfNonAutomaticMappingComponents(checkBoxState);
            currentDmpHolder.setEditableFieldIsAvailable(true);
            EditableField newEditableField = new EditableField();
            newEditableField.setFieldName(fieldName);
            editableFieldsHashMap.put(fieldName, newEditableField);
            value.addField(newEditableField);
            acceptDmpChangeRequest = true;
            return acceptDmpChangeRequest;
        }
        if (currentDmpHolder.isEditableFieldAvailable() && checkBoxState == false)
        {
            // show ConfirmDialog, then remove the editable field from the mapping
            String msg = Strings.getString(getClass(), "message.removeFieldInformation.1") + fieldName
                    + Strings.getString(getClass(), "message.removeFieldInformation.2");
            // MessageFormat fills placeholders such as {0} in the message with the pane title.
            msg = MessageFormat.format(msg, getTitle());
            int res = Services.getDialogService().showConfirmDialog(this, msg);
            switch (res) {
            case JOptionPane.YES_OPTION:
                acceptDmpChangeRequest = false;
                break;
            case JOptionPane.NO_OPTION:

                value.removeField((EditableField) editableFieldsHashMap.get(fieldName));
                acceptDmpChangeRequest = true;
                currentDmpHolder.setEnabledOfNonAutomaticMappingComponents(checkBoxState);
                currentDmpHolder.setEditableFieldIsAvailable(false);
                // Forwarded with the checkbox as source; stateChanged's ExtendedChangeEvent branch
                // acts only when the source is the holder's combo box, so this call changes no
                // field.
                stateChanged(new ExtendedChangeEvent(component, fieldName));
                break;
            case JOptionPane.CANCEL_OPTION:
                acceptDmpChangeRequest = false;
                break;
            default:
                break;
            }
        }
        return acceptDmpChangeRequest;
    }

    /**
     * Single entry point for edits from the element type field, the combo boxes, the checkboxes
     * and every direct-mapping pane. Events are ignored while updating or when no mapping is set,
     * and every handled event switches change tracking back on.
     */
    public void stateChanged(ChangeEvent e)
    {
        if (updating)
            return;
        if (value == null)
            return;
        changeTracker.setEnabled(true);
        if (e.getSource() == txtElementType.getDocument())
        {

            // clear all saved fields of the mapping if the element type has changed, however check if any change
            // has been done.
            if ((value.getElementType() != null && !(value.getElementType().equals(txtElementType.getText())) || (txtElementType
                    .getText() != null) && (txtElementType.getText().length() != 0)
                    && (value.getElementType() == null)))
            {
                // Existing field settings are at stake only when the mapping has fields; only
                // NO_OPTION clears them all, while the other answers keep them under the new
                // element type.
                if (value.getFields().length != 0)
                {
                    String msg = Strings.getString(getClass(), "message.removeAllFieldInformation");
                    msg = MessageFormat.format(msg, getTitle());
                    int res = Services.getDialogService().showConfirmDialog(this, msg);

                    switch (res) {
                    case JOptionPane.YES_OPTION:
                        break;
                    case JOptionPane.NO_OPTION:
                        EditableField[] editableFields = value.getFields();
                        for (int i = 0; i < editableFields.length; i++)
                            value.removeField(editableFields[i]);
                        break;
                    case JOptionPane.CANCEL_OPTION:
                        break;
                    default:
                        break;
                    }
                }
                value.setElementType(txtElementType.getText());
                // Rebuilds the panels for the new class; setValue sets updating, so the rebuild's
                // own events are ignored.
                setValue(value);
            }
        } 
        else if (e instanceof ExtendedChangeEvent)
        {
            // find the holder of the persistence modifier combo box that fired and update its EditableField
            DirectMappingSettingsPaneHolder currentObservedDmpHolder = (DirectMappingSettingsPaneHolder) dmpMap
                    .get(((ExtendedChangeEvent) e).getActionCommand());

            // The action command names the field; only events whose source is that holder's combo
            // box update the field, and the selected value is matched against the toString forms
            // of the two modifiers, with anything else, such as the none text, storing null.
            if ((currentObservedDmpHolder != null)
                    && (e.getSource() == currentObservedDmpHolder.getPersistenceModifierCombobox()))
            {
                EditableField currentEditableField = (EditableField) editableFieldsHashMap.get(((ExtendedChangeEvent) e)
                        .getActionCommand());
                if (currentObservedDmpHolder.getPersistenceModifierComboboxValue().equals(
                        FieldPersistenceModifier.NOT_PERSISTENT.toString()))
                {
                    currentEditableField.setPersistenceModifier(FieldPersistenceModifier.NOT_PERSISTENT);
                    return;
                }
                if (currentObservedDmpHolder.getPersistenceModifierComboboxValue().equals(
                        FieldPersistenceModifier.PERSISTENT.toString()))
                {
                    currentEditableField.setPersistenceModifier(FieldPersistenceModifier.PERSISTENT);
                    return;
                }
                currentEditableField.setPersistenceModifier(null);
                if (D.debugIBO_IDE)
                    D.debug(D.IBO_IDE, getClass().getName() + "StateChanged: no PersMod. has been chosen");
            }
        } 
        else
        {
            // Finds which field's table name document, field name document or SQL editor fired by
            // scanning every holder, writes that one value to that field's EditableField and stops
            // at the first match.
            Set keys = dmpMap.keySet();
            Iterator keyIterator = keys.iterator();
            while (keyIterator.hasNext())
            {
                String currentFieldName = (String) keyIterator.next();
                EditableField currentEditableField = (EditableField) editableFieldsHashMap.get(currentFieldName);
                DirectMappingSettingsPaneHolder currentlyObservedDMP = (DirectMappingSettingsPaneHolder) dmpMap
                        .get(currentFieldName);
                ReusableDirectMappingSettingsPane currentlyObservedRDMP = currentlyObservedDMP
                        .getReusableDirectMappingSettingsPane();
                if (e.getSource() == currentlyObservedRDMP.txtTableName.getDocument())
                {
                    currentEditableField.setDbTableName(currentlyObservedRDMP.txtTableName.getText());
                    return;
                }
                if (e.getSource() == currentlyObservedRDMP.txtFieldName.getDocument())
                {
                    currentEditableField.setDbFieldName(currentlyObservedRDMP.txtFieldName.getText());
                    return;
                }
                if (e.getSource() == currentlyObservedRDMP.sqlEditor)
                {
                    currentEditableField.setSQLType(currentlyObservedRDMP.sqlEditor.getValue());
                    return;
                }

            }
        }
    }

    public String getMappingName()
    {
        return "aggregated";
    }
    
    private void jbInit()
    {
        elementTypePanel.setLayout(new BorderLayout());
        elementTypePanel.add(lblElementType, BorderLayout.WEST);
        elementTypePanel.add(txtElementType, BorderLayout.CENTER);
        elementTypePanel.add(btnBrowseClasses, BorderLayout.EAST);
        elementTypePanel.setBorder(BorderFactory.createTitledBorder(""));
        this.setLayout(mainLayout);
        // The element type row keeps its height (weighty 0) and stretches across; the fields
        // scroll pane below takes all spare space in both directions.
        this.add(elementTypePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        lblElementType.setText(Strings.getString(getClass(), "lblElementType.text"));
        btnBrowseClasses.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnBrowseClasses_actionPerformed(e);
            }
        });
        this.add(fieldsScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        this.setLayout(mainLayout);
    }

    /**
     * The class chooser is limited by a package filter constant and writes its choice into
     * txtElementType; if a class was chosen, stateChanged runs once with that field's document as
     * source, which takes the element type branch and rebuilds the panels. Change tracking is off
     * while the chooser runs and on again afterwards.
     */
    private void btnBrowseClasses_actionPerformed(ActionEvent e)
    {
        changeTracker.setEnabled(false);
        HashMap map = new HashMap();
        map.put("packageNames", DialogServiceProvider.NO_PUBLIC_NORSANOR_PACKAGES);
        if (InputUtils.selectClass(this, txtElementType, map))
            stateChanged(new ChangeEvent(txtElementType.getDocument()));
        changeTracker.setEnabled(true);
    }


    /**
     * Combo box actions are wrapped with their action command, the field name, so stateChanged
     * routes them to the persistence modifier branch.
     */
    public void actionPerformed(ActionEvent e)
    {
        stateChanged(new ExtendedChangeEvent(e.getSource(), e.getActionCommand()));
    }
}
