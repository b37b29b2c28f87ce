/*
 * Configuration for a plugin that exposes one integer message level.
 */
package com.norsanor.ibo.ide.plugin;

public interface PluginConfiguration {
    public int getMessageLevel();
}
