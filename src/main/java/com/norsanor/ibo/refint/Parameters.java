/*
 * Holds the referential integrity tool's settings and builds them from command-line arguments.
 * fromCommandLine registers the options and parses them. It then either prints help and returns
 * null, or fills a new Parameters in this order: message level, catalog and schema switches,
 * connection settings loaded from a database configuration file, destination directory, and class
 * path. Catalog, schema and connection values live in the inherited cfg object, while the include
 * flags and the stop flag are fields here. checkParameter later supplies a default destination
 * directory.
 */
package com.norsanor.ibo.refint;

import com.norsanor.cmdline.CommandLine;
import com.norsanor.cmdline.DefaultCommandLineHelp;
import com.norsanor.cmdline.HelpOption;
import com.norsanor.cmdline.Option;
import com.norsanor.cmdline.ParameterOption;
import com.norsanor.cmdline.SwitchOption;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.ibo.metadata.db.ConnectionConfigManager;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ParameterFactory;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.ToolContext;
import com.norsanor.tool.ToolParameter;
import com.norsanor.tool.impl.ibo.AbstractIboToolParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

public class Parameters extends AbstractIboToolParameter {

    /**
     * Whether to include catalog in calculation of FQNs
     */
    private static final Option OPTION_CATALOG =
            new SwitchOption("catalog", new String[]{"yes", "no"});

    /**
     * Parameter "--help"
     */
    private static final Option OPTION_HELP = new HelpOption();

    /**
     * Whether to include schema in calculation of FQNs
     */
    private static final Option OPTION_SCHEMA =
            new SwitchOption("schema", new String[]{"yes", "no"});

    /**
     * Parameter "--dbname"
     */
    private static final String PARAM__ALIAS_DATABASE = "dbname";

    /**
     * Parameter "--cp"
     */
    private static final String PARAM__CLASS_PATH = "cp";

    /**
     * Parameter "--dbconfig"
     */
    private static final String PARAM__CONFIG = "dbconfig";

    /**
     * Keys
     */
    private static final String KEY_SCHEMA = "use-schema-name";
    private static final String KEY_CATALOG = "use-catalog-name";
    private static final String PARAM__DEST_DIR = "d";
    private static final String X_PARAM__HELP = "X";

    /**
     * fromCommandLine sets these to true when the matching switch is absent; a Parameters built
     * any other way starts with them false.
     */
    private boolean includeCatalog;
    private boolean includeSchema;
    /**
     * Only setStopAtFirstError changes this, and it starts false.
     */
    private boolean stopAtFirstError;

