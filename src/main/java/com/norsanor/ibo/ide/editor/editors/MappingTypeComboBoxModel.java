/*
 * Holds a combo list of NONE followed by the sorted mapping names, and keeps the selected item
 * separately from that list.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;

import java.util.Arrays;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class MappingTypeComboBoxModel extends AbstractListModel implements ComboBoxModel
{
    private static final long serialVersionUID = -2475407489777837832L;

    /**
     * NONE is built the same way as MappingPropertyEditor.NONE, so the two match for the same
     * localized text.
     */
    public static final String NONE = '(' + GlobalStrings.getString( "text.none" ) + ')';

    private String[] items;

    private String selectedItem;

    public MappingTypeComboBoxModel()
    {
        String[] mappingNames = EditableMapping.getMappingNames();
        Arrays.sort( mappingNames );
        items = new String[mappingNames.length + 1];
        items[0] = NONE;
        System.arraycopy( mappingNames, 0, items, 1, mappingNames.length );
    }

    public int getSize()
    {
        return items.length;
    }

    public Object getElementAt( int index )
    {
        return items[index];
    }

    /**
     * Accepts any string, even one not in the list.
     */
    public void setSelectedItem( Object anItem )
    {
        selectedItem = (String)anItem;
        // The -1, -1 range marks a selection change rather than a change to list items, so
        // listening combo boxes refresh their shown selection.
        fireContentsChanged( this, -1, -1 );
    }

    public Object getSelectedItem()
    {
        return selectedItem;
    }
}
