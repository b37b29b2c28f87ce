package com.norsanor.tool;

/**
 * The leading dot makes the folder hidden on Unix-like systems.
 */
public interface ProjectConstants {
    
    /**
     * Name of the folder holding the user preferences.
     */
    public static final String USER_PREFERENCE_FOLDER_NAME = ".intellibo";
}
