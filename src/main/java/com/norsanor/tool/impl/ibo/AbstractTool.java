/*
 * Runs a tool either from the command line through internalMain or as a project-editor plugin
 * through performAction. internalMain builds a ToolContext and reads the configuration from the
 * arguments. It then either shows a configuration dialog (GUI mode) or calls run directly, and it
 * always ends the JVM with exit code 0 or 1. run checks the configuration held in params, may swap
 * in the project search path, calls the subclass's executeTool, puts the source path back and
 * reports timing and completion. params and toolContext are shared state that setConfiguration,
 * setToolContext and setProjectEditorContext replace, and subclasses supply the parameter object,
 * panes, actions and executeTool.
 */
package com.norsanor.tool.impl.ibo;

import com.norsanor.logging.LogHelper;
import com.norsanor.message.ToolMessage;
import com.norsanor.plugin.Plugin;
import com.norsanor.plugin.PluginException;
import com.norsanor.plugin.ProjectEditorPlugin;
import com.norsanor.plugin.ToolPluginEvent;
import com.norsanor.plugin.ToolPluginListener;
import com.norsanor.plugin.ibo.ProjectEditorContext;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.message.Message;
import com.norsanor.provider.message.MessageProvider;
import com.norsanor.provider.project.ProjectServiceProvider;
import com.norsanor.provider.ui.LookAndFeelProvider;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ExtendedToolConfiguration;
import com.norsanor.tool.MessageFilter;
import com.norsanor.tool.MessageTypeFilter;
import com.norsanor.tool.Tool;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.ToolConfigurationFactory;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.UISupportingTool;
import com.norsanor.tool.context.DefaultToolContext;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;
import com.norsanor.ui.logging.swing.ScrollableTextAreaAppender;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DialogConstants;
import com.norsanor.ui.swing.dialog.DialogPane;
import com.norsanor.ui.swing.dialog.WizardPane;
import com.norsanor.util.StringUtils;
import com.norsanor.util.Strings;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.PrintStream;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Appender;
import org.apache.log4j.MDC;

public abstract class AbstractTool implements ProjectEditorPlugin, ActionTarget {

    /**
     * Created lazily by either getter below; both getters use this one instance, so the component
     * and the appender always belong to the same text area.
     */
    private ScrollableTextAreaAppender scrollableTextAreaAppender;
    protected ToolContext toolContext;
    private ProjectEditorContext projectEditorContext;
    protected ToolConfiguration params;

    /**
     * The first call of either getter creates the appender, so the two getters can be called in
     * any order.
     */
    public Component getAdditionalLoggingComponent() {
        if (scrollableTextAreaAppender == null) {
            scrollableTextAreaAppender = new ScrollableTextAreaAppender();
        }
        return scrollableTextAreaAppender.getVisibleComponent();
    }

    /**
     * Component or appender references returned earlier keep pointing at the previous instance;
     * internalMain calls this before getAdditionalLoggingAppender so the new context logs into the
     * new text area.
     */
    public void setAdditionalLoggingComponent(ScrollableTextAreaAppender val)
    {
        scrollableTextAreaAppender = val;
    }
    public Appender getAdditionalLoggingAppender() {
        if (scrollableTextAreaAppender == null) {
            scrollableTextAreaAppender = new ScrollableTextAreaAppender();
        }
        return scrollableTextAreaAppender;
    }

    /**
     * Called many times in this class, not only for a configuration: run, setConfiguration and
     * internalMain also use its result just to reach getParameterFactoryInstance for type checks
     * and loading.
     */
    public abstract ToolConfiguration createParameterObject();

    /**
     * Creates a default configuration when params is still null, unlike getConfiguration, which
     * returns params as it is.
     */
    public final ToolConfiguration getParams() {
        if (params == null) {
            params = createParameterObject();
        }
        return params;
    }

    public final ToolContext getToolContext() {
        return toolContext;
    }

