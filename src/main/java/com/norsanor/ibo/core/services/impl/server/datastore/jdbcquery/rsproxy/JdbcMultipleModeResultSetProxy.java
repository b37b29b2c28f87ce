/*
 * Turns a JDBC result whose rows each carry objects of several candidate classes into one flat
 * list, with one list slot per row and class. setCursor maps a list index to a row and a class,
 * builds every candidate object of that row on the first visit, and keeps them in
 * objectsInCurrentRow until another row is asked for. multipleIds and deliveredPositions are
 * shared across rows until closeResources, so an object id appears only at the first list position
 * it was built for. getOid and getObject read the id and the raw column values for one row and
 * class through listCore.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.RowTreeItem;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryResources;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.mapping.Mapping;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;

public class JdbcMultipleModeResultSetProxy extends AbstractJdbcResultSetProxy  {

    /**
     * Their order fixes each class's slot within a row, and their count is the stride between rows
     * in the flat list.
     */
    private List candidateClasses;    
    /**
     * Object ids already delivered at some list position.
     */
    private Set multipleIds;
    /**
     * Maps each delivered object id to the list position, as an Integer, where it was first
     * delivered.
     */
    private Map deliveredPositions;
    
    /**
     * -1 means no row has been built yet, so the first setCursor call always builds one.
     */
    private int currentResultSetRow = -1;
    /**
     * One slot per candidate class; a slot stays null when that class had no id, had a duplicate
     * id, or nothing could be built for it.
     */
    private PersistenceCapable[] objectsInCurrentRow;

    public JdbcMultipleModeResultSetProxy(AbstractQuery query, QueryResources resources, ObjectBuilder objectBuilder, 
            JDBCServiceProvider provider, List candidateClasses) {
        super(query, resources, provider, objectBuilder);

        this.candidateClasses = candidateClasses;
        this.multipleIds = new HashSet();
        this.deliveredPositions = new HashMap();
        this.objectsInCurrentRow = new PersistenceCapable[candidateClasses.size()];
    }

    protected boolean setCursor(int listIndex) {
        if (candidateClasses==null || candidateClasses.size()==0) {
            return false;
        }
        // With three candidate classes, for example, list index 7 maps to row 2 (7/3) and class
        // index 1 (7%3).
        int resultSetRow = listIndex/candidateClasses.size();
        int classIndex = listIndex%candidateClasses.size();

        // Reusing the cached row avoids rebuilding objects when the caller walks the classes of
        // one row in turn.
        if (currentResultSetRow != resultSetRow) {
            currentResultSetRow = resultSetRow;
            boolean endOfResultSet = true;
            for (int currentClassIndex=0; currentClassIndex<candidateClasses.size(); currentClassIndex++) {
                // Cleared first so that a skipped class does not keep an object from the previous
                // row.
                objectsInCurrentRow[currentClassIndex] = null;
                Class candidateClass = (Class) candidateClasses.get(currentClassIndex);

                Object oid = getOid(currentResultSetRow, candidateClass);
                if (oid!=null) {
                    // A row counts as present if any class yields an id, even if every object in
                    // it is then skipped.
                    endOfResultSet = false;
                    Integer position = new Integer(currentResultSetRow*candidateClasses.size()+currentClassIndex);
                    // An id seen before is skipped unless this is its own recorded position, so
                    // revisiting that row rebuilds the same slot.
                    if (multipleIds.contains(oid) && !position.equals(deliveredPositions.get(oid))) {
                        continue;
                    }
                    Object candidate = getObject(oid, currentResultSetRow, candidateClass);
                    if (candidate==null || candidate==DUMMY) {
                        continue;
                    }
                    multipleIds.add(oid);
                    deliveredPositions.put(oid, position);
                    objectsInCurrentRow[currentClassIndex] = (PersistenceCapable)candidate;
                }
            }
            // Only a row where no class produced an id ends the list.
            if (endOfResultSet) {
                return false;
            }
        }
        // This may pass null when the requested class's slot was skipped; the method still returns
        // true.
        super.setCursorObject(objectsInCurrentRow[classIndex]);
        return true;
    }

    private Object getOid(int row, Class candidateClass) {
        Object oid = null;
        try {
            // Any failure to read the id is logged only when the debug flag is on, and is then
            // treated as no id.
            oid = listCore.getObjectId(row, candidateClass);
        } catch (Exception e) {
            if (D.debugIBO_QUERY_JDBC) { D.debug("IBO.QUERY.JDBC", "internalGetMultiple: objectid not created - "+e.getMessage()); }
            oid = null;
        }
        return oid;
    }

    private Object getObject(Object oid, int row, Class candidateClass) {
        PersistenceCapable value = null;
        IQLNavigation stack = iql.getFactory().getNavigation(iql.getFromPart().getBaseNavigation(), candidateClass);
        try {
            ResultSetUtilities.RawResultSet rrs = listCore.getRawObject(row, candidateClass);
            if (rrs==null) {
                return DUMMY;
            }
            ResultSetUtilities.RawResultSet localValues = new ResultSetUtilities.RawResultSet();
            Iterator iter = rrs.iterator();
            while(iter.hasNext()) {
                ResultSetUtilities.RawResultRow m = (ResultSetUtilities.RawResultRow)iter.next();
                ResultSetUtilities.RawResultRow localMap = new ResultSetUtilities.RawResultRow();
                localValues.add(localMap);
                Iterator mapIter = m.entrySet().iterator();
                while (mapIter.hasNext()) {
                    Map.Entry entry = (Map.Entry)mapIter.next();
                    Mapping am = (Mapping)entry.getKey();
                    Class workClass = am.getContainerClass();
                    // Keeps only columns whose mapping belongs to the candidate class or one of
                    // its supertypes, so the builder sees no fields of sibling classes.
                    if (workClass.isAssignableFrom(candidateClass)) {
                        localMap.put((IQLField)entry.getKey(), (RowTreeItem)entry.getValue());
                    }
                }
            }
            SQLResultSet resultSet = intermediateQuery.createResultSet(objectBuilder, localValues);
            // The select key comes from the navigation to the candidate class built above.
            value = objectBuilder.getObject(oid, localValues, candidateClass, intermediateQuery.getSQLNavigationFactory().getSelectKey(stack), resultSet, false);
            if (value!=null) {
                return value;
            }
            return DUMMY;
        } catch (Exception e) {
            e.printStackTrace();
            throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#2003]", e, "class="+candidateClass.getName());
        }
    }
    
    /* (non-Javadoc)
     * @see com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.AbstractJdbcResultSetProxy#closeResources()
     */
    public void closeResources() {
        super.closeResources();
        // Drops all delivered-id tracking along with the parent's resources.
        multipleIds.clear();
        deliveredPositions.clear();
    }
    
    //dummy object for tagging get's
    private static final Object DUMMY = new Object();
}
