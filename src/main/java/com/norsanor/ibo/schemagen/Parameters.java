package com.norsanor.ibo.schemagen;

import com.norsanor.cmdline.CommandLine;
import com.norsanor.cmdline.DefaultCommandLineHelp;
import com.norsanor.cmdline.HelpOption;
import com.norsanor.cmdline.Option;
import com.norsanor.cmdline.ParameterOption;
import com.norsanor.cmdline.SimpleOption;
import com.norsanor.cmdline.SwitchOption;
import com.norsanor.cmdline.VerboseOption;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.ibo.metadata.db.ConnectionConfigManager;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.message.ToolMessage;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.jdbc.JDBCServiceProvider;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ParameterFactory;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.ToolParameter;
import com.norsanor.tool.impl.ibo.AbstractIboToolParameter;
import com.norsanor.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Holds the schema generator settings. fromCommandLine fills them from arguments and
 * initFromProperties from a Properties bundle. Connection data comes from a connection config file
 * or from the "jdbc-service" provider.
 */
public class Parameters extends AbstractIboToolParameter {

    /**
     * Default id case.
     */
    public static final int CASE_DEFAULT = 0;

    /**
     * Write id's in lower case.
     */
    public static final int CASE_LOWER = 1;

    /**
     * Write id's in upper case.
     */
    public static final int CASE_UPPER = 2;
    
	/**
	 * Sets the case level; negative values fall back to CASE_DEFAULT.
	 * 
	 * @param level
	 *            Case level
	 */
    public void setCaseLevel(int level) {
        // Negative levels map to CASE_DEFAULT, so initFromProperties can pass -1 for a missing
        // key. Values above CASE_UPPER are stored as given.
        this.idCase = level >= 0 ? level : CASE_DEFAULT;
	}
    
    /**
     * Case level <br>
     * <br>
     * 0 - default <br>
     * 1 - lower <br>
     * 2 - upper <br>
     * <br>
     * 
     * @return Case level
     */
    public int getCaseLevel() {
        return this.idCase;
    }
	
	private static final Option OPTION_CREATE = new SwitchOption("create", new String[]{"yes", "no"});

	private static final Option OPTION_DROP = new SwitchOption("drop", new String[]{"yes", "no"});

	private static final Option OPTION_HELP = new HelpOption();

	/**
	 * mapCaseModeToInt turns these values into CASE_*; "default" gets the same result as any
	 * unrecognised value.
	 */
	private static final Option OPTION_CASE = new SwitchOption("case", new String[]{"upper", "lower", "default"});

	private static final Option OPTION_INCLUDE_SUBPACKAGES = new SwitchOption("isubpackages", new String[]{"yes", "no"});

	private static final Option OPTION_SAFEUPDATEONLY = new SwitchOption("safeupdateonly", new String[]{"yes", "no"});

	private static final Option OPTION_TEST_DB = new SwitchOption("testdb", new String[]{"yes", "no"});

	private static final Option OPTION_SELECT = new SwitchOption("select", new String[]{"yes", "no"});

	private static final Option OPTION_UPDATE = new SwitchOption("update", new String[]{"yes", "no"});

	private static final Option OPTION_VERBOSE = new VerboseOption();

	private static final String PARAM__ALIAS_DATABASE = "dbname";

	private static final String PARAM__CLASS_PATH = "cp";

	private static final String PARAM__CONFIG = "dbconfig";

	private static final String PARAM__DESTINATION_PATH = "d";

	private static final String PARAM__INCLUDE_CLASS = "iclass";

	private static final String PARAM__INCLUDE_PACKAGE = "ipackage";

	private static final String PARAM__SOURCE_PATH = "s";

	/**
	 * When given together with the help option, its presence is passed to writeHelp.
	 */
	private static final String X_PARAM__HELP = "X";
	
