/*
 * Runs every insert statement gathered in a statement cache against its datastore. The statements
 * are first put in order, either by the given sorter or by table. Each one then goes to the
 * statement provider and connection that belong to its own class mapping, so statements for
 * different mapped classes can reach different data sources.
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

public class InsertAction extends AbstractJDBCWriteAction {

    public void execute(StatementCache stmtCache, StatementSorter statementSorter, Map statementProviderCache, Map datasourceCache, boolean isPreOrderStatements) {
        CachedStatement[] stmtList = stmtCache.getInsertStatements();
		if (isPreOrderStatements) {
			if (D.debugIBO_DATASTORE_JDBC) {
				D.debug(
					"IBO.DATASTORE.JDBC",
					"" + this + ".commit sort insert statements");
			}
			// Sorter ordering is used only when pre-ordering is requested; otherwise the list is
			// grouped by table through the inherited helper.
			stmtList = statementSorter.sortInsertStatements(stmtList);
		} else {
			stmtList = sortByTable(stmtList);
		}
        for( int i = 0; i < stmtList.length; i++) {
            CachedStatement stmt = stmtList[ i];
            // Statements flagged to use the primary key get their object id field segments added
            // before their fields are read below.
            if (stmt.isUsePrimaryKey())
            	super.insertObjectIdFieldSegments(stmt);
            ClassMappingService cms = stmt.getMappingService();
            StatementProvider statementProvider = super.getStatementProvider(statementProviderCache, cms);
            Connection connection = super.getConnection(datasourceCache, cms);
            try {
                statementProvider.insert(
                        cms,
                        connection,
                        stmt.getTable(),
                        stmt.getFields(),
                        stmt.getFilters());
            }
            catch( SQLException e) {
                // Any SQL failure becomes a runtime exception and ends the loop, so the statements
                // after the failing one are not run.
                throw ExceptionManager.createRuntimeException(
                        "IBO.DATASTORE.JDBC",
                        "[IBO#1033]",
                        e,
                        "unexpected problem while executing insert action");
            }
        }
    }

}