    public ToolConfiguration fromCommandLine(String[] args, ToolContext ctx) {
        CommandLine cmdLine = new CommandLine(0, Integer.MAX_VALUE);
        // Value options are read back later as String arrays, and only the first element is used.
        cmdLine.getOptions().add(new ParameterOption(PARAM__DEST_DIR, 1, 1));
        cmdLine.getOptions().add(new ParameterOption(PARAM__CLASS_PATH, 1, 1));
        cmdLine.getOptions().add(OPTION_CATALOG);
        cmdLine.getOptions().add(OPTION_SCHEMA);

        //Verbose
        cmdLine.getOptions().add(Parameters.OPTION_VERBOSE);

        cmdLine.getOptions().add(OPTION_HELP);
        cmdLine.getOptions().add(new ParameterOption(PARAM__CONFIG, 1, 1));
        cmdLine.getOptions().add(new ParameterOption(PARAM__ALIAS_DATABASE, 1, 1));
        cmdLine.parse(args);

        // When help is requested, usage text from the com.norsanor.ibo.refint.param bundle goes to
        // standard output and null is returned, so no configuration is built. The X flag is passed
        // as writeHelp's third argument.
        if (cmdLine.isSet(OPTION_HELP)) {
            boolean xHelp = cmdLine.isSet(X_PARAM__HELP);
            cmdLine.writeHelp(new DefaultCommandLineHelp(ResourceBundle.getBundle("com.norsanor.ibo.refint.param")), System.out, xHelp);
            return null;
        }
        // A fresh object is filled below; this instance is left unchanged.
        Parameters params = newParameterObject();

        //Verbose
        computeMessageLevel(ctx, cmdLine, params);

        //Catalog
        if (cmdLine.isSet(Parameters.OPTION_CATALOG)) {
            // Only "yes", in any letter case, turns catalog names on, and "no" or any other value
            // turns them off; an absent switch leaves them on. Example: a value of YES gives true,
            // and no gives false.
            String mode = (String) cmdLine.getValue(Parameters.OPTION_CATALOG);
            params.includeCatalog = (mode != null) && ("yes".equalsIgnoreCase(mode));
        } else {
            params.includeCatalog = true;
        }

        //Schema
        if (cmdLine.isSet(Parameters.OPTION_SCHEMA)) {
            // The same rule as the catalog switch, applied to schema names.
            String mode = (String) cmdLine.getValue(Parameters.OPTION_SCHEMA);
            params.includeSchema = (mode != null) && ("yes".equalsIgnoreCase(mode));
        } else {
            params.includeSchema = true;
        }

        if (cmdLine.isSet("Xstacktrace")) {
            params.setStackTrace(true);
        }

        // Both stay null when not given, and loadConfiguration then falls back to db-config.xml
        // and to the list's default alias.
        String cfgFile = null;
        String cfgAlias = null;
        if (cmdLine.isSet(PARAM__CONFIG)) {
            cfgFile = ((String[]) cmdLine.getValue(PARAM__CONFIG))[0];
        }
        if (cmdLine.isSet(PARAM__ALIAS_DATABASE)) {
            cfgAlias = ((String[]) cmdLine.getValue(PARAM__ALIAS_DATABASE))[0];
        }
        // Any failure here propagates out of fromCommandLine as RefIntAnalyserException.
        loadConfiguration(ctx, cfgFile, cfgAlias, params);

        //Set target directory
        if (cmdLine.isSet(PARAM__DEST_DIR)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__DEST_DIR);
            params.setDestinationPath(dirs[0]);
        }

        //Set classpath
        if (cmdLine.isSet(PARAM__CLASS_PATH)) {
            String[] dirs = (String[]) cmdLine.getValue(PARAM__CLASS_PATH);
            params.setClassPath(dirs[0]);
        }

