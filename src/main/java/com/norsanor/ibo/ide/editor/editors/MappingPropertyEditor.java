/*
 * Offers the known mapping names as property tags, with NONE first, and converts between that text
 * and EditableMapping values. It supplies MappingPropertyPane as the custom editor and pushes the
 * current value into it on update.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;
import java.util.Arrays;

public class MappingPropertyEditor extends CustomPropertyEditorSupport
{
    public static final String NONE = '(' + GlobalStrings.getString( "text.none" ) + ')';

    /**
     * Static, so all instances share one array, which each constructor rebuilds.
     */
    private static String[] tags;

    public MappingPropertyEditor()
    {
        String[] mappingNames = EditableMapping.getMappingNames();
        // Names are sorted before NONE is placed in front, so NONE stays first whatever it reads.
        Arrays.sort( mappingNames );
        tags = new String[mappingNames.length + 1];
        tags[0] = NONE;
        System.arraycopy( mappingNames, 0, tags, 1, mappingNames.length );
    }

    public String[] getTags()
    {
        return tags;
    }

    public String getAsText()
    {
        EditableMapping value = (EditableMapping)getValue();
        if( value != null )
        {
            return value.getMappingName();
        }
        else
        {
            // A missing mapping shows as NONE.
            return NONE;
        }
    }

    public void setAsText( String text ) throws IllegalArgumentException
    {
        // Null or NONE clears the value; any other text creates a mapping of that name.
        if( text != null && !text.equals( NONE ) )
        {
            EditableMapping mapping = EditableMapping.createEditableMapping( text );
            setValue( mapping );
        }
        else
        {
            setValue( null );
        }
    }

    protected Component createCustomEditor()
    {
        return new MappingPropertyPane( this );
    }

    protected void updateCustomEditor()
    {
        MappingPropertyPane pane = (MappingPropertyPane)getCustomEditor();
        pane.setValue( (EditableMapping)getValue() );
    }
}
