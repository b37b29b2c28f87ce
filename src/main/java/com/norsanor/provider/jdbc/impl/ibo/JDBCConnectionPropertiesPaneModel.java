/*
 * Properties pane model whose add asks the user for a new key, refuses empty or already present
 * keys, and otherwise stores the key with an empty string value.
 */
package com.norsanor.provider.jdbc.impl.ibo;

import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.ui.swing.DefaultPropertiesPaneModel;
import com.norsanor.ui.swing.dialog.DialogServiceProviderImpl;
import com.norsanor.util.StringUtils;

import java.awt.Component;

public class JDBCConnectionPropertiesPaneModel extends DefaultPropertiesPaneModel {
	
	private static final long serialVersionUID = -4145773524260335654L;
	
	private Component parent;
	
	public JDBCConnectionPropertiesPaneModel(Component parent) {
		this.parent = parent;
	}
	
	@Override
	public int add() {
		// The input dialog comes from a directly built DialogServiceProviderImpl, while the
		// duplicate warning goes through the provider manager under "dialog_service".
		String newKey = new DialogServiceProviderImpl().showInputDialog(parent, "Add a new key", null);
		if (!StringUtils.isEmpty(newKey)) {
			// For a duplicate key, an information dialog is shown and -1 returned; if the dialog
			// provider cannot be obtained, the ProviderException is ignored and the result is
			// still -1.
			if (containsKey(newKey)) {
				try {
					((DialogServiceProvider) ProviderManagerFactory.getProviderManager().getProvider("dialog_service")).showInformationDialog(parent, "This key is already in use.");
				} catch (ProviderException e) {
				}
				return -1;
			}
			return putImpl(newKey, "");
		}
		// Null or empty input also returns -1, leaving the model unchanged.
		return -1;
	}
}
