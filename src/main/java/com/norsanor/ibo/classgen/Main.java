/*
 * Runs a database-driven class generator, either as a command-line tool or through a Swing wizard.
 * main stores the raw arguments and passes them to internalMain. executeTool builds a
 * ProjectContext from the shared Parameters object (the inherited params) and then takes one of
 * two paths: in GUI mode it opens the wizard and exits the JVM, and in headless mode it loads a
 * required project file and runs MainCore. getRuntimePane parses the stored arguments into that
 * same Parameters object before it builds a context and a non-standalone wizard. A project file
 * path is tried first on the file system and then as a system classpath resource.
 */
package com.norsanor.ibo.classgen;

import com.norsanor.cmdline.CommandLine;
import com.norsanor.cmdline.HelpOption;
import com.norsanor.cmdline.Option;
import com.norsanor.cmdline.ParameterOption;
import com.norsanor.cmdline.SimpleOption;
import com.norsanor.cmdline.VerboseOption;
import com.norsanor.ibo.classgen.gui.CGWizard;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.classgen.io.xml.XMLProjectReader;
import com.norsanor.license.Edition;
import com.norsanor.license.LicenseManager;
import com.norsanor.license.LicenseManagerFactory;
import com.norsanor.message.ToolMessage;
import com.norsanor.storage.StorageException;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.impl.ibo.AbstractTool;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.swing.dialog.DialogPane;

import java.io.File;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.event.ChangeListener;

public class Main extends AbstractTool {
    
    public static final String TOOL_NAME = "classgen";
    private Parameters parameters;
    /**
     * Filled only by main, so an instance created any other way parses an empty argument list in
     * getRuntimePane.
     */
    private String[] commandLineArgs = new String[0];

    public Main() {
    }

    public String getName() {

        return getClass().getName();
    }

    public static void main(String[] args) {
        Main m = new Main();
        m.commandLineArgs = args;
        try {
            m.internalMain(args);
        } catch (Exception e) {
            // Only the message of the caught exception is carried into the RuntimeException; the
            // original exception is not attached as its cause.
            throw new RuntimeException(e.getMessage());
        }
    }
    
    private final void checkLicense() {
        try {
            LicenseManagerFactory lmf = new LicenseManagerFactory();
            LicenseManager lm = lmf.getLicenseManager();
            
            // Validates this tool's license key at the enterprise edition level; any Throwable,
            // including errors, is rethrown as a RuntimeException that carries its message in
            // brackets.
            lm.validate("ibo.classgen", Edition.TYPE_ENTERPRISE);
        } catch (Throwable ex) {
            throw new RuntimeException("License not valid. Please contact sales@vendor.example [" + ex.getMessage() + "]");
        }
    }

    public String getIdentifyingToolName() {
        return TOOL_NAME;
    }

    /**
     * Created lazily and kept, so every call returns the same Parameters instance.
     */
    public ToolConfiguration createParameterObject() {
        if (parameters == null) {
            parameters = new Parameters();
        }
        
        return parameters;
    }

    public boolean performActionAndInformChangeListener(final String actionCommand, final ChangeListener changeListener) {
        
        throw new UnsupportedOperationException("not implemented yet");
    }
    
    protected Class getParameterObjectClass() {
        return Parameters.class;
    }

    protected void runLicenseCheck() {
        checkLicense();
    }

