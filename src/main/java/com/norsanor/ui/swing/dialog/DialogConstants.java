package com.norsanor.ui.swing.dialog;

/**
 * Constants for generic dialog usage.
 * 
 * 
 */
public interface DialogConstants {

	/**
	 * Result cancel.
	 */
	public static final int RESULT_CANCEL = 0;
	
	/**
	 * Result ok.
	 */
	public static final int RESULT_OK = 1;
	
	/**
	 * Result close.
	 */
	public static final int RESULT_CLOSE = 2;
	
	/**
	 * Result finish.
	 */
	public static final int RESULT_FINISH = 3;
	
	/**
	 * Result run.
	 */
	public static final int RESULT_RUN = 4;
	
	/**
	 * Result save.
	 */
	public static final int RESULT_SAVE = 5;
	
	/**
	 * Result custom values.
	 */
	public static final int RESULT_USER = 100;
	
	/**
	 * Layout. The buttons are on the right.
	 */
	public static final int LAYOUT_BUTTONS_RIGHT = 0;
	
	/**
	 * Layout. The buttons are on the bottom.
	 */
	public static final int LAYOUT_BUTTONS_BOTTOM = 1;
	
	/**
	 * Mode ok.
	 */
	public static final int MODE_OK = 0;
	
	/**
	 * Mode ok cancel.
	 */
	public static final int MODE_OK_CANCEL = 1;
	
	/**
	 * Mode close.
	 */
	public static final int MODE_CLOSE = 2;
	
	/**
	 * Mode wizard.
	 */
	public static final int MODE_WIZARD = 3;
	
	/**
	 * Mode process.
	 */
	public static final int MODE_PROCESS = 4;
	
	/**
	 * Mode process with start and stop buttons.
	 */
	public static final int MODE_EXT_PROCESS = 5;
	
	/**
	 * Run an external tool.
	 * The dialog does not close automatically on the run action.
	 */
	public static final int MODE_RUN_TOOL = 6;
	
	/**
	 * Action cancel for cancel button.
	 */
	public static final String ACTION_CANCEL = "cancel";
	
	/**
	 * Action ok for ok button.
	 */
	public static final String ACTION_OK = "ok";
	
	/**
	 * Action close for close button.
	 */
	public static final String ACTION_CLOSE = "close";
	
	/**
	 * Action next.
	 */
	public static final String ACTION_NEXT = "next";
	
	/**
	 * Action previous.
	 */
	public static final String ACTION_PREVIOUS = "previous";
	
	/**
	 * Action finish.
	 */
	public static final String ACTION_FINISH = "finish";
	
	/**
	 * Action start.
	 */
	public static final String ACTION_START = "start";
	
	/**
	 * Action run.
	 */
	public static final String ACTION_RUN = "run";
	
	/**
	 * Action stop.
	 */
	public static final String ACTION_STOP = "stop";
	
	/**
	 * Action help.
	 */
	public static final String ACTION_HELP = "help";	
	
	/**
	 * Action save.
	 */
	public static final String ACTION_SAVE = "save";
}
