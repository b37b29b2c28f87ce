/*
 * Stores a field as a code in one column of the mapping's table. onSelect adds that column to the
 * query result. onInsert and onUpdate read the field, convert it with getFieldCodeFromValue and
 * add it to the cached statement for the table. onDelete only requests that table's delete
 * statement.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLAttribute;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeCodeMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import javax.jdo.spi.PersistenceCapable;

public class PDAttributeFieldCodeMapping
    extends PDAbstractAttributeFieldMapping
    implements MappingPartDatabase
{

    public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey)
    {
        // The column is fetched through the navigation factory with the select key's navigation,
        // so it is qualified by that path. It is then added as a result segment with the user type
        // and SQL type.
        AttributeCodeMapping m = (AttributeCodeMapping)super.getMapping(selectKey);
        SQLAttribute attr = selectQuery.getIntermediateQuery().getSQLNavigationFactory().fetchAttribute(m.getTableName(), selectKey.getNavigation(), m.getTableFieldName());
        selectQuery.addResultFieldSegment(attr, m.getUserFieldType(), m.getTableSQLType(), true);
    }

    public void onInsert(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping)
    {
        AttributeCodeMapping m = (AttributeCodeMapping)mapping;
        PersistenceCapable pc = (PersistenceCapable)im.getManagedInstance();
        // The statement is fetched before the value is tested, so the table's insert statement is
        // requested even when the null rule leaves it without this field.
        CachedStatement cs = stmtCache.getInsertStatement(ms.getClassMapping(pc), pc, m.getTableName());
        Object value = im.getField(m.getFieldNumber(), false);
        // The code derived from the field value, not the value itself, goes to the null rule,
        // executeExOp and the FieldSegment.
        value = m.getFieldCodeFromValue(value);
        if(testNullValue(mapping, value) == STORE_USER_VALUE)
        {
            value = executeExOp(m, value);
            FieldSegment fs = new FieldSegment(m, m.getTableName(), m.getTableFieldName(), value, m.getTableSQLType());
            cs.addField(fs);
        }
    }

    public void onUpdate(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping mapping)
    {
        AttributeCodeMapping m = (AttributeCodeMapping)mapping;
        PersistenceCapable pc = (PersistenceCapable)im.getManagedInstance();
        // Follows the same order as insert: the statement first, then the code is tested and
        // passed through executeExOp.
        CachedStatement cs = stmtCache.getUpdateStatement(ms.getClassMapping(pc), pc, m.getTableName());
        Object value = im.getField(m.getFieldNumber(), false);
        value = m.getFieldCodeFromValue(value);
        if(testNullValue(mapping, value) == STORE_USER_VALUE)
        {
            value = executeExOp(m, value);
            FieldSegment fs = new FieldSegment(m, m.getTableName(), m.getTableFieldName(), value, m.getTableSQLType());
            cs.addField(fs);
        }
    }

    public void onDelete(MappingService ms, StateService ss, StatementCache stmtCache, PersistenceCapable pc, Mapping mapping)
    {
        AttributeCodeMapping m = (AttributeCodeMapping)mapping;
        // Only the table's delete statement is requested; no segments are added.
        stmtCache.getDeleteStatement(ms.getClassMapping(pc), pc, m.getTableName());
    }
}
