/*
 * Loads one database's support description from an XML resource on the class path and exposes it
 * through DatabaseSupportInfo. The constructor first checks that the resource exists. Then
 * loadXMLConfiguration parses it with XMLStorage and fills, in order, the name and version, the
 * Java type mappings, the JDBC type mappings, a debug pass over how Java types resolve, and
 * finally the primary key, capability and SQL template objects. Both mapping readers must run
 * before checkMapping, which looks up JDBC types in the index they build. Any failure during
 * construction surfaces as a MetadataException.
 */
package com.norsanor.ibo.metadata.dbsupport.runtime;

import com.norsanor.ibo.metadata.D;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.dbsupport.CapabilityInfo;
import com.norsanor.ibo.metadata.dbsupport.DatabaseSupportInfo;
import com.norsanor.ibo.metadata.dbsupport.DatabaseTypeMappingInfo;
import com.norsanor.ibo.metadata.dbsupport.JavaTypeMappingInfo;
import com.norsanor.ibo.metadata.dbsupport.PrimaryKeyConstraintInfo;
import com.norsanor.ibo.metadata.dbsupport.SqlTemplateInfo;
import com.norsanor.storage.Node;
import com.norsanor.storage.Storage;
import com.norsanor.storage.XMLStorage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Database support metadata.
 * Reads information from the provided configuration
 * root.
 */

public class DatabaseSupportMetadata implements DatabaseSupportInfo {
	/**
	 * Keys on the XML root; a missing name or version becomes "?".
	 */
	private static final String DATABASE_NAME_KEY = "databaseName";
	private static final String VERSION_KEY = "version";

	/**
	 * The container node and the element name that each mapping child must carry; children with
	 * another name are skipped.
	 */
	private static final String JAVA_TYPE_MAPPINGS_KEY = "javaTypeToDatabaseTypeMappings";
	private static final String JAVA_TYPE_MAPPING_KEY = "javaTypeMapping";

	private static final String JDBC_TYPE_MAPPINGS_KEY = "jdbcTypeToDatabaseTypeMappings";
	private static final String JDBC_TYPE_MAPPING_KEY = "jdbcTypeMapping";

	/**
	 * Child nodes handed to the primary key, capability and template readers; the settings node
	 * feeds both PrimaryKeyConstraintMetadata and CapabilityMetadata.
	 */
	private static final String CONSTRAINTS_KEY = "constraints";
	private static final String SETTINGS_KEY = "settings";
	private static final String TEMPLATES_KEY = "sqlTemplates";

	private String databaseName;
	private String version;
	
	/**
	 * Mappings kept in document order, plus an index keyed by Java type name. A later mapping for
	 * the same Java type replaces the earlier one in the map, but both stay in the list.
	 */
	private List javaTypes;
	private Map javaTypeMap;

	/**
	 * Same pairing for JDBC mappings, indexed by JDBC type name; checkMapping resolves against
	 * this index.
	 */
	private List jdbcTypes;
	private Map databaseTypeMapByJdbcType;

	private PrimaryKeyConstraintMetadata primaryKeyConstraints;
	private SqlTemplateMetadata sqlTemplateInfo;
	private CapabilityMetadata capabilityInfo;

	/**
	 * Package-private; DatabaseSupportMetadataFactory calls it. A null name is rejected before any
	 * resource lookup.
	 */
	DatabaseSupportMetadata(String dbName) throws MetadataException {
		if (dbName == null) {
			throw new MetadataException("DatabaseSupportMetadata: no database name specified");
		}
		try {
			// The support base name names a file at the class path root, so "dbsupport_oracle" is
			// read from "/dbsupport_oracle.xml". Without the slash getResourceAsStream would look in
			// this class's package.
			String configFile = getConfigFileName("/" + dbName + ".xml");
			// Makes sure the path handed to loadXMLConfiguration is absolute on the class path.
			if (!configFile.startsWith("/")) {
				configFile = new StringBuffer().append("/").append(configFile).toString();
			}
			loadXMLConfiguration(configFile);
		} catch (Exception ex) {
			// Every failure, including a MetadataException from the lookup, is rewrapped here with
			// only its message; the caught exception is not attached as a cause.
			throw new MetadataException(ex.getMessage());
		}
	}