        return params;
    }

    /**
     * Resolves the configuration source, loads the connection list, picks an alias and copies its
     * settings into params. Example: the name "db-config.xml" is first tried as the classpath
     * resource "/db-config.xml", then as a file relative to the working directory.
     */
    private static void loadConfiguration(ToolContext ctx, String configFile, String configAlias, Parameters params) {
        if (configFile == null) {
            configFile = "db-config.xml";
        }

        InputStream is = null;

        try {
            // A leading slash makes Class.getResourceAsStream search from the classpath root
            // rather than from the package of Parameters, so one is added when missing.
            if (!configFile.startsWith("/")) {
                is = params.getClass().getResourceAsStream("/" + configFile);
            } else {
                is = params.getClass().getResourceAsStream(configFile);
            }
            // When the name is not found on the classpath, it is opened as a file path, which
            // throws if the file does not exist.
            if (is == null) {
                is = new FileInputStream(configFile);
            }
        } catch (Exception e) {
            throw new RefIntAnalyserException("Error while reading database configuration", e);
        }
        ConnectionConfigList ccl = null;
        // Load errors are reported to the tool context before being rethrown, and the stream is
        // closed either way.
        try {
            ccl = ConnectionConfigManager.load(is);
        } catch (Exception e) {
            DefaultToolMessage msg = new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, "Error while reading metadata: " + e.getMessage());
            ctx.sendMessage(msg);
            throw new RefIntAnalyserException("Error while reading metadata", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore close failure
            }
        }
        // Without a --dbname value, the list's default configuration name is used.
        if (configAlias == null) {
            configAlias = ccl.getDefaultConfigName();
        }
        DefaultToolMessage msg = new DefaultToolMessage(ToolMessage.INFO_MESSAGE, "Reading database configuration: alias=" + configAlias);
        ctx.sendMessage(msg);
        ConnectionConfig config = ccl.getConfig(configAlias);
        // An unknown alias is reported to the context and aborts with RefIntAnalyserException.
        if (config == null) {
            msg = new DefaultToolMessage(ToolMessage.ERROR_MESSAGE, "Database alias '" + configAlias + "' not found");
            ctx.sendMessage(msg);
            throw new RefIntAnalyserException("Database alias '" + configAlias + "' not found", null);
        }
        // Each connection setting of the chosen configuration is copied into the parameter object,
        // including catalog, schema and class path entries.
        params.setConnectionDriverName(config.getDriverClassName());
        params.setConnectionPassword(config.getPassword());
        params.setConnectionURL(config.getUrl());
        params.setConnectionUsername(config.getUserName());
        params.setConnectionProperties(config.getProperties());
        params.setCatalog(config.getCatalogName());
        params.setSchema(config.getSchemaName());
        params.setUseSchemaName(config.isUseSchemaName());
        params.setConnectionProperties(config.getProperties());
        params.setClassPathEntries(config.getClassPathEntries());
    }

    public static Parameters newParameterObject() {
        return new Parameters();
    }

    public boolean isUsingGUI() {
        return false;
    }

    /**
     * Only the destination path is checked; when it is unset, it becomes the JVM working directory
     * from user.dir, and a warning is sent to the context.
     */
    public void checkParameter(ToolContext ctx) throws RefIntAnalyserException {
        RefIntAnalyser.sendInfoMessage(ctx, "RefIntAnalyzer check settings");

        // Destination path
        if (this.getDestinationPath() == null) {
            String userDir = System.getProperties().getProperty("user.dir");
            String path = new File(userDir).getPath();
            RefIntAnalyser.sendWarningMessage(ctx, "Destination path not set. Will be set to folder " + path);
            this.setDestinationPath(path);
        }

    }

    /**
     * Catalog, schema and useSchemaName are stored in the inherited cfg object rather than in
     * fields here.
     */
    public String getCatalog() {
        return cfg.getCatalogName();
    }

    public String getSchema() {
        return cfg.getSchemaName();
    }

    public boolean isIncludeCatalog() {
        return this.includeCatalog;
    }

    public boolean isIncludeSchema() {
        return this.includeSchema;
    }

    public boolean isStopAtFirstError() {
        return this.stopAtFirstError;
    }

    public void setCatalog(String catalog) {
        cfg.setCatalogName(catalog);
    }

    public void setIncludeCatalog(boolean includeCatalog) {
        this.includeCatalog = includeCatalog;
    }

    public void setIncludeSchema(boolean includeSchema) {
        this.includeSchema = includeSchema;
    }

    public void setSchema(String scheme) {
        cfg.setSchemaName(scheme);
    }

    public boolean isUseSchemaName() {
        return cfg.isUseSchemaName();
    }

    public void setUseSchemaName(boolean useSchemaName) {
        cfg.setUseSchemaName(useSchemaName);
    }

    public void setStopAtFirstError(boolean stopAtFirstError) {
        this.stopAtFirstError = stopAtFirstError;
    }

    public ParameterFactory getParameterFactoryInstance() {
        // The factory's fromUserRepository ignores the context and returns an empty Parameters;
        // checkParameterType accepts only Parameters instances.
        return new ParameterFactory() {
            public ToolConfiguration fromUserRepository(ToolContext ctx) {
                return new Parameters();
            }

            public boolean checkParameterType(Object parm0) {
                return (parm0 instanceof Parameters);
            }
        };
    }

    /**
     * These hooks return null, so no end messages, tool parameter list or properties-based
     * configuration are provided.
     */
    public String getEndOfTimeMeasurementMessage(long time) {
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

    public ToolConfiguration initFromProperties(Properties arg0) {
        return null;
    }
}
