package com.norsanor.ui.swing;

import java.awt.SystemColor;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Changes title colour of the JTabbed pane as it is selected 
 */
public class InteractiveJTabbedPane extends JTabbedPane implements ChangeListener {

    private static final long serialVersionUID = 7746144569302358923L;
    
    private int lastSelectedIndex= -1;

    public InteractiveJTabbedPane() {
        addChangeListener(this);
    }
    /**
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        // Any exception here is swallowed so a selection change never fails. The previous index
        // is checked against the tab count because removing tabs can leave it out of range.
        try {
            // The previous tab gets its normal colour back before the new selection is
            // highlighted.
            if (lastSelectedIndex > -1 && lastSelectedIndex < getTabCount() && getComponent(lastSelectedIndex) != null) setForegroundAt(lastSelectedIndex, SystemColor.controlText);
            lastSelectedIndex = getSelectedIndex();
            if (lastSelectedIndex > -1 && getComponent(lastSelectedIndex) != null) setForegroundAt(lastSelectedIndex, SystemColor.activeCaption);
        } catch (Exception ex) {        	
        }
    }

}