    /**
     * Parse the command arguments and build the parameter object.
     */
	public ToolConfiguration fromCommandLine(String[] args, ToolContext ctx) {
	    
		CommandLine cmdLine = new CommandLine(0, Integer.MAX_VALUE);

		// Parameter values come back from getValue as String[], and only element 0 is used below.
		cmdLine.getOptions().add(new ParameterOption(PARAM__CONFIG, 1, 1));

		cmdLine.getOptions().add(new ParameterOption(PARAM__ALIAS_DATABASE, 1, 1));

		cmdLine.getOptions().add(new ParameterOption(PARAM__SOURCE_PATH, 1, 1));

		cmdLine.getOptions().add(OPTION_VERBOSE);

		cmdLine.getOptions().add(OPTION_HELP);

		cmdLine.getOptions().add(new ParameterOption(PARAM__DESTINATION_PATH, 1, 1));

		cmdLine.getOptions().add(new ParameterOption(PARAM__CLASS_PATH, 1, 1));

		cmdLine.getOptions().add(new ParameterOption(PARAM__INCLUDE_PACKAGE, 1, 1));

		cmdLine.getOptions().add(OPTION_INCLUDE_SUBPACKAGES);

		cmdLine.getOptions().add(new ParameterOption(PARAM__INCLUDE_CLASS, 1, 1));


		cmdLine.getOptions().add(OPTION_CREATE);

		cmdLine.getOptions().add(OPTION_SELECT);

		cmdLine.getOptions().add(OPTION_DROP);

		cmdLine.getOptions().add(OPTION_UPDATE);

		cmdLine.getOptions().add(OPTION_SAFEUPDATEONLY);

		cmdLine.getOptions().add(OPTION_TEST_DB);

		cmdLine.getOptions().add(OPTION_CASE);

		SimpleOption sopt = new SimpleOption("gui");
		cmdLine.getOptions().add(sopt);

		sopt = new SimpleOption("gui");
		cmdLine.getOptions().add(sopt);

		sopt = new SimpleOption("nogui");
		cmdLine.getOptions().add(sopt);

		sopt = new SimpleOption(X_PARAM__HELP);
		cmdLine.getOptions().add(sopt);

		/*
		 * Expert options.
		 */
		sopt = new SimpleOption("Xstacktrace");
		sopt.setExpert(true);
		cmdLine.getOptions().add(sopt);

		sopt = new SimpleOption("Xtime");
		sopt.setExpert(true);
		cmdLine.getOptions().add(sopt);

		// parse the command line arguments
		cmdLine.parse(args);
		

        // Test command-line help.
        if (cmdLine.isSet(OPTION_HELP) == true) {
            boolean xHelp = cmdLine.isSet(X_PARAM__HELP);
            // Help goes to System.out and the method returns null. Callers must treat null as
            // "help shown, nothing to run".
            cmdLine.writeHelp(new DefaultCommandLineHelp(ResourceBundle.getBundle("com.norsanor.ibo.schemagen.cmdhelp")),
                    System.out, xHelp);
            return null;
        }
        
        // Create the parameter object.
        Parameters params = newParameterObject();

        if (cmdLine.isSet("Xstacktrace")) {
            params.setStackTrace(true);
        }

        // Set the source directory could be more one.
        if (cmdLine.isSet(PARAM__SOURCE_PATH) == true) {
            // Only the first source directory is kept; any others are ignored.
            String[] dirs = (String[]) cmdLine.getValue(PARAM__SOURCE_PATH);
            // For now only set the first src.
            params.setSourcePath(dirs[0]);
        }
        // Set destination directory only single
        if (cmdLine.isSet(PARAM__DESTINATION_PATH) == true) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__DESTINATION_PATH);
            params.setDestinationPath(dirs[0]);
        }

        if (cmdLine.isSet(PARAM__CLASS_PATH) == true) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__CLASS_PATH);
            params.setClassPath(dirs[0]);
        }

        // The subpackage switch is read only when a package is given. Otherwise includeSubPackages
        // keeps its field default of false.
        if (cmdLine.isSet(PARAM__INCLUDE_PACKAGE)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__INCLUDE_PACKAGE);
            params.setIncludePackages(dirs[0]);
            if (cmdLine.isSet(OPTION_INCLUDE_SUBPACKAGES)) {
                String mode = (String) cmdLine.getValue(OPTION_INCLUDE_SUBPACKAGES);
                // Only "yes", in any letter case, gives true; "no" or any other value gives false.
                params.setIncludeSubPackages(mode != null && "yes".equalsIgnoreCase(mode));
            } else {
                params.setIncludeSubPackages(false);
            }
        }

        if (cmdLine.isSet(PARAM__INCLUDE_CLASS) == true) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__INCLUDE_CLASS);
            params.setIncludeClasses(dirs[0]);
        }

        computeMessageLevel(ctx, cmdLine, params);

        // Get the database alias from command line parameter
        if (cmdLine.isSet(PARAM__ALIAS_DATABASE)) {
            String[] name = (String[]) cmdLine.getValue(PARAM__ALIAS_DATABASE);
            params.setConnectionAliasName(name[0]);
        } else {
            // A null alias makes loadConfiguration use the default connection named in the config
            // file.
            params.setConnectionAliasName(null);
        }

        // If a switch is absent, its setter is not called, so the constructor defaults hold:
        // create, select, drop and safeUpdateOnly true, update false.
        if (cmdLine.isSet(OPTION_CREATE)) {
            String mode = (String) cmdLine.getValue(OPTION_CREATE);
            params.setCreate(mode != null && "yes".equalsIgnoreCase(mode));
        }

        if (cmdLine.isSet(OPTION_SELECT)) {
            String mode = (String) cmdLine.getValue(OPTION_SELECT);
            params.setSelect(mode != null && "yes".equalsIgnoreCase(mode));
        }

        if (cmdLine.isSet(OPTION_DROP)) {
            String mode = (String) cmdLine.getValue(OPTION_DROP);
            params.setDrop(mode != null && "yes".equalsIgnoreCase(mode));
        }

        if (cmdLine.isSet(OPTION_UPDATE)) {
            String mode = (String) cmdLine.getValue(OPTION_UPDATE);
            params.setUpdate(mode != null && "yes".equalsIgnoreCase(mode));
        }

        if (cmdLine.isSet(OPTION_SAFEUPDATEONLY)) {
            String mode = (String) cmdLine.getValue(OPTION_SAFEUPDATEONLY);
            params.setSafeUpdateOnly(mode != null && "yes".equalsIgnoreCase(mode));
        }

        if (cmdLine.isSet(OPTION_TEST_DB)) {
            String mode = (String) cmdLine.getValue(OPTION_TEST_DB);
            params.setTestDb(mode != null && "yes".equalsIgnoreCase(mode));
        } else {
            // Unlike the switches above, testDb is always set, to false when the switch is absent.
            params.setTestDb(false);
        }

        String configFile = null;
        if (cmdLine.isSet(PARAM__CONFIG)) {
            // The default "db-config.xml" is searched on the classpath first, then in the working
            // directory.
            configFile = ((String[]) cmdLine.getValue(PARAM__CONFIG))[0];
        } else {
            // default config file;
            configFile = "db-config.xml";
        }

        if (configFile != null) {
            try {
                params.loadConfiguration(ctx, configFile, params.getConnectionAliasName());
            } catch (SchemaGeneratorException sex) {
                throw sex;
            } catch (Exception e) {
                SchemaGeneratorException ex = new SchemaGeneratorException("Configuration file not loaded: "
                        + configFile + " Connection: " + params.getConnectionAliasName(), e);
                ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, ex, params.isStackTrace()));
                throw new SchemaGeneratorException("Configuration file not loaded: " + configFile, e);
            }
            // The id case is applied only after the configuration has loaded; a failed load has
            // already thrown by this point.
            if (cmdLine.isSet(OPTION_CASE)) {
                String mode = (String) cmdLine.getValue(OPTION_CASE);
                params.setIdCase(mapCaseModeToInt(mode));
            } else {
                params.setIdCase(CASE_DEFAULT);
            }
        } else {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE,
                    "Configuration file parameter not found [-c]", isStackTrace()));
        }
        
        // Only "gui" changes the GUI setting; without it, the current value is left as it is.
        if (cmdLine.isSet("gui")) {
            params.setUseGUI(true);
        }

        return params;
    }

    /**
     * Creates a parameter object for use by the command line.
     * 
     * @return Parameters
     */
    public static Parameters newParameterObject() {
        return new Parameters();
    }

    private boolean create = true;
    private boolean drop = true;
    private String includeClasses;
    private String includePackages;
    private boolean includeSubPackages;
    private RuntimeMetadataProvider metaProvider;
    private boolean safeUpdateOnly;
    private boolean select = true;
    private boolean update;
    private boolean testDb;
    private int idCase = CASE_DEFAULT;

    /**
     * The key text is matched exactly against stored properties, so changing its spelling stops
     * existing entries from being found.
     */
    public static final String KEY_GENERATE_ALTER_TABLE_SCRIPS = "generate-alter-table-scrips";

    public static final String KEY_SAFE_UPDATE_ONLY = "safe-update-only";

    public static final String KEY_CASE_LEVEL = "case-level";
    /**
     * Creates parameters with default values.
     */
    public Parameters() {
        // The constructor runs after the field initialisers, so these values win. safeUpdateOnly
        // ends up true even though its field starts false.
        create = true;
        select = true;
        drop = true;
        update = false;
        safeUpdateOnly = true;
        testDb = false;
        idCase = CASE_DEFAULT;
    }
    /**
     * Check the required parameter for the build database like connection.
     * @param ctx
     * @exception SchemaGeneratorException if a required setting is missing or invalid
     */
    public void checkParameter(ToolContext ctx) throws SchemaGeneratorException {

        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "SchemaGen check settings"));

        // This method changes state as well as checking it. A missing destination is replaced by
        // the user.dir system property.
        if (getDestinationPath() == null) {
            String userDir = System.getProperties().getProperty("user.dir");
            String path = new File(userDir).getPath();
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "Destination path not set. Will be set to folder " + path));
            setDestinationPath(path);
        }

        // The source path is the only path that is mandatory.
        if (getSourcePath() == null) {
            throw new SchemaGeneratorException("Source path is not set.");
        }

        // Verificar si nombre de soporte tiene el formato que necesita.
        String value = cfg.getSupportBaseName();
        // The support name must contain "dbsupport_" somewhere, not only as a prefix. For example,
        // "xdbsupport_a" passes and "dbsupport" fails.
        String key = "dbsupport_";
        if (StringUtils.isEmpty(value)) {
            throw new SchemaGeneratorException(
                    "Database support name not found. Please check your configuration.");
        } else {
            if (value.indexOf(key) == -1) {
                throw new SchemaGeneratorException("Database support name " + value
                        + " is invalid. Please check your configuration.");
            }
        }

        // Ahora revisar si url, driver,etc viene
        StringBuffer msg = new StringBuffer();
        // Every missing item is collected before throwing, so one message lists all of them, e.g.
        // "Please check |URL||Driver Name|". Username and password are not checked.
        if (getConnectionAliasName() == null) {
            msg.append("|alias name|");
        }
        if (getConnectionURL() == null) {
            msg.append("|URL|");
        }
        if (getConnectionDriverName() == null) {
            msg.append("|Driver Name|");
        }

        if (msg.length() > 0) {
            throw new SchemaGeneratorException("Please check " + msg.toString());
        }
    }

    /**
     * Classes to include.
     */
    public String getIncludeClasses() {
        return includeClasses;
    }

    /**
     * Get the class includes split into an array of strings.
     * @return String[]
     */
    public String[] getIncludeClassesSegments() {
        return toPathSegments(includeClasses);
    }

    /**
     * Get the class includes split into an array of files.
     * @return File[]
     */
    public File[] getIncludeClassesSegmentsAsFile() {
        return toPathSegmentsAsFile(includeClasses);
    }
    /**
     * Packages to include.
     */
    public String getIncludePackages() {
        return includePackages;
    }

    /**
     * Get the packages to include as an array of Strings.
     * @return String[]
     */
    public String[] getIncludePackagesSegments() {
        return toPathSegments(includePackages);
    }
    /**
     * Get the packages to include as an array of files.
     * @return File[]
     */
    public File[] getIncludePackagesSegmentsAsFile() {
        return toPathSegmentsAsFile(includePackages);
    }
    /**
     * Metadata provider to inject into the internal process.
     */
    public RuntimeMetadataProvider getMetadataProvider() {
        return metaProvider;
    }
    /**
     * True to do the database create phase.
     * @return boolean
     */
    public boolean isCreate() {
        return create;
    }

    /**
     * True to drop the database before creating.
     * @return boolean
     */
    public boolean isDrop() {
        return drop;
    }

    /**
     * True to scan sub-packages, otherwise just the base package.
     * @return boolean
     */
    public boolean isIncludeSubPackages() {
        return includeSubPackages;
    }

    /**
     * Check if safe updates only are allowed.
     * @return boolean
     */
    public boolean isSafeUpdateOnly() {
        return safeUpdateOnly;
    }

    /**
     * True if select statements should be made.
     * @return boolean
     */
    public boolean isSelect() {
        return select;
    }
    /**
     * True if update statements should be made.
     * @return boolean
     */
    public boolean isUpdate() {
        return update;
    }
    
    /**
     * @return true if test database.
     */
    public boolean isTestDb() {
        return testDb;
    }

    /**
     * Get the case value.
     * @return int
     */
    public int getIdCase() {
        return idCase;
    }

    /**
     * Carga las propiedades de configuracion
     *
     * @param ctx
     * @param configFile
     * @param configName
     * @exception Exception if the configuration file can not be read
     */
    public void loadConfiguration(ToolContext ctx, String configFile, String configName) throws Exception {
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "Search config file in classpath " + configFile));
        InputStream is = null;
        try {

            // looking for config file as resource into classpath
            String resName = configFile;
            // A leading slash makes getResourceAsStream resolve from the classpath root instead of
            // relative to this class's package.
            if (!resName.startsWith("/")) {
                resName = "/" + resName;
            }
            is = getClass().getResourceAsStream(resName);

            // The file path is resolved against the working directory. FileInputStream throws
            // FileNotFoundException if the file does not exist, and that propagates to the caller.
            if (is == null) {
                // Buscar como archivo
                ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "Search config file in current path " + configFile));
                is = new FileInputStream(configFile);
            }

        } catch (Exception ex) {
            throw ex;
        }

        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "load properties"));

        ConnectionConfigList ccl;
        try {
            ccl = ConnectionConfigManager.load(is);
        } finally {
            /*
             * cerrando el archivo de configuracion.
             */
            try {
                // Close failures are ignored.
                is.close();
            } catch (IOException ex) {
            }
        }
        
        // check for the name of connection
        if (configName == null) {
            // get the default config for the database
            configName = ccl.getDefaultConfigName();
            // The resolved default name is written back, so later messages and checkParameter see
            // the real alias instead of null.
            setConnectionAliasName(configName);
        }
        ConnectionConfig config = ccl.getConfig(configName);

        // An unknown or null connection name is reported at level 0 and then thrown.
        if (config == null) {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, "Connnection:" + configName + " not found in "+ configFile));
            throw new SchemaGeneratorException("Connection:" + configName + " not found in "+ configFile);
        }

        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "SchemaGen load settings for " + getConnectionAliasName()));

        // Set connection properties 
        setConnectionDriverName(config.getDriverClassName());
        setConnectionPassword(config.getPassword());
        setConnectionURL(config.getUrl());
        setConnectionUsername(config.getUserName());
        setConnectionProperties(config.getProperties());

        // Set tool dependent parameter
        setConnectionCatalog(config.getCatalogName());
        setConnectionUseSchemaName(config.isUseSchemaName());
        setConnectionSchema(config.getSchemaName());
        setShortDescription(config.getShortDescription());
        setSupportBaseName(config.getSupportBaseName());
        setClassPathEntries(config.getClassPathEntries());

    }
    /**
     * True to do the database create phase.
     * @param value boolean
     */
    public void setCreate(boolean value) {
        create = value;
    }
    /**
     * True to drop the database before creating.
     * @param value boolean
     */
    public void setDrop(boolean value) {
        drop = value;
    }
    /**
     * Classes to include.
     * @param includeClasses String
     */
    public void setIncludeClasses(String includeClasses) {
        this.includeClasses = includeClasses;
    }

    /**
     * Packages to include.
     * @param includePackages String
     */
    public void setIncludePackages(String includePackages) {
        this.includePackages = includePackages;
    }

    /**
     * Set to true to scan sub-packages, otherwise just the base package.
     * @param includeSubPackages boolean
     */
    public void setIncludeSubPackages(boolean includeSubPackages) {
        this.includeSubPackages = includeSubPackages;
    }

    /**
     * Metadata provider to inject into the internal process.
     * @param metadataProvider RuntimeMetadataProvider
     */
    public void setMetadataProvider(RuntimeMetadataProvider metadataProvider) {
        this.metaProvider = metadataProvider;
    }
    /**
     * Set to true to allow only "safe" updates.
     * @param value boolean
     */
    public void setSafeUpdateOnly(boolean value) {
        safeUpdateOnly = value;
    }
    
    /**
     * Marks the run as using a test database.
     * @param testDb
     */
    public void setTestDb(boolean testDb) {
        this.testDb = testDb;
    }    
    
    /**
     * Sets the id case.
     * @param value int
     */
    public void setIdCase(int value) {
        idCase = value;
    }
    
    /**
     * Enable select statements.
     * @param value boolean
     */
    public void setSelect(boolean value) {
        select = value;
    }
    /**
     * Enable update statements.
     * @param value boolean
     */
    public void setUpdate(boolean value) {
        update = value;
    }

    /**
     * Construct an instance of the parameter factory.
     */
    public ParameterFactory getParameterFactoryInstance() {

        // fromUserRepository ignores ctx and returns a fresh object with constructor defaults.
        return new ParameterFactory() {

            public ToolConfiguration fromUserRepository(ToolContext ctx) {
            	return new Parameters();
            }

            public boolean checkParameterType(Object obj) {
            	return obj instanceof Parameters;
            }
    	};
    }

    public String getEndOfTimeMeasurementMessage(long timeTaken) {
        return null;
    }

    public String getEndOfRunningMessage() {
        return null;        
    }

    public ToolParameter[] getToolParameters() {
        return null;
    }

    public ToolConfiguration newToolConfigurationObject() {
        return new Parameters();
    }
    
    /**
     * Init properties
     * @param props
     */
    public ToolConfiguration initFromProperties(Properties props) {

        // Check if properties are null
        if (props == null) {
            // With null properties this object is returned unchanged.
            return this;
        }
        // This instance is changed in place and returned; no copy is made.
        Parameters params = this;

        // fill the parameter with properties bundle values

        // get the path with destination files
        params.setDestinationPath(props.getProperty("dest-path"));

        // set safe mode
        params.setSafeUpdateOnly(Boolean.valueOf(props.getProperty(KEY_SAFE_UPDATE_ONLY, "true")));
        
        // Determines whether the project source path is used
        params.setUseProjectSourcePath(Boolean.valueOf(props.getProperty("use-project-source-path")));

        // get the path with source files
        params.setSourcePath(props.getProperty("source-path"));

        // get the level of message
        params.setMessageLevel(Integer.parseInt(props.getProperty("message-level", "0")));

        // get the level of case
        params.setCaseLevel(Integer.parseInt(props.getProperty(KEY_CASE_LEVEL, "-1")));

        // Set the connection information based in the connection file       
        String dbConnection = props.getProperty("db-connection", "");

        // The alias is stored even when it is empty.
        params.setConnectionAliasName(dbConnection);

        JDBCServiceProvider p = null;
        ConnectionConfig config = null;
        try {
            // The provider is consulted only for a non-empty alias. If no config is found, the
            // connection settings stay as they were.
            if (!StringUtils.isEmpty(dbConnection)) {
                p = (JDBCServiceProvider) ProviderManagerFactory.getProviderManager("intellibo").getProvider(
                        "jdbc-service");
                // Load connection config
                config = p.getConnectionConfig(dbConnection);
                // Set connection configuration
                if (config != null) {
                    params.setConnectionConfiguration(config);
                }
            }
        } catch (ProviderException e) {
            // A ProviderException does not stop initialisation. It is only passed to D.debug when
            // D.debugIBO_SCHEMAGEN is set.
            if( D.debugIBO_SCHEMAGEN) { 
                D.debug( "IBO.SCHEMAGEN", "Error initilizing the JDBC sub system", e); 
            }
        }

        // set whether alter table scripts are generated
        params.setUpdate(Boolean.valueOf(props.getProperty(KEY_GENERATE_ALTER_TABLE_SCRIPS)));

        // set stack trace
        params.setStackTrace(Boolean.valueOf(props.getProperty("stack-trace")));

        return this;
    }
    
    /**
     * Dado un valor string de caso lo transforma al valor numerico conocido.
     *
     * @param caseMode
     * @return case level
     */
    public static int mapCaseModeToInt(String caseMode) {

    	// Matching is exact and case-sensitive: "Upper", null or "default" all give CASE_DEFAULT.
    	int result = CASE_DEFAULT;
    	
    	if (caseMode != null) {
    		if (caseMode.equals("upper")) {
    			result = Parameters.CASE_UPPER;
    		} else {
    			if (caseMode.equals("lower")) {
    				result = Parameters.CASE_LOWER;
    			}
    		}
    	}

    	return result;
    }
}
