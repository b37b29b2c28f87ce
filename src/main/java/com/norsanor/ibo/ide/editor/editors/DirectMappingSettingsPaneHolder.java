package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * State of one class field on the aggregated mapping page: its direct mapping pane, whether the
 * mapping holds an EditableField for it, and its persistence modifier combo box.
 */
public class DirectMappingSettingsPaneHolder
{
    private ReusableDirectMappingSettingsPane reusableDirectMappingSettingsPane;

    private boolean editableFieldAvailable;

    private JComboBox persistenceModifierComboBox;

    /**
     * Components enabled and disabled together with the pane's own table, field and SQL type
     * controls.
     */
    private List additionalComponents = new ArrayList();

    public DirectMappingSettingsPaneHolder()
    {
    }

    /**
     * The pane is created on the first call and the same one is returned afterwards.
     */
    public ReusableDirectMappingSettingsPane getReusableDirectMappingSettingsPane()
    {
        if( reusableDirectMappingSettingsPane == null )
        {
            reusableDirectMappingSettingsPane = new ReusableDirectMappingSettingsPane();
        }
        return reusableDirectMappingSettingsPane;
    }

    public void setEditableFieldIsAvailable( boolean available )
    {
        editableFieldAvailable = available;
    }

    public boolean isEditableFieldAvailable()
    {
        return editableFieldAvailable;
    }

    /**
     * Enables or disables the controls that only matter when the field is not mapped by default:
     * table name, field name, SQL type, both browse buttons and the added components. The browse
     * buttons are enabled only when the pane would enable them, that is when a table chooser is
     * available.
     */
    public void setEnabledOfNonAutomaticMappingComponents( boolean enabled )
    {
        ReusableDirectMappingSettingsPane pane = getReusableDirectMappingSettingsPane();
        pane.txtTableName.setEnabled( enabled );
        pane.txtFieldName.setEnabled( enabled );
        pane.sqlEditor.setEnabled( enabled );
        boolean browse = enabled && Services.getDialogService().isTableChooserAvailable();
        pane.btnBrowseTable.setEnabled( browse );
        pane.btnBrowseField.setEnabled( browse );
        for( int i = 0; i < additionalComponents.size(); i++ )
        {
            ( (JComponent)additionalComponents.get( i ) ).setEnabled( enabled );
        }
    }

    public void addComponentToAdditionalComponentList( JComponent component )
    {
        additionalComponents.add( component );
    }

    public void setPersistenceModifierComboBox( JComboBox comboBox )
    {
        persistenceModifierComboBox = comboBox;
    }

    public JComboBox getPersistenceModifierCombobox()
    {
        return persistenceModifierComboBox;
    }

    /**
     * The selected item in its string form, compared by the caller with the modifier names.
     */
    public String getPersistenceModifierComboboxValue()
    {
        return String.valueOf( persistenceModifierComboBox.getSelectedItem() );
    }
}
