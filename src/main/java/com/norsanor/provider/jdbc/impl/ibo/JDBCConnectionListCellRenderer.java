/*
 * Renders ConnectionConfig entries as a JDBC icon plus the configuration's name. The entry whose
 * name matches the list's default configuration name is shown bold.
 */
package com.norsanor.provider.jdbc.impl.ibo;

import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.ui.ImageLoader;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class JDBCConnectionListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 42030340810181832L;
	
	private ConnectionConfigList configList;
	
	public JDBCConnectionListCellRenderer(ConnectionConfigList configList) {
		this.configList = configList; 
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Values that are not ConnectionConfig keep the default text and look from the superclass.
		if (component instanceof JLabel && value instanceof ConnectionConfig) {
			JLabel label = (JLabel) component;
			ConnectionConfig config = (ConnectionConfig) value;
			label.setIcon(ImageLoader.getImage("com/norsanor/ibo/ide/resources/jdbc16.gif"));
			label.setText(config.getName());
			// The default name is read on every render, so a change to it shows up the next time
			// the list repaints.
			String defaultName = configList.getDefaultConfigName();
			// When no default is set, the font is left as the superclass returned it.
			if (defaultName != null) {
				Font oldFont = label.getFont();
				if (defaultName.equals(config.getName())) {
					// Both branches build a font with the current family and size, changing only
					// the style.
					label.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));
				} else {
					label.setFont(new Font(oldFont.getName(), Font.PLAIN, oldFont.getSize()));
				}
			}
		}
		return component;
	}
	
}
