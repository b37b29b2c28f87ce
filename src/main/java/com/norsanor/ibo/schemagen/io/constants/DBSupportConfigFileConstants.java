/*
 * String constants for the names used in a database support configuration. They cover the root,
 * the database name and version, Java-to-database and JDBC-to-database type mappings with their
 * defaults and literal affixes, primary key constraints, settings and SQL templates. A separate
 * set of upper-case keys selects templates at lookup time.
 */
package com.norsanor.ibo.schemagen.io.constants;

public class DBSupportConfigFileConstants {

	/**
	 * Name of the configuration root.
	 */
	public static final String DATABASE_SUPPORT = "databaseSupport";
	
	public static final String DATABASE_NAME = "databaseName";
	public static final String VERSION 		= "version";
	
	/**
	 * Names for the Java type mapping section: the list, each entry, the Java type, and its
	 * assigned JDBC and database types.
	 */
	public static final String JAVA_TYPE_MAPPINGS = "javaTypeToDatabaseTypeMappings";
	public static final String JAVA_TYPE_MAPPING = "javaTypeMapping";
	public static final String JAVA_TYPE = "javaType";
	public static final String ASSIGNED_JDBCTYPE = "assignedJDBCType";
	public static final String ASSIGNED_DATABASE_TYPE = "assignedDatabaseType";
	
	/**
	 * Names for the JDBC type mapping section. The default and literal entries use hyphenated
	 * spelling, unlike the camel-case names elsewhere.
	 */
	public static final String JDBC_TYPE_MAPPINGS = "jdbcTypeToDatabaseTypeMappings";
	public static final String JDBC_TYPE_MAPPING = "jdbcTypeMapping";
	public static final String JDBC_TYPE = "jdbcType";
	public static final String JDBC_TYPE_DEFAULT_LENGTH = "default-length";
	public static final String JDBC_TYPE_DEFAULT_PRECISION = "default-precision";
	public static final String JDBC_TYPE_DEFAULT_SCALE = "default-scale";
	public static final String JDBC_TYPE_DEFAULT_FORMAT = "default-format";
	public static final String JDBC_TYPE_LITERAL_PREFIX = "literal-prefix";
	public static final String JDBC_TYPE_LITERAL_SUFFIX = "literal-suffix";
	
	/**
	 * Names for primary key constraints: the syntax, the column definition and separator, the
	 * maximum column count, and the data types.
	 */
	public static final String CONSTRAINTS = "constraints";
	public static final String PRIMARY_KEY_CONSTRAINTS = "primaryKey";
	public static final String PRIMARY_KEY_CONSTRAINTS_METASYNTAX = "syntax";
	public static final String PRIMARY_KEY_CONSTRAINTS_COLUMN_DEFINITION = "columnDefinition";
	public static final String PRIMARY_KEY_CONSTRAINTS_COLUMN_SEPARATOR = "columnSeparator";
	public static final String PRIMARY_KEY_CONSTRAINTS_MAX_COLUMN_NUMBER = "maxColumnNumber";
	public static final String PRIMARY_KEY_CONSTRAINTS_NOT_ALLOWED_DATATYPES = "dataTypes";
	
	/**
	 * Names of settings. ResultSetType begins with an upper-case letter, while the other setting
	 * names begin lower-case.
	 */
	public static final String SETTINGS = "settings";
	public static final String SETTINGS_RESULTSET_TYPE = "ResultSetType";
	public static final String SETTINGS_INSERT_ACCEPT_LOB_FIELDS = "insertAcceptLOBFields";
	public static final String SETTINGS_SUPPORTS_EXTENDED_COLUMNNAME = "supportsExtendedColumnName";
	public static final String SETTINGS_SUPPORTS_DROP_COLUMN = "supportsDropColumn";
	public static final String SETTINGS_SUPPORTS_ADD_COLUMN = "supportsAddColumn";
	public static final String SETTINGS_SUPPORTS_MODIFY_COLUMN = "supportsModifyColumn";
	public static final String SETTINGS_NEEDS_NOTNULL_PK = "needsNotNullPK";
	public static final String SETTINGS_PRIMARY_KEY_EXTENSION = "primaryKeyExtension";
		
	/**
	 * Names of the SQL template section and its three templates.
	 */
	public static final String TEMPLATES = "sqlTemplates";
	public static final String TEMPLATES_ADDFIELD_SQL = "addField";
	public static final String TEMPLATES_DROPFIELD_SQL = "dropField";
	public static final String TEMPLATES_CHANGEFIELD_SQL = "changeField";

	/**
	 * Lookup keys compared by ConfigFileReader.getSqlTemplate. They differ from the template names
	 * above (ADDFIELD versus addField), so the two sets cannot be swapped for each other.
	 */
	public static final String TEMPLATES_ADDFIELD_KEY = "ADDFIELD";
	public static final String TEMPLATES_DROPFIELD_KEY = "DROPFIELD";
	public static final String TEMPLATES_CHANGEFIELD_KEY = "CHANGEFIELD";
}
