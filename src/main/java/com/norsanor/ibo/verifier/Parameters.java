/*
 * Builds the verifier's settings from command-line arguments or from a Properties map, and holds
 * the flags the verifier reads during a run. fromCommandLine registers the options and parses
 * them, then fills a new Parameters object; it returns null when help is requested.
 * initFromProperties fills this instance instead and returns it. When database testing is on,
 * loadConfiguration reads a connection list and picks one alias from it. It then copies that
 * entry's driver, URL, credentials and properties into the inherited connection settings, which
 * later code uses to open the database connection.
 */
package com.norsanor.ibo.verifier;

import com.norsanor.cmdline.CommandLine;
import com.norsanor.cmdline.DefaultCommandLineHelp;
import com.norsanor.cmdline.HelpOption;
import com.norsanor.cmdline.Option;
import com.norsanor.cmdline.ParameterOption;
import com.norsanor.cmdline.SimpleOption;
import com.norsanor.cmdline.SwitchOption;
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
import com.norsanor.tool.impl.ibo.BooleanToolParameterImpl;
import com.norsanor.tool.impl.ibo.StringToolParameterImpl;
import com.norsanor.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * See the resource bundle com.norsanor.ibo.verifier.cmdhelp
 * for documentation of each parameter.
 */
public class Parameters extends AbstractIboToolParameter {
    /**
     * Option names as typed on the command line; the help text for each lives in the cmdhelp
     * resource bundle.
     */
    private static final String PARAM__SOURCE_PATH = "s";
    private static final String PARAM__CLASS_PATH = "cp";
    private static final Option OPTION_HELP = new HelpOption();
    private static final String STOP_AT_FIRST_ERROR = "stop";
    private static final String PARAM__CONFIG = "dbconfig";
    private static final String PARAM__ALIAS_DATABASE = "dbname";
    private static final String DB_TEST = "testdb";
    private static final String STRICT = "strict";
    private static final String X_PARAM__HELP = "X";
    
    /**
     * Public keys read by initFromProperties; the message level key must be present and hold an
     * integer there.
     */
    public static final String PROPERTY_KEY_MESSAGE_LEVEL = "msg-level";
    public static final String PROPERTY_KEY_SEARCH_PATH = "searchPath";
    

    private boolean stopAtFirstError;
    /**
     * Starts false, so database checks run only when the testdb switch or the check-db property
     * turns them on.
     */
    private boolean testDB;
    private boolean strict = false;
    private RuntimeMetadataProvider metaProvider;
    /**
     * Set only through setDBConnection; initFromProperties reads db-connection into a local
     * variable rather than this field.
     */
    private String dbConnection;

