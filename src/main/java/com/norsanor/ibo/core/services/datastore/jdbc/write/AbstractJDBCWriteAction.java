/*
 * Builds the primary-key parts of JDBC write statements and provides shared helpers for concrete
 * write actions. After init stores the service provider, subclasses get connections and statement
 * providers through maps the caller owns, so one map reuses a connection per data source name and
 * a provider per class mapping. insertWhereObjectIdSegment adds equality filters that locate the
 * object's row. insertObjectIdFieldSegments adds value segments for the key and foreign-key
 * columns. Both choose the table and column from the multi-table key descriptors between the
 * class's default table and the statement's table, and sortByTable orders statements by table name
 * before they are fired.
 */
package com.norsanor.ibo.core.services.datastore.jdbc.write;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.MiscFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.StatementProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.CachedStatement;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.DatastoreMapping;
import com.norsanor.ibo.mapping.impl.AbstractValueMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.MultiTableKeyDescriptor;
import com.norsanor.ibo.state.InstanceManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

/**
 * Every helper below reads jdbcServiceProvider, so init must run first; until then the helpers
 * fail with a NullPointerException.
 */
public abstract class AbstractJDBCWriteAction implements JDBCWriteAction {
    
    private JDBCServiceProvider jdbcServiceProvider;
    
    public void init(JDBCServiceProvider jdbcServiceProvider) {
        this.jdbcServiceProvider = jdbcServiceProvider;
    }

    /**
     * Looks the connection up under the data source name of the class mapping. On a miss it
     * acquires one from the provider and stores the ConnectionResult, so later statements for the
     * same data source and the same map share one connection. The caller owns the map and decides
     * how long connections stay cached.
     */
    protected Connection getConnection(Map datasourceCache, ClassMappingService cms) {
        Connection result;
        ResourceManager.ConnectionResult con = (ResourceManager.ConnectionResult) datasourceCache.get(cms.getDataSourceName());
        if(con == null) {
            con = jdbcServiceProvider.acquireConnection(cms);
            datasourceCache.put(cms.getDataSourceName(), con);
        }
        result = con.getConnection();
        return result;
    }
    
    /**
     * Same caching scheme as getConnection, but keyed by the ClassMappingService object itself
     * rather than by data source name, so each class mapping gets its own cache entry.
     */
    protected StatementProvider getStatementProvider(Map statementProviderCache, ClassMappingService cms) {
        StatementProvider sp = (StatementProvider) statementProviderCache.get(cms);
        if(sp == null) {
            sp = jdbcServiceProvider.getStatementProvider(cms);
            statementProviderCache.put(cms, sp);
        }
        return sp;
    }

    
    /**
     * Returns the first descriptor between the mapping's own table and currentTable whose source
     * column equals the mapping's column, or null when none matches. When it matches, callers use
     * the descriptor's destination column and SQL type instead of the mapping's own.
     */
    private MultiTableKeyDescriptor testForInheritanceKey(ClassMappingService cms, JDBCFieldMapping tmpMap, String currentTable) {
    	MultiTableKeyDescriptor[] mtk = cms.getMultiTableKeyDescriptors(tmpMap.getTableName(), currentTable);
    	MultiTableKeyDescriptor result = null;
    	for(int i=0;i<mtk.length;i++) {
    		if(tmpMap.getTableFieldName().equals(mtk[i].getSrcFieldName())) {
    			result = mtk[i];
    			break;
    		}
    	}
    	return result;
    }
    