    protected void executeTool() {
        try {

            // Casts the inherited params to Parameters, the type that getParameterObjectClass
            // declares.
            Parameters param = (Parameters) params;
            XMLProjectReader reader = new XMLProjectReader();
            // The reader is initialised before any loadProjectContext call on it.
            reader.init();
            ProjectContext projectContext = new ProjectContext(getToolContext().getClassLoader(), getToolContext(), param);
            if (param.isUsingGUI()) {
                initProjectContext(param, reader, projectContext);
                getToolContext().sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "Start GUI."));
                // The true flag differs from the false that getRuntimePane passes; the JVM is
                // ended right after the wizard is constructed.
                CGWizard gui = new CGWizard(projectContext, param, true);
                System.exit(0);
            } else {

                // Headless mode requires a project file path; this exception reaches the outer
                // catch, which reports it and rethrows it wrapped.
                if (param.getProjectConfigurationFile() == null) {
                    throw new ClassgenException(GlobalStrings.getMessage("message.config_file_not_found"));
                }
                try {

                    File configFile = new File(param.getProjectConfigurationFile());
                    if (!configFile.exists()) {
                        // Falls back to a system classpath resource; if none exists,
                        // getSystemResource returns null, and the resulting exception is caught
                        // below as a not-found warning.
                        configFile = new File(ClassLoader.getSystemResource(param.getProjectConfigurationFile()).toURI());
                    }
                    if (configFile.exists()) {
                        projectContext.printInfo(GlobalStrings.getMessage("message.loading_data_from_config_file") + " " + configFile.getPath());

                        reader.loadProjectContext(configFile, projectContext);
                        // Marks the context as loaded from a real file rather than from defaults,
                        // and records the file's absolute path.
                        projectContext.setDefaultConfigLoaded(false);
                        projectContext.setXMLFileName(configFile.getAbsolutePath());
                    }

                } catch (Exception e) {
                    // A failed load only warns, so generation still runs with whatever the context
                    // already holds.
                    projectContext.printWarning(GlobalStrings.getMessage("message.config_file_not_found") + "(" + param.getProjectConfigurationFile() + ")");
                }

                MainCore mc = new MainCore(this.getToolContext(), projectContext, param);
                mc.execute();
                this.getToolContext().sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, GlobalStrings.getMessage("message.class_generator_finished")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.getToolContext().sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE,
                    GlobalStrings.getMessage("error.execution") + ": [" + e.getClass().getName() + "] " + e.getMessage()));
            // The failure is printed and sent as an error message before it is rethrown, so
            // callers see both the report and the exception.
            throw new ClassgenException(GlobalStrings.getMessage("error.execution"), e);

        }
    }
    
    /**
     * Loads the project file the same way as the headless branch, but prints only the file name
     * instead of the path. It does nothing when no path is set.
     */
    private void initProjectContext(Parameters param, XMLProjectReader reader, ProjectContext projectContext) {
        if (param.getProjectConfigurationFile() != null) {
            try {

                File configFile = new File(param.getProjectConfigurationFile());
                if (!configFile.exists()) {
                    configFile = new File(ClassLoader.getSystemResource(param.getProjectConfigurationFile()).toURI());
                }
                if (configFile.exists()) {
                    projectContext.printInfo(GlobalStrings.getMessage("message.loading_data_from_config_file") + " " + configFile.getName());

                    reader.loadProjectContext(configFile, projectContext);
                    projectContext.setDefaultConfigLoaded(false);
                    projectContext.setXMLFileName(configFile.getAbsolutePath());
                }

            } catch (Exception e) {
                projectContext.printWarning(GlobalStrings.getMessage("message.config_file_not_found") + "(" + param.getProjectConfigurationFile() + ")");
            }
        }
    }

    public DialogPane getConfigurationPane(final boolean embedded) {
        return null;
    }

    protected ActionList getActionList() {
        
        return null;
    }

    public Action[] getActions() {
        
        return null;
    }

    public boolean supportsConfigurationPanel() {
        
        return true;
    }

    public boolean supportsRuntimePanel() {
        return true;
    }

    public DialogPane getConfigurationPane() {
        // Every call re-parses the arguments and builds a new context and wizard.
        return getRuntimePane();
    }

    public DialogPane getRuntimePane() {

        Option OPTION_HELP = new HelpOption();
        String PARAM__DST_PATH = "d";
        String PARAM__CONFIG_FILE = "c";
        String PARAM__USER_NAME = "user";
        String PARAM__PASSWORD = "pw";
        String PARAM__URL = "url";
        String PARAM__CONFIG = "dbconfig";
        String PARAM__ALIAS_DATABASE = "dbname";
        String PARAM__PRECISE = "precise";
        String X_PARAM__HELP = "X";
        String PARAM__CLASS_PATH = "cp";
        String X_PARAM__STACKTRACE = "Xstacktrace";
        String PARAM__START_GUI = "nogui";
        Option OPTION_VERBOSE = new VerboseOption();
        
        
        CommandLine cmdLine = new CommandLine(0, Integer.MAX_VALUE);
        cmdLine.getOptions().add(OPTION_VERBOSE);
        cmdLine.getOptions().add(OPTION_HELP);
        cmdLine.getOptions().add(new ParameterOption(PARAM__CLASS_PATH, 1, 1));
        cmdLine.getOptions().add(new ParameterOption(PARAM__DST_PATH, 1, 1));
        cmdLine.getOptions().add(new ParameterOption(PARAM__CONFIG_FILE, 1, 1));
        cmdLine.getOptions().add(new SimpleOption(X_PARAM__HELP));
        cmdLine.getOptions().add(new ParameterOption(PARAM__CONFIG, 1, 1));
        cmdLine.getOptions().add(new ParameterOption(PARAM__ALIAS_DATABASE, 1, 1));
        cmdLine.getOptions().add(new ParameterOption(PARAM__USER_NAME, 1, 1));
        cmdLine.getOptions().add(new ParameterOption(PARAM__PASSWORD, 1, 1));
        cmdLine.getOptions().add(new ParameterOption(PARAM__URL, 1, 1));
        cmdLine.getOptions().add(new SimpleOption(PARAM__PRECISE));
        cmdLine.getOptions().add(new SimpleOption(PARAM__START_GUI));
        SimpleOption sopt = new SimpleOption(X_PARAM__STACKTRACE);
        sopt.setExpert(true);
        cmdLine.getOptions().add(sopt);
        
        // Parsing writes into the shared params, so values set here are overridden only when an
        // option is present.
        cmdLine.parse(commandLineArgs);
        
        // Each option value is read as a String array and only its first element is used.
        if (cmdLine.isSet(PARAM__CONFIG_FILE)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__CONFIG_FILE);
            // A null or empty value leaves any project file already set on params unchanged.
            if (dirs[0] != null && !dirs[0].equals("")) {
                ((Parameters) params).setProjectConfigurationFile(dirs[0]);
            }
        }

        String __cfgFile = null;
        String __cfgAlias = null;

        if (cmdLine.isSet(PARAM__CONFIG)) {
            __cfgFile = ((String[]) cmdLine.getValue(PARAM__CONFIG))[0];
        }
        if (cmdLine.isSet(PARAM__ALIAS_DATABASE)) {
            __cfgAlias = ((String[]) cmdLine.getValue(PARAM__ALIAS_DATABASE))[0];
        }

        ((Parameters) params).loadDBConfiguration(__cfgFile, __cfgAlias);
        // With no -dbname alias, the loaded connection counts as the default. MainCore then
        // replaces it with the project's connection name, while a command-line alias disables that
        // replacement.
        if (__cfgAlias == null) {
            ((Parameters) params).setDefaultConnectionLoaded(true);
        } else {
            ((Parameters) params).setDefaultConnectionLoaded(false);
        }

        if (cmdLine.isSet(X_PARAM__STACKTRACE)) {
            ((Parameters) params).setStackTrace(true);
        }

        if (cmdLine.isSet(PARAM__CLASS_PATH)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__CLASS_PATH);
            ((Parameters) params).setClassPath(dirs[0]);
        }

        if (cmdLine.isSet(PARAM__DST_PATH)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__DST_PATH);
            if (dirs[0] != null && !dirs[0].equals("")) {
                ((Parameters) params).setDestinationPath(dirs[0]);
            }
        }
        if (cmdLine.isSet(PARAM__USER_NAME)) {
            ((Parameters) params).setUserName(((String[]) cmdLine.getValue(PARAM__USER_NAME))[0]);
        }
        if (cmdLine.isSet(PARAM__PASSWORD)) {
            ((Parameters) params).setPassword(((String[]) cmdLine.getValue(PARAM__PASSWORD))[0]);
        }
        if (cmdLine.isSet(PARAM__URL)) {
            ((Parameters) params).setUrl(((String[]) cmdLine.getValue(PARAM__URL))[0]);
        }
        
        // Set in both branches, so a value left from an earlier call does not persist.
        if (cmdLine.isSet(PARAM__PRECISE)) {
            ((Parameters) params).setPrecise(true);
        } else {
            ((Parameters) params).setPrecise(false);
        }

        // -- Prepare project context.
        ProjectContext pContext = new ProjectContext(getToolContext().getClassLoader(), getToolContext(), (Parameters) params);
        // Starts from the raw argument; initProjectContext replaces it with the absolute path when
        // the file is found.
        pContext.setXMLFileName(((Parameters) params).getProjectConfigurationFile());
        XMLProjectReader reader = new XMLProjectReader();
        try {
            reader.init();
        } catch (StorageException e) {
            throw new ClassgenException("Error reading XML configuration (reader initilazation faild).", e);
        }
        this.initProjectContext((Parameters) params, reader, pContext);
        // Runs after the project file is loaded, so a connection chosen with -dbconfig or -dbname
        // overrides the connection name from that file.
        if (__cfgFile != null || __cfgAlias != null) {
            pContext.setConnectionName(((Parameters) params).getConnectionConfiguration().getName());
        }
        // Built with false, and only its runtime pane is handed back to the framework.
        CGWizard wizard = new CGWizard(pContext, (Parameters)params, false);

        return wizard.getRuntimePane();
    }
        
    public ImageIcon getDisplayIcon() {

        return ImageLoader.getImage("com/norsanor/ibo/classgen/gui/resources/classgen16.gif");
    }

    public String getDisplayName() {
        return GlobalStrings.getMessage("tool.name");
    }
}