	/**
	 * Walks every Java type mapping and only writes debug output; it changes no state. When a
	 * mapping has no database type, it resolves that type through the JDBC index. For example,
	 * javaType=java.lang.String with assignedJDBCType=VARCHAR and no database type looks up
	 * VARCHAR, and warns if no entry exists or the entry has no database type. A mapping with
	 * neither type prints nothing.
	 */
	private void checkMapping() {
		Iterator iter=javaTypeMap.keySet().iterator();
		while (iter.hasNext()) {
			String key=(String)iter.next();
			JavaTypeMappingInfo javaTypeMapping=(JavaTypeMappingInfo)javaTypeMap.get(key);
			String jdbcTypeName=javaTypeMapping.getJdbcTypeName();
  		String dbTypeName=javaTypeMapping.getDatabaseTypeName();
  		if (dbTypeName==null) {
  			if (jdbcTypeName!=null) {
  				DatabaseTypeMappingInfo databaseType=getDatabaseTypeMappingByJdbcType(jdbcTypeName);
  				if ((databaseType==null)||(databaseType.getDatabaseTypeName()==null)) {
  					if (D.debugIBO_METADATA) {
  						D.debug("IBO.METADATA","WARNING: incomplete mapping");
  					}
  				}
  				if (databaseType!=null) {
  					if (D.debugIBO_METADATA) {
  						D.debug("IBO.METADATA",new StringBuffer().append(databaseType.getJdbcTypeName()).append(" ").
  														append(databaseType.getDatabaseTypeName()).toString());
  					}
  				}
  			}
  		} else {
  			if (D.debugIBO_METADATA) {
  				D.debug("IBO.METADATA",new StringBuffer().append(key).append(", ").append(jdbcTypeName).append(", ").append(dbTypeName).toString());
  			}
  		}
  	}
	}

	public CapabilityInfo getCapabilityInfo() {
		return capabilityInfo;
	}

