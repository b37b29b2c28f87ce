/*
 * Turns an aggregated field into SQL work for each of its attributes, where the field's value is
 * an object whose attributes have their own mappings. onSelect hands each resolved attribute
 * mapping to that attribute's own database part. onInsert and onUpdate read the attributes
 * reflectively from the aggregated object and add a FieldSegment to the cached statement for each
 * attribute's table. onDelete only requests a delete statement per attribute table. Each method
 * walks the list from getAttributeMappings and does nothing when that list is null.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLNavigationFactory;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.AggregatedMapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.util.Iterator;
import java.util.List;

import javax.jdo.spi.PersistenceCapable;

public class PDAggregatedMapping extends AbstractMappingPartDatabase
{
    public PDAggregatedMapping()
    {
    }

    /**
     * Selects no column itself: the part that MappingFactory picks for each attribute decides what
     * is added to the query.
     */
    public void onSelect(SQLSelectQuery selectQuery, SQLSelectKey selectKey)
    {
        AggregatedMapping am = (AggregatedMapping) super.getMapping(selectKey);
        MappingService ms = (MappingService) selectQuery.getIntermediateQuery().getNamingService().getService("MANAGER_MAPPING");
        MappingFactory mappingFactory = MappingFactory.getInstance();
        IQLFactory iqlFactory = selectQuery.getIntermediateQuery().getIQL().getFactory();
        IQL2SQLNavigationFactory navFact = selectQuery.getIntermediateQuery().getSQLNavigationFactory();
        List fields = am.getAttributeMappings();
        if(fields != null)
        {
            Iterator iter = fields.iterator();
            // The class mapping is looked up once, for the successor class of the navigation's
            // pop() result. Each list entry is then re-resolved through it by field number, so the
            // mapping used is the one registered for that class.
            ClassMappingService cms = ms.getClassMapping(selectKey.getNavigation().pop().getSuccessorClass());
            while(iter.hasNext()) 
            {
                Mapping fieldMapping = (Mapping)iter.next();
                fieldMapping = cms.getMappingForFieldNumber(fieldMapping.getFieldNumber());
                MappingPartDatabase pd = mappingFactory.getMappingPartDatabase(fieldMapping);
                // Extends the aggregate's navigation with the attribute mapping, so each
                // attribute's select key carries the path through the aggregate.
                IQLNavigation nav = iqlFactory.getNavigation(selectKey.getNavigation(), fieldMapping, false);
                pd.onSelect(selectQuery, navFact.getSelectKey(nav));
            }
        }
    }

    /**
     * Reads the aggregated object once through getCurrentValue; when it is null the loop never
     * runs and nothing is inserted for any attribute.
     */
    public void onInsert(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping m)
    {
        Mapping fieldMapping = null;
        PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();
        try
        {
            AggregatedMapping am = (AggregatedMapping) m;
            CachedStatement cs = null;
            List fields = am.getAttributeMappings();
            if(fields != null)
            {
                Iterator iter = fields.iterator();
                Object container = getCurrentValue(m, im);
                ClassMappingService cms = ms.getClassMapping(pc);
                while(iter.hasNext() && container != null) 
                {
                    fieldMapping = (Mapping)iter.next();
                    fieldMapping = cms.getMappingForFieldNumber(fieldMapping.getFieldNumber());
                    // The attribute is read by field name directly from the aggregated object's
                    // class through reflection, not through the instance manager.
                    java.lang.reflect.Field field = JDOUtilities.findField(container.getClass(), fieldMapping.getFieldName());
                    Object attribValue = field.get(container);
                    // The null rule applied is that of the aggregate mapping m, so one setting
                    // governs every attribute.
                    if(testNullValue(m, attribValue) == STORE_USER_VALUE)
                    {
                        JDBCFieldMapping attributeMapping = (JDBCFieldMapping)fieldMapping;
                        // Attributes may map to different tables, so the insert statement is
                        // fetched per attribute by that attribute's table name.
                        cs = stmtCache.getInsertStatement(ms.getClassMapping(pc), pc, attributeMapping.getTableName());
                        FieldSegment fs = new FieldSegment(fieldMapping, attributeMapping.getTableName(), attributeMapping.getTableFieldName(), attribValue, attributeMapping.getTableSQLType());
                        cs.addField(fs);
                    }
                }
            }
        }
        catch (Exception e)
        {
        	// Any failure, reflective access included, becomes runtime exception [IBO#2018]. It
        	// names the attribute reached, or the aggregate field if no attribute was reached.
        	throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#2018]", e, fieldMapping == null ? m.getFieldName() : fieldMapping.getFieldName());
        }
    }

    /**
     * Unlike insert, the loop also runs when the aggregated object is null. Each attribute is then
     * tested as a null value, and the aggregate's null rule decides whether it is written.
     */
    public void onUpdate(MappingService ms, StateService ss, InstanceManager im, StatementCache stmtCache, Mapping m)
    {
        JDBCFieldMapping fieldMapping = null;
        PersistenceCapable pc = (PersistenceCapable) im.getManagedInstance();
        try
        {
            AggregatedMapping am = (AggregatedMapping) m;
            CachedStatement cs = null;
            List fields = am.getAttributeMappings();
            if(fields != null)
            {
                Iterator iter = fields.iterator();
                Object container = getCurrentValue(m, im);
                ClassMappingService cms = ms.getClassMapping(pc);
                while(iter.hasNext()) 
                {
                    // The raw list entry supplies the field name for the reflective read. It is
                    // re-resolved through the class mapping only when its value is to be stored.
                    fieldMapping = (JDBCFieldMapping)iter.next();
                    Object attribValue = null;
                    if(container != null)
                    {
                        java.lang.reflect.Field field = JDOUtilities.findField(container.getClass(), fieldMapping.getFieldName());
                        attribValue = field.get(container);
                    }
                    if(testNullValue(m, attribValue) == STORE_USER_VALUE)
                    {
                        fieldMapping = (JDBCFieldMapping) cms.getMappingForFieldNumber(fieldMapping.getFieldNumber());
	                    FieldSegment fs = new FieldSegment(fieldMapping, fieldMapping.getTableName(), fieldMapping.getTableFieldName(), attribValue, fieldMapping.getTableSQLType());
	                    cs = stmtCache.getUpdateStatement(ms.getClassMapping(pc), pc, fieldMapping.getTableName());
	                    cs.addField(fs);
                    }
                }
            }
        }
        catch (Exception e)
        {
        	// Names the attribute as table.field, so field amount in table ORDERS gives
        	// "ORDERS.amount".
        	throw ExceptionManager.createRuntimeException("IBO.MAPPING.JDBC", "[IBO#2018]", e, fieldMapping == null ? m.getFieldName() : new StringBuffer().append(fieldMapping.getTableName()).append(".").append(fieldMapping.getFieldName()).toString());
        }
    }

    /**
     * Requests a delete statement for each attribute's table without adding any fields to it.
     */
    public void onDelete(MappingService ms, StateService ss, StatementCache stmtCache, PersistenceCapable pc, Mapping mapping)
    {
        AggregatedMapping m = (AggregatedMapping) mapping;
        List fields = m.getAttributeMappings();
        if(fields != null)
        {
            Iterator iter = fields.iterator();
            while(iter.hasNext()) 
            {
                JDBCFieldMapping fieldMapping = (JDBCFieldMapping)iter.next();
                stmtCache.getDeleteStatement(ms.getClassMapping(pc), pc, fieldMapping.getTableName());
            }
        }
    }
}
