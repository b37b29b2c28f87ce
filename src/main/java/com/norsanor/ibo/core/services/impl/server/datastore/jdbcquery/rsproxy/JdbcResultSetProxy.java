/*
 * Walks a JDBC result with one object of the query's base class per row, so a list index is used
 * directly as the row number. setCursor reads the row's object id, builds the object from the
 * row's raw data through the ObjectBuilder, and hands it to the parent as the cursor object. A
 * null id ends the list, and failures while reading the id or building the object are rethrown as
 * runtime exceptions with different codes.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryResources;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;

import javax.jdo.spi.PersistenceCapable;

//one table from clause for each query
public class JdbcResultSetProxy extends AbstractJdbcResultSetProxy {

    public JdbcResultSetProxy(AbstractQuery query, QueryResources resources, ObjectBuilder objectBuilder, 
            JDBCServiceProvider provider) {
        super(query, resources, provider, objectBuilder);
    }

    protected boolean setCursor(int listIndex) {
        PersistenceCapable candidate = null;
        //get the objectid
        Object oid = null;
        try {
            // Unlike the multiple-mode proxy, this proxy rethrows a failure to read the id instead
            // of treating it as the end of the data.
            oid = listCore.getObjectId(listIndex);
        } catch (Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#1001]", e, "class="+query.getBaseClass().getName());
        }
        if (oid==null) {
            return false;
        }
        //create an object
        try {
            ResultSetUtilities.RawResultSet rrs = listCore.getRawObject(listIndex);
            IQLNavigation stack = iql.getFromPart().getBaseNavigation();
            SQLResultSet resultSet = intermediateQuery.createResultSet(objectBuilder, rrs);
            // The object is built as the successor class of the from clause's base navigation,
            // using the select key of that same navigation.
            candidate = objectBuilder.getObject(oid, rrs, stack.getSuccessorClass(), intermediateQuery.getSQLNavigationFactory().getSelectKey(stack), resultSet, false);
        } catch (Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#2003]", e, "class="+iql.getFromPart().getBaseClass().getName());
        }

        super.setCursorObject(candidate);
        return true;
    }

}
