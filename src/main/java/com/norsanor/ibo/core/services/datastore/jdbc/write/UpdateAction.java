/*
 * Runs every update statement held in a statement cache, the same way the insert action runs
 * inserts. Statements are ordered by the sorter when pre-ordering is requested, or by table
 * otherwise, and each one goes to the statement provider and connection resolved from its own
 * class mapping.
 */
package com.norsanor.ibo.core.services.datastore.jdbc.write;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.datastore.jdbc.StatementProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.CachedStatement;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.StatementCache;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcrefint.StatementSorter;
import com.norsanor.ibo.mapping.ClassMappingService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class UpdateAction extends AbstractJDBCWriteAction {

    public void execute(StatementCache stmtCache, StatementSorter statementSorter, Map statementProviderCache, Map datasourceCache, boolean isPreOrderStatements) {
        CachedStatement[] stmtList = stmtCache.getUpdateStatements();
		if (isPreOrderStatements) {
			if (D.debugIBO_DATASTORE_JDBC) {
				D.debug(
					"IBO.DATASTORE.JDBC",
					"" + this + " commit sort update statements");
			}
			stmtList = statementSorter.sortUpdateStatements(stmtList);
		} else {
			stmtList = sortByTable(stmtList);
		}
        for( int i = 0; i < stmtList.length; i++) {
            CachedStatement stmt = stmtList[ i];
            // For statements flagged to use the primary key, the object id where segment is added
            // first, because the filters passed below are read after it.
            if (stmt.isUsePrimaryKey())
            	insertWhereObjectIdSegment(stmt);
            ClassMappingService cms = stmt.getMappingService();
            StatementProvider statementProvider = super.getStatementProvider(statementProviderCache, cms);
            Connection connection = super.getConnection(datasourceCache, cms);
            try {
                // The statement's own update count is passed to the provider along with the fields
                // and filters, and the argument between them is left null.
                statementProvider.update(
                        cms,
                        connection,
                        stmt.getTable(),
                        stmt.getFields(),
                        stmt.getFilters(),
                        null,
                        stmt.getUpdateCount());
            }
            catch( SQLException e) {
                // Any SQL failure becomes a runtime exception and stops the remaining updates.
                throw ExceptionManager.createRuntimeException(
                        "IBO.DATASTORE.JDBC",
                        "[IBO#1033]",
                        e,
                        "unexpected problem while executing update action");
            }
        }
    }

}
