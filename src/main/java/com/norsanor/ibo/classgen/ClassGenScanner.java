/*
 * Connects to the database named in the project configuration and turns each configured table into
 * a FilesInfoCnt holding a class file, an optional primary key class file, the column properties
 * and a mapping file. execute opens the connection through getConnection, first resolves names
 * containing "%" as patterns, then looks up the remaining exact names, and hands each match to
 * buildFilesInfoStructure. That method calls the three initializeWithTable overloads and
 * initializeFieldsInfos. Unless precise matching is requested, each name is also tried in upper
 * and lower case. Pattern entries are removed from the shared project configuration, so the
 * configuration is changed by a call to execute.
 */
package com.norsanor.ibo.classgen;

import com.norsanor.ibo.classgen.config.FieldConfig;
import com.norsanor.ibo.classgen.config.ProjectConfiguration;
import com.norsanor.ibo.classgen.config.TableConfig;
import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.jdbc.DatabaseHelper;
import com.norsanor.jdbc.FieldDescriptor;
import com.norsanor.jdbc.TableDescriptor;
import com.norsanor.util.ClassLoaderFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ClassGenScanner {
	/**
	 * Source of table configurations, type mappings, default package and connection settings;
	 * execute removes pattern table entries from it.
	 */
	private ProjectConfiguration projectConfiguration;

	/**
	 * Supplies the precise-matching flag, warning output and the class loader used to load the
	 * JDBC driver.
	 */
	private ProjectContext projectContext;

	/**
	 * kreira i inicijalizuje objekat scaner-a
	 * 
	 * @param projectConfiguration
	 *            konfiguracije projekta
	 */
	public ClassGenScanner(ProjectContext projectContext, ProjectConfiguration projectConfiguration) {
		this.projectConfiguration = projectConfiguration;
		this.projectContext = projectContext;
	}

	/**
	 *  izvr<ava zadatu operaciju (pretragu za tabelama i
	 * poljima u tabelama)
	 * 
	 * @throws Exception
	 *             u slu<aju da do<e do do exception-a
	 * @return niz objekata koji sadr<i informacije o tabelama koje treba
	 *         obraditi
	 */
	public FilesInfoCnt[] execute() throws Exception {
		// Opened before the try, so a failed open leaves nothing to close; the finally block
		// closes it on every later exit, including exceptions.
		Connection dbConnection = getConnection();
		try {

		// One FilesInfoCnt per match, in the order matches are found; a table found under several
		// case variants contributes one entry per variant.
		List arrayList = new ArrayList();

		TableConfig[] allTableConfigs = projectConfiguration.getTableConfigurations();
		for (int i = 0; i < allTableConfigs.length; i++) {
			// First pass: a "%" anywhere in the name makes it a pattern handed to
			// DatabaseHelper.getTables, which can return several tables, each getting its own
			// entry.
			if (allTableConfigs[i].getTableName().indexOf("%") > -1) {
				boolean tableFound = false;

				TableDescriptor[] tableDescriptors = DatabaseHelper.getTables(dbConnection.getMetaData(), allTableConfigs[i].getCatalog(), allTableConfigs[i].getSchema(), allTableConfigs[i].getTableName(), false);
				for (int j = 0; j < tableDescriptors.length; j++) {
					tableFound = true;
					buildFilesInfoStructure(allTableConfigs[i], tableDescriptors[j], arrayList);
				}

				// Without precise matching the name is retried in upper and then lower case, so a
				// name configured in a case the database does not store can still match; a variant
				// equal to the configured name is skipped.
				if (!projectContext.getParameters().isPrecise()) {
					String catalog = allTableConfigs[i].getCatalog();
					String schema = allTableConfigs[i].getSchema();
					// Example: "Orders" differs from "ORDERS", so the upper-case search runs;
					// "ORDERS" as configured skips it and runs only the lower-case search. A null
					// catalog or schema is passed on as null.
					if (!allTableConfigs[i].getTableName().equals(allTableConfigs[i].getTableName().toUpperCase())) {
						if (catalog != null)
							catalog = catalog.toUpperCase();
						if (schema != null)
							schema = schema.toUpperCase();
						tableDescriptors = DatabaseHelper.getTables(dbConnection.getMetaData(), catalog, schema, allTableConfigs[i].getTableName().toUpperCase(), false);
						for (int j = 0; j < tableDescriptors.length; j++) {
							tableFound = true;
							buildFilesInfoStructure(allTableConfigs[i], tableDescriptors[j], arrayList);
						}
					}

					// Catalog and schema may already be upper-cased by the branch above;
					// lower-casing them gives the same result as lower-casing the configured
					// values.
					if (!allTableConfigs[i].getTableName().equals(allTableConfigs[i].getTableName().toLowerCase())) {
						if (catalog != null)
							catalog = catalog.toLowerCase();
						if (schema != null)
							schema = schema.toLowerCase();
						tableDescriptors = DatabaseHelper.getTables(dbConnection.getMetaData(), catalog, schema, allTableConfigs[i].getTableName().toLowerCase(), false);
						for (int j = 0; j < tableDescriptors.length; j++) {
							tableFound = true;
							buildFilesInfoStructure(allTableConfigs[i], tableDescriptors[j], arrayList);
						}
					}
				}

				// Every pattern entry is removed whether or not it matched, so the exact-name pass
				// below sees only non-pattern names.
				projectConfiguration.removeTableConfiguration(allTableConfigs[i]);
				if (!tableFound) {
					projectContext.printWarning(new StringBuffer().append(GlobalStrings.getMessage("message.table_not_found")).append(" ").append(allTableConfigs[i].getTableName()).toString());
				}
			}
		}

		allTableConfigs = null;

		// Second pass: re-read after the removals, so only exact names remain; getTable yields one
		// descriptor or null.
		TableConfig[] realTableConfigs = projectConfiguration.getTableConfigurations();
		for (int i = 0; i < realTableConfigs.length; i++) {
			boolean tableFound = false;

			TableDescriptor tableDescriptor = DatabaseHelper.getTable(dbConnection.getMetaData(), realTableConfigs[i].getCatalog(), realTableConfigs[i].getSchema(), realTableConfigs[i].getTableName(), false);
			if (tableDescriptor != null) {
				tableFound = true;
				buildFilesInfoStructure(realTableConfigs[i], tableDescriptor, arrayList);
			}

			// Same case-variant retries as for patterns, each found variant adding its own entry.
			if (!projectContext.getParameters().isPrecise()) {
				String catalog = realTableConfigs[i].getCatalog();
				String schema = realTableConfigs[i].getSchema();
				if (!realTableConfigs[i].getTableName().equals(realTableConfigs[i].getTableName().toUpperCase())) {
					if (catalog != null)
						catalog = catalog.toUpperCase();
					if (schema != null)
						schema = schema.toUpperCase();
					tableDescriptor = DatabaseHelper.getTable(dbConnection.getMetaData(), catalog, schema, realTableConfigs[i].getTableName().toUpperCase(), false);
					if (tableDescriptor != null) {
						tableFound = true;
						buildFilesInfoStructure(realTableConfigs[i], tableDescriptor, arrayList);
					}
				}
				if (!realTableConfigs[i].getTableName().equals(realTableConfigs[i].getTableName().toLowerCase())) {
					if (catalog != null)
						catalog = catalog.toLowerCase();
					if (schema != null)
						schema = schema.toLowerCase();
					tableDescriptor = DatabaseHelper.getTable(dbConnection.getMetaData(), catalog, schema, realTableConfigs[i].getTableName().toLowerCase(), false);
					if (tableDescriptor != null) {
						tableFound = true;
						buildFilesInfoStructure(realTableConfigs[i], tableDescriptor, arrayList);
					}
				}
			}

			// A missing table only produces a warning with the configured name; scanning continues
			// with the next configuration.
			if (!tableFound) {
				projectContext.printWarning(new StringBuffer().append(GlobalStrings.getMessage("message.table_not_found")).append(" ").append(realTableConfigs[i].getTableName()).toString());
			}
		}

		// The list is raw, so the cast after toArray is required; with no matches the result is an
		// empty array, not null.
		FilesInfoCnt[] filesInfo = new FilesInfoCnt[arrayList.size()];
		return (FilesInfoCnt[]) arrayList.toArray(filesInfo);
		} finally {
			if (dbConnection != null)
				dbConnection.close();
		}
	}

	/**
	 *  formira struktura info objekat za zadat par
	 * konfiguracije tabele i DB strukture tabele
	 * 
	 * @param tableConfig
	 *            konfiguracija tabele
	 * @param tableDescriptor
	 *            DB struktura tabele
	 * @param arrayList
	 *            lista sa objektima tipa FilesInfoCnt
	 * @throws Exception
	 *             u slu<aju da dodje do exception-a.
	 */
	private void buildFilesInfoStructure(TableConfig tableConfig, TableDescriptor tableDescriptor, List arrayList) throws Exception {
		// The configuration object is reused for every match and variant, so its configured name
		// is saved before being overwritten.
		String rememberedTableName = tableConfig.getTableName();

		// The mapping file takes its table name from the configuration, so overwriting it with the
		// name the database reported yields, e.g., "ORDERS" for a table configured as "orders"
		// instead of the pattern or the configured case.
		tableConfig.setTableName(tableDescriptor.getName());

		CGJavaFile javaFile = new CGJavaFile();
		// Stays null for other object id types, and the FilesInfoCnt then carries no primary key
		// file.
		CGPrimaryKeyFile pkFile = null;
		// object id type 1 gets its own primary key class
		if (tableConfig.getObjectIdType() == 1) {
			pkFile = new CGPrimaryKeyFile();
		}
		CGJdoFile jdoFile = new CGJdoFile();

		initializeWithTable(tableConfig, tableDescriptor, javaFile);
		// The key-class overload calls lastIndexOf on the object id class name, so type 1 needs
		// that name set in the configuration.
		if (pkFile != null) {
			initializeWithTable(tableConfig, tableDescriptor, pkFile);
		}

		initializeWithTable(tableConfig, tableDescriptor, jdoFile);

		// Columns are read from the same descriptor, so each entry pairs class, key class, columns
		// and mapping for one table.
		arrayList.add(new FilesInfoCnt(javaFile, pkFile, initializeFieldsInfos(tableConfig, tableDescriptor), jdoFile));

		// Restored so later case variants and the not-found warning use the configured name.
		tableConfig.setTableName(rememberedTableName);
	}

	/**
	 *  formira niz polja za zadat par konfiguracije tabele i
	 * DB strukture tabele
	 * 
	 * @param tableConfig
	 *            konfiguracija tabele
	 * @param tableDescriptor
	 *            informacije o tabeli
	 * @return vra<a niz informacija o poljima
	 * @throws ClassgenException
	 *             u slu<aju da dodje do problema
	 */
	private CGJavaProperty[] initializeFieldsInfos(TableConfig tableConfig, TableDescriptor tableDescriptor) throws Exception {
		List arrayList = new ArrayList();

		// Only columns matching the table's field pattern are taken, in the order the descriptor
		// returns them.
		FieldDescriptor[] fieldDescriptors = tableDescriptor.getFields(tableConfig.getFieldPattern());
		for (int i = 0; i < fieldDescriptors.length; i++) {
			CGJavaProperty javaProperty = new CGJavaProperty();

			// Overrides are looked up by database column name; null means the column has no
			// configuration.
			FieldConfig fieldConfig = tableConfig.getByDbName(fieldDescriptors[i].getName());
			// A configured Java name wins; otherwise the column name is used unchanged as the
			// property name.
			if ((fieldConfig != null) && (fieldConfig.getJavaName() != null)) {
				javaProperty.setPropertyName(fieldConfig.getJavaName());
			} else {
				javaProperty.setPropertyName(fieldDescriptors[i].getName());
			}

			String javaType = null;
			// Type precedence: a non-zero configured SQL type first, then a mapping keyed by the
			// database type name, then the mapping for the reported type code. A column whose type
			// name appears in the non-standard map gets that Java type even if its code is also
			// mapped.
			if ((fieldConfig != null) && (fieldConfig.getSQLType() != 0)) {
				javaType = projectConfiguration.getSQLTypeMapping(fieldConfig.getSQLType()).getJavaType();
			} else {
				if (projectConfiguration.getNonStandardSQLTypeMappings().containsKey(fieldDescriptors[i].getTypeName())) {
					javaType = (String) projectConfiguration.getNonStandardSQLTypeMappings().get(fieldDescriptors[i].getTypeName());
				} else {
					javaType = projectConfiguration.getSQLTypeMapping(fieldDescriptors[i].getSQLType()).getJavaType();
				}
			}
			javaProperty.setPropertyTypeName(javaType);

			// A configured flag can only add a key: a false override falls back to what the
			// metadata reports.
			if ((fieldConfig != null) && (fieldConfig.isPrimaryKey())) {
				javaProperty.setPrimaryKey(true);
			} else {
				javaProperty.setPrimaryKey(fieldDescriptors[i].isPrimaryKey());
			}

			javaProperty.setFieldName(fieldDescriptors[i].getName());

			// Here both 0 and Integer.MAX_VALUE in the configuration fall back to the database's
			// code, while the Java type choice above excludes only 0.
			if ((fieldConfig != null) && (fieldConfig.getSQLType() != Integer.MAX_VALUE) && (fieldConfig.getSQLType() != 0)) {
				javaProperty.setSqlType(fieldConfig.getSQLType());
			} else {
				javaProperty.setSqlType(fieldDescriptors[i].getSQLType());
			}

			arrayList.add(javaProperty);
		}

		// Empty when no column matches the field pattern.
		CGJavaProperty[] retArray = new CGJavaProperty[arrayList.size()];
		return (CGJavaProperty[]) arrayList.toArray(retArray);
	}

	/**
	 *  inicijalizuje objekat sa informacijama iz objekta
	 * TableDescriptor-a i TableConfig-a
	 * 
	 * @param tableConfig
	 *            referenca na objekat tipa TableConfig
	 * @param tableDescriptor
	 *            referenca na objekat tipa TableDescriptor
	 * @param jdoFile
	 *            referenca na objekat tipa CGJdoFile koji se inicijalizuje
	 */
	private void initializeWithTable(TableConfig tableConfig, TableDescriptor tableDescriptor, CGJdoFile jdoFile) {
		String className = tableConfig.getClassName();
		// Split at the last dot: "a.b.Order" gives package "a.b" and class "Order"; a name without
		// a dot goes into the default package.
		int idx = className.lastIndexOf('.');
		if (idx == -1) {
			jdoFile.setClassName(className);
			jdoFile.setPackageName(projectConfiguration.getDefaultPackage());
		} else {
			jdoFile.setClassName(className.substring(idx + 1));
			jdoFile.setPackageName(className.substring(0, idx));
		}
		// Object id settings are copied as configured, whether or not a key class is generated.
		jdoFile.setObjectIdClassName(tableConfig.getObjectIdClassName());
		jdoFile.setObjectIdType(tableConfig.getObjectIdType());
		// Reads the database-reported name that buildFilesInfoStructure set temporarily.
		jdoFile.setTableName(tableConfig.getTableName());
	}

	/**
	 *  inicijalizuje objekat sa informacijama iz objekta
	 * TableDescriptor-a i TableConfig-a
	 * 
	 * @param tableConfig
	 *            referenca na objekat tipa TableConfig
	 * @param tableDescriptor
	 *            referenca na objekat tipa TableDescriptor
	 * @param pkFile
	 *            referenca na objekat tipa CGPrimaryKeyFile koji se
	 *            inicijalizuje
	 */
	private void initializeWithTable(TableConfig tableConfig, TableDescriptor tableDescriptor, CGPrimaryKeyFile pkFile) {
		String objectIdClassName = tableConfig.getObjectIdClassName();
		// Same split as for the class name: "a.b.OrderKey" gives package "a.b" and class
		// "OrderKey".
		int idx = objectIdClassName.lastIndexOf('.');
		if (idx == -1) {
			pkFile.setClassName(objectIdClassName);
			pkFile.setPackageName(projectConfiguration.getDefaultPackage());
		} else {
			pkFile.setClassName(objectIdClassName.substring(idx + 1));
			pkFile.setPackageName(objectIdClassName.substring(0, idx));
		}
		// The key class gets the same import list as the main class file.
		pkFile.setImports(tableConfig.getImports());
	}

	/**
	 *  inicijalizuje objekat sa informacijama iz objekta
	 * TableDescriptor-a i TableConfig-a
	 * 
	 * @param tableConfig
	 *            referenca na objekat tipa TableConfig
	 * @param tableDescriptor
	 *            referenca na objekat tipa TableDescriptor
	 * @param javaFile
	 *            referenca na objekat tipa CGJavaFile koji se inicijalizuje
	 */
	private void initializeWithTable(TableConfig tableConfig, TableDescriptor tableDescriptor, CGJavaFile javaFile) {
		String className = tableConfig.getClassName();
		int idx = className.lastIndexOf('.');
		if (idx == -1) {
			javaFile.setClassName(className);
			javaFile.setPackageName(projectConfiguration.getDefaultPackage());
		} else {
			javaFile.setClassName(className.substring(idx + 1));
			javaFile.setPackageName(className.substring(0, idx));
		}
		// Uses the same split as the mapping file, so the class and its mapping agree on package
		// and simple name.
		javaFile.setImports(tableConfig.getImports());
	}

	/**
	 *  uspostavlja konekciju sa bazom podataka na osnovu
	 * argumenata koje dobija u konstruktoru
	 * 
	 * @throws Exception
	 *             u slu<aju da dodje do exception-a
	 * @return javlja konekciju sa bazom podataka
	 */
	private Connection getConnection() throws Exception {
		ConnectionConfig dbConnectionConfig = projectConfiguration.getConnectionConfiguration();

		Properties dbConnectionProperties = dbConnectionConfig.getProperties();
		if (dbConnectionProperties == null) {
			dbConnectionProperties = new Properties();
		}

		// "user" and "password" are the standard keys Driver.connect reads for credentials; nulls
		// are skipped because Properties rejects null values.
		if (dbConnectionConfig.getUserName() != null)
			dbConnectionProperties.put("user", dbConnectionConfig.getUserName());

		if (dbConnectionConfig.getPassword() != null)
			dbConnectionProperties.put("password", dbConnectionConfig.getPassword());

		Driver dbDriver = null;

		ClassLoader classLoader;
		// Driver jars listed in the connection configuration are loaded through a class loader
		// built on the tool loader; without entries the tool loader is used, and if that is null,
		// this class's own loader.
		if (dbConnectionConfig.getClassPathEntries() != null)
			classLoader = ClassLoaderFactory.createURLClassLoader(projectContext.getToolClassLoader(), dbConnectionConfig.getClassPathEntries());
		else
			classLoader = projectContext.getToolClassLoader();
		if (classLoader == null) {
			classLoader = this.getClass().getClassLoader();
		}
		// The driver is instantiated directly rather than through DriverManager, so connect is
		// called on this instance.
		dbDriver = (Driver) classLoader.loadClass(dbConnectionConfig.getDriverClassName()).newInstance();

		if (dbDriver == null) {
			throw new ClassgenException(GlobalStrings.getMessage("error.can_not_find_driver"));
		}

		Connection dbConnection = null;
		try {
			// SQL errors are wrapped with a localized message, keeping the original as the cause.
			dbConnection = dbDriver.connect(dbConnectionConfig.getUrl(), dbConnectionProperties);
		} catch (SQLException ex) {
			throw new ClassgenException(GlobalStrings.getMessage("error.can_not_establish_connection"), ex);
		}

		// Driver.connect returns null when the driver does not accept the URL; this is reported
		// with the same message as an SQL failure.
		if (dbConnection == null) {
			throw new ClassgenException(GlobalStrings.getMessage("error.can_not_establish_connection"), new NullPointerException());
		}

		return dbConnection;
	}
}