    /**
     * Adds one equality filter per primary-key mapping, so the statement is restricted to the row
     * of the statement's persistent object. The compared value always comes from a field mapping
     * evaluated against the object and its InstanceManager; only the column name and SQL type
     * depend on the table.
     */
    protected void insertWhereObjectIdSegment(CachedStatement stmt) {
        PersistenceCapable pc = stmt.getPersistenceCapable();
        ClassMappingService cms = stmt.getMappingService();
        String usedTable = stmt.getTable();
        String defaultTable = cms.getDefaultTable();
        
        FilterSegment fs;
        DatastoreMapping[] keyMaps = cms.getMappingsForPrimaryKey();
        int keyMapCount = keyMaps.length;
        int i;
        for(i = 0; i < keyMapCount; i++) {
            // Key mappings that are not AbstractValueMapping instances abort the statement build
            // with runtime error IBO#0010, which names the offending mapping class.
            if(!(keyMaps[i] instanceof AbstractValueMapping)) {
                throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#0010]", keyMaps[i].getClass().getName());
            }
            
            JDBCFieldMapping tmpMap = (JDBCFieldMapping) keyMaps[i];
            
            // On the default table the filter uses the mapping's own column, unless an inheritance
            // descriptor matches; then the descriptor's destination column and SQL type are used.
            if(usedTable.equals(defaultTable)) { 
                tmpMap = (JDBCFieldMapping) keyMaps[i];
                MultiTableKeyDescriptor inhKey = testForInheritanceKey(cms, tmpMap, usedTable);
                if (inhKey != null) {
                    fs = new MiscFilterSegment(tmpMap, inhKey.getDstFieldName(), "=",
                            tmpMap.getValueForDataStore(pc, jdbcServiceProvider.getStateService().getInstanceManager(pc.jdoGetObjectId())), inhKey.getSQLType());
                } else {
                    fs = new MiscFilterSegment(tmpMap, tmpMap.getTableFieldName(), "=",
                            tmpMap.getValueForDataStore(pc, jdbcServiceProvider.getStateService().getInstanceManager(pc.jdoGetObjectId())), tmpMap.getTableSQLType());
                }
                
                stmt.addFilter(fs);
            } else { // the class mapping service returns a list of key descriptors
                // between the default table and the used table
                // this list is directly processed here
                MultiTableKeyDescriptor[] mtTrans = cms.getMultiTableKeyDescriptors(defaultTable, usedTable);
                // The mapping is taken from the destination side for foreign-key descriptors and
                // from the source side otherwise, but the filter column is always the descriptor's
                // destination column.
                if(mtTrans.length != 0) {
                    // transitive key available: one filter per key descriptor, then done
                    for(int j=0;j<mtTrans.length;j++) {
                        if(mtTrans[j].isForeignKey()) {
                            tmpMap = (JDBCFieldMapping) cms.getMappingForDatabaseField(mtTrans[j].getDstTableName(), mtTrans[j].getDstFieldName());
                        } else {
                            tmpMap = (JDBCFieldMapping) cms.getMappingForDatabaseField(mtTrans[j].getSrcTableName(), mtTrans[j].getSrcFieldName());
                        }
                        fs = new MiscFilterSegment(tmpMap, mtTrans[j].getDstFieldName(), "=",
                                tmpMap.getValueForDataStore(pc, jdbcServiceProvider.getStateService().getInstanceManager(pc.jdoGetObjectId())), tmpMap.getTableSQLType());
                        stmt.addFilter(fs);
                    }
                    // This returns from the whole method, so the filters built from these
                    // descriptors are the only ones added, and the loop never reaches the
                    // remaining key mappings.
                    return;
                } else {
                    // we now have a simple rename situation
                    String fieldName = JDBCServiceProvider.getFieldNameForTable(jdbcServiceProvider.getMappingService(), cms, tmpMap, usedTable);
                    
                    fs = new MiscFilterSegment(tmpMap, fieldName, "=",
                            tmpMap.getValueForDataStore(pc, jdbcServiceProvider.getStateService().getInstanceManager(pc.jdoGetObjectId())), tmpMap.getTableSQLType());
                    stmt.addFilter(fs);
                }
            }
        }
    }
    
