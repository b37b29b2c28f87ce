/*
 * Property editor for an EditableKeyFieldList that has no text form, paints a count of its keys
 * instead, and uses a KeyFieldsPropertyPane as its custom editor.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableKeyFieldList;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.ChoiceFormat;
import java.util.List;

import javax.swing.JLabel;

public class KeyFieldsPropertyEditor extends CustomPropertyEditorSupport {
	
    /**
     * Null signals that the value has no text representation, so display relies on paintValue.
     */
    public String getAsText() {
		return null;
	}

	public boolean isPaintable() {
        return true;
    }

    public void paintValue(Graphics gfx, Rectangle box) {
        EditableKeyFieldList value = (EditableKeyFieldList)getValue();
        if(value != null) {
            List list = value.getKeys();
            if(list != null) {
                int size = list.size();
                // Nothing is painted for a null value, a null key list or zero keys. With three
                // keys the label reads "3 " followed by the ChoiceFormat text chosen for 3.
                if(size > 0) {
                    ChoiceFormat cf = new ChoiceFormat(GlobalStrings.getString("text.entries"));
                    JLabel label = new JLabel(Integer.toString(size) + " " + cf.format(size));
                    label.setBounds(box);
                    label.paint(gfx);
                }
            }
        }
    }
    
    protected Component createCustomEditor() {
        return new KeyFieldsPropertyPane(this);
    }

    protected void updateCustomEditor() {
        KeyFieldsPropertyPane pane = (KeyFieldsPropertyPane)getCustomEditor();
        pane.setValue((EditableKeyFieldList)getValue());
    }
    
}
