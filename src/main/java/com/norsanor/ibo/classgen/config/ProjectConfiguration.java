/*
 * Builds a code-generation project configuration from an XML file: readConfigurationFile loads the
 * root node, then reads the options, the SQL-to-Java type map and the table entries in that order,
 * turning each table and field element into TableConfig and FieldConfig objects kept in a list.
 * Standard SQL type names map to SQLTypeMapping entries keyed by their boxed code, while names
 * SQLType rejects are checked against the database support metadata and kept by name in a separate
 * map and set. The reflective helper testOption copies string attributes onto any object that has
 * a matching one-String setter. The connection setters also raise change flags that callers can
 * query.
 */
package com.norsanor.ibo.classgen.config;

import com.norsanor.ibo.classgen.ClassgenException;
import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.dbsupport.JavaTypeMappingInfo;
import com.norsanor.ibo.metadata.dbsupport.runtime.DatabaseSupportMetadata;
import com.norsanor.ibo.metadata.dbsupport.runtime.DatabaseSupportMetadataFactory;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;
import com.norsanor.storage.Node;
import com.norsanor.storage.Storage;
import com.norsanor.storage.XMLStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectConfiguration {
    private String defaultPackage;
    private String defaultDatabaseSchema;
    private String defaultDatabaseCatalog;
    /**
     * Each flag starts false and becomes true only through its matching setConnection method;
     * nothing here clears it, so it reports whether that setting was ever assigned on this
     * instance.
     */
    private boolean dbURLChanged = false;
    private boolean dbDriverChanged = false;
    private boolean dbUserChanged = false;
    private boolean dbPasswordChanged = false;
    /**
     * Replaced wholesale by setConnectionConfiguration; the connection setters below change
     * whichever instance is current at the time.
     */
    private ConnectionConfig dbConnectionConfig = new ConnectionConfig("__internal__");
    /**
     * Keyed by the Integer SQL type code, so a second mapping for the same code replaces the
     * first.
     */
    private Map sqlTypeMapping = new HashMap();
    private List tableConfigurations = new ArrayList();
    /**
     * Maps a database-specific type name to its Java type text, for names SQLType rejects but the
     * database support metadata lists.
     */
    private Map nonStandardSQLTypeMappings = new HashMap();
    /**
     * Database type names seen in the support metadata; readTableField consults it to decide
     * whether a field's sql-type is converted to a code.
     */
    private Set allSupportedNonStandardSQLTypes = new HashSet();
    /**
     * Loaded from the support metadata on the first type name SQLType rejects, then reused for the
     * rest of the type map.
     */
    private JavaTypeMappingInfo[] dbSupportedMappingsInfos;

    private ProjectConfiguration() {
    }

    public static ProjectConfiguration newInstance() {
        return new ProjectConfiguration();
    }

    /**
     * When an existing configuration is passed in, the file is read into it: tables are appended
     * to its list, and type mappings with an already present code overwrite the earlier ones.
     */
    public static ProjectConfiguration loadConfiguration(File configFile, ProjectConfiguration configuration, ProjectContext context) {
        ProjectConfiguration config = configuration;
        if (config == null) {
            config = newInstance();
        }
        config.readConfigurationFile(configFile, context);
        return config;
    }

    public TableConfig[] getTableConfigurations() {
        // Builds a new array on each call, in the order the tables were added, so changing the
        // array leaves the list as it is.
        return (TableConfig[]) this.tableConfigurations.toArray(new TableConfig[0]);
    }

    public void addTableConfiguration(TableConfig tc) {
        this.tableConfigurations.add(tc);
    }

    public void removeTableConfiguration(TableConfig tc) {
        // TableConfig defines no equals here, so only the very same instance is removed.
        this.tableConfigurations.remove(tc);
    }

    public void addSQLTypeMapping(SQLTypeMapping sqlTypeMapping) {
        this.sqlTypeMapping.put(sqlTypeMapping.getSQLTypeAsInteger(), sqlTypeMapping);
    }

    public SQLTypeMapping getSQLTypeMapping(int type) {
        // Boxes the code so the lookup matches the Integer keys stored by addSQLTypeMapping.
        return getSQLTypeMapping(new Integer(type));
    }

    public SQLTypeMapping getSQLTypeMapping(Integer typeInteger) {
        SQLTypeMapping result = (SQLTypeMapping) this.sqlTypeMapping.get(typeInteger);
        // A missing mapping raises an error instead of returning null; the message adds the JDBC
        // name that SQLType gives for the code.
        if (result == null) {
            throw new ClassgenException(new StringBuffer().append("Type mapping for SQL type not found: sql-type=").append(typeInteger).append("; jdbc-name=").append(new SQLType(typeInteger.intValue()).getName()).toString());
        }
        return result;
    }

    public String getDefaultPackage() {
        return this.defaultPackage;
    }

    public void setDefaultPackage(String defaultPackage) {
        this.defaultPackage = defaultPackage;
    }

    public void setConnectionConfiguration(ConnectionConfig cfg) {
        this.dbConnectionConfig = cfg;
    }

    public ConnectionConfig getConnectionConfiguration() {
        return this.dbConnectionConfig;
    }

    public void setDefaultDatabaseSchema(String defaultDatabaseSchema) {
        this.defaultDatabaseSchema = defaultDatabaseSchema;
    }

    public String getDefaultDatabaseSchema() {
        return this.defaultDatabaseSchema;
    }

    public void setDefaultDatabaseCatalog(String defaultDatabaseCatalog) {
        this.defaultDatabaseCatalog = defaultDatabaseCatalog;
    }

    public String getDefaultDatabaseCatalog() {
        return this.defaultDatabaseCatalog;
    }

    public void setConnectionUsername(String dbConnectionUserName) {
        this.dbConnectionConfig.setUserName(dbConnectionUserName);
        // Setting the flag lets getUserNameChanged tell an explicit user name apart from one that
        // came with the connection config; the other three setters work the same way.
        this.dbUserChanged = true;
    }

    public void setConnectionPassword(String dbConnectionPassword) {
        this.dbConnectionConfig.setPassword(dbConnectionPassword);
        this.dbPasswordChanged = true;
    }

    public void setConnectionDriverName(String dbConnectionDriverName) {
        this.dbConnectionConfig.setDriverClassName(dbConnectionDriverName);
        this.dbDriverChanged = true;
    }

    public void setConnectionURL(String dbConnectionURL) {
        this.dbConnectionConfig.setUrl(dbConnectionURL);
        this.dbURLChanged = true;
    }

    public boolean getUrlChanged() {
        return this.dbURLChanged;
    }

    public boolean getDriverChanged() {
        return this.dbDriverChanged;
    }

    public boolean getUserNameChanged() {
        return this.dbUserChanged;
    }

    public boolean getPasswordChanged() {
        return this.dbPasswordChanged;
    }

    private void readConfigurationFile(File configFile, ProjectContext projectContext) {
        Node rootNode = null;
        // A missing file fails before any parsing, with a localized message followed by the path.
        if (!configFile.exists()) {
            throw new ClassgenException(new StringBuffer().append(GlobalStrings.getMessage("error.can_not_find_config_file")).append(configFile).toString());
        }
        try {
            Storage xmlStorage = new XMLStorage();
            rootNode = xmlStorage.load(configFile);
        } catch (Exception excp) {
            throw new ClassgenException(new StringBuffer().append(GlobalStrings.getMessage("error.wrong_config_file")).append(configFile).toString(), excp);
        }
        // A load that returns no root node is reported like a load that threw.
        if (rootNode == null) {
            throw new ClassgenException(new StringBuffer().append(GlobalStrings.getMessage("error.wrong_config_file")).append(configFile).toString());
        }
        // Order matters: readTypeMap fills allSupportedNonStandardSQLTypes, which readTableField
        // checks, so the type map has to be read before the tables.
        readOptions(rootNode, projectContext);
        readTypeMap(rootNode, projectContext);
        readTables(rootNode, projectContext);
    }

    private void readTables(Node rootNode, ProjectContext projectContext) {
        Node[] tableNodes = rootNode.getChildNodes("table");
        // A file without table elements yields no tables instead of failing.
        if (tableNodes == null) {
            return;
        }
        for (int nodeNo = 0; nodeNo < tableNodes.length; nodeNo++) {
            readTable(tableNodes[nodeNo], projectContext);
        }
    }

    private void readTable(Node tableNode, ProjectContext projectContext) {
        // Each table element becomes one TableConfig bound to this configuration, so its schema
        // and catalog can fall back to the project defaults; it is added only after the header,
        // imports and fields have all been read without an exception.
        TableConfig tableConfig = new TableConfig(this);
        readTableHeader(tableNode, tableConfig);
        readTableImports(tableNode, tableConfig);
        readTableFields(tableNode, tableConfig, projectContext);
        addTableConfiguration(tableConfig);
    }

    private void readTableFields(Node tableNode, TableConfig tableConfig, ProjectContext projectContext) {
        Node[] fieldNodes = tableNode.getChildNodes("field");
        if (fieldNodes == null) {
            return;
        }
        for (int nodeNo = 0; nodeNo < fieldNodes.length; nodeNo++) {
            readTableField(fieldNodes[nodeNo], tableConfig, projectContext);
        }
    }

    private void readTableField(Node fieldNode, TableConfig tableConfig, ProjectContext projectContext) {
        // Each attribute key of the field element is matched in turn: property and name go through
        // testOption to setJavaName and setColumnName, primary-key and sql-type are handled by
        // hand, and any other key is ignored.
        String[] keys = fieldNode.getKeys();
        FieldConfig fieldConfig = new FieldConfig();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (!testOption(fieldConfig, key, fieldNode, "JavaName", "property", null) && !testOption(fieldConfig, key, fieldNode, "ColumnName", "name", null)) {
                if (key.equals("primary-key")) {
                    // Boolean parsing yields true only for "true" in any letter case, so a value
                    // such as "yes" gives false.
                    String pk = fieldNode.getValue("primary-key", "false");
                    fieldConfig.setPrimaryKey(new Boolean(pk).booleanValue());
                } else if (key.equals("sql-type")) {
                    try {
                        // A type name listed in the support metadata is not converted, leaving the
                        // field's code at 0; any other name goes through SQLType, and a name it
                        // rejects ends the whole load.
                        if (!this.allSupportedNonStandardSQLTypes.contains(fieldNode.getValue("sql-type", null))) {
                            fieldConfig.setSQLType(new SQLType(fieldNode.getValue("sql-type", null)).getValue());
                        }
                    } catch (Exception ex) {
                        throw new ClassgenException("SQL type not supported.", ex);
                    }
                }
            }
        }
        // The column name is required because TableConfig.addField keys the fields by it.
        if (fieldConfig.getColumnName() == null) {
            throw new ClassgenException("Field name must not null in configuration file.");
        }
        tableConfig.addField(fieldConfig);
    }

    private void readTableImports(Node tableNode, TableConfig tableConfig) {
        // Each key of the single import child is taken as one import; the set in TableConfig drops
        // duplicates.
        Node importsNode = tableNode.getChildNode("import");
        if (importsNode == null) {
            return;
        }
        String[] keys = importsNode.getKeys();
        for (int i = 0; i < keys.length; i++) {
            tableConfig.addImport(keys[i]);
        }
    }

    private void readTableHeader(Node tableNode, TableConfig tableConfig) {
        String[] keys = tableNode.getKeys();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // Each testOption call consumes only its own key, so the object-id branch runs only
            // when the key is object-id; that key is read by hand because setObjectIdType takes an
            // int, which the String-only helper cannot call. Catalog, schema and field-pattern
            // become an empty string when their value is missing.
            if (!testOption(tableConfig, key, tableNode, "TableName", "name", null) && !testOption(tableConfig, key, tableNode, "ClassName", "class", null) && !testOption(tableConfig, key, tableNode, "Catalog", "catalog", "") && !testOption(tableConfig, key, tableNode, "Schema", "schema", "") && !testOption(tableConfig, key, tableNode, "FieldPattern", "field-pattern", "") && !testOption(tableConfig, key, tableNode, "ObjectIdClassName", "object-id-name", null) && key.equals("object-id")) {
                String oidType = tableNode.getValue("object-id", null);
                if (oidType == null) {
                    throw new ClassgenException("Object-id type must not null in configuration file.");
                }
                if (oidType.equals("application")) {
                    // "application" maps to TableConfig.APPLICATIONID and "datastore" to
                    // DATASTOREID; any other text is rejected.
                    tableConfig.setObjectIdType(1);
                } else if (oidType.equals("datastore")) {
                    tableConfig.setObjectIdType(2);
                } else {
                    throw new ClassgenException(new StringBuffer().append("Object-id type not supported: oid-type=").append(oidType).toString());
                }
            }
        }
        // Schema and catalog are completed as a pair: with catalog "X", no schema attribute and no
        // project default schema, the schema becomes "". Both getters fall back to the project
        // defaults, so a default value counts as already set.
        if (tableConfig.getCatalog() != null && tableConfig.getSchema() == null) {
            tableConfig.setSchema("");
        }
        if (tableConfig.getSchema() != null && tableConfig.getCatalog() == null) {
            tableConfig.setCatalog("");
        }
        // The table name is checked after the loop, so its position among the attributes does not
        // matter.
        if (tableConfig.getTableName() == null) {
            throw new ClassgenException("Table name must not null in configuration file.");
        }
    }

    private void readTypeMap(Node rootNode, ProjectContext projectContext) {
        Node typeMapNode = rootNode.getChildNode("type-map");
        if (typeMapNode == null) {
            return;
        }
        // Each key of type-map is an SQL type name and its value the Java type; a value missing
        // from the node is recorded as "<unknown>".
        String[] types = typeMapNode.getKeys();
        for (int i = 0; i < types.length; i++) {
            String sqlType = types[i];
            try {
                // Standard names are turned into their JDBC code by SQLType; when that throws, the
                // name is tried against the database support metadata instead.
                SQLTypeMapping sqlTypeMapping = new SQLTypeMapping(new SQLType(sqlType).getValue(), typeMapNode.getValue(sqlType, "<unknown>"));
                addSQLTypeMapping(sqlTypeMapping);
            } catch (Exception ne) {
                boolean typInDBSupport = false;
                // The supported types are fetched from the metadata factory, using the support
                // base name of the context's connection, only while nothing has been loaded yet.
                if (this.dbSupportedMappingsInfos == null || this.dbSupportedMappingsInfos.length == 0) {
                    String dbName = projectContext.getConnectionName();
                    ConnectionConfig cfg = projectContext.getParameters().getConnectionConfiguration();
                    dbName = cfg.getSupportBaseName();
                    try {
                        DatabaseSupportMetadata dbSupportMetadata = DatabaseSupportMetadataFactory.createDatabaseSupportMetadata(dbName);
                        this.dbSupportedMappingsInfos = dbSupportMetadata.getJavaTypes();
                    } catch (Exception e) {
                        // If the metadata cannot be loaded, this warns and skips this entry, then
                        // goes on with the remaining entries of the type map.
                        projectContext.printWarning(new StringBuffer().append(GlobalStrings.getMessage("error.db.metadata.readout")).append(" ").append(e.getMessage()).toString());
                        continue;
                    }
                }
                // Scans the supported types for an exact, case-sensitive name match and adds each
                // name it visits to allSupportedNonStandardSQLTypes; on a match the Java type is
                // stored under the name and the scan stops.
                int j = 0;
                while (true) {
                    if (j == this.dbSupportedMappingsInfos.length) {
                        break;
                    }
                    this.allSupportedNonStandardSQLTypes.add(this.dbSupportedMappingsInfos[j].getDatabaseTypeName());
                    if (!sqlType.equals(this.dbSupportedMappingsInfos[j].getDatabaseTypeName())) {
                        j++;
                    } else {
                        this.nonStandardSQLTypeMappings.put(sqlType, typeMapNode.getValue(sqlType, "<unknown>"));
                        typInDBSupport = true;
                        break;
                    }
                }
                // A name that neither SQLType nor the metadata knows aborts the load, with the
                // SQLType failure kept as the cause.
                if (!typInDBSupport) {
                    throw new ClassgenException(new StringBuffer().append("Cant convert SQL Type (").append(sqlType).append(")").toString(), ne);
                }
            }
        }
    }

    private void readOptions(Node rootNode, ProjectContext projectContext) {
        Node optionsNode = rootNode.getChildNode("options");
        if (optionsNode == null) {
            return;
        }
        String[] keys = optionsNode.getKeys();
        // The context's default package is applied first so a default-package option in the file
        // can override it; without an options element the current default package stays as it was.
        setDefaultPackage(projectContext.getDefaultPackage());
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            testOption(this, key, optionsNode, "DefaultPackage", "default-package", null);
        }
    }

    // If name matches key, reads the node value and passes it to the target's "set" + setter method.
    private static final boolean testOption(Object object, String name, Node node, String setter, String key, String defaultValue) {
        // Example: key "default-package" with setter "DefaultPackage" calls
        // setDefaultPackage(String) on the target, so the target needs a public setter taking one
        // String; a missing method or a setter that throws becomes a ClassgenException. The return
        // value tells callers the key was taken, so they skip their remaining checks.
        boolean consumed = false;
        if (name.equals(key)) {
            consumed = true;
            try {
                String value = node.getValue(key, defaultValue);
                object.getClass().getMethod(new StringBuffer().append("set").append(setter).toString(), String.class).invoke(object, value);
            } catch (Exception ex) {
                throw new ClassgenException("Error while setup configuration", ex);
            }
        }
        return consumed;
    }

    public Map getNonStandardSQLTypeMappings() {
        // Returns the live map, so a caller's changes affect this configuration directly.
        return this.nonStandardSQLTypeMappings;
    }

    public Set getAllSupportedNonStandardSQLTypes() {
        // Returns the live set that readTableField also reads, so adding to it changes how later
        // sql-type values are treated.
        return this.allSupportedNonStandardSQLTypes;
    }
}
