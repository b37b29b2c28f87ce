/*
 * Runs one plugin's tool on its own thread and reports how the run went. run obtains the tool from
 * the plugin, hands it the context, tells the optional listener it started, runs it, and then
 * either sends a finished message and reports success or sends an error message and reports an
 * abort. A class-wide counter shared by all instances, guarded by the class lock, tracks how many
 * of these threads are inside run, and isRunning exposes whether that count is above zero.
 */
package com.norsanor.tool.impl.ibo;

import com.norsanor.message.ToolMessage;
import com.norsanor.plugin.Plugin;
import com.norsanor.plugin.PluginException;
import com.norsanor.plugin.PluginToolContext;
import com.norsanor.plugin.ToolPluginEvent;
import com.norsanor.plugin.ToolPluginListener;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.Tool;
import com.norsanor.tool.UISupportingTool;
import com.norsanor.util.Strings;

import org.apache.log4j.MDC;

public class ToolPluginExecutionThread extends Thread {

    private PluginToolContext toolContext;
    private Plugin plugin;
    private ToolPluginListener listener;
    /**
     * Volatile so isRunning can read it without taking the class lock; it is written only while
     * that lock is held.
     */
    private static volatile boolean running = false;
    /**
     * Number of threads currently inside run; read and written only under the class lock.
     */
    private static int runningCount = 0;

    public ToolPluginExecutionThread(PluginToolContext toolContext, Plugin plugin, ToolPluginListener listener) {
        this.toolContext = toolContext; 
        this.plugin = plugin;
        this.listener = listener;
    }
    
    @Override
    public synchronized void run() {
        // The counter is incremented before any plugin code runs, so isRunning already reports
        // true while the tool is being set up.
        synchronized(ToolPluginExecutionThread.class) {
            runningCount++;
            running = true;
        }
        Tool tool = null;
        try {
            tool = plugin.getTool();
            tool.setToolContext(toolContext);
            
            // The MDC topic is filled before logging so the log line carries the tool's display
            // name, or its identifying name when the tool has no UI support.
            if(D.debugIBO_TOOL) {
                if(tool instanceof UISupportingTool)
                    MDC.put("topic",((UISupportingTool)tool).getDisplayName());
                else
                    MDC.put("topic",tool.getIdentifyingToolName());
                D.info(D.IBO_TOOL,new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, Strings.getString(getClass(),"text.starting")));
                
            }
            
            if(listener != null)
                listener.pluginStarted(new ToolPluginEvent(plugin));
            
            // The finished message and the success report below are reached only if this returns
            // normally; any Throwable goes to the abort path instead.
            tool.run();
            
            toolContext.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, Strings.getString(getClass(),"text.finished")));
            if(listener != null)
                listener.pluginFinsihed(new ToolPluginEvent(plugin,true));
        }catch(Throwable ex) {
            // The tool's configuration, if the tool was obtained, decides whether the stack
            // trace is included.
            toolContext.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, new PluginException(Strings.getString(getClass(),"text.error"),ex), tool != null && tool.getConfiguration().isStackTrace()));
            if(listener != null)
                listener.pluginAborted(new ToolPluginEvent(plugin, false));
        } finally {
            synchronized(ToolPluginExecutionThread.class) {
                // Runs even after a failure, so the count always drops. Example: two threads start
                // and the count is 2; the first ends and leaves 1, so running stays true; the
                // second ends and leaves 0, so running becomes false.
                running = --runningCount > 0;
            }
        }
    }

    public static boolean isRunning() {
        return running;
    }

}
