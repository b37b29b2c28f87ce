/*
 * A property editor for an EditableMultiTableKeyList. It gives no text form and instead paints an
 * entry count in the property cell. Its custom editor is a MultiTableKeysPropertyPane, which
 * receives the current list whenever the editor is updated.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMultiTableKeyList;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.ChoiceFormat;
import java.util.List;

import javax.swing.JLabel;

public class MultiTableKeysPropertyEditor extends CustomPropertyEditorSupport {

	public String getAsText() {
		return null;
	}

	public boolean isPaintable() {
		return true;
	}

	/**
	 * Paints nothing for a null value, a null key list or an empty list. Otherwise a throwaway
	 * JLabel paints the count followed by the word form that the "text.entries" ChoiceFormat picks
	 * for that count. For 3 keys the label reads "3 " plus the pattern's choice for 3.
	 */
	public void paintValue(Graphics gfx, Rectangle box) {
		EditableMultiTableKeyList value = (EditableMultiTableKeyList) getValue();
		if (value != null) {
			List list = value.getKeys();
			if (list != null) {
				int size = list.size();
				if (size > 0) {
					ChoiceFormat cf = new ChoiceFormat(GlobalStrings.getString("text.entries"));
					JLabel label = new JLabel(Integer.toString(size) + " " + cf.format(size));
					label.setBounds(box);
					label.paint(gfx);
				}
			}
		}
	}

	protected Component createCustomEditor() {
		return new MultiTableKeysPropertyPane(this);
	}

	protected void updateCustomEditor() {
		MultiTableKeysPropertyPane pane = (MultiTableKeysPropertyPane) getCustomEditor();
		pane.setValue((EditableMultiTableKeyList) getValue());
	}

}