    /**
     * Adds one value segment per writable key column, so the write statement carries the object
     * identity in each column that holds it. Those columns are the key mappings themselves, the
     * default table's foreign-key columns, or the key columns of a secondary table. Read-only
     * mappings are skipped in every branch.
     */
    protected void insertObjectIdFieldSegments(CachedStatement stmt) {
        PersistenceCapable pc = stmt.getPersistenceCapable();
        // The InstanceManager is fetched once here and used for the values computed below.
        InstanceManager im = jdbcServiceProvider.getStateService().getInstanceManager(pc.jdoGetObjectId());        
        ClassMappingService cms = stmt.getMappingService();
        String usedTable = stmt.getTable();
        String defaultTable = cms.getDefaultTable();
        
        FieldSegment fs;
        DatastoreMapping[] keyMaps = cms.getMappingsForPrimaryKey();
        int keyMapCount = keyMaps.length;
        int i;
        // On the default table each key mapping is placed in turn, and then the default table's
        // foreign-key descriptors add their own columns.
        if(usedTable.equals(defaultTable)) { // statement on the default table
            for(i = 0; i < keyMapCount; i++) {
                if(!(keyMaps[i] instanceof AbstractValueMapping)) {
                    throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#0010]", keyMaps[i].getClass().getName());
                }
                
                JDBCFieldMapping tmpMap = (JDBCFieldMapping) keyMaps[i];
                
                if(tmpMap.isReadOnly()) {
                    continue;
                }
                
                MultiTableKeyDescriptor inhKey = testForInheritanceKey(cms, tmpMap, usedTable);

                // An inheritance descriptor takes precedence over the base-class rules below: the
                // value goes to its destination table and column, with its SQL type.
                if(inhKey != null) {
                    if(D.debugIBO_DATASTORE_JDBC) {
                        D.debug("IBO.DATASTORE.JDBC", this + " create field segment (1): " + inhKey.getDstTableName() + " / " + inhKey.getDstFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + inhKey.getSQLType());
                    }
                    fs = new FieldSegment(tmpMap, inhKey.getDstTableName(), inhKey.getDstFieldName(), 
                            tmpMap.getValueForDataStore(pc, jdbcServiceProvider.getStateService().getInstanceManager(pc.jdoGetObjectId())), inhKey.getSQLType());
                    
                } else {
                    // When there is a base class, the segment starts on the mapping's own table,
                    // under the column name resolved for that table. It is replaced below if the
                    // base class maps the same field number as a primary key.
                    Class workClass = JDBCServiceProvider.findBaseClass(jdbcServiceProvider.getMappingService(), cms);
                    if(workClass != null) {
                        if(D.debugIBO_DATASTORE_JDBC) {
                            D.debug("IBO.DATASTORE.JDBC", this + " create field segment (2): " + tmpMap.getTableName() + " / " + tmpMap.getTableFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + tmpMap.getTableSQLType());
                        }
                        
                        String __tableName = tmpMap.getTableName();
                        String realFieldName = JDBCServiceProvider.getFieldNameForTable(
                                jdbcServiceProvider.getMappingService(), cms, tmpMap, __tableName);
                        fs = new FieldSegment(tmpMap, __tableName, realFieldName, 
                        		tmpMap.getValueForDataStore(pc, im), tmpMap.getTableSQLType());
                        
                        FieldSegment tmpFs = null;
                        AbstractValueMapping am = null;
                        
                        // Any exception here leaves am null and keeps the segment built just
                        // above. That includes a ClassCastException when the field is not an
                        // AttributeFieldMapping, or a failure in the base class lookup.
                        try {
                            ClassMappingService workCms = jdbcServiceProvider.getMappingService().getClassMapping(workClass);
                            am = (AttributeFieldMapping) workCms.getMappingForFieldNumber(tmpMap.getFieldNumber());
                            if(am != null && !am.isPrimaryKey()) {
                                am = null; // only primary keys are interesting here
                            }
                        } catch(Exception ex) {
                            am = null;
                        }
                        
                    	// When the base class holds the key and there is no descriptor from its
                    	// table to usedTable, the value is placed on usedTable under the name
                    	// resolved there. Otherwise only the first descriptor is used, writing to
                    	// its destination table and column.
                    	if(am != null) {
                    		String tableName = ((JDBCFieldMapping) am).getTableName();
                    		MultiTableKeyDescriptor[] mtKey = cms.getMultiTableKeyDescriptors(tableName, usedTable); 
                            if(mtKey.length == 0) {
                                if(D.debugIBO_DATASTORE_JDBC) {
                                	D.debug("IBO.DATASTORE.JDBC", this + " create field segment (3): " + tmpMap.getTableName() + " / " + tmpMap.getTableFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + tmpMap.getTableSQLType());
                                }
                                String _tableName = usedTable;
                                String _fieldName = JDBCServiceProvider.getFieldNameForTable(jdbcServiceProvider.getMappingService(), cms, tmpMap, usedTable);
                                tmpFs = new FieldSegment(tmpMap, _tableName, _fieldName, 
                                		tmpMap.getValueForDataStore(pc, im), tmpMap.getTableSQLType());
                            } else {
                                tmpFs = null;
                                MultiTableKeyDescriptor key = mtKey[0];
                                if(D.debugIBO_DATASTORE_JDBC) {
                                    D.debug("IBO.DATASTORE.JDBC", this + " create field segment (4): " + key.getDstTableName() + " / " + key.getDstFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + tmpMap.getTableSQLType());
                                }
                                tmpFs = new FieldSegment(tmpMap, key.getDstTableName(), key.getDstFieldName(),
                                        tmpMap.getValueForDataStore(pc, im), tmpMap.getTableSQLType());
                            }
                        }
                        // tmpFs stays null when the base class did not map the field as a key, so
                        // fs remains on the mapping's own table.
                        if(tmpFs != null) {
                            fs = tmpFs;
                        }
                        
                    } else {
                        if(D.debugIBO_DATASTORE_JDBC) {
                            D.debug("IBO.DATASTORE.JDBC", this + " create field segment (5): " + tmpMap.getTableName() + " / " + tmpMap.getTableFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + tmpMap.getTableSQLType());
                        }
                        // Without a base class, the mapping's own table, column and SQL type are
                        // used unchanged.
                        fs = new FieldSegment(tmpMap, tmpMap.getTableName(), tmpMap.getTableFieldName(), tmpMap.getValueForDataStore(pc, im), tmpMap.getTableSQLType());
                    }
                }
                if(fs != null) {
                    stmt.addField(fs);
                } else {
                    if(D.debugIBO_DATASTORE_JDBC) {
                        D.debug("IBO.DATASTORE.JDBC", this + " no field segment generated for: " + keyMaps[i]);
                    }
                }
            }
            
            /****************************************************************
             * foreign keys
             ****************************************************************/
            MultiTableKeyDescriptor[] mtKey = cms.getForeignKeyMultiTableKeyDescriptors(defaultTable);
            // Each foreign-key descriptor of the default table takes its value from the mapping of
            // the destination column and writes it into the source table and column. The
            // referencing column therefore receives the same value as the destination column.
            for(i=0;i<mtKey.length;i++) {
                AttributeFieldMapping tmpMap = (AttributeFieldMapping) cms.getMappingForDatabaseField(mtKey[i].getDstTableName(), mtKey[i].getDstFieldName());
                if(!tmpMap.isReadOnly()) {
                    if(D.debugIBO_DATASTORE_JDBC) {
                        D.debug("IBO.DATASTORE.JDBC", this + " create field segment (6): " + mtKey[i].getSrcTableName() + " / " + mtKey[i].getSrcFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + tmpMap.getTableSQLType());
                    }
                    fs = new FieldSegment(tmpMap, mtKey[i].getSrcTableName(), mtKey[i].getSrcFieldName(), tmpMap.getValueForDataStore(pc, im), tmpMap.getTableSQLType());
                    stmt.addField(fs);
                }
            }
            
        } else {
            // in this scenario the statement works on a table other than the default table
            // we have to consider three sub cases:
            // 1. no multikeyTableDescriptors
            // 2. multikeyTableDescriptors with foreign keys
            // 3. multitableKeyDescriptors without foreign keys
            
            MultiTableKeyDescriptor[] mtKey = cms.getMultiTableKeyDescriptors(defaultTable, usedTable);
            // No descriptors link the default table to usedTable. Each key mapping is placed by an
            // inheritance descriptor, then by a descriptor between the statement table and the
            // mapping table, then by name resolution on the statement table, in that order of
            // preference.
            if(mtKey.length == 0) {
                for(i = 0; i < keyMapCount; i++) {
                    if(!(keyMaps[i] instanceof AbstractValueMapping)) {
                        throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#0010]", keyMaps[i].getClass().getName());
                    }
                    
                    JDBCFieldMapping tmpMap = (JDBCFieldMapping) keyMaps[i];
                    
                    if(tmpMap.isReadOnly()) {
                        continue;
                    }
                    
                    MultiTableKeyDescriptor inhKey = testForInheritanceKey(cms, tmpMap, usedTable);
                    if(inhKey != null) {
                        if(D.debugIBO_DATASTORE_JDBC) {
                            D.debug("IBO.DATASTORE.JDBC", this + " create field segment (7): " + inhKey.getDstTableName() + " / " + inhKey.getDstFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + inhKey.getSQLType());
                        }
                        fs = new FieldSegment(tmpMap, inhKey.getDstTableName(), inhKey.getDstFieldName(),
                                tmpMap.getValueForDataStore(pc, im), inhKey.getSQLType());                        
                    } else {
                        // This descriptor must match on its destination column, and the segment
                        // uses its source side, which is the reverse of testForInheritanceKey.
                        MultiTableKeyDescriptor[] mtk = cms.getMultiTableKeyDescriptors(stmt.getTable(), tmpMap.getTableName());
                        MultiTableKeyDescriptor dstKey = null;
                        for(int k=0;k<mtk.length;k++) {
                            if(tmpMap.getTableFieldName().equals(mtk[k].getDstFieldName())) {
                                dstKey = mtk[k];
                                break;
                            }
                        }
                        if(dstKey != null) {
                            // key descriptors between the statement table and the mapping table
                            if(D.debugIBO_DATASTORE_JDBC) {
                                D.debug("IBO.DATASTORE.JDBC", this + " create field segment (8): " + dstKey.getSrcTableName() + " / " + dstKey.getSrcFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + tmpMap.getTableSQLType());
                            }                            
                            fs = new FieldSegment(tmpMap, dstKey.getSrcTableName(), dstKey.getSrcFieldName(),
                                    tmpMap.getValueForDataStore(pc, im), tmpMap.getTableSQLType());
                            
                        } else {
                            if(D.debugIBO_DATASTORE_JDBC) {
                                D.debug("IBO.DATASTORE.JDBC", this + " create field segment (9): " + tmpMap.getTableName() + " / " + tmpMap.getTableFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + tmpMap.getTableSQLType());
                            }
                            // Fallback: the value goes to the statement table under the column
                            // name resolved for that table.
                            String tableName = stmt.getTable();
                            String fieldName = JDBCServiceProvider.getFieldNameForTable(jdbcServiceProvider.getMappingService(), cms, tmpMap, tableName);
                            fs = new FieldSegment(tmpMap, tableName, fieldName,
                                    tmpMap.getValueForDataStore(pc, im), tmpMap.getTableSQLType());
                        }
                    }
                    // Every path above assigns fs, so each writable key mapping adds exactly one
                    // segment here.
                    stmt.addField(fs);
                }
            } else {
                // Descriptors exist: one segment per writable descriptor, always written to the
                // destination table and column. Only the side used to look up the mapping differs.
                for(i=0;i<mtKey.length;i++) {
                    // A foreign-key descriptor reads its value from the mapping of its own
                    // destination column.
                    if(mtKey[i].isForeignKey()) {
                        AbstractValueMapping tmpMap = (AbstractValueMapping) cms.getMappingForDatabaseField(mtKey[i].getDstTableName(), mtKey[i].getDstFieldName());
                        if(!tmpMap.isReadOnly()) {
                            if(D.debugIBO_DATASTORE_JDBC) {
                                D.debug("IBO.DATASTORE.JDBC", this + " create field segment (10): " + mtKey[i].getDstTableName() + " / " + mtKey[i].getDstFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + ((JDBCFieldMapping)tmpMap).getTableSQLType());
                            }
                            fs = new FieldSegment(tmpMap, mtKey[i].getDstTableName(), mtKey[i].getDstFieldName(),
                                    tmpMap.getValueForDataStore(pc, im), ((JDBCFieldMapping)tmpMap).getTableSQLType());
                            stmt.addField(fs);
                        }
                    } else { // the mapping is looked up from the source side of the key descriptor
                        AbstractValueMapping tmpMap = (AbstractValueMapping) cms.getMappingForDatabaseField(mtKey[i].getSrcTableName(), mtKey[i].getSrcFieldName());
                        if(!tmpMap.isReadOnly()) {
                            if(D.debugIBO_DATASTORE_JDBC) {
                                D.debug("IBO.DATASTORE.JDBC", this + " create field segment (11): " + mtKey[i].getDstTableName() + " / " + mtKey[i].getDstFieldName() + " / " + tmpMap.getValueForDataStore(pc, im) + " / " + ((JDBCFieldMapping)tmpMap).getTableSQLType());
                            }                            
                            fs = new FieldSegment(tmpMap, mtKey[i].getDstTableName(), mtKey[i].getDstFieldName(),
                                    tmpMap.getValueForDataStore(pc, im), ((JDBCFieldMapping)tmpMap).getTableSQLType());
                            stmt.addField(fs);
                        }
                    }
                }
            }
            
        }
    }
    
    protected ConfigurationService getConfigurationService() {
        return jdbcServiceProvider.getConfigurationService();
    }
    

    /**
     * Collections.sort is stable, so statements for the same table keep their relative order;
     * tables "b", "a", "b" become "a", then the first "b", then the second "b". String.compareTo
     * is case-sensitive, and a statement whose table is null raises a NullPointerException. The
     * input array is copied into a list first, so it is left unchanged and a new array is
     * returned.
     */
    protected CachedStatement[] sortByTable(CachedStatement[] stmtList) {
        List statements = new ArrayList(Arrays.asList(stmtList));
        // sort the statements by table name
        Collections.sort(statements, new Comparator() {
            public int compare(Object o1, Object o2) {
                CachedStatement stmt1 = (CachedStatement) o1;
                CachedStatement stmt2 = (CachedStatement) o2;
                return stmt1.getTable().compareTo(stmt2.getTable());
            }
        });
        
        return (CachedStatement[]) statements.toArray(new CachedStatement[0]);
    }

}
