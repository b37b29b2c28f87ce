/*
 * Receives status bar section events; each method is passed a StatusBarDataEvent describing the
 * affected sections.
 */
package com.norsanor.ui.swing.event;

import java.util.EventListener;

public interface StatusBarDataListener extends EventListener
{
    void sectionsChanged(StatusBarDataEvent event);
    void sectionsAdded(StatusBarDataEvent event);
    void sectionsRemoved(StatusBarDataEvent event);
}