    public ToolConfiguration fromCommandLine(String[] args,
            ToolContext ctx) {
        CommandLine cmdLine = new CommandLine(0, Integer.MAX_VALUE);
        cmdLine.getOptions().add(new ParameterOption(PARAM__SOURCE_PATH, 1, 1));
        cmdLine.getOptions().add(OPTION_VERBOSE);
        cmdLine.getOptions().add(OPTION_HELP);
        cmdLine.getOptions().add(new SimpleOption(STOP_AT_FIRST_ERROR));
        cmdLine.getOptions().add(new ParameterOption(PARAM__CLASS_PATH, 1, 1));
        cmdLine.getOptions().add(new SwitchOption(DB_TEST, new String[] { "yes", "no" }, false));
        cmdLine.getOptions().add(new SwitchOption(STRICT, new String[] { "yes", "no" }, false));
        cmdLine.getOptions().add(new ParameterOption(PARAM__CONFIG, 1, 1));
        cmdLine.getOptions().add(new ParameterOption(PARAM__ALIAS_DATABASE, 1, 1));
        cmdLine.getOptions().add(new SimpleOption(X_PARAM__HELP));
        cmdLine.getOptions().add(new SimpleOption("gui"));
        cmdLine.getOptions().add(new SimpleOption("gui"));
        cmdLine.getOptions().add(new SimpleOption("nogui"));
        SimpleOption opt = new SimpleOption("Xstacktrace");
        opt.setExpert(true);
        cmdLine.getOptions().add(opt);

        // Every option must be registered before parse, or its isSet and getValue lookups below
        // cannot see it.
        cmdLine.parse(args);

        // Help short-circuits everything else, so callers must treat a null result as nothing to
        // run; adding X also prints the expert options such as Xstacktrace.
        if (cmdLine.isSet(OPTION_HELP)) {
            boolean xHelp = cmdLine.isSet(X_PARAM__HELP);
            cmdLine.writeHelp(new DefaultCommandLineHelp(ResourceBundle
                    .getBundle("com.norsanor.ibo.verifier.cmdhelp")), System.out, xHelp);
            return null;
        }
        Parameters params = newParameterObject();

        if (cmdLine.isSet("Xstacktrace")) {
            params.setStackTrace(true);
        }

        // Any value other than a case-insensitive "no" turns database testing on; a null value
        // leaves the default of off.
        if (cmdLine.isSet(DB_TEST)) {
            String mode = (String) cmdLine.getValue(DB_TEST);
            if (mode != null) {
                if (mode.equalsIgnoreCase("no")) {
                    params.setDBTest(false);
                } else {
                    params.setDBTest(true);
                }
            }
        }
        // The connection list is loaded here, before the remaining options are read, so a missing
        // file or unknown alias throws VerifierException and aborts the whole parse; when dbconfig
        // or dbname is absent, null is passed and loadConfiguration picks the defaults.
        if (params.isDBTest()) {
            String cfgFile = null;
            String cfgAlias = null;
            if (cmdLine.isSet(PARAM__CONFIG)) {
                // These options take exactly one value, delivered as a String array, so element 0
                // is the whole value.
                cfgFile = ((String[]) cmdLine.getValue(PARAM__CONFIG))[0];
            }
            if (cmdLine.isSet(PARAM__ALIAS_DATABASE)) {
                cfgAlias = ((String[]) cmdLine.getValue(PARAM__ALIAS_DATABASE))[0];
            }
            params.loadConfiguration(ctx, cfgFile, cfgAlias);
        }

        if (cmdLine.isSet(STOP_AT_FIRST_ERROR)) {
            params.setStopAtFirstError(true);
        }
        if (cmdLine.isSet(PARAM__SOURCE_PATH)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__SOURCE_PATH);
            params.setSourcePath(dirs[0]);
        }
        if (cmdLine.isSet(PARAM__CLASS_PATH)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__CLASS_PATH);
            params.setClassPath(dirs[0]);
        }

        // Unlike testdb, a strict switch given without a value explicitly sets strict to false.
        if (cmdLine.isSet(STRICT)) {
            String mode = (String) cmdLine.getValue(STRICT);
            if (mode != null) {
                if (mode.equalsIgnoreCase("no")) {
                    params.setStrict(false);
                } else {
                    params.setStrict(true);
                }
            } else {
                params.setStrict(false);
            }
        }

        computeMessageLevel(ctx, cmdLine, params);
        if(cmdLine.isSet("gui")) {
        	params.setUseGUI(true);
        }
        
        return params;
    }

    /**
     * @return a new instance
     */
    public static Parameters newParameterObject() {
        return new Parameters();
    }

    public void loadConfiguration(ToolContext ctx, String configFile,
            String configAlias) {
        // The default file name is db-config.xml.
        if (configFile == null) {
            configFile = "db-config.xml";
        }
        InputStream is = null;
        try {
            // A relative name gets a leading slash so Class.getResourceAsStream resolves it from
            // the class-path root rather than this package; for example "db-config.xml" becomes
            // "/db-config.xml".
            if (!configFile.startsWith("/")) {
                is = getClass().getResourceAsStream("/" + configFile);
            } else {
                is = getClass().getResourceAsStream(configFile);
            }
            // If nothing is found on the class path, the same name is opened as a file path; a
            // missing file throws FileNotFoundException, which the catch wraps.
            if (is == null) {
                is = new FileInputStream(configFile);
            }
        } catch (Exception e) {
            throw new VerifierException(
                    "Error while reading database configuration", e);
        }
        ConnectionConfigList ccl = null;
        try {
            // Parse failures are both sent to the tool context and thrown, and the finally block
            // still closes the stream.
            ccl = ConnectionConfigManager.load(is);
        } catch (Exception e) {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, "Error while reading metadata: "
                    + e.getMessage()));
            throw new VerifierException("Error while reading metadata", e);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                // nothing more can be done when closing fails
            }
        }
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "Reading database configuration"));
        // With no alias given, the list's own default entry is used.
        if (configAlias == null) {
            configAlias = ccl.getDefaultConfigName();
        }
        ConnectionConfig cfg = ccl.getConfig(configAlias);
        // An unknown alias is reported and thrown, so the connection setters below run only for an
        // existing entry.
        if (cfg == null) {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, "Database alias '"
                    + configAlias + "' not found"));
            throw new VerifierException("Database alias '" + configAlias
                    + "' not found", null);
        }
        setConnectionConfiguration(cfg);
        setConnectionDriverName(cfg.getDriverClassName());
        setConnectionPassword(cfg.getPassword());
        setConnectionURL(cfg.getUrl());
        setConnectionUsername(cfg.getUserName());
        setConnectionProperties(cfg.getProperties());
    }



    public void checkParameter(ToolContext ctx) throws VerifierException {
    }

    public void setMetadataProvider(RuntimeMetadataProvider metaProvider) {
        this.metaProvider = metaProvider;
    }

    public RuntimeMetadataProvider getMetadataProvider() {
        return metaProvider;
    }

    public void setDBTest(boolean testDB) {
        this.testDB = testDB;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public boolean isDBTest() {
        return testDB;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStopAtFirstError(boolean stopAtFirstError) {
        this.stopAtFirstError = stopAtFirstError;
    }

    public boolean isStopAtFirstError() {
        return stopAtFirstError;
    }

    /**
     * Keeps the plain class-path segments first, then adds the connection configuration's
     * class-path entries when requested, preserving the order of each list.
     */
    public File[] getClassPathSegmentsAsFile(boolean includeConnectionConfigClassPath) {
        File[] cp = getClassPathSegmentsAsFile();
        List al = new ArrayList();
        al.addAll(Arrays.asList(cp));
        if (includeConnectionConfigClassPath) {
            al.addAll(Arrays.asList(cfg.getClassPathEntries()));
        }
        return (File[]) al.toArray(new File[0]);

    }
    
    public ToolConfiguration newToolConfigurationObject() {
    	return new Parameters();
    }
    
    /**
     * A null map leaves this instance unchanged; otherwise each setting is overwritten from its
     * key or its default.
     */
    public ToolConfiguration initFromProperties(Properties properties) {
    	if(properties == null) {
    		return this;
    	}
    	
    	// Boolean.valueOf is true only for "true" in any case, so a missing key or any other text
    	// gives false.
    	setStackTrace(Boolean.valueOf(properties.getProperty("stack-trace", Boolean.FALSE.toString())));
     
    	setDBTest(Boolean.valueOf(properties.getProperty("check-db", Boolean.FALSE.toString())));
		
    	String dbConnection = properties.getProperty("db-connection", "");
		try {
			// The connection alias is looked up through the jdbc-service provider only when
			// check-db is true and db-connection is non-empty. An unknown alias leaves the flag as
			// read, with no connection configuration set. A ProviderException is not rethrown and
			// is logged only under the debug flag shown.
			if(isDBTest() && !StringUtils.isEmpty(dbConnection)) {
				ConnectionConfig config = ((JDBCServiceProvider)ProviderManagerFactory.getProviderManager("intellibo").getProvider("jdbc-service")).getConnectionConfig(dbConnection);
				if (config != null) {
					setDBTest(true);
					setConnectionConfiguration(config);
				} 
			}
		} catch (ProviderException e) {
			if (D.debugIBO_VERIFIER) {
				D.debug(D.IBO_VERIFIER, "Error initilizing the JDBC sub system", e);
			}
		} 
    	
	
    	setStopAtFirstError(Boolean.valueOf(properties.getProperty("stop-at-first-error", Boolean.FALSE.toString())));
		
    	// With no search path given, the source path becomes the empty string.
    	setSourcePath(properties.getProperty(PROPERTY_KEY_SEARCH_PATH, ""));
		 
    	setMessageLevel(Integer.parseInt(properties.getProperty(PROPERTY_KEY_MESSAGE_LEVEL)));
		
    	setStrict(Boolean.valueOf(properties.getProperty("strict", Boolean.FALSE.toString())));
		
    	setUseProjectSourcePath(Boolean.valueOf(properties.getProperty("use-project-source-path", Boolean.FALSE.toString())));


    	return this;
    }

	/**
	 * Describes the settings this tool exposes to a host, each by name and value type; the list is
	 * rebuilt on every call.
	 */
	public ToolParameter[] getToolParameters() {
		ArrayList params = new ArrayList();
		params.add(new StringToolParameterImpl("source-path"));
		params.add(new StringToolParameterImpl("db-connection"));
		params.add(new StringToolParameterImpl("class-path"));
		params.add(new BooleanToolParameterImpl("help"));
		params.add(new BooleanToolParameterImpl("stop-at-first-error"));
		params.add(new StringToolParameterImpl("db-config"));
		params.add(new StringToolParameterImpl("check-db"));
		
		
		return (ToolParameter[]) params.toArray(new ToolParameter[params.size()]);
	}
	
	public void setDBConnection(String value) {
		dbConnection = value;
	}
	
	public String getDBConnection() {
		// A null or empty value both come back as null, so callers need only a null check.
		if(StringUtils.isEmpty(dbConnection)) {
			return null;
		}
		return dbConnection;
	}
	
	 
	/**
	 * The returned factory ignores the context and hands out a Parameters object with default
	 * values; checkParameterType accepts only Parameters instances.
	 */
	public ParameterFactory getParameterFactoryInstance() {
		return new ParameterFactory() {

			public ToolConfiguration fromUserRepository(ToolContext ctx) {
				return new Parameters();
			}

			public boolean checkParameterType(Object o) {
				return o instanceof Parameters;
			}
			
		};
	}
	
	/**
	 * For example, a time of 1500 gives "Verifier time (all): ms=1500".
	 */
	public String getEndOfTimeMeasurementMessage(long timeTaken) {
		return "Verifier time (all): ms=" + timeTaken;
	}
	
	public String getEndOfRunningMessage() {
		return "Verifier finished.";
	}

}
