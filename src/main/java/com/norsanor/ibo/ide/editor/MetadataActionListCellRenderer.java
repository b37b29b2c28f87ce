/*
 * Renders MetadataAction list items with localized text and icon chosen by action type, naming the
 * file derived from the base name.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ui.ImageLoader;
import com.norsanor.util.Strings;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class MetadataActionListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -1971478342094298761L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Other values keep the default label rendering from the superclass.
		if (!(component instanceof JLabel) || !(value instanceof MetadataAction)) {
			return component;
		}
		
		JLabel label = (JLabel)component;
		MetadataAction action = (MetadataAction) value;
		// Dots become slashes and ".jdo" is appended, so a base name "model.Order" becomes
		// "model/Order.jdo".
		String fileName = action.getBaseName().replace('.', '/') + '.' + "jdo";
		// A type that matches no case keeps the default text and icon set by the superclass.
		switch(action.getType()) {
		case MetadataAction.SWITCH_TO_ACTION:
			label.setText(MessageFormat.format(Strings.getString(getClass(), "item.switchTo.text"), new Object[] {fileName}));
			label.setIcon(ImageLoader.getImage(Strings.getString(getClass(), "item.switchTo.icon")));
			break;
			
		case MetadataAction.OPEN_ACTION:
			label.setText(MessageFormat.format(Strings.getString(getClass(), "item.open.text"), new Object[] {fileName}));
			label.setIcon(ImageLoader.getImage(Strings.getString(getClass(), "item.open.icon")));
			break;
			
		case MetadataAction.CREATE_ACTION:
			label.setText(MessageFormat.format(Strings.getString(getClass(), "item.create.text"), new Object[] {fileName}));
			label.setIcon(ImageLoader.getImage(Strings.getString(getClass(), "item.create.icon")));
			break;
		}

		return component;
	}
}
