package com.norsanor.ui.swing.dialog;

import java.awt.Component;

/**
 * This interface provides access to several dialogs for user convenience.
 * 
 */
public interface DialogServiceProvider {

	/**
	 * The service name of the dialog service provider.
	 */
	final static String SERVICE_NAME = "dialog_service";

	/**
	 * Cancel option.
	 */
	final static int RESULT_CANCEL = 0;
	
	/**
	 * Yes option.
	 */
	final static int RESULT_YES = 1;
	
	/**
	 * No result option.
	 */
	final static int RESULT_NO = 2;
	
    /**
     * Shows an input dialog.
     */
    String showInputDialog(Component parent, String message);
    
    /**
     * Shows an input dialog with a default value.
     */
    String showInputDialog(Component parent, String message, String defaultValue);
    
    /**
     * Reports whether this provider offers a class chooser; the JOptionPane implementation returns
     * false.
     */
    boolean isClassChooserAvailable();
    
}
