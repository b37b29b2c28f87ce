/*
 * Runs the delete statements collected in a statement cache. execute orders them either through
 * the statement sorter or by table name, then regroups them by table with unknown update counts
 * first. Each statement then runs through the statement provider and connection cached for its
 * class mapping. Statements flagged to use the primary key receive their object-id filters just
 * before they run.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeleteAction extends AbstractJDBCWriteAction {

    /**
     * isPreOrderStatements chooses the StatementSorter order over plain table-name order. Either
     * result then passes through sortByUpdateCount, which keeps tables in order of first
     * appearance. The caller-owned maps let connections and providers be reused across statements
     * and across calls that pass the same maps.
     */
    public void execute(StatementCache stmtCache, StatementSorter statementSorter, Map statementProviderCache, Map datasourceCache, boolean isPreOrderStatements) {
        CachedStatement[] stmtList = stmtCache.getDeleteStatements();
        if(isPreOrderStatements) {
            if(D.debugIBO_DATASTORE_JDBC) {
                D.debug("IBO.DATASTORE.JDBC", this + ".commit sort delete statements");
            }
            stmtList = statementSorter.sortDeleteStatements(stmtList);
        } else { // sort the statements according to the used tables
            stmtList = sortByTable(stmtList);
        }
        // within each table sort the statements by update count (unknown count first, then ascending)
        stmtList = sortByUpdateCount(stmtList);
        // fire the statements
        int i = 0;
        
        while (i < stmtList.length) {
            CachedStatement stmt = stmtList[i];
            
            // Key filters are added only to flagged statements, at run time; other statements run
            // with only the filters they already hold.
            if(stmt.isUsePrimaryKey()) {
            	insertWhereObjectIdSegment(stmt);
            }
            
            ClassMappingService cms = stmt.getMappingService();
            StatementProvider statementProvider = super.getStatementProvider(statementProviderCache, cms);
            Connection connection = super.getConnection(datasourceCache, cms);
            try {
                // The update count is passed along with the fields and filters. Any SQLException
                // is rethrown as runtime error IBO#1033 with the cause, which also stops the
                // remaining deletes in the list.
                statementProvider.delete(cms, connection, stmt.getTable(), stmt.getFields(), stmt.getFilters(), stmt.getUpdateCount());
            } catch (SQLException e) {
                throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#1033]", e, "unexpected problem while executing update action");
            }
            i++;
        }        
    }

    /**
     * group the statement list by the table in which they are executed
     * (in order of first appearance) and sort each group by the number
     * of lines the statements are updating
     */
    private CachedStatement[] sortByUpdateCount(CachedStatement[] stmtList) {
        // keys records the order in which tables first appear, which the HashMap alone does not
        // keep.
        List keys = new ArrayList();
        Map local = new HashMap();
        List result = new ArrayList();
        
        for(int i = 0; i < stmtList.length; i++) {
            CachedStatement stmt = stmtList[i];
            String tableName = stmt.getTable();
            if(!keys.contains(tableName)) {
                keys.add(tableName);
            }
            List l = (List) local.get(tableName);
            if(l == null) {
                l = new ArrayList();
                local.put(tableName, l);
            }
            l.add(stmt);            
        }
        
        Iterator iter = keys.iterator();
        while(iter.hasNext()) {
            String table = (String) iter.next();
            List l = (List) local.get(table);
            
            // The comparator puts -1 first, then ascending counts. Equal counts compare table
            // names, which are identical within a group, so the stable sort keeps their original
            // order. Example: counts 3, -1, 1 become -1, 1, 3. Other negative counts sort as plain
            // numbers, so -2 comes after -1 but before 0.
            if(l.size() > 1) {
                Collections.sort(l, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        CachedStatement c1 = (CachedStatement) o1;
                        CachedStatement c2 = (CachedStatement) o2;
                        
                        int uc1 = c1.getUpdateCount();
                        int uc2 = c2.getUpdateCount();
                        
                        if(uc1 == uc2) {
                            return c1.getTable().compareTo(c2.getTable());
                        }
                        
                        if(uc1 == -1) {
                            return -1;
                        }
                        
                        if(uc2 == -1) {
                            return 1;
                        }
                        
                        if(uc1 < uc2) {
                            return -1;
                        }
                        
                        return 1;
                    }

                    public boolean equals(Object obj) {
                        return this == obj;
                    }
                });
            }
            result.addAll(l);
            
        }
        
        // Each input statement appears exactly once, with groups in first-appearance order; tables
        // A, B, A yield both A statements, then B.
        stmtList = (CachedStatement[]) result.toArray(new CachedStatement[0]);
        return stmtList;
    }
}
