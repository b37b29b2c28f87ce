/*
 * Extends QueryCompiler with compiling an IQLQuery, a global QueryConfiguration and query
 * parameters into an untyped result. It also adds a switch to enable extensions.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

public interface IQL2QueryCompiler extends QueryCompiler {
    
    Object compile(IQLQuery query, QueryConfiguration confGlobal, QueryParameter[] subquery);

    void setExtensionsEnabled(boolean extensions);

}