    /**
     * Command-line entry point. Loading D by name runs its static block, which registers D with
     * LogHelper before setDebug is called on its logger name.
     */
    protected void internalMain(String[] args) {
        try {
            Class.forName("com.norsanor.tool.impl.ibo.D");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        LogHelper.setDebug(D.IBO_TOOL, true);
        // This first context logs to the IBO.TOOL logger and receives the messages from
        // command-line parsing.
        toolContext = new DefaultToolContext(LogHelper.getLogger(D.IBO_TOOL));
        // Read in the catch block to decide whether to print the stack trace, so it is set as soon
        // as the arguments have been parsed.
        boolean stack = false;
        MessageFilter mf=null;
        // Saved before anything else runs so the error path can point both System.out and
        // System.err back at it.
        PrintStream orig = System.out;

        params = null;
        try {
            params = ToolConfigurationFactory.getToolConfigFromCommandLine((ExtendedToolConfiguration) createParameterObject(),
                                                      args, toolContext);
            if (params != null) {
                stack = params.isStackTrace();
            }
            // When parsing yields null, neither the GUI nor run starts and the method falls
            // through to exit code 0.
            if (params != null) {

                // GUI mode replaces the command-line values with the configuration stored in the
                // user repository. A look-and-feel failure is ignored, and messages go to the
                // text-area appender from then on.
                if (params.isUsingGUI()) {
                    try {
                        ((LookAndFeelProvider)ProviderManagerFactory.getProviderManager().getProvider("lookandfeelprovider")).initDefaultLookAndFeel();
                    } catch (ProviderException e) {
                    }
                    setAdditionalLoggingComponent(new ScrollableTextAreaAppender());
                    toolContext = new DefaultToolContext(getAdditionalLoggingAppender(), true);
                    params = this.createParameterObject().
                             getParameterFactoryInstance().fromUserRepository(toolContext);

                    // When the repository yields nothing, a default configuration is used and the
                    // user is warned through the new text-area context.
                    if (params == null) {
                        params = (AbstractIboToolParameter)
                                 ToolConfigurationFactory.getToolConfig((ExtendedToolConfiguration)createParameterObject());
                        toolContext.sendMessage(new DefaultToolMessage(
                                ToolMessage.WARNING_MESSAGE,
                                Strings.getString(getClass(),
                                                  "userRepParamsCouldNotBeLoaded.text")));
                    }
                    // The filter takes its level from the configuration just loaded, not from the
                    // command line.
                    toolContext.setMessageFilter(new MessageTypeFilter(
                            params.getMessageLevel()));
                    // show the configuration pane
                    ImageIcon ic = getDisplayIcon();
                    Image image = null;
                    if (ic != null) {
                        image = ic.getImage();
                    }
                    DialogPane dlgPane = getConfigurationPane();
                    int retValue = 0;
                    // A wizard pane runs through the dialog service. Only RESULT_FINISH stores the
                    // configuration, turns GUI use off and executes the tool via
                    // performAction("execute"). Any other pane is shown in MODE_RUN_TOOL with the
                    // tool icon's image, or with null when there is no icon.
                    if (dlgPane instanceof WizardPane) {
                        retValue = ((DialogServiceProvider) ProviderManagerFactory.
                                getProviderManager().
                                getProvider("dialog_service")).
                                   showPane(dlgPane,
                                            DialogConstants.MODE_WIZARD);
                        if (retValue == DialogConstants.RESULT_FINISH) {
                            D.info(D.IBO_TOOL, "Config Panel Result FINISH");
                            getConfiguration().store();
                            getConfiguration().setUseGUI(false);
                            this.performAction("execute");
                        }

                    }
                    else {
                        ((DialogServiceProvider) ProviderManagerFactory.
                                    getProviderManager().
                                    getProvider("dialog_service")).
                                   showPane(image, dlgPane, DialogConstants.MODE_RUN_TOOL);
                    }
                }
                else
                    this.run();
            }
            // Reached after the dialog returns or run completes. The GUI path exits with 0 even
            // when execution failed, because executeToolPlugin catches its own exceptions; an
            // exception from run in the command-line path goes to the catch block and gives exit
            // code 1.
            System.exit(0);
        }
        catch (Exception e) {
            // Error path: a plain context and the standard appender replace whatever was set up,
            // and the saved stream is restored for both out and err. The error is then reported,
            // with its stack trace included when the configuration asked for it.
            toolContext = new DefaultToolContext();
            toolContext.setMessageFilter(mf);
            LogHelper.installStandardAppender(); //just for fallback for initialization errors!!!
            System.setOut(orig);
            System.setErr(orig);
            toolContext.sendMessage(new DefaultToolMessage(
                    ToolMessage.ERROR_MESSAGE, e, stack));
            if (stack) {
                e.printStackTrace();
            }
            System.exit(1);
        }
    }

    public final void setToolContext(ToolContext newToolContext) {
        this.toolContext = newToolContext;
    }

    protected abstract Class getParameterObjectClass();

    protected abstract void runLicenseCheck();

    /**
     * Requires a tool context. When the factory's type check rejects params, a null params is
     * replaced by a default object, while a non-null one of another type is only reported as an
     * error and the run goes on with it.
     */
    public void run() throws RuntimeException {
        if (toolContext == null) {
            throw new IllegalArgumentException("Context object must not be null!");
        }
        if (!createParameterObject().getParameterFactoryInstance().checkParameterType(params)) {
                if (params != null) {
                    toolContext.sendMessage(new DefaultToolMessage(
                            ToolMessage.ERROR_MESSAGE,
                            "Configuration object not compatible: class="
                            + params.getClass().getName()));
                }
                else {
                    toolContext.sendMessage(new DefaultToolMessage(
                            ToolMessage.ERROR_MESSAGE,
                            "Tool Configuration not set, using default settings."));
                    params = createParameterObject();
                }
        }
        // The source path is saved first so that the project path substituted below can be put
        // back after executeTool.
        ToolConfiguration param = params;
        String originalSettingsSearchPath = param.getSourcePath();
        // Needs projectEditorContext, which only setProjectEditorContext assigns; without one (a
        // command-line run) the configured source path stays. For example, entries /a and /b
        // become "/a:/b" on Unix and join with ';' on Windows.
        if (param.isUsingProjectSourcePath() && projectEditorContext != null) {
            File[] defaultPath = projectEditorContext.getSearchPath();
            String[] pathEntries = new String[defaultPath.length];
            for (int i = 0; i < defaultPath.length; i++) {
                pathEntries[i] = defaultPath[i].getAbsolutePath();
            }
            params.setSourcePath(StringUtils.concat(pathEntries, File.pathSeparatorChar));
        }

        // Validation runs after the path substitution, so it sees the path the tool will actually
        // use.
        param.checkParameter(toolContext);

        // Taken after validation, so the reported time covers executeTool only.
        long allTime = System.currentTimeMillis();

        executeTool();
        // The configured path is restored only when executeTool returns normally; an exception
        // leaves the project path in the configuration.
        param.setSourcePath(originalSettingsSearchPath);
        // The configuration formats the elapsed milliseconds into the message, e.g. a run from
        // 1000 to 3500 ms passes 2500.
        if (param.isTimeMeasure()) {
            toolContext.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE,
                    param.getEndOfTimeMeasurementMessage(
                            System.currentTimeMillis()
                            - allTime)));
        }
        toolContext.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, param.getEndOfRunningMessage()));
    }

    protected abstract void executeTool();

    /**
     * The project context serves as the tool context too, and it is the only thing that lets run
     * use the project search path.
     */
    public void setProjectEditorContext(ProjectEditorContext ctx) {
        this.projectEditorContext = ctx;
        this.toolContext = ctx;
    }

    /**
     * "default" and "execute" run the tool, and "configure" shows a modal OK/Cancel dialog and
     * returns whether OK was pressed. "configure_nonmodal" returns true at once and tells the
     * listener on close, and "save_configuration" stores the configuration. Any other command, or
     * a configuration pane of null, gives false.
     */
    public final boolean performAction(String actionCommand,
                                ToolPluginListener listener) {
        if (actionCommand.equals("default") ||
            actionCommand.equals("execute")) {
            return executeToolPlugin(this, listener);
        }
        else if (actionCommand.equals("configure")) {
            DialogPane pane = getConfigurationPane(true);
            if (pane != null) {
                // Every change made in the pane triggers a configuration-changed publication
                // through the shared listener cl.
                pane.addChangeListener(cl);
                Component component = null;
                try {
                    // The project browser is used as the dialog parent when the project service
                    // provides it; any failure leaves the parent null.
                    component = ( (ProjectServiceProvider) (ProviderManagerFactory.
                                                            getProviderManager().
                                                            getProvider(
                            "project_service"))).
                                getBrowserAsComponent();
                }
                catch (Exception ex) {
                    // ignore, the dialog is shown without a parent component
                }
                BasicDialog dlg = BasicDialog.create(component,
                        pane.getTitle(), DialogConstants.MODE_OK_CANCEL);
                dlg.setUserPane(pane);
                // Only RESULT_OK counts as success, and the listener receives the same value that
                // is returned.
                boolean retValue = (dlg.showModal() == DialogConstants.RESULT_OK);
                if (listener != null) {
                    listener.pluginFinsihed(new ToolPluginEvent(this, retValue));
                }
                return retValue;

            }
        }
        else if (actionCommand.equals("configure_nonmodal")) {
            DialogPane pane = getConfigurationPane(true);
            System.out.println(getConfiguration().getMessageLevel());
            if (pane != null) {
                pane.addChangeListener(cl);
                Component component = null;
                try {
                    component = ( (ProjectServiceProvider) (ProviderManagerFactory.
                                                            getProviderManager().
                                                            getProvider(
                            "project_service"))).
                                getBrowserAsComponent();
                }
                catch (Exception ex) {
                    // ignore, the dialog is shown without a parent component
                }
                BasicDialog dlg = BasicDialog.create(component,
                        pane.getTitle(), DialogConstants.MODE_OK_CANCEL);
                dlg.setUserPane(pane);
                dlg.show();
                // The outcome reaches the listener only through this dispatcher when the dialog
                // window closes, since this method has already returned true.
                dlg.addWindowListener(new WindowListerListenerDispatcher(this,listener));
                return true;
            }
        }
        else if (actionCommand.equals("save_configuration")) {
            getConfiguration().store();
            return true;
        }
        return false;
    }


    /**
     * Same as the two-argument form with no listener, so no start, finish or abort events are
     * sent.
     */
    public final boolean performAction(String actionCommand) {
        return performAction(actionCommand, null);
    }

    /**
     * Marks that a change happened and publishes the configuration-changed message on every event,
     * not only the first.
     */
    private class ChangeListenerImpl implements ChangeListener {
        private boolean statechanged = false;

        public void stateChanged(ChangeEvent e) {
            statechanged = true;
            informListenerAboutConfigChange();
        }

        public boolean isStateChanged() {
            return statechanged;
        }
    }

    /**
     * Publishes an empty anonymous Message on the configuration-changed topic. When there is no
     * message provider nothing is sent, and a ProviderException is printed rather than rethrown,
     * so pane changes never fail because of messaging.
     */
    private void informListenerAboutConfigChange() {
        try {
            MessageProvider mp = (MessageProvider)ProviderManagerFactory.getProviderManager().getProvider("messageprovider");
            if (mp != null) {
                mp.createPublisher(mp.createTopic(com.norsanor.tool.impl.ibo.IboTopics.IBOTOOL_CONFIGURATION_HAS_CHANGED))
                        .publish(new Message(){});
            }
        } catch (ProviderException e) {
            e.printStackTrace();
        }
    }


    /**
     * One instance is shared by every pane this tool opens, so its changed flag covers all of
     * them.
     */
    ChangeListenerImpl cl = new ChangeListenerImpl();


    public static final String IBO_IDE_LOG4J_PROPERTIES_FILE_LOCATION =
            "/com/norsanor/ibo/ide/log4j.properties";

    /**
     * This method returns the pane with the various
     * configuration possibilities for the tool.
     */
    public abstract DialogPane getConfigurationPane(boolean configurationMode);

    /**
     * getConfiguration
     *
     * @return ToolConfiguration
     */
    public final ToolConfiguration getConfiguration() {
        // May return null, because unlike getParams it never creates a default.
        return params;
    }

    public Tool getTool() {
        return this;
    }

    /**
     * Looks up the "default" action in the subclass's action list, the same command performAction
     * treats as "execute".
     */
    public Action getDefaultAction() {
      return getActionList().getAction("default");
    }

    protected abstract ActionList getActionList();

    /**
     * This method sole purpose is to set a configuration. The given object
     * should be of the type which is returned by
     * <code>createParameterObject()</code>.
     * @param toolConfiguration ToolConfiguration
     */
    public final void setConfiguration(ToolConfiguration toolConfiguration) {
        //check for objects of different instance type
        if (!createParameterObject().getParameterFactoryInstance().
            checkParameterType(toolConfiguration) && toolConfiguration != null) {
            // null is accepted and clears the configuration; only a non-null object rejected by
            // the factory's type check throws.
            throw new IllegalArgumentException(
                    "The given ToolConfiguration object is not of the expected type");
        }
        this.params = (AbstractIboToolParameter) toolConfiguration;
    }

    /**
     * Runs at most one execution at a time: while ToolPluginExecutionThread reports a run in
     * progress, the user gets an information dialog and false is returned. Otherwise the tool runs
     * on the calling thread, and any Throwable is caught, reported and turned into false.
     */
    private boolean executeToolPlugin(Plugin plugin,
                                      ToolPluginListener listener) {
        if (ToolPluginExecutionThread.isRunning()) {
            try {
                ( (DialogServiceProvider) (ProviderManagerFactory.
                                           getProviderManager().
                                           getProvider("dialog_service"))).
                        showInformationDialog(null,
                                              Strings.
                                              getString(this.getClass(),
                        "message." + "pluginIsRunning"));
            }
            catch (ProviderException ex) {
                ex.printStackTrace();
            }
            return false;
        }
        if (plugin.getConfiguration() != null) {
            // Each execution sets the message level to INFO, overriding the level stored in the
            // configuration.
            plugin.getConfiguration().setMessageLevel(ToolMessage.INFO_MESSAGE);
        }
        try {
            Tool tool = plugin.getTool();
            // The tool receives this tool's context, which for a plugin is the project editor
            // context.
            tool.setToolContext(toolContext);
            // The log4j MDC topic is set only while debugging is on, using the display name for UI
            // tools and the identifying name otherwise.
            if (D.debugIBO_TOOL) {
                if (tool instanceof UISupportingTool) {
                    MDC.put("topic", ( (UISupportingTool) tool).getDisplayName());
                }
                else {
                    MDC.put("topic", tool.getIdentifyingToolName());
                }
            }
            D.info(D.IBO_TOOL,
                   new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE,
                                          Strings.getString(ToolPluginExecutionThread.
                    class,
                    "text" + '.' + "starting")));
            if (listener != null) {
                listener.pluginStarted(new ToolPluginEvent(plugin));
            }
            // A synchronous call, so "finished" is logged and the listener informed only after the
            // whole run, including executeTool, has returned.
            tool.run();
            D.info(D.IBO_TOOL,
                   new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE,
                                          Strings.getString(ToolPluginExecutionThread.
                    class,
                    "text" + '.' + "finished")));
            if (listener != null) {
                listener.pluginFinsihed(new ToolPluginEvent(plugin));
            }
            return true;
        }
        catch (Throwable ex) {
            // Failure is logged to standard output and to D.error, then sent as an implicit
            // message wrapping the cause in a PluginException, with the stack-trace flag taken
            // from the tool's configuration.
            System.out.println("execute tool: " + "ctx=" + toolContext + "; " +
                               "ex=" + ex);
            D.error("execute tool: " + "ctx=" + toolContext,
                    null, ex);
            toolContext.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE,
                    new PluginException(Strings.getString(ToolPluginExecutionThread.
                    class,
                    "text" + '.' + "error"), ex),
                                                           plugin.getTool().
                                                           getConfiguration().
                                                           isStackTrace()));
            if (listener != null) {
                listener.pluginAborted(new ToolPluginEvent(plugin));
            }
            return false;
        }
    }

    /**
     * Acts only on windowClosed and only when a listener was given. A BasicDialog source reports
     * success exactly when its result is RESULT_OK, and any other source reports false.
     */
    private class WindowListerListenerDispatcher implements WindowListener {
        private Plugin m_plugin;
        private ToolPluginListener m_listener;
        public WindowListerListenerDispatcher(Plugin plugin, ToolPluginListener listener) {
            m_plugin = plugin;
            m_listener = listener;
        }

        public void windowOpened(WindowEvent e) {
        }

        public void windowClosing(WindowEvent e) {
        }

        public void windowClosed(WindowEvent e) {
            if (m_listener != null) {
                if (e.getSource() instanceof BasicDialog) {
                    boolean retValue = (((BasicDialog)e.getSource()).getResult() == DialogConstants.RESULT_OK);
                    m_listener.pluginFinsihed(new ToolPluginEvent(m_plugin, retValue));
                    System.out.println(m_plugin.getConfiguration().getMessageLevel());

                }
                else {
                    m_listener.pluginFinsihed(new ToolPluginEvent(m_plugin, false));
                }
            }
        }

        public void windowIconified(WindowEvent e) {
        }

        public void windowDeiconified(WindowEvent e) {
        }

        public void windowActivated(WindowEvent e) {
        }

        public void windowDeactivated(WindowEvent e) {
        }
    }

}
