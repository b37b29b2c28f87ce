package com.norsanor.ui.swing;

import com.norsanor.ui.swing.dialog.DialogPane;

import javax.swing.event.ChangeListener;

/**
 * Dialog pane that lets callers register to receive events
 * indicating a change in its context.
 */
public interface RecallingDialogPane extends DialogPane {
    /**
     * Allows caller to register to receive events indicating change in the dialog's context.
     * @param listener
     */
    public void addChangeListener(ChangeListener listener);
    /**
     * @see RecallingDialogPane#addChangeListener(ChangeListener)
     * @param listener
     */
    public void removeChangeListener(ChangeListener listener);
}
