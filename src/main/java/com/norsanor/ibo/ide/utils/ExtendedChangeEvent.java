package com.norsanor.ibo.ide.utils;

import javax.swing.event.ChangeEvent;

/**
 * Extended change event for action command property storing.
 */
public class ExtendedChangeEvent extends ChangeEvent {
	/**
	 * Changing this value breaks deserialization of events serialized before the change.
	 */
	private static final long serialVersionUID = 5694760007530849978L;
	/**
	 * Mutable after construction and may be null; there is no check on it.
	 */
	private String actionCommand;
	
    public ExtendedChangeEvent(Object source, String actionCommand) {
        super(source);
        this.actionCommand = actionCommand;
    }
    
    /**
     * Gets the current action command.
     * @return current action command
     */
    public String getActionCommand() {
        return actionCommand;
    }
    
    /**
     * Sets action command property.
     * @param actionCommand new action command
     */
    public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}
}
