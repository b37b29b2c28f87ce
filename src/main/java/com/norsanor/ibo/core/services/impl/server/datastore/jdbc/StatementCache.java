/*
 * Collects CachedStatement objects for insert, update and delete work, plus separate deduplicated
 * "unique" statements of each kind. Ordinary statements are grouped per object id, with at most
 * one statement per table. Each group kind keeps an ordered list of entries and a map from entry
 * to its list index, so a lookup goes from map to index to list. Unique statements are keyed by
 * table plus filters for update and delete, or by table plus field map for insert. The
 * get*Statement methods create entries on demand, find*Statement methods only look up, and
 * get*Statements flattens everything in list order with unique statements last.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.mapping.ClassMappingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;

public class StatementCache {
    /**
     * Holds the statements of one object, one per table. Equality and hash use only the oid, so a
     * fresh entry built from an oid serves as a lookup key for the maps and for indexOf. The oid
     * must be non-null, because equals and hashCode dereference it.
     */
    private class ObjectIdListEntry {

        private Object oid;
        /**
         * StatementListEntry items in the order their tables were first requested.
         */
        private List tableList;

        public ObjectIdListEntry(Object oid) {
            super();
            this.tableList = new ArrayList();
            this.oid = oid;
        }

        public boolean equals(Object o) {
            if (!(o instanceof ObjectIdListEntry)) {
                return false;
            }
            ObjectIdListEntry other = (ObjectIdListEntry) o;
            return this.oid.equals(other.oid);
        }

        /**
         * Linear search by table name; returns the first match, or null when this object has no
         * statement for that table.
         */
        public CachedStatement findStatement(String table) {
            StatementListEntry tmpEntry = null;
            StatementListEntry stmtEntry = null;
            for (int i = 0; i < tableList.size(); i++) {
                tmpEntry = (StatementListEntry) tableList.get(i);
                if (tmpEntry.getStatement().getTable().equals(table)) {
                    stmtEntry = tmpEntry;
                    break;
                }
            }
            if (stmtEntry == null) {
                return null;
            }
            return stmtEntry.getStatement();
        }

        /**
         * Same search as findStatement, but appends a new entry when none matches, so each table
         * gets at most one statement per object.
         */
        public CachedStatement getStatement(ClassMappingService cms,
                PersistenceCapable pc, String table) {
            StatementListEntry tmpEntry = null;
            StatementListEntry stmtEntry = null;
            for (int i = 0; i < tableList.size(); i++) {
                tmpEntry = (StatementListEntry) tableList.get(i);
                if (tmpEntry.getStatement().getTable().equals(table)) {
                    stmtEntry = tmpEntry;
                    break;
                }
            }
            if (stmtEntry == null) {
                stmtEntry = new StatementListEntry(cms, pc, table);
                tableList.add(stmtEntry);
            }
            return stmtEntry.getStatement();
        }

        /**
         * @return the tableList
         */
        public List getTableList() {
            return tableList;
        }

        public int hashCode() {
            return this.oid.hashCode();
        }

        /**
         * Removes only the first entry whose statement's table matches. List.remove(Object) finds
         * it through StatementListEntry.equals, which compares table names.
         */
        public void removeStatement(String table) {
            StatementListEntry tmpEntry = null;
            for (int i = 0; i < tableList.size(); i++) {
                tmpEntry = (StatementListEntry) tableList.get(i);
                if (tmpEntry.getStatement().getTable().equals(table)) {
                    tableList.remove(tmpEntry);
                    break;
                }
            }
        }
    }
    /**
     * Pairs a table name with the CachedStatement created for that table and object. Equality and
     * hash use the table name alone.
     */
    private class StatementListEntry {

        private CachedStatement cs;
        private String table;

        public StatementListEntry(ClassMappingService cms, PersistenceCapable pc, String table) {
            super();
            this.table = table;
            this.cs = new CachedStatement(cms, pc, table);
        }

        public boolean equals(
                Object o) {
            if (!(o instanceof StatementListEntry)) {
                return (false);
            }
            StatementListEntry other = (StatementListEntry) o;
            return (this.table.equals(other.table));
        }

        /**
         * @return the cs
         */
        public CachedStatement getStatement() {
            return cs;
        }

        public int hashCode() {
            return this.table.hashCode();
        }
    }

    /**
     * Key for unique update and delete statements. Two keys are equal when the tables match and
     * the filter sets are equal, so order and repeats in the filter list do not matter; for
     * example, [a, b] and [b, a, a] match. The hash comes from the table alone, so keys for one
     * table with different filters share a hash and are told apart by equals.
     */
    private class UUDK {

        private String table;
        private Set filters;
        private int m_hashCode;

        public UUDK(String table, List filters) {
            this.table = table;
            // Copies the filters into a new set, so later changes to the caller's list do not
            // alter a stored key.
            this.filters = new HashSet(filters);
            this.m_hashCode = table.hashCode();
        }

        public boolean equals(Object o) {
            if (!(o instanceof UUDK)) {
                return false;
            }
            UUDK other = (UUDK) o;
            return table.equals(other.table) && this.filters.equals(other.filters);
        }

        public int hashCode() {
            return this.m_hashCode;
        }
    }

    /**
     * Key for unique insert statements: equal when the statements' tables and field maps are
     * equal. The hash is taken from the field map when there is one, otherwise from the
     * statement's own hashCode.
     */
    private class UIK {

        private CachedStatement m_cs;
        private int m_hashCode;

        public UIK(CachedStatement cs) {
            if (cs.getFieldMap() != null) {
                this.m_hashCode = cs.getFieldMap().hashCode();
            } else {
                this.m_hashCode = cs.hashCode();
            }
            this.m_cs = cs;
        }

        public boolean equals(Object o) {
            if (!(o instanceof UIK)) {
                return false;
            }
            UIK other = (UIK) o;
            CachedStatement cs = other.m_cs;
            return m_cs.getTable().equals(cs.getTable())
                    && m_cs.getFieldMap().equals(cs.getFieldMap());
        }

        public int hashCode() {
            return this.m_hashCode;
        }
    }
    /**
     * Each list keeps insertion order for output. The ordinary maps hold Integer indexes into
     * their list; the unique maps hold the statement itself.
     */
    private List deleteList;
    private Map deleteMap;
    private List insertList;
    private Map insertMap;
    private List uniqueDeleteList;
    private Map uniqueDeleteMap;
    private List uniqueUpdateList;
    private Map uniqueUpdateMap;
    private List uniqueInsertList;
    private Map uniqueInsertMap;
    private List updateList;
    private Map updateMap;

    public StatementCache() {
        super();
        insertList = new ArrayList();
        insertMap = new HashMap();
        deleteList = new ArrayList();
        deleteMap = new HashMap();
        updateList = new ArrayList();
        updateMap = new HashMap();
        uniqueDeleteList = new ArrayList();
        uniqueDeleteMap = new HashMap();
        uniqueUpdateList = new ArrayList();
        uniqueUpdateMap = new HashMap();
        uniqueInsertList = new ArrayList();
        uniqueInsertMap = new HashMap();
    }

    /**
     * Only the first statement for a given table and filter set is kept. Later ones with an equal
     * key are ignored and keep their primary-key setting, which is switched off only on the kept
     * statement.
     */
    public void addUniqueDeleteStatement(CachedStatement stmt) {
        UUDK udk = new UUDK(stmt.getTable(), stmt.getFilters());
        if (!uniqueDeleteMap.containsKey(udk)) {
            uniqueDeleteMap.put(udk, stmt);
            uniqueDeleteList.add(stmt);
            stmt.setUsePrimaryKey(false);
        }
    }

    public void addUniqueUpdateStatement(CachedStatement stmt) {
        UUDK udk = new UUDK(stmt.getTable(), stmt.getFilters());
        if (!uniqueUpdateMap.containsKey(udk)) {
            uniqueUpdateMap.put(udk, stmt);
            uniqueUpdateList.add(stmt);
            stmt.setUsePrimaryKey(false);
        }
    }

    public void addUniqueInsertStatement(CachedStatement stmt) {
        UIK uik = new UIK(stmt);
        if (!uniqueInsertMap.containsKey(uik)) {
            uniqueInsertMap.put(uik, stmt);
            uniqueInsertList.add(stmt);
            stmt.setUsePrimaryKey(false);
        }
    }

    /**
     * Builds a temporary key from the arguments; returns null when no unique delete statement has
     * an equal table and filter set.
     */
    public CachedStatement findUniqueDeleteStatement(String table,
            List filterSegments) {
        UUDK udk = new UUDK(table, filterSegments);
        return (CachedStatement) uniqueDeleteMap.get(udk);
    }

    public CachedStatement findUniqueUpdateStatement(String table,
            List filterSegments) {
        UUDK udk = new UUDK(table, filterSegments);
        return (CachedStatement) uniqueUpdateMap.get(udk);
    }

    public CachedStatement findDeleteStatement(PersistenceCapable pc, String table) {
        return findStatement(pc, table, deleteList, deleteMap);
    }

    public CachedStatement findInsertStatement(PersistenceCapable pc, String table) {
        return findStatement(pc, table, insertList, insertMap);
    }

    /**
     * Looks up the object's index through the map; a missing index becomes -1 and gives null.
     * Otherwise it searches that object's entry by table, so the result is also null when the
     * object has no statement for the table.
     */
    private CachedStatement findStatement(PersistenceCapable pc, String table, List stmtList, Map stmtMap) {
        Object oid = pc.jdoGetObjectId();
        ObjectIdListEntry oidEntry = new ObjectIdListEntry(oid);
        Integer idxOidInt = (Integer) stmtMap.get(oidEntry);
        int idxOid = -1;
        if (idxOidInt != null) {
            idxOid = idxOidInt.intValue();
        }
        if (idxOid == -1) {
            return null;
        }
        oidEntry = (ObjectIdListEntry) stmtList.get(idxOid);
        return oidEntry.findStatement(table);
    }

    public CachedStatement findUpdateStatement(PersistenceCapable pc, String table) {
        return findStatement(pc, table, updateList, updateMap);
    }

    public CachedStatement getDeleteStatement(ClassMappingService cms,
            PersistenceCapable pc, String table) {
        return getStatement(cms, pc, table, deleteList, deleteMap);
    }

    /**
     * Output order: object entries in list order, each object's statements in table-creation
     * order, and then the unique delete statements in the order they were added.
     */
    public CachedStatement[] getDeleteStatements() {
        ArrayList al = new ArrayList();
        for (int i = 0; i < deleteList.size(); i++) {
            ObjectIdListEntry oidEntry = (ObjectIdListEntry) deleteList.get(i);
            List tableList = oidEntry.getTableList();
            for (int k = 0; k < tableList.size(); k++) {
                StatementListEntry stmtEntry = (StatementListEntry) tableList.get(k);
                al.add(stmtEntry.getStatement());
            }
        }
        if (uniqueDeleteList != null) {
            al.addAll(uniqueDeleteList);
        }
        CachedStatement[] csArray = new CachedStatement[al.size()];
        return (CachedStatement[]) al.toArray(csArray);
    }

    public CachedStatement getInsertStatement(ClassMappingService cms,
            PersistenceCapable pc, String table) {
        return getStatement(cms, pc, table, insertList, insertMap);
    }

    public CachedStatement[] getInsertStatements() {
        ArrayList al = new ArrayList();
        for (int i = 0; i < insertList.size(); i++) {
            ObjectIdListEntry oidEntry = (ObjectIdListEntry) insertList.get(i);
            List tableList = oidEntry.getTableList();
            for (int k = 0; k < tableList.size(); k++) {
                StatementListEntry stmtEntry = (StatementListEntry) tableList.get(k);
                al.add(stmtEntry.getStatement());
            }
        }
        if (uniqueInsertList != null) {
            al.addAll(uniqueInsertList);
        }
        CachedStatement[] csArray = new CachedStatement[al.size()];
        return (CachedStatement[]) al.toArray(csArray);
    }

    /**
     * A first request for an object appends a new entry and records its index; later requests
     * reuse the stored entry. The statement itself is then fetched or created for the table.
     */
    private CachedStatement getStatement(ClassMappingService cms,
            PersistenceCapable pc, String table,
            List stmtList, Map stmtMap) {
        if (pc == null) {
            throw (new RuntimeException("Unexpected: pc == null"));
        }
        Object oid = pc.jdoGetObjectId();
        ObjectIdListEntry oidEntry = new ObjectIdListEntry(oid);
        Integer idxOidInt = (Integer) stmtMap.get(oidEntry);
        int idxOid = -1;
        if (idxOidInt != null) {
            idxOid = idxOidInt.intValue();
        }
        if (idxOid == -1) {
            stmtList.add(oidEntry);
            // The new entry is last, so its index is size - 1; for example, with two entries
            // already present the new one is stored as index 2.
            stmtMap.put(oidEntry, new Integer(stmtList.size() - 1));
        } else {
            oidEntry = (ObjectIdListEntry) stmtList.get(idxOid);
        }
        return oidEntry.getStatement(cms, pc, table);
    }

    public CachedStatement getUpdateStatement(ClassMappingService cms,
            PersistenceCapable pc, String table) {
        return getStatement(cms, pc, table, updateList, updateMap);
    }

    public CachedStatement[] getUpdateStatements() {
        ArrayList al = new ArrayList();
        for (int i = 0; i < updateList.size(); i++) {
            ObjectIdListEntry oidEntry = (ObjectIdListEntry) updateList.get(i);
            List tableList = oidEntry.getTableList();
            for (int k = 0; k < tableList.size(); k++) {
                StatementListEntry stmtEntry = (StatementListEntry) tableList.get(k);
                al.add(stmtEntry.getStatement());
            }
        }
        if (uniqueUpdateList != null) {
            al.addAll(uniqueUpdateList);
        }
        CachedStatement[] csArray = new CachedStatement[al.size()];
        return (CachedStatement[]) al.toArray(csArray);
    }

    /**
     * Only the statement for this table is dropped. The object's entry stays in updateList and
     * updateMap, so the indexes stored for other objects stay valid.
     */
    public void removeUpdateStatement(PersistenceCapable pc, String table) {
        Object oid = pc.jdoGetObjectId();
        Integer idxOid = (Integer) updateMap.get(new ObjectIdListEntry(oid));
        // null means no statement exists for this object
        if (idxOid != null) {
            // The Integer index is unboxed for List.get.
            ObjectIdListEntry oidEntry = (ObjectIdListEntry) updateList.get(idxOid);
            oidEntry.removeStatement(table);
        }
    }

    /**
     * When first already precedes second, or either is absent, nothing changes. For example, with
     * [S, X, F], S as second and F as first, removing S gives [X, F]. F has then shifted down by
     * one to idxFirst - 1, so S goes to idxFirst, giving [X, F, S].
     */
    public void reorderInsert(Object oidFirst, Object oidSecond) {
        // indexOf matches by oid through ObjectIdListEntry.equals.
        int idxFirst = insertList.indexOf(new ObjectIdListEntry(oidFirst));
        int idxSecond = insertList.indexOf(new ObjectIdListEntry(oidSecond));
        if ((idxFirst != -1) && (idxSecond != -1)) {
            if (idxFirst < idxSecond) {
                return; // Nothing to do
            }
            // Move the second entry directly behind the first one
            Object element = insertList.remove(idxSecond);
            insertList.add(idxFirst, element);
            // Only positions idxSecond through idxFirst changed during the move, so only those map
            // entries are rewritten; in the example [X, F, S], indexes 0 to 2 are rewritten.
            // Putting the list element replaces the stored index, since the key matches by oid.
            for (int i = idxSecond; i <= idxFirst; i++) {
                insertMap.put(insertList.get(i), new Integer(i));
            }
        }
    }
}
