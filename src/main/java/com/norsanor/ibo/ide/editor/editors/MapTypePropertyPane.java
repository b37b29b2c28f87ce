/*
 * Edits a map type's key type, value type and two embedded flags in a Swing form, with a checkbox
 * that decides whether a map type exists at all. The owning editor loads a map through setValue,
 * which syncs the checkbox and calls updateContent to fill the fields while the updating flag is
 * raised. User edits to the four tracked fields arrive at stateChanged through a ChangeTracker and
 * are written straight into the current EditableJDOMap. Ticking or clearing the checkbox creates
 * or discards the map and hands the result back to the editor. The browse buttons fill a type
 * field through a class chooser.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.EditableJDOMap;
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

/**
 * Implements the property editor pane for the Map type settings.
 */
public class MapTypePropertyPane extends JPanel implements ContextHelp, ChangeListener
{
    private static final long serialVersionUID = 7259754241682083426L;

    /**
     * jbInit must run first because it creates the layout and sets placeholder texts that the
     * localized strings below replace. Any exception is printed and swallowed, so the pane can be
     * left only partly set up.
     */
    public MapTypePropertyPane( MapTypePropertyEditor editor )
    {
        this.editor = editor;
        try
        {
            jbInit();
            btnBrowseKey.setMargin( new Insets( 1, 1, 1, 1 ) );
            btnBrowseKey.setIcon( ImageLoader.getImage( "com/norsanor/ui/icons/class16.gif" ) );
            // The browse buttons are enabled only when the dialog service offers a class chooser;
            // updateContent checks this again whenever a map is loaded.
            btnBrowseKey.setEnabled( Services.getDialogService().isClassChooserAvailable() );
            
            btnBrowseValue.setMargin( new Insets( 1, 1, 1, 1 ) );
            btnBrowseValue.setIcon( ImageLoader.getImage( "com/norsanor/ui/icons/class16.gif" ) );
            btnBrowseValue.setEnabled( Services.getDialogService().isClassChooserAvailable() );

            embeddedKeyModel = new BooleanComboBoxModel();
            cboEmbeddedKey.setModel( embeddedKeyModel );
            
            embeddedValueModel = new BooleanComboBoxModel();
            cboEmbeddedValue.setModel( embeddedValueModel );

            chkMap.setText( Strings.getString( getClass(), "chkMap.text" ) );
            lblKeyType.setText( Strings.getString( getClass(), "lblKeyType.text" ) );
            lblValueType.setText( Strings.getString( getClass(), "lblValueType.text" ) );
            lblEmbeddedKey.setText( Strings.getString( getClass(), "lblEmbeddedKey.text" ) );
            lblEmbeddedValue.setText( Strings.getString( getClass(), "lblEmbeddedValue.text" ) );
            
            // Only the two text fields and the two combo boxes are tracked. The checkbox and the
            // buttons have their own action listeners and never reach stateChanged.
            changeTracker = new ChangeTracker();
            changeTracker.addChangeListener( this );
            changeTracker.addComponent( txtKeyType );
            changeTracker.addComponent( cboEmbeddedKey );
            changeTracker.addComponent( txtValueType );
            changeTracker.addComponent( cboEmbeddedValue );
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
        Services.getHelpService().showHelp( this, "ide", "idehtml_editjdofiles_htm_map_type" );
    }

    /**
     * Returns the preferred dimension of the editor pane.
     * <p />
     * @return The preferred dimension.
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // The superclass size is copied so that the dimension it returned is not changed. Width is
        // fixed at 350, while height still follows the layout.
        Dimension size = new Dimension( super.getPreferredSize() );
        size.width = 350;

        return size;
    }

    /**
     * Sets the map type to be edited by this editor pane.
     * <p />
     * @param value The map type.
     */
    public void setValue( EditableJDOMap value )
    {
        this.value = value;
        // The checkbox reflects whether a map is present; unlike a checkbox click, this path does
        // not call the editor back.
        chkMap.setSelected( value != null );
        updateContent();
    }

    /**
     * Updates the edited map type depending on the component that has just changed.
     * <p />
     * @param e The change event.
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged( ChangeEvent e )
    {
        // updateContent sets texts and selected indices, which fire change events. Without this
        // guard, loading a map would write the loaded values straight back into it, field by
        // field.
        if( updating )
        {
            return;
        }
        // A text field is recognised by its Document as the event source, while a combo box is
        // matched by the component itself.
        if( e.getSource() == txtKeyType.getDocument() )
        {
            // With no map, the edit is dropped; updateContent has already disabled the fields in
            // that case.
            if( value != null )
            {
                value.setKeyType( txtKeyType.getText() );
            }
        }
        else if( e.getSource() == cboEmbeddedKey )
        {
            if( value != null )
            {
                // The selected combo index is turned into a Boolean by BooleanComboBoxModel, the
                // reverse of getIndexForBoolean in updateContent.
                value.setEmbeddedKey( BooleanComboBoxModel.getBooleanForIndex( cboEmbeddedKey.getSelectedIndex() ) );
            }
        }
        else if( e.getSource() == txtValueType.getDocument() )
        {
            if( value != null )
            {
                value.setValueType( txtValueType.getText() );
            }
        }
        else if( e.getSource() == cboEmbeddedValue )
        {
            if( value != null )
            {
                value.setEmbeddedValue( BooleanComboBoxModel.getBooleanForIndex( cboEmbeddedValue.getSelectedIndex() ) );
            }
        }
    }
    
    /**
     * Owning property editor; it receives the map only when the checkbox creates or clears it.
     */
    private MapTypePropertyEditor editor;

    /**
     * Map under edit; null means no map type is specified, and then every input is disabled.
     */
    private EditableJDOMap value;

    private ChangeTracker changeTracker;

    /**
     * True only while updateContent pushes values into the components.
     */
    private boolean updating;

    private BooleanComboBoxModel embeddedKeyModel;

    private BooleanComboBoxModel embeddedValueModel;

    private GridBagLayout mainLayout = new GridBagLayout();

    private JLabel lblKeyType = new JLabel();

    private JTextField txtKeyType = new JTextField();

    private JLabel lblEmbeddedKey = new JLabel();

    private JComboBox cboEmbeddedKey = new JComboBox();

    private JLabel lblValueType = new JLabel();

    private JTextField txtValueType = new JTextField();

    private JLabel lblEmbeddedValue = new JLabel();

    private JComboBox cboEmbeddedValue = new JComboBox();

    private JCheckBox chkMap = new JCheckBox();

    private JButton btnBrowseKey = new JButton();

    private JButton btnBrowseValue = new JButton();

    /**
     * Lays out row 0 with the checkbox across two columns, then four label and field rows, with
     * browse buttons in column 2 beside the key and value type fields. Only the field column has
     * weightx 1.0, so it takes any extra width.
     */
    private void jbInit() throws Exception
    {
        lblKeyType.setText( "[Key type]" );
        lblValueType.setText( "[Value type]" );
        setLayout( mainLayout );
        lblEmbeddedKey.setText( "[Embedded key]" );
        lblEmbeddedValue.setText( "[Embedded value]" );
        chkMap.setText( "[Specify]" );
        chkMap.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                chkMap_actionPerformed( e );
            }
        } );
        btnBrowseKey.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                btnBrowseKey_actionPerformed( e );
            }
        } );
        btnBrowseValue.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                btnBrowseValue_actionPerformed( e );
            }
        } );
        add( lblKeyType, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( txtKeyType, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( lblEmbeddedKey, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( cboEmbeddedKey, new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( lblValueType, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( txtValueType, new GridBagConstraints( 1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( lblEmbeddedValue, new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( cboEmbeddedValue, new GridBagConstraints( 1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( chkMap, new GridBagConstraints( 0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( btnBrowseKey, new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        add( btnBrowseValue, new GridBagConstraints( 2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
    }

    /**
     * Both branches touch the same components, so enabled state and contents always match whether
     * a map is present.
     */
    private void updateContent()
    {
        updating = true;
        if( value != null )
        {
            txtKeyType.setEnabled( true );
            txtKeyType.setEditable( true );
            txtKeyType.setText( value.getKeyType() );
            btnBrowseKey.setEnabled( Services.getDialogService().isClassChooserAvailable() );
            cboEmbeddedKey.setEnabled( true );
            cboEmbeddedKey.setSelectedIndex( BooleanComboBoxModel.getIndexForBoolean( value.getEmbeddedKey() ) );

            txtValueType.setEnabled( true );
            txtValueType.setEditable( true );
            txtValueType.setText( value.getValueType() );
            btnBrowseValue.setEnabled( Services.getDialogService().isClassChooserAvailable() );
            cboEmbeddedValue.setEnabled( true );
            cboEmbeddedValue.setSelectedIndex( BooleanComboBoxModel.getIndexForBoolean( value.getEmbeddedValue() ) );
        }
        else
        {
            txtKeyType.setEnabled( false );
            txtKeyType.setEditable( false );
            // A null text empties the field, and index -1 below clears the combo selection.
            txtKeyType.setText( null );
            btnBrowseKey.setEnabled( false );
            cboEmbeddedKey.setEnabled( false );
            cboEmbeddedKey.setSelectedIndex( -1 );

            txtValueType.setEnabled( false );
            txtValueType.setEditable( false );
            txtValueType.setText( null );
            btnBrowseValue.setEnabled( false );
            cboEmbeddedValue.setEnabled( false );
            cboEmbeddedValue.setSelectedIndex( -1 );
        }
        updating = false;
    }

    /**
     * Ticking always creates a new empty map, so clearing and ticking again loses the earlier key
     * and value settings.
     */
    private void chkMap_actionPerformed( ActionEvent e )
    {
        if( chkMap.isSelected() )
        {
            value = new EditableJDOMap();
        }
        else
        {
            value = null;
        }
        // The fields are refreshed and enabled before the editor is told about the new value.
        updateContent();
        editor.setValue( value );
    }

    private void btnBrowseKey_actionPerformed( ActionEvent e )
    {
        // Fills txtKeyType through InputUtils; this method does not touch the map itself, which
        // changes only if the field change reaches stateChanged.
        InputUtils.selectClass( this, txtKeyType );
    }

    private void btnBrowseValue_actionPerformed( ActionEvent e )
    {
        InputUtils.selectClass( this, txtValueType );
    }
}
