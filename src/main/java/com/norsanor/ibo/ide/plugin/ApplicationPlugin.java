/*
 * Defines a plugin that is given the application context and has a boolean-returning execute step.
 */
package com.norsanor.ibo.ide.plugin;

import com.norsanor.ibo.ide.ApplicationContext;
import com.norsanor.plugin.Plugin;

public interface ApplicationPlugin extends Plugin {
    void setApplicationContext(ApplicationContext applicationContext);
    boolean execute();
}
