/*
 * Declares the dialog service a provider offers: information, error, confirm and input dialogs,
 * class and table choosers guarded by availability checks, and display of a DialogPane. Both
 * choosers take a Map of preferences and return a boolean, while confirm and pane dialogs return
 * an int.
 */
package com.norsanor.provider.dialog;

import com.norsanor.provider.Provider;
import com.norsanor.ui.swing.dialog.DialogPane;

import java.awt.Component;
import java.awt.Image;
import java.util.Map;

public interface DialogServiceProvider extends Provider {

	public static final String SERVICE_NAME = "dialog_service";

	/**
	 * Three distinct int outcomes, with cancel as 0.
	 */
	public static final int RESULT_CANCEL	= 0;
	public static final int RESULT_YES		= 1;
	public static final int RESULT_NO		= 2;

	public static final String CLASS_CHOOSER_SEARCH_PATH 				= "searchPath";
	public static final String CLASS_CHOOSER_SUPER_CLASS_NAMES			= "superClassName";
	public static final String CLASS_CHOOSER_INTERFACE_NAMES			= "interfaceNames";
	public static final String CLASS_CHOOSER_INVISIBLE_PACKAGES_NAMES	= "packageNames";
	public static final String CLASS_CHOOSER_ONLY_VISIBLE_PACKAGES_NAMES = "onlyVisiblePackageNames";
	public static final String CLASS_CHOOSER_SELECTED_CLASS_NAME		= "selectedClassName";

	public static final String TABLE_CHOOSER_SELECTED_TABLE_NAME		= "selectedTableName";
	public static final String TABLE_CHOOSER_SELECTED_FIELD_NAME		= "selectedFieldName";

	/**
	 * One-element array holding the package prefix com.norsanor.; the trailing dot keeps a prefix
	 * comparison from matching other packages that merely start with the same letters.
	 */
	public static final String[] NO_PUBLIC_NORSANOR_PACKAGES = new String[] {"com.norsanor."};

	public void showInformationDialog(final Component parent, final String msg);

	public void showErrorDialog(final Component parent, final String msg);

	public void showErrorDialog(final Component parent, final Throwable exc);

	public void showErrorDialog(final Component parent, final String msg, final Throwable exc);

	public int showConfirmDialog(final Component parent, final String msg);

	public boolean isClassChooserAvailable();

	public boolean showClassChooser(final Component parent, final Map prefs);

	public boolean isTableChooserAvailable();

	public boolean showTableChooser(final Component parent, final Map prefs);

	public String showInputDialog(final Component parent, final String msg);

	public String showInputDialog(final Component parent, final String msg, final String initialValue);
	
	/**
	 * The three showPane overloads differ only in what they take besides the pane and level: a
	 * parent component, nothing, or an Image.
	 */
	public int showPane(Component parent, DialogPane pane, int level);
	
	public int showPane(DialogPane pane, int level);
	
	public int showPane(Image image, DialogPane pane, int level);
	
}
