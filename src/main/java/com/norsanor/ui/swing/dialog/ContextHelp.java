package com.norsanor.ui.swing.dialog;

/**
 * A ContextHelp is responsible of displaying help window for the current situation.
 * The interface is intended for user dialogs in conjunction with dialog panes.
 * 
 */
public interface ContextHelp {
	
	/**
	 * Show requested help.
	 */
	void showHelp();

}
