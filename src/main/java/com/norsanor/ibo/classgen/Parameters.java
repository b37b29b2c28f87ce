/*
 * Collects the classgen tool's run settings. fromCommandLine parses the options, loads the
 * database connection file, picks a connection by alias, records paths, credentials and flags on
 * this object, and returns it. loadProjectConfiguration must run after the project file name is
 * set: it reads that file and then lays the chosen connection, plus any user, password or URL from
 * the command line, over what the file holds. The table of all named connections is a static
 * field, so every instance sees the map built by the latest load. store writes the project back
 * through XMLProjectWriter once a ProjectContext has been attached.
 */
package com.norsanor.ibo.classgen;

import com.norsanor.cmdline.CommandLine;
import com.norsanor.cmdline.DefaultCommandLineHelp;
import com.norsanor.cmdline.HelpOption;
import com.norsanor.cmdline.Option;
import com.norsanor.cmdline.ParameterOption;
import com.norsanor.cmdline.SimpleOption;
import com.norsanor.ibo.classgen.config.ProjectConfiguration;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.classgen.io.xml.XMLProjectWriter;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.ibo.metadata.db.ConnectionConfigManager;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ParameterFactory;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.impl.ibo.AbstractIboToolParameter;
import com.norsanor.tool.impl.ibo.D;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

/**
 * User preferences for classgen tool.
 * 
 */
public class Parameters extends AbstractIboToolParameter {

    /**
     * Option names registered in fromCommandLine; for each ParameterOption only the first element
     * of its String[] value is read, and each SimpleOption is a plain on/off flag.
     */
    private static final String PARAM__CLASS_PATH = "cp";

    private static final Option OPTION_HELP = new HelpOption();

    private static final String PARAM__DST_PATH = "d";

    private static final String PARAM__CONFIG_FILE = "c";

    private static final String PARAM__USER_NAME = "user";

    private static final String PARAM__PASSWORD = "pw";

    private static final String PARAM__URL = "url";

    private static final String PARAM__CONFIG = "dbconfig";

    private static final String PARAM__ALIAS_DATABASE = "dbname";

    private static final String PARAM__PRECISE = "precise";

    private static final String X_PARAM__HELP = "X";

    private static final String KEY_CONFIG_FILE = "configuration-file";

    private String projectConfigFileName;

    private String dbUserName = null;

    private String dbPassword = null;

    private String dbURL = null;

    private ProjectConfiguration projectConfiguration;

    private boolean lookingPrecisely = false;

    /**
     * Static, so it is shared by all instances and replaced wholesale by each loadDBConfiguration
     * or setConnectionMap; it maps each configuration name in the file to its connection config.
     */
    private static Map dbConnectionsMap = null;

    /**
     * Starts true; fromCommandLine sets it false only when a database alias was named explicitly.
     */
    private boolean defaultDBConnectionLoaded = true;

    private ProjectContext projectContext;

	private boolean usingStandardConfig;

