/*
 * Gives plugins the project editor's view of the project: its file, search and class paths, class
 * loader, per-plugin properties and a metadata provider that prefers models open in the editor.
 * executeToolPlugin starts a tool plugin on a ToolPluginExecutionThread only when no plugin thread
 * is running, after making sure an IBO project's tool has a configuration. Tool messages pass the
 * inherited shouldProcessMessage filter and are written to the logger supplied at construction.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.D;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.message.ToolMessage;
import com.norsanor.plugin.Plugin;
import com.norsanor.plugin.PluginToolContext;
import com.norsanor.plugin.ibo.ProjectEditorContext;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.project.IboProject;
import com.norsanor.tool.Project;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.context.AbstractToolContext;
import com.norsanor.tool.impl.ibo.PluginToolContextImpl;
import com.norsanor.tool.impl.ibo.ToolPluginExecutionThread;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DialogPane;
import com.norsanor.util.Strings;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ProjectEditorContextImpl extends AbstractToolContext implements ProjectEditorContext {

    // --- logger
    private Logger m_logger;

	/**
	 * Private, so outside code cannot create a context without an editor and a logger.
	 */
	private ProjectEditorContextImpl() {
	}

	private IBOProjectEditor projectEditor;
	private ToolConfiguration configuration;
	
	/**
	 * The logger is mandatory because sendMessage writes through it.
	 */
	public ProjectEditorContextImpl(IBOProjectEditor projectEditor, Logger logger) {
		this.projectEditor = projectEditor;
		if (logger == null) {
			throw new IllegalArgumentException("Logger must not be null");
		}
		m_logger = logger;
	}
	
	public File getProjectFile() {
		return projectEditor.getProject().getProjectFile();
	}
	
	public Project getProject() {
		return projectEditor.getProject();
	}
	
	public File[] getSearchPath() {
        return	((IBOProject)projectEditor.getProject()).getSearchPath();
    }

    public File[] getClassPath() {
        return	((IBOProject)projectEditor.getProject()).getClassPath();
    }
	
	public ClassLoader createClassLoader() {
        return ((IBOProject)projectEditor.getProject()).getClassLoader();
	}
	
	/**
	 * Each call creates a fresh provider, so its cache is not shared between callers.
	 */
	public RuntimeMetadataProvider createRuntimeMetadataProvider() {
		return new ProjectEditorMetadataProvider(projectEditor);
	}
	
	public Properties getPluginProperties(String pluginName) {
		return projectEditor.getProject().getPluginProperties(pluginName); 
	}
	
	public void setPluginProperties(String pluginName, Properties properties) {
		projectEditor.getProject().setPluginProperties(pluginName, properties);
	}

	public boolean executeToolPlugin(Plugin plugin) {
		// Only one tool plugin may run at a time; the user is told and false is returned. If the
		// dialog service cannot be obtained, the provider error is logged only while the IBO IDE
		// debug flag is on.
		if(ToolPluginExecutionThread.isRunning()) {
            try {
                ((DialogServiceProvider)ProviderManagerFactory.getProviderManager().getProvider(
                        "dialog_service")).showInformationDialog(
                        null, Strings.getString(getClass(), "message.pluginIsRunning"));
            } catch (ProviderException e) {
                if (D.debugIBO_IDE) {
                    D.debug(D.IBO_IDE, '[' + getClass().getName() + "] ", e);
                }
            }
            return false;
		}
		else {
            // The configuration step applies only to IBO projects; other projects start the plugin
            // with whatever configuration the tool already holds.
            if( getProject() instanceof IBOProject) {
                ToolConfiguration conf = ((IboProject)getProject()).getToolConfiguration(
                        plugin.getTool().getIdentifyingToolName());
                // With no stored configuration the tool's configure action runs and its result is
                // returned without starting the plugin. On success the new configuration is saved
                // as plugin properties under the tool's identifying name; on failure the tool's
                // configuration is cleared.
                if(conf == null) {
                    boolean returnValue = plugin.getTool().performAction("configure");
                    if(!returnValue) {
                        plugin.getTool().setConfiguration(null);
                    } else {
                        ((IboProject)getProject()).setPluginProperties(
                                plugin.getTool().getIdentifyingToolName(), 
                                plugin.getTool().getConfiguration());
                    }
                    return returnValue;
                }
                else {
                    plugin.getTool().setConfiguration(conf);
                }
            }
			// The thread gets a context built on the project class loader; start returns at once,
			// so true means launched, not finished.
			PluginToolContext context = new PluginToolContextImpl(createClassLoader(), plugin);
			ToolPluginExecutionThread thread = new ToolPluginExecutionThread(context, plugin, null);
			thread.start();
			return true;
		}
	}

	/**
	 * The modal dialog is parented to the editor component and titled by the pane; true only for
	 * OK, and false for a null pane.
	 */
	public boolean showPane(DialogPane pane) {
		if(pane != null) {
			BasicDialog dlg = BasicDialog.create(projectEditor.getEditorComponent(), pane.getTitle(), BasicDialog.MODE_OK_CANCEL);
			dlg.setUserPane(pane);
			return dlg.showModal() == BasicDialog.RESULT_OK;
		}
		else {
			return false;
		}
	}

    public int showPane(DialogPane pane, int buttons) {
        return 0;
    }

    public int showPane(Component parentComponent, DialogPane pane, int buttons) {
        return 0;
    }

    public int showPane(Image parentImage, DialogPane pane, int buttons) {
        return 0;
    }

    /**
     * Delegates to createClassLoader, so both return the project's class loader.
     */
    public ClassLoader getClassLoader() {
        return createClassLoader();
    }

    /**
     * Messages rejected by the inherited filter are dropped without notice.
     */
    public void sendMessage(ToolMessage message) {
        if (shouldProcessMessage(message)) {
            writeMessage(message, m_logger);
        }
    }

    public void setToolConfiguration(ToolConfiguration config) {
        configuration = config;
        
    }

    public ToolConfiguration getConfiguration() {
        return configuration;
    }
}
