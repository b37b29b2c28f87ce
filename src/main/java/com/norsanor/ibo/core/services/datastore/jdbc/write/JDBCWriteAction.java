/*
 * Contract for one JDBC write step: init hands over the service provider, then execute runs cached
 * statements using shared statement provider and data source caches and a flag that selects
 * pre-ordering.
 */
package com.norsanor.ibo.core.services.datastore.jdbc.write;

import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.StatementCache;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.StatementSorter;

import java.util.Map;

public interface JDBCWriteAction {

    void init( JDBCServiceProvider jdbcService);

    void execute(
        StatementCache stmtCache,
        StatementSorter statementSorter,
        Map statementProviderCache,
        Map datasourceCache,
        boolean isPreOrderStatements
    );

}
