/*
 * Property editor for map-typed values. The property cell paints a plain "Map" label whenever a
 * value is set, while editing happens in a MapTypePropertyPane that is created on demand and
 * loaded with the current EditableJDOMap.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.EditableJDOMap;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * This class is a property editor for displaying and
 * editing Map types.
 */
public class MapTypePropertyEditor extends CustomPropertyEditorSupport
{
	public MapTypePropertyEditor()
	{
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getAsText()
	{
		// No text form is offered; the value is shown only through paintValue.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isPaintable()
	{
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void paintValue(Graphics gfx, Rectangle box)
	{
		// A null value paints nothing; a value of any other type fails the cast.
		EditableJDOMap value = (EditableJDOMap)getValue();
		if(value!=null)
		{
			// A temporary label is sized to the cell box and painted straight into the given
			// graphics.
			JLabel label = new JLabel("Map");
			label.setBounds(box);
			label.paint(gfx);
		}
	}

	// @see com.norsanor.ide.objectedit.CustomPropertyEditorSupport#createCustomEditor()
	protected Component createCustomEditor()
	{
		return new MapTypePropertyPane(this);
	}

	// @see com.norsanor.ide.objectedit.CustomPropertyEditorSupport#updateCustomEditor()
	protected void updateCustomEditor()
	{
		// The cast holds because createCustomEditor always builds a MapTypePropertyPane.
		MapTypePropertyPane pane = (MapTypePropertyPane) getCustomEditor();
		pane.setValue((EditableJDOMap) getValue());
	}
}