	/**
	 * Returns this once filled from the arguments, or null when the help option is set, so callers
	 * must read null as "stop after help". The database file is loaded during parsing, so a
	 * missing file or unknown alias throws ClassgenException out of this method.
	 */
	public ToolConfiguration fromCommandLine(String[] commandLineArguments, ToolContext toolContext)
    {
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
        cmdLine.getOptions().add(new SimpleOption("gui"));

        SimpleOption sopt = new SimpleOption("Xstacktrace");
        sopt.setExpert(true);
        cmdLine.getOptions().add(sopt);
        
        cmdLine.parse(commandLineArguments);
        if (cmdLine.isSet(OPTION_HELP)) {
            // The -X flag is passed as writeHelp's last argument to ask for the expert listing as
            // well.
            boolean xHelp = cmdLine.isSet(X_PARAM__HELP);
            cmdLine.writeHelp(new DefaultCommandLineHelp(ResourceBundle.getBundle("com.norsanor.ibo.classgen.cmdhelp")),
                System.out,
                xHelp);
            return null;
        }

        //set the warn level
        computeMessageLevel(toolContext,cmdLine,this);

        // Giving the gui option calls setUseGUI(false).
        if(cmdLine.isSet("gui")){
        	setUseGUI(false);
        }
         
        // Both stay null when their options are absent: a null file means db-config.xml and a null
        // alias means the file's default configuration.
        String __cfgFile = null;
        String __cfgAlias = null;
        if (cmdLine.isSet(PARAM__CONFIG)) {
            __cfgFile = ((String[]) cmdLine.getValue(PARAM__CONFIG))[0];
        }
        if (cmdLine.isSet(PARAM__ALIAS_DATABASE)) {
            __cfgAlias = ((String[]) cmdLine.getValue(PARAM__ALIAS_DATABASE))[0];
        }
        loadDBConfiguration( __cfgFile, __cfgAlias );
        // Example: "-dbname test" loads entry test and records false here, while omitting -dbname
        // loads the default entry and records true.
        if (__cfgAlias == null) {
        	setDefaultConnectionLoaded(true);
        } else {
        	setDefaultConnectionLoaded(false);
        }
        if (cmdLine.isSet("Xstacktrace")) {
        	setStackTrace(true);
        }
        
        // Only the first value of each option array is used.
        if(cmdLine.isSet(PARAM__CLASS_PATH)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__CLASS_PATH);
            setClassPath(dirs[0]);
        }     
        if(cmdLine.isSet(PARAM__DST_PATH)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__DST_PATH);
            setDestinationPath(dirs[0]);
        }

        if(cmdLine.isSet(PARAM__CONFIG_FILE)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__CONFIG_FILE);
            if (dirs[0] != null) {
                setProjectConfigurationFile(dirs[0]);
            }
        } else {
        	// Without -c, the default project file is looked up as a system class-path resource
        	// named in GlobalStrings. A missing resource (null URL) or a URL that is not a plain
        	// file both fall into the catch, which sends an error and leaves the file name null,
        	// so checkParameter rejects the run later.
        	try {
                URL settings = ClassLoader.getSystemResource(GlobalStrings.getString("text.default_classgen_config_file"));
				File settingsFile = new File(settings.toURI());        	
        		setProjectConfigurationFile(settingsFile.getPath());
        	}catch(Exception e) {
        		toolContext.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, GlobalStrings.getMessage("message.missing_default_settings")));
        	}
            	
        }
        if(cmdLine.isSet(PARAM__USER_NAME)) {
        	setUserName(((String[]) cmdLine.getValue(PARAM__USER_NAME))[0]);
        }
        if(cmdLine.isSet(PARAM__PASSWORD)) {
        	setPassword(((String[]) cmdLine.getValue(PARAM__PASSWORD))[0]);
        }
        if(cmdLine.isSet(PARAM__URL)) {
        	setUrl(((String[]) cmdLine.getValue(PARAM__URL))[0]);
        }
        // Reset to false when absent, so a reused object does not keep an earlier -precise.
        if(cmdLine.isSet(PARAM__PRECISE)) {
            setPrecise(true);
        } else {
        	setPrecise(false);
        }
       
        return this;
    }

    public static Parameters newParameterObject()
    {
        return new Parameters();
    }
    
    /**
     * Reads the connection list, rebuilds the static name-to-config map and sets cfg to the
     * alias's entry; a read failure, a parse failure or an unknown alias throws ClassgenException.
     */
    public void loadDBConfiguration(String dbConfigFile, String dbConfigAlias)
    {
        ClassLoader classLoader = getClassLoader();
        if (dbConfigFile == null) dbConfigFile = "db-config.xml";
        
        InputStream inputStream = null;
        try {
            // Looks on the class loader first (getClassLoader(), or this class's own loader when
            // that is null), then treats the name as a file path, so a class-path copy wins over a
            // local file with the same name.
            if (classLoader == null) {
                classLoader = Parameters.class.getClassLoader();
            }
            inputStream = classLoader.getResourceAsStream(dbConfigFile);
            if (inputStream == null) {
                inputStream = new FileInputStream(dbConfigFile);
            }
        } catch (Exception e) {
        	e.printStackTrace();
            throw new ClassgenException("Error while reading database configuration", e);
        }
        ConnectionConfigList connectionConfigList = null;
        try {
            connectionConfigList = ConnectionConfigManager.load(inputStream);
        } catch (Exception e) {
            D.error(D.IBO_TOOL,"Error while reading metadata: " + e.getMessage(),e);
            throw new ClassgenException("Error while reading metadata",e);
        } finally {
            // The stream is closed whether or not loading succeeded; a close failure is caught and
            // not rethrown, so it cannot hide a load exception.
            try {
                inputStream.close();
            } catch (IOException e) {
                D.error(D.IBO_TOOL,"Error while closing database configuration: " + e.getMessage(),e);
            }
        }
        
        D.info(D.IBO_TOOL,GlobalStrings.getMessage("message.read_database_configuration"));
        
        // Replaces the map rather than merging into it, so names from an earlier load disappear.
        dbConnectionsMap = new HashMap();
        String configName = "";
        for (int i = 0 ; i < connectionConfigList.getConfigNames().length ; i++) {
        	configName = connectionConfigList.getConfigNames()[i];
        	dbConnectionsMap.put(configName, connectionConfigList.getConfig(configName));
        }
        // Example: a file whose default name is test, loaded with a null alias, resolves cfg to
        // test's entry.
        if (dbConfigAlias == null) {
        	dbConfigAlias = connectionConfigList.getDefaultConfigName();
        }
        cfg = connectionConfigList.getConfig(dbConfigAlias);
        // An alias absent from the file leaves cfg null and aborts here.
        if (cfg == null) {
            D.error(D.IBO_TOOL,"Database alias '" + dbConfigAlias + "' not found");
            throw new ClassgenException("Database alias '" + dbConfigAlias + "' not found", null);
        }
    }
    
    /**
     * With null parameters a throwaway instance is loaded, so only the replaced static connection
     * map stays visible to the caller.
     */
    public static void loadConfiguration(String dbConfigFile, String dbConfigAlias, Parameters parameters)
    {
    	if (parameters == null) parameters = new Parameters();
    	parameters.loadDBConfiguration(dbConfigFile, dbConfigAlias);
    }
    
    /**
     * Needs projectConfigFileName set, since new File(null) throws NullPointerException. Order
     * matters: the file is read first, then cfg replaces its connection, then the command-line
     * user, password and URL overwrite single fields, so command-line values win.
     */
    public void loadProjectConfiguration(ProjectContext projectContext)
    {
        projectConfiguration = ProjectConfiguration.newInstance();

        ProjectConfiguration.loadConfiguration(new File(projectConfigFileName),
            projectConfiguration,
            projectContext);

        if ( cfg != null ) {
        	projectConfiguration.setConnectionConfiguration(cfg);
        }
        
        if ( getUserName() != null ) {
        	projectConfiguration.getConnectionConfiguration().setUserName(getUserName());
        }

        if ( getPassword() != null ) {
        	projectConfiguration.getConnectionConfiguration().setPassword(getPassword());
        }
        
        if ( getUrl() != null ) {
        	projectConfiguration.getConnectionConfiguration().setUrl(getUrl());
        }

    }

    public ProjectConfiguration getConfiguration()
    {
        return projectConfiguration;
    }

    /**
     * A missing destination becomes the empty string; a missing project file name is sent to the
     * context as an error and then thrown.
     */
    public void checkParameter(ToolContext ctx) throws ClassgenException
    {        
        if (getDestinationPath() == null)
            setDestinationPath("");
        if (projectConfigFileName == null) {
        	ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, "Parameter -c <config_file> is missing"));
            throw new ClassgenException("Parameter -c <config_file> is missing");
        }         
    }

    public void setProjectConfigurationFile(String fileName)
    {
        projectConfigFileName = fileName;
    }

    public String getProjectConfigurationFile()
    {
        return projectConfigFileName;
    }

    public void setConnectionMap(Map map)
    {
        dbConnectionsMap = map;
    }

    public Map getConnectionMap()
    {
        return dbConnectionsMap;
    }
    
    public void setUserName(String username) {
    	dbUserName = username;
    }
    
    public String getUserName() {
    	return dbUserName;
    }

    public void setPassword(String password) {
    	dbPassword = password;
    }
    
    public String getPassword() {
    	return dbPassword;
    }
    
    public void setUrl(String url) {
    	dbURL = url;
    }
    
    public String getUrl() {
    	return dbURL;
    }

    public boolean isPrecise() {
    	return lookingPrecisely;
    }
    
    public void setPrecise(boolean precise) {
    	lookingPrecisely = precise;
    }
    
    public void setDefaultConnectionLoaded(boolean defaultConnectionLoaded) {
    	this.defaultDBConnectionLoaded = defaultConnectionLoaded;
    }
    
    public boolean isDefaultConnectionLoaded() {
    	return defaultDBConnectionLoaded;
    }

    /**
     * Saves the base settings first, then writes the project XML only if setProjectContext was
     * called; IOException, ParserConfigurationException and FactoryConfigurationError from the
     * writer are printed and not rethrown.
     */
    public void store() {
    	super.store();
    	
        if(projectContext!=null){
        	XMLProjectWriter writer = new XMLProjectWriter();
            
            try {
            	writer.init();
            	writer.writeProject(projectContext);
            } catch (IOException e) {
            	e.printStackTrace();
			} catch (ParserConfigurationException e) {
            	e.printStackTrace();
			} catch (FactoryConfigurationError e) {
            	e.printStackTrace();
			}
        }
	}

    public void setProjectContext(ProjectContext projectContext) {
		this.projectContext = projectContext;
	}

	/**
	 * fromUserRepository ignores its context and returns fresh defaults; checkParameterType
	 * accepts Parameters and its subclasses only.
	 */
	public ParameterFactory getParameterFactoryInstance() {
        return new ParameterFactory() {            
            public ToolConfiguration fromUserRepository(ToolContext ctx) {
                return new Parameters();
            }
            
            public boolean checkParameterType(Object parameters) {
                return parameters instanceof Parameters;
            }
        };
    }

    public boolean isUsingStandardConfig() {
        return usingStandardConfig;
    }

    public String getEndOfTimeMeasurementMessage(long timeTaken) {
        return null;
    }

    public String getEndOfRunningMessage() {
        return null;
    }

    /**
     * Returns this same instance, not a copy.
     */
    public ToolConfiguration newToolConfigurationObject() {
        return this;
    }

    public ToolConfiguration initFromProperties(Properties properties) {
        return null;
    }
}
