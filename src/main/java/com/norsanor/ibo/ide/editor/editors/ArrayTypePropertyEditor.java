/*
 * Edits an EditableJDOArray property that has no text form: getAsText returns null, so a table
 * will not text-edit the cell, and the cell paints the label Array when a value is set and nothing
 * when it is null. The custom editor is an ArrayTypePropertyPane bound to this editor, and
 * updateCustomEditor passes it the current value.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.EditableJDOArray;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;

public class ArrayTypePropertyEditor extends CustomPropertyEditorSupport
{
    public String getAsText()
    {
        return null;
    }

    public boolean isPaintable()
    {
        return true;
    }

    public void paintValue(Graphics gfx, Rectangle box)
    {
        EditableJDOArray value = (EditableJDOArray) getValue(); 
        if (value != null)
        {
            JLabel label = new JLabel("Array");
            label.setBounds(box);
            label.paint(gfx);
        }
    }

    protected Component createCustomEditor()
    {
        return new ArrayTypePropertyPane(this);
    }

    protected void updateCustomEditor()
    {
        ArrayTypePropertyPane pane = (ArrayTypePropertyPane) getCustomEditor();
        pane.setValue((EditableJDOArray) getValue());
    }
    
}
