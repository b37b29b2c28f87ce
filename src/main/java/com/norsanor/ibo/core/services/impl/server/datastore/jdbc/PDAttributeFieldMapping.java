/*
 * Maps a plain attribute to one column of the mapping's table. onSelect resolves the column name
 * through MappingUtils.getRealFieldName. onInsert reads the value with getCurrentValue and adds it
 * only when the null rule allows. onUpdate reads it from the instance manager and adds it every
 * time. onDelete only requests the table's delete statement.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLAttribute;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import javax.jdo.spi.PersistenceCapable;

public class PDAttributeFieldMapping
    extends PDAbstractAttributeFieldMapping
    implements MappingPartDatabase
{

    public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey)
    {
        JDBCFieldMapping m = (JDBCFieldMapping)super.getMapping(selectKey);
        String tableName = m.getTableName();
        MappingService ms = (MappingService)selectQuery.getIntermediateQuery().getNamingService().getService("MANAGER_MAPPING");
        // The class mapping is that of the mapping's container class. The column selected comes
        // from getRealFieldName, whereas insert and update write to getTableFieldName.
        ClassMappingService cms = ms.getClassMapping(m.getContainerClass());
        // The column is fetched through the navigation factory with the select key's navigation,
        // then registered as a result segment with the user and SQL types.
        String fieldName = MappingUtils.getRealFieldName(cms, ms, m);
        SQLAttribute attr = selectQuery.getIntermediateQuery().getSQLNavigationFactory().fetchAttribute(tableName, selectKey.getNavigation(), fieldName);
        selectQuery.addResultFieldSegment(attr, m.getUserFieldType(), m.getTableSQLType(), true);
    }

    public void onInsert(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping)
    {
        JDBCFieldMapping m = (JDBCFieldMapping)mapping;
        PersistenceCapable pc = (PersistenceCapable)im.getManagedInstance();
        CachedStatement cs = stmtCache.getInsertStatement(ms.getClassMapping(pc), pc, m.getTableName());
        // Insert reads through getCurrentValue, whereas update reads im.getField with the field
        // number and false.
        Object value = getCurrentValue(m, im);
        // Only values the null rule marks STORE_USER_VALUE pass through executeExOp and reach the
        // insert statement.
        if(testNullValue(m, value) == STORE_USER_VALUE)
        {
            value = executeExOp(m, value);
            FieldSegment fs = new FieldSegment(m, m.getTableName(), m.getTableFieldName(), value, m.getTableSQLType());
            cs.addField(fs);
        }
    }

    public void onUpdate(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping)
    {
        JDBCFieldMapping m = (JDBCFieldMapping)mapping;
        PersistenceCapable pc = (PersistenceCapable)im.getManagedInstance();
        CachedStatement cs = stmtCache.getUpdateStatement(ms.getClassMapping(pc), pc, m.getTableName());
        Object value = im.getField(m.getFieldNumber(), false);
        // The result of testNullValue does not gate this write: the value, null included, goes
        // through executeExOp and into the update statement every time.
        testNullValue(m, value);
        value = executeExOp(m, value);
        FieldSegment fs = new FieldSegment(m, m.getTableName(), m.getTableFieldName(), value, m.getTableSQLType());
        cs.addField(fs);
    }

    public void onDelete(MappingService ms, StateService ss, StatementCache stmtCache, PersistenceCapable pc, Mapping mapping)
    {
        JDBCFieldMapping m = (JDBCFieldMapping)mapping;
        // Only the table's delete statement is requested; no field segments are added.
        stmtCache.getDeleteStatement(ms.getClassMapping(pc), pc, m.getTableName());
    }
}