	/**
	 * Confirms that the resource exists by opening and closing a stream, then returns the name
	 * unchanged. A missing resource throws inside the try, so the caller gets the outer "wrong or
	 * missing" MetadataException, with the inner one as its cause.
	 */
	private String getConfigFileName(String fileName) throws Exception {
		if (D.debugIBO_METADATA) {
			D.debug("IBO.METADATA",new StringBuffer().append("getConfigFileName: supportBaseName=").append(fileName).toString());
		}

		try {
			InputStream configFileStream = getClass().getResourceAsStream(fileName);
			if (configFileStream==null) {
				throw new MetadataException(new StringBuffer().append("Could not find file ").append(fileName).toString());
			}
			configFileStream.close();
		
			if (D.debugIBO_METADATA) {
				D.debug("IBO.METADATA",new StringBuffer().append("getConfigFileName: supportBaseName=").append(fileName).toString());
			}
			return fileName;
		} catch (Exception ex) {
			if (D.debugIBO_METADATA) {
				D.debug("IBO.METADATA",new StringBuffer().append("getConfigFileName: supportBaseName=").append(fileName)
																											.append(" not found").toString());
			}
			throw new MetadataException(new StringBuffer().append("ConfigFilename ").append(fileName).append(" is wrong or file is missing").toString(),ex);
		}
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * Returns null when no jdbcTypeMapping declared that JDBC type.
	 */
	private DatabaseTypeMappingInfo getDatabaseTypeMappingByJdbcType(String jdbcTypeName) {
		return (DatabaseTypeMappingInfo)databaseTypeMapByJdbcType.get(jdbcTypeName);
	}

	/**
	 * Builds a new array on each call, so changing it leaves the internal list untouched. With no
	 * list it returns an empty array rather than null, and the array's runtime type is
	 * JavaTypeMappingMetadata[].
	 */
	public JavaTypeMappingInfo[] getJavaTypes() {
		if (javaTypes==null) {
			return new JavaTypeMappingMetadata[0];
		} else {
			return (JavaTypeMappingInfo[]) javaTypes.toArray(new JavaTypeMappingMetadata[0]);
		}
	}

	/**
	 * Same copying rule as getJavaTypes; the runtime type is DatabaseTypeMappingMetadata[].
	 */
	public DatabaseTypeMappingInfo[] getJdbcTypes() {
		if (jdbcTypes==null) {
			return new DatabaseTypeMappingMetadata[0];
		} else {
			return (DatabaseTypeMappingInfo[]) jdbcTypes.toArray(new DatabaseTypeMappingMetadata[0]);
		}
	}

	public PrimaryKeyConstraintInfo getPrimaryKeyConstraints() {
		return primaryKeyConstraints;
	}

	public SqlTemplateInfo getSqlTemplateInfo() {
		return sqlTemplateInfo;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Parses the resource and fills every field; a null root from the parser aborts with a
	 * MetadataException.
	 */
	private void loadXMLConfiguration(String configFile) throws Exception {
		Storage xmlStorage = new XMLStorage();
        Node dbSupportRoot=xmlStorage.load(getClass().getResourceAsStream(configFile));

		if (dbSupportRoot!=null) {
			databaseName=dbSupportRoot.getValue(DATABASE_NAME_KEY,"?");
			version=dbSupportRoot.getValue(VERSION_KEY,"?");
			if (D.debugIBO_METADATA) {
				D.debug("IBO.METADATA",new StringBuffer().append("Database Name: ").append(databaseName).append(
																				" Version:").append(version).toString());
			}

			// Java types to database types
			Node javaTypeMappingRoot=dbSupportRoot.getChildNode(JAVA_TYPE_MAPPINGS_KEY);
			// Must run before checkMapping, which iterates the map built here.
			readJavaTypeMapping(javaTypeMappingRoot);

			// JDBC types to database           
			Node jdbcTypeMappingRoot=dbSupportRoot.getChildNode(JDBC_TYPE_MAPPINGS_KEY);
			// Builds the JDBC index that checkMapping and getDatabaseTypeMappingByJdbcType read.
			readJDBCTypesToDataBaseTypes(jdbcTypeMappingRoot);

			checkMapping();
			Node constraintsRoot=dbSupportRoot.getChildNode(CONSTRAINTS_KEY);
			Node settingsRoot=dbSupportRoot.getChildNode(SETTINGS_KEY);
			// Each of these readers falls back to built-in defaults when its node is absent.
			primaryKeyConstraints=new PrimaryKeyConstraintMetadata(constraintsRoot,settingsRoot);
			capabilityInfo=new CapabilityMetadata(settingsRoot);

			// SQL templates
			Node sqlTemplatesRoot=dbSupportRoot.getChildNode(TEMPLATES_KEY);
			sqlTemplateInfo=new SqlTemplateMetadata(sqlTemplatesRoot);
		} else {
	    throw new MetadataException("DatabaseSupportMetadata: database support root not found.");
	  }
	}

	/**
	 * Reuses and clears the list and the map, so a second call replaces earlier entries instead of
	 * adding to them. A missing container leaves both empty. A child whose constructor throws, for
	 * example one without a javaType value, is skipped and reading continues; the error is logged
	 * only when debugging is on.
	 */
	private void readJavaTypeMapping(Node javaTypeMappingRoot) {
		if (javaTypes==null) {
			javaTypes=new ArrayList();
		}
		if (javaTypeMap==null) {
			javaTypeMap=new HashMap();
		}
		javaTypes.clear();
		javaTypeMap.clear();
		
		if (javaTypeMappingRoot==null) {
			return;
		}

		Node[] javaTypeMapping=javaTypeMappingRoot.getChildNodes();
		for (int i=0;i<javaTypeMapping.length;i++) {
			if (javaTypeMapping[i].getName().equals(JAVA_TYPE_MAPPING_KEY)) {
				try {
					JavaTypeMappingMetadata jmd=new JavaTypeMappingMetadata(javaTypeMapping[i]);
					javaTypes.add(jmd);
					javaTypeMap.put(jmd.getJavaTypeName(),jmd);
				} catch (Exception ex) {
					if (D.debugIBO_METADATA) {
						D.error("IBO.METADATA","Metadata: ",ex);
					}
				}
			}
		}
	}

	/**
	 * Same pattern as readJavaTypeMapping: a child without jdbcType is skipped, and the remaining
	 * children are still read.
	 */
	private void readJDBCTypesToDataBaseTypes(Node jdbcTypeMappingRoot) {
		if (jdbcTypes==null) {
			jdbcTypes=new ArrayList();
		}
		if (databaseTypeMapByJdbcType==null) {
			databaseTypeMapByJdbcType=new HashMap();
		}
		jdbcTypes.clear();
		databaseTypeMapByJdbcType.clear();

		if (jdbcTypeMappingRoot==null) {
			return;
		}

		Node[] jdbcTypeMapping=jdbcTypeMappingRoot.getChildNodes();
		for (int i=0;i<jdbcTypeMapping.length;i++) {
			if (jdbcTypeMapping[i].getName().equals(JDBC_TYPE_MAPPING_KEY)) {
				try {
					DatabaseTypeMappingMetadata dmd=new DatabaseTypeMappingMetadata(jdbcTypeMapping[i]);
					jdbcTypes.add(dmd);
					databaseTypeMapByJdbcType.put(dmd.getJdbcTypeName(),dmd);
				} catch (Exception ex) {
					if (D.debugIBO_METADATA) {
						D.debug("IBO.METADATA","Metadata: ",ex);
					}
				}
			}
		}
	}
}
