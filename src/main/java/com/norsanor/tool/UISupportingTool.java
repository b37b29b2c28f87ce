package com.norsanor.tool;

import com.norsanor.ui.component.UiComponent;
import com.norsanor.ui.swing.dialog.DialogPane;

import java.awt.Component;

/**
 * A tool offering user interface components.
 */
public interface UISupportingTool extends Tool, UiComponent {

    /**
     * If the tool's configuration GUI has been implemented, this method will
     * return a DialogPane object which can be used to establish a user interaction.
     */
    public DialogPane getConfigurationPane ();

    /**
     * If the tool's runtime display has been implemented, this method will
     * return a DialogPane object showing the tool's runtime output.
     */
    public DialogPane getRuntimePane ();

    /**
     * Returns an additional logging component or <code>null</code> if this tool has none.
     */
    public Component getAdditionalLoggingComponent ();

    /**
     * Checks if this tool has an implementation of the {@link #getConfigurationPane()} or not.
     * @return <code>true</code> if the tool can be configured, or <code>false</code>
     * if it cannot be configured.
     */
    public boolean supportsConfigurationPanel ();

    /**
     * Checks if this tool has an implementation of the {@link #getRuntimePane()} or not.
     * @return <code>true</code> if the tool has a runtime pane, or <code>false</code>
     * otherwise.
     */
    public boolean supportsRuntimePanel ();    
}
