package com.norsanor.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ActionTargetAction extends AbstractAction {
    private static final long serialVersionUID = -4548376054164207226L;

    /**
     * Perfoms the current action.
     *
     * @param evt The event that caused this event.
     */
    public void actionPerformed(ActionEvent evt) {
        // Command and target are the properties ActionList stores. Without a target the event is
        // ignored, and the result of performAction is dropped.
        ActionTarget target = (ActionTarget) getValue(ActionTarget.PROPERTY_NAME);

        if (target != null)
            target.performAction((String) getValue(Action.ACTION_COMMAND_KEY));
    }
}
