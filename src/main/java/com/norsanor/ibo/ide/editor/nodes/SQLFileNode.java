/*
 * Tree node for an SQL file, shown by its file name with the icon provider's SQL icon. The public
 * constructor hands the private one a null icon, which triggers the provider lookup. It then
 * stores the full path both as the tooltip and as the file name that getFileName returns.
 */
package com.norsanor.ibo.ide.editor.nodes;

import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.ui.swing.DefaultTreeEntry;

import javax.swing.Icon;

public class SQLFileNode extends DefaultTreeEntry {

	private String fileName;
	public static final String FILE_EXTENSION = "sql";

	public SQLFileNode(DefaultTreeEntry rootNode, String name, String completeFileName) {
		this(rootNode, name, (Icon) null);
		setToolTipText(completeFileName);
		// This full path, not the short display name, is what getFileName returns.
		fileName = completeFileName;
	}

	private SQLFileNode(DefaultTreeEntry rootNode, String name, Icon icon) {
		super(rootNode, name, icon);
		String displayText = null;
		int pos = name.lastIndexOf('.');
		if (pos >= 0 && pos < (name.length() - 1)) {
			displayText = name.substring(pos + 1);
		} else {
			displayText = name;
		}

		displayText = displayText + "." + getFileExtension();
		setDisplayText(name);

		// Only a null icon triggers the lookup; a provider failure prints the trace and leaves the
		// node without an icon.
		if (icon == null) {
			try {
				setDisplayIcon(((IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider"))
										 .getImageIcon("SQL_FILE_ICON"));
			} catch (ProviderException e) {
				e.printStackTrace();
			}
		}

	}

	protected String getFileExtension() {
		return FILE_EXTENSION;
	}

	public String getFileName() {
		return fileName;
	}
}
