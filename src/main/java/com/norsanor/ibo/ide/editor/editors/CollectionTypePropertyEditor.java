/*
 * Property editor for an EditableJDOCollection value: it paints the word "Collection" in the
 * property cell when a value is set, leaves the cell blank for null, and offers a
 * CollectionTypePropertyPane as its custom editor.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.EditableJDOCollection;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;

public class CollectionTypePropertyEditor extends CustomPropertyEditorSupport {

	public CollectionTypePropertyEditor() {
		super();
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#getAsText()
	 */
	public String getAsText() {
		// No text form; the value is shown only through paintValue.
		return null;
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#isPaintable()
	 */
	public boolean isPaintable() {
		return true;
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyEditorSupport#paintValue(java.awt.Graphics, java.awt.Rectangle)
	 */
	public void paintValue(Graphics gfx, Rectangle box) {
		EditableJDOCollection value = (EditableJDOCollection) getValue();
		if (value != null) {
			// A throwaway label sized to the cell paints the text, so the cell looks like ordinary
			// label rendering.
			JLabel label = new JLabel("Collection");
			label.setBounds(box);
			label.paint(gfx);
		}
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ide.objectedit.CustomPropertyEditorSupport#createCustomEditor()
	 */
	protected Component createCustomEditor() {
		return new CollectionTypePropertyPane(this);
	}

	/* (non-Javadoc)
	 * @see com.norsanor.ide.objectedit.CustomPropertyEditorSupport#updateCustomEditor()
	 */
	protected void updateCustomEditor() {
		// The cast relies on getCustomEditor returning the pane built in createCustomEditor.
		CollectionTypePropertyPane pane = (CollectionTypePropertyPane) getCustomEditor();
		pane.setValue((EditableJDOCollection) getValue());

	}

}
