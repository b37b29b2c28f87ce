package com.norsanor.tool;

import java.io.File;

/***
 * Declares a tool's configuration settings.
 */
public interface ToolConfiguration {
    
    /**
     * The character used to separate path segments.
     */
    public static final char PATH_SEPARATOR = ';';
    
    /**
     * The character used to separate path segments.
     */
    public static final char PATH_SEPARATOR_CHAR = ';';
    
    /**
     * The string used to separate path segments.
     */
    public static final String PATH_SEPARATOR_STRING = ";";


    /**
     * Property key for the time measurement setting.
     */
    public static final String KEY_X_PARAM__TIME = "time-measure";

    /**
     * Extended parameter enabling stack traces.
     */
    public static final String X_PARAM__STACKTRACE = "Xstacktrace";

    /**
     * Extended parameter enabling time measurement.
     */
    public static final String X_PARAM__TIME = "Xtime";
    
    /**
     * Persists the configuration data.
     */
    public void store ();
    
    /**
     * Returns <b>true</b> if the tool handled by this configuration is
     * using a graphical user interface.
     */
    public boolean isUsingGUI ();
    
    /**
     * Sets whether the tool handled by this configuration uses a graphical
     * user interface.
     */
    public void setUseGUI (boolean useGUI);
    
    /**
     * Sets the stack trace flag of the configuration object.
     *
     * @param stackTraceFlag parameter to set.
     */
    public void setStackTrace(boolean stackTraceFlag);

    /**
     * Checks if all necessary parameter for this tool are set.
     *
     * @param toolContext the tool's context to communicate the result to the
     *         parent.
     */
    public void checkParameter (ToolContext toolContext);
    
    /**
     * Returns the stack trace flag.
     */
    public boolean isStackTrace();
    
    /**
     * Set the flag to measure the time the tool needed to run.
     *
     * @param timeMeasure <code>true</code> if the tool must measure its execution time.
     */
    public void setTimeMeasure(boolean timeMeasure);

    /**
     * Returns <code>true</code> if this tool has to measure its execution time.
     */
    public boolean isTimeMeasure();
    
    /**
     * Sets the use of the project source path or the path provided
     * by the tool's configuration.
     * 
     * @param useProjectSourcePath <code>true</code> means use the project source path.
     *  <code>false</code> means use the path provided and configured by the tool.
     */
    public void setUseProjectSourcePath(boolean useProjectSourcePath);

    /**
     * Returns <code>true</code> if the tool must use the project source path. 
     * 
     * @see #setUseProjectSourcePath
     */
    public boolean isUsingProjectSourcePath();
    
    /**
     * Returns the parameter factory, which can be used to create the
     * tool configuration's parameter object.
     * @return the parameter factory's instance.
     */
    public ParameterFactory getParameterFactoryInstance();

    /**
     * Returns the source path. There may be several path segments provided.
     * These segments have to be separated by the {@link #PATH_SEPARATOR} character.
     */
    public String getSourcePath();

    /**
     * Sets the source path. There may be several path segments provided.
     * These segments have to be separated by the {@link #PATH_SEPARATOR} character.
     */
    public void setSourcePath(String sourcePath);

    /**
     * Returns the source path segments as file array.
     */
    public File[] getSourcePathSegmentsAsFile();
    
    /**
     * Returns the end tool is running message.
     *
     * @return a string message.
     */
    public abstract String getEndOfRunningMessage();

    /**
     * Returns the message displaying the tool's execution time.
     * @param timeInSeconds the execution time.
     * @return the message.
     */
    public abstract String getEndOfTimeMeasurementMessage(long timeInSeconds);

    /**
     * Sets the destination path of this configuration object.
     * @param destinationPath the destination path.
     */
    public void setDestinationPath (String destinationPath);

    /**
     * Returns the destination path as string.
     * @return the destination path as String.
     */
    public String getDestinationPath ();

    /**
     * Returns the message level. Messages are only generated up to this level.
     * 
     * @return The message level (limit).
     */
    public int getMessageLevel();
    
    /**
     * A setter for the message level.
     * @see #getMessageLevel()
     * @param messageLevel The message level to be set by caller.
     */
    public void setMessageLevel(int messageLevel);
    
    
}
