package com.norsanor.ui.action;

/**
 * Defines a target for an action object.
 */
public interface ActionTarget {
    /** Defines the name of the target property */
    public static final String PROPERTY_NAME = "actionTarget";

    /**
     * Handle the actino request with the given command.
     *
     * @param command the action command to execute.
     *
     * @return <code>true</code> if the action has been performed,<br>
     * 		   <code>false</code> if the argument object did not match
     * 		   a know action.
     */
    public boolean performAction(String command);
}
