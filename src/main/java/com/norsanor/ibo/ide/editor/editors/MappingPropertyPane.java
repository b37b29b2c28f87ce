/*
 * Picks a mapping type from a combo box and shows the settings pane for that type below it.
 * Choosing a type creates a new mapping of that name, hands it to the editor and refreshes the
 * settings area. setValue selects the mapping's name while the updating flag is raised, so its own
 * combo event does not replace the value. Settings panes come from a static name-to-class table
 * and are created by reflection. A pane is rebuilt only when the mapping name changes; otherwise
 * the existing one receives the new value.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MappingPropertyPane extends DefaultDialogPane implements ContextHelp, ActionListener
{
    private static final long serialVersionUID = -5879540286932952766L;

    public MappingPropertyPane( MappingPropertyEditor editor )
    {
        this.editor = editor;
        try
        {
            jbInit();
            setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );

            // The model accepts any string as the selection, so setValue can select a name or NONE
            // without checking the list. The listener is added only after the model is in place.
            cboType.setModel( new MappingTypeComboBoxModel() );
            cboType.addActionListener( this );
            pnlSettings.setBorder( BorderFactory.createTitledBorder( Strings.getString( getClass(), "pnlSettings.title" ) ) );
            
            lblType.setText( Strings.getString( getClass(), "lblType.text" ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the context help.
     * <p />
     * @see com.norsanor.ui.swing.dialog.ContextHelp#showHelp()
     */
    public void showHelp()
    {
        Services.getHelpService().showHelp( this, "ide", "idehtml_editjdofiles_htm_mapping" );
    }

    /**
     * Returns the preferred dimension of the editor pane.
     * <p />
     * @return A fixed preferred dimension.
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        return new Dimension( 550, 550 );
    }

    /**
     * Responds to changes in the mapping type combo box.
     * <p>
     * @param e The action event.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed( ActionEvent e )
    {
        if( updating )
        {
            return;
        }

        if( e.getSource() == cboType )
        {
            // A new mapping is built on each selection, so settings of the previous mapping are
            // not carried over.
            String mappingName = (String)cboType.getSelectedItem();
            value = EditableMapping.createEditableMapping( mappingName );
            editor.setValue( value );
            updateSettingsPane();
        }
    }

    /**
     * Sets the mapping to be edited by this editor pane.
     * <p />
     * @param value The mapping.
     */
    public void setValue( EditableMapping value )
    {
        this.value = value;

        // setSelectedItem fires an action event; without the flag, actionPerformed would swap the
        // value for a new mapping and report it to the editor.
        updating = true;
        if( value != null )
        {
            cboType.setSelectedItem( value.getMappingName() );
        }
        else
        {
            cboType.setSelectedItem( MappingTypeComboBoxModel.NONE );
        }
        updating = false;
        // The settings pane is refreshed after the flag is cleared and after the combo shows the
        // right name.
        updateSettingsPane();
    }

    private GridBagLayout mainLayout = new GridBagLayout();

    private JLabel lblType = new JLabel();

    private JComboBox cboType = new JComboBox();

    private JPanel pnlSettings = new JPanel();

    private MappingPropertyEditor editor;

    private EditableMapping value;

    private boolean updating;

    /**
     * At most one pane is shown; it is null when there is no value or no pane class for the name.
     */
    private MappingSettingsPane currentSettingsPane;

    private void jbInit() throws Exception
    {
        lblType.setText( "[Mapping Type]" );
        setLayout( mainLayout );
        pnlSettings.setLayout( settingsLayout );
        add( lblType, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( cboType, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( pnlSettings, new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets( 10, 2, 2, 2 ), 0, 0 ) );
    }

    /**
     * For example, if the value is "serial" and the current pane is for "direct", the pane is
     * replaced by a SerialMappingSettingsPane before it receives the value. For a name missing
     * from the table, the old pane is removed and none is added.
     */
    private void updateSettingsPane()
    {
        if( value == null )
        {
            if( currentSettingsPane != null )
            {
                removeSettingsPane();
            }
        }
        else
        {
            String mappingName = value.getMappingName();
            if( currentSettingsPane == null || !currentSettingsPane.getMappingName().equals( mappingName ) )
            {
                addSettingsPane( mappingName );
            }
            // Creation can return null, so this null check is still needed after addSettingsPane.
            if( currentSettingsPane != null )
            {
                currentSettingsPane.setValue( value );
            }
        }
    }

    private void removeSettingsPane()
    {
        if( currentSettingsPane != null )
        {
            pnlSettings.remove( currentSettingsPane.getPaneComponent() );
            currentSettingsPane = null;
            // The panel is revalidated and repainted so that the layout and the screen reflect the
            // removed component.
            pnlSettings.revalidate();
            pnlSettings.repaint();
        }
    }

    private void addSettingsPane( String mappingName )
    {
        removeSettingsPane();
        currentSettingsPane = createSettingsPane( mappingName );
        if( currentSettingsPane != null )
        {
            pnlSettings.add( currentSettingsPane.getPaneComponent() );
            pnlSettings.revalidate();
            pnlSettings.repaint();
        }
    }

    /**
     * Shared by all instances and filled on first use by getSettingsPaneMap.
     */
    private static Map settingsPaneMap;

    /**
     * A default GridLayout lets the single settings pane fill the whole panel.
     */
    private GridLayout settingsLayout = new GridLayout();

    private static Map getSettingsPaneMap()
    {
        if( settingsPaneMap == null )
        {
            settingsPaneMap = new HashMap();
            settingsPaneMap.put( "direct",
                    DirectMappingSettingsPane.class );
            settingsPaneMap.put( "serial",
                    SerialMappingSettingsPane.class );
            settingsPaneMap.put( "code",
                    CodeMappingSettingsPane.class );
            settingsPaneMap.put( "one-to-one",
                    OneToOneMappingSettingsPane.class );
            settingsPaneMap.put( "one-to-many",
                    OneToManyMappingSettingsPane.class );
            settingsPaneMap.put( "many-to-many",
                    ManyToManyMappingSettingsPane.class );
            settingsPaneMap.put( "aggregated",
                    AggregatedMappingSettingsPane.class );
            settingsPaneMap.put( "enum",
                    EnumerationMappingSettingsPane.class );
        }

        return settingsPaneMap;
    }

    private static MappingSettingsPane createSettingsPane( String mappingName )
    {
        Class theClass = (Class)getSettingsPaneMap().get( mappingName );
        if( theClass != null )
        {
            try
            {
                // newInstance needs an accessible no-argument constructor; any failure is printed
                // and null is returned, so no settings pane is shown.
                return (MappingSettingsPane)theClass.newInstance();
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
