package com.norsanor.tool;

/**
 * Interface to standardize the start and control of a tool.
 */
public interface Tool extends Runnable {
    
    /**
     * Constant field. Tell the tool to show its configuration GUI (modal version).
     */
    public static final String TOOL_ACTION_CONFIGURE = "configure";
    
    /**
     * Constant field. Tell the tool to show its configuration GUI (non-modal version).
     */
    public static final String TOOL_ACTION_CONFIGURE_NONMODAL = "configure_nonmodal";
    
    /**
     * Constant field. Tell the tool to execute.
     */
    public static final String TOOL_ACTION_EXECUTE = "execute";
    
    /**
     * Constant field. Requests the tool to perform its default action.
     * The tool decides (by itself or by user interaction) what to do in this case.
     */
    public static final String TOOL_ACTION_DEFAULT = "default";
    
    /**
     * Constant field. Tell the tool to save its configuration.
     */
    public static final String TOOL_SAVE_CONFIGURATION = "save_configuration";
    
    /**
     * Returns the short name of this tool.
     * @return The tool's name.
     */
    public String getIdentifyingToolName ();

    /**
     * Sets the tool's context.
     *
     * @param toolContext the context to set so this object can call the caller.
     */
    public void setToolContext (ToolContext toolContext);

    /**
     * Returns the tool's context.
     *
     * @return the tool's context.
     */
    public ToolContext getToolContext ();
        
    /**
     * Main work for Tool interface. Uses the configuration handed in and
     * executes the tool.
     */
    public void run();
    
    /**
     * Returns the tool's configuration.
     */
    public ToolConfiguration getConfiguration();
    
    /**
     * Sets the tool's configuration.
     */
    public void setConfiguration(ToolConfiguration config);
    
    /**
     * Creates a new ToolConfiguration object, unique to the tool and returns it.
     * @return The created parameter object for this tool.
     */
    public ToolConfiguration createParameterObject();
    
    /**
     * Performs the given action on a tool, possibly influcencing the
     * content given by {@link #setConfiguration(ToolConfiguration)}.
     * Action constants:
     * <ul>
     * <li>{@link #TOOL_ACTION_CONFIGURE} Displays the tool's GUI as a modal dialog.</li>
     * <li>{@link #TOOL_ACTION_CONFIGURE_NONMODAL} Displays the tool's GUI as a non
     * modal dialog.</li>
     * <li>{@link #TOOL_ACTION_DEFAULT} Indicates that the tool should execute
     * the default action.</li>
     * </ul>
     * @param action The action constant.
     * @return true if the action is supported, false otherwise.
     */
    public boolean performAction(String action);
}
