package com.norsanor.provider.ui.impl.ibo;

import com.norsanor.provider.ui.LookAndFeelProvider;
import com.norsanor.provider.ui.gui.LookAndFeelComboBoxModel;
import com.norsanor.provider.ui.impl.ibo.gui.LookAndFeelComboBoxModelImpl;
import com.norsanor.provider.ui.impl.ibo.gui.LookAndFeelListCellRenderer;

import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * The default look and feel is the one of the system. The chooser lists it first and then the
 * installed looks and feels.
 */
public class IboLookAndFeelProviderImpl implements LookAndFeelProvider {

	public String getProviderName() {
		return PROVIDER_NAME;
	}

	/**
	 * Returns false and keeps the current look and feel if the system one cannot be set.
	 */
	public boolean initDefaultLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A new model each time, so each chooser keeps its own selection.
	 */
	public LookAndFeelComboBoxModel getLookAndFeelComboBoxModel() {
		return new LookAndFeelComboBoxModelImpl();
	}

	public ListCellRenderer getLookAndFeelComboBoxListCellRenderer() {
		return new LookAndFeelListCellRenderer();
	}
}
