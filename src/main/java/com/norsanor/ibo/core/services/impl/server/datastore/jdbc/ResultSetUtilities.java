/*
 * Reads the rows of a JDBC ResultSet into RawResultRow trees keyed by mapped fields, and builds
 * object ids from those rows so that consecutive rows sharing one id can be grouped for one
 * object. getRawResultSet and its variants call getRow. getRow finds each result field segment's
 * column by a metadata search in extractColumnNumber, by a cached index or by a column name, and
 * reads the value through the data source's ResultSetInfo. storeColumnValue then places that value
 * under the segment's normalised navigation path. Grouping compares each row's id, built by
 * internalGetObjectId, with the id of the first row. The instance keeps lastSeenRow between calls:
 * a row that already belongs to the next object is cached there, and the next call takes it first,
 * with the cursor still standing on that row.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.exception.IBOException;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.DatastoreOID;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLNavigationFactory;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ValueMapping;
import com.norsanor.ibo.mapping.impl.AbstractDatastoreMapping;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods which read the rows of a {@link ResultSet} into raw result rows
 * and build object ids from them.
 */
public class ResultSetUtilities {

    /**
     * Looks up the ClassMappingService of a class: for each class grouped by getRawResultSet3, for
     * the class a discriminator names, and for superclasses while building object ids.
     */
    private MappingService ms;

    /**
     * hazard mode if true.
     */
    private static final boolean RTI_HAZARD = false;

    /**
     * A list of raw result rows read from the result set.
     */
    public static final class RawResultSet {
        /**
         * Rows in the order they were read from the cursor; get and size index straight into this
         * list.
         */
        private List m_data;

        public RawResultSet() {
            m_data = new ArrayList();
        }

        /**
         * Copies the list only, so both sets share the same RawResultRow objects and a change to a
         * row through one is seen through the other.
         */
        public RawResultSet(RawResultSet orig) {
            m_data = new ArrayList(orig.m_data);
        }

        public void add(ResultSetUtilities.RawResultRow row) {
            m_data.add(row);
        }

        public ResultSetUtilities.RawResultRow get(int idx) {
            return (ResultSetUtilities.RawResultRow) m_data.get(idx);
        }

        public int size() {
            return m_data.size();
        }

        public Iterator iterator() {
            return m_data.iterator();
        }
    }

    /**
     * The result mapping for a single record from the result set. Consists internally
     * of a map with the result fields as keys and their values as values.
     */
    public static class RawResultRow {
        /**
         * Maps each field, which dump and the object id code cast to Mapping, to the RowTreeItem
         * holding its value and any nested sub mappings.
         */
        private Map m_data;

        public RawResultRow() {
            m_data = new HashMap();
        }

        /**
         * Shallow copy: a new HashMap with the same keys and the same RowTreeItem instances as the
         * original.
         */
        public RawResultRow(ResultSetUtilities.RawResultRow orig) {
            m_data = new HashMap(orig.asMap());
        }

        public RowTreeItem get(IQLField field) {
            return (RowTreeItem) m_data.get(field);
        }

        public void put(IQLField field, RowTreeItem item) {
            m_data.put(field, item);
        }

        public boolean containsKey(IQLField key) {
            return m_data.containsKey(key);
        }

        public Set entrySet() {
            return m_data.entrySet();
        }

        public Set keySet() {
            return m_data.keySet();
        }

        /**
         * Returns the live backing map, not a copy, so writes through it change this row.
         */
        public Map asMap() {
            return m_data;
        }
    }

    /**
     * this structure contains the return values of all getRawResultSet-methods.
     */
    public static final class RRSReturn {
        private RawResultSet rrsList;
        /**
         * True when the cursor reported no further row after the rows collected here; an exception
         * from next leaves it false.
         */
        private boolean rrsState;
        /**
         * Count of rows the building method added to rrsList, which lets the caller know how many
         * cursor lines were consumed.
         */
        private int usedLines;

        RRSReturn(RawResultSet _rrsList, boolean _rrsState, int _usedLines) {
            rrsList = _rrsList;
            rrsState = _rrsState;
            usedLines = _usedLines;
        }

        public RawResultSet getRawResultSet() {
            return rrsList;
        }

        public int getUsedLines() {
            return usedLines;
        }

        /**
         * Reports the state of the cursor at the end of the read, not whether the returned set is
         * empty.
         */
        public boolean wasLastEntry() {
            return rrsState;
        }
    }

    /**
     * returning the fieldname always in real name.
     */
    public static final Map USE_REAL_FIELD_NAME = new HashMap();

    /**
     * Row already read from the cursor but not yet handed out; the next reading call takes it
     * instead of reading the cursor. Because of this, one instance should iterate one result set
     * at a time.
     */
    private RawResultRow lastSeenRow = null;

    /**
     * Source of the database info whose ResultSetInfo converts columns into Java values.
     */
    private ResourceManager rm;

    /**
     * Turns a mapping navigation into its normalised select key before a value is stored.
     */
    private IQL2SQLNavigationFactory navFact;

    public ResultSetUtilities(ResourceManager rm, MappingService ms, IQL2SQLNavigationFactory navFact) {
        this.rm = rm;
        this.ms = ms;
        this.navFact = navFact;
    }

    /**
     * Logs the row tree recursively to the IBO.MAPPING channel, indenting two spaces per level.
     * The recursion into sub mappings runs even with mapping debug off; only the output is
     * suppressed. A null row ends the recursion.
     */
    public void dump(RawResultRow row, int indent) {
        if (row == null)
            return;
        StringBuffer indentBuffer = new StringBuffer();
        for (int i = 0; i < indent * 2; i++)
            indentBuffer.append(' ');
        String sIndent = indentBuffer.toString();
        Iterator iter = row.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            Object value = row.get((IQLField) key);
            String keyValue = null;
            RowTreeItem valueValue = null;
            if (key != null) {
                // Keys are cast to Mapping, so a key of any other IQLField type raises
                // ClassCastException here.
                keyValue = new StringBuffer().append(((Mapping) key).getFieldName()).append(" / ").append(
                        ((Mapping) key).getContainerClass()).toString();
            }
            if (value != null) {
                valueValue = (RowTreeItem) value;
            }
            if (D.debugIBO_MAPPING) {
                D.debug("IBO.MAPPING",
                        new StringBuffer().append(sIndent).append("+++++++++++++++++++++++++++++++++++++++").toString());
                D.debug("IBO.MAPPING",
                        new StringBuffer().append(sIndent).append("key = ").append(keyValue).toString());
                D.debug("IBO.MAPPING", new StringBuffer().append(sIndent).append("value = ").append(value).toString());
            }

            if (valueValue != null) {
                // Sub mappings hold the deeper navigation steps built by storeColumnValue; indent
                // + 1 puts each level two spaces further in.
                RawResultRow subs = valueValue.getSubMappings();
                dump(subs, indent + 1);
            }
            if (D.debugIBO_MAPPING)
                D.debug("IBO.MAPPING",
                        new StringBuffer().append(sIndent).append("+++++++++++++++++++++++++++++++++++++++").toString());
        }
    }

    /**
     * extracts the index of the needed column of resultSet, identified by
     * tableName and fieldName.
     */
    private int extractColumnNumber(ResultSet rs, String tableName, String fieldName, int statementCorrectionPolicy)
            throws SQLException {
        if (D.debugIBO)
            D.debug("IBO.MAPPING", new StringBuffer().append(this).append(".extractColumnNumber: test for table=")
                    .append(tableName).append("; field=").append(fieldName).toString());
        // Index returned by findColumn for a column whose table differed from tableName; it is
        // kept as the last resort if the scan below finds nothing better.
        int firstMatch = -1;
        try {
            // JDBC findColumn ignores case and returns the first matching column. It is used when
            // that column's table is unknown or equals tableName; otherwise, and on any failure,
            // the metadata scan below decides.
            int i = rs.findColumn(fieldName);
            String foundTable = rs.getMetaData().getTableName(i);
            // Example: two joined tables both have an ID column. findColumn gives the first one;
            // if that column belongs to the other table, the scan below looks for the one of
            // tableName.
            if ((tableName == null) || (foundTable == null) || (foundTable.length() == 0)
                    || tableName.equalsIgnoreCase(foundTable)) {
                return i;
            }
            firstMatch = i;
        } catch (Exception ex) {
            // fall back to searching the result set metadata
        }

        // Reached when findColumn failed, or when it found a column of a different table.
        ResultSetMetaData rsmd = rs.getMetaData();
        // JDBC numbers columns from 1, and the scan returns the first column that matches.
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            String rsTable = rsmd.getTableName(i);
            String rsField = rsmd.getColumnName(i);

            // case correction support ...
            if (statementCorrectionPolicy == ConfigurationService.SCP_LOWERCASE) {
                if (tableName != null) {
                    tableName = tableName.toLowerCase();
                }
                if (fieldName != null) {
                    fieldName = fieldName.toLowerCase();
                }
                if (rsTable != null) {
                    rsTable = rsTable.toLowerCase();
                }
                if (rsField != null) {
                    rsField = rsField.toLowerCase();
                }
            } else if (statementCorrectionPolicy == ConfigurationService.SCP_UPPERCASE) {
                if (tableName != null) {
                    tableName = tableName.toUpperCase();
                }
                if (fieldName != null) {
                    fieldName = fieldName.toUpperCase();
                }
                if (rsTable != null) {
                    rsTable = rsTable.toUpperCase();
                }
                if (rsField != null) {
                    rsField = rsField.toUpperCase();
                }
            }
            // A column for which the driver reports no table is matched by its name alone, first
            // exactly and then ignoring case; the wanted table name is not checked.
            if (rsTable == null || rsTable.length() == 0) {
                if ((fieldName != null) && fieldName.equals(rsField)) {
                    if (D.debugIBO_MAPPING)
                        D.debug("IBO.MAPPING",
                                new StringBuffer().append(this).append(".extractColumnNumber: found column id=").append(
                                        i).toString());
                    return i;
                } else if ((fieldName != null) && fieldName.equalsIgnoreCase(rsField)) {
                    if (D.debugIBO_MAPPING)
                        D.debug("IBO.MAPPING",
                                new StringBuffer().append(this).append(".extractColumnNumber: found column id=").append(
                                        i).toString());
                    return i;
                }
            } else if ((tableName != null) && (fieldName != null) && tableName.equals(rsTable)
                    && fieldName.equals(rsField)) {
                if (D.debugIBO_MAPPING)
                    D.debug("IBO.MAPPING",
                            new StringBuffer().append(this).append(".extractColumnNumber: found column id=").append(i)
                                    .toString());
                return i;
            }
        }

        // If the scan finds nothing, the first column of that name is used. No match at all raises
        // a runtime exception rather than returning a marker. getRow catches it,
        // either to cache -2 or to skip or report the segment.
        if (firstMatch > 0) {
            return firstMatch;
        }
        throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0008]", new StringBuffer().append("table=")
                .append(tableName).append("; column=").append(fieldName).toString());
    }

    /**
     * builds the object id for the given row and fills its primary key fields with the
     * values of the row. If the row's inheritance discriminator names a subclass, the
     * object id type of that subclass is used.
     */
    public Object getObjectId(RawResultRow currentRow, ClassMappingService cms, boolean allowNullInKey) {
        // Turns any failure of internalGetObjectId into runtime exception [IBO#1001] naming the
        // base class. A null result, meaning no usable key value, is passed through unchanged.
        try {
            return internalGetObjectId(currentRow, cms, allowNullInKey);
        } catch (Exception ex) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#1001]", ex, new StringBuffer().append(
                    "class=").append(cms.getBaseClass().getName()).toString());
        }
    }

    /**
     * Same as getObjectId but returns null on any failure, so a failed build cannot be told apart
     * from a row without key values.
     */
    public Object secureGetObjectId(RawResultRow currentRow, ClassMappingService cms, boolean allowNullInKey) {
        try {
            return internalGetObjectId(currentRow, cms, allowNullInKey);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Quiet variant built on internalGetObjectId2, which looks only at row entries mapped for
     * exactly cms's class.
     */
    public Object secureGetObjectId2(RawResultRow currentRow, ClassMappingService cms, boolean allowNullInKey) {
        try {
            return internalGetObjectId2(currentRow, cms, allowNullInKey);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Throwing counterpart of secureGetObjectId2; failures become [IBO#1001] for the base class.
     */
    public Object getObjectId2(RawResultRow currentRow, ClassMappingService cms, boolean allowNullInKey) {
        try {
            return internalGetObjectId2(currentRow, cms, allowNullInKey);
        } catch (Exception ex) {
            throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#1001]", ex, new StringBuffer().append(
                    "class=").append(cms.getBaseClass().getName()).toString());
        }
    }

    /**
     * iterates over rs and collects the lines which belong to the same object id.
     */
    public RRSReturn getRawResultSet(ClassMappingService cms, ResultSet rs, ResultFieldSegment[] rfSegments, Map rsToField,
            Statement stmt) {
        // Precondition: the cursor stands on an unread row, or lastSeenRow holds the row it stands
        // on. The loop reads rows until one yields a different object id; that row stays in
        // lastSeenRow and the cursor is not moved past it.
        boolean quit = false;
        boolean firstTurn = true;
        boolean wasLastEntry = false;
        int usedLines = 0;
        // Object id of the group's first row; later rows are compared with it.
        Object currentKey = null;
        RawResultSet rrs = new RawResultSet();
        // The class's data source decides how getRow converts column values.
        ResultSetInfo rsInfo = rm.lookupDatabaseInfo(cms.getDataSourceName()).getResultSetInfo();
        do {
            RawResultRow currentRow;
            // A cached row is the one an earlier call stopped on; it is taken without reading the
            // cursor, and the cache is cleared.
            if (lastSeenRow == null) {
                currentRow = getRow(rsInfo, rs, rsToField, rfSegments, cms.getStatementCorrectionPolicy(), false, stmt);
                lastSeenRow = currentRow;
            } else {
                currentRow = lastSeenRow;
                lastSeenRow = null;
            }
            // The first row always belongs to the group, even when no object id can be built from
            // it.
            if (firstTurn) {
                rrs.add(currentRow);
                usedLines++;
                lastSeenRow = null;
            } else {
                // getObjectId throws instead of returning null on errors, so a row whose key
                // cannot be built aborts the whole call with [IBO#1001].
                Object sampleKey = getObjectId(currentRow, cms, true);
                if (D.debugIBO_MAPPING) {
                    D.debug("IBO.MAPPING",
                            new StringBuffer().append(this).append(" sampleKey is ").append(sampleKey).toString());
                    if (sampleKey != null) {
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" sampleKey class is ").append(
                                sampleKey.getClass()).toString());
                    }
                    D.debug("IBO.MAPPING",
                            new StringBuffer().append(this).append(" currentKey is ").append(currentKey).toString());
                    if (currentKey != null) {
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" currentKey class is ").append(
                                currentKey.getClass()).toString());
                    }
                }
                // A row that yields no object id, because it has no non-null key value, is
                // attached to the current group rather than ending it.
                if (sampleKey == null) {
                    rrs.add(currentRow);
                    usedLines++;
                    lastSeenRow = null;
                } else if (sampleKey.equals(currentKey)) {
                    if (D.debugIBO_MAPPING) {
                        D.debug("IBO.MAPPING",
                                new StringBuffer().append(this).append(" sampleKey.equals(currentKey) is true")
                                        .toString());
                    }
                    rrs.add(currentRow);
                    usedLines++;
                    lastSeenRow = null;
                } else {
                    // A different id starts the next object: stop without advancing and leave this
                    // row in lastSeenRow. Example: ids 7, 7, 8 return the first two rows with
                    // usedLines 2, and the id-8 row is cached for the next call.
                    quit = true;
                }
            }
            try {
                if (!quit) {
                    // The cursor moves on only when the row just read was consumed. End of data
                    // sets wasLastEntry, so the caller knows this group is the last.
                    if (!rs.next()) {
                        quit = true;
                        wasLastEntry = true;
                    }
                }
            } catch (Exception e) {
                // An exception from next ends the loop without being rethrown, and wasLastEntry
                // stays false.
                quit = true;
                if (D.debugIBO_MAPPING) {
                    D.debug("IBO.MAPPING",
                            new StringBuffer().append(this).append(" in resultSet.next(): ").append(e.getMessage())
                                    .toString());
                }
            }
            // The comparison key is taken from the first row only after the cursor has moved on;
            // if next ended the data, no key is needed.
            if (firstTurn && !quit) {
                currentKey = getObjectId(currentRow, cms, true);
                firstTurn = false;
            }
        } while (!quit);
        return new RRSReturn(rrs, wasLastEntry, usedLines);
    }

    /**
     * builds a representative data record for the current line only. The
     * ResultSet-Cursor is then advanced to the next line, as getRawResultSet does.
     */
    public RRSReturn getRawResultSet2(ClassMappingService cms, ResultSet rs, ResultFieldSegment[] rfSegments, Map rsToField,
            Statement stmt) {
        // Acts like getRawResultSet with groups of one row: no ids are compared, the cached or
        // freshly read row is returned alone, and usedLines is always 1.
        boolean wasLastEntry = false;
        int usedLines = 0;
        RawResultSet rrs = new RawResultSet();
        ResultSetInfo rsInfo = rm.lookupDatabaseInfo(cms.getDataSourceName()).getResultSetInfo();
        RawResultRow currentRow;
        // A row cached by an earlier call that stopped on it is returned first; otherwise the row
        // under the cursor is read.
        if (lastSeenRow == null) {
            currentRow = getRow(rsInfo, rs, rsToField, rfSegments, cms.getStatementCorrectionPolicy(), false, stmt);
            lastSeenRow = currentRow;
        } else {
            currentRow = lastSeenRow;
            lastSeenRow = null;
        }
        rrs.add(currentRow);
        usedLines++;
        // Cleared on both paths, so this method never leaves a cached row behind.
        lastSeenRow = null;
        try {
            // The cursor is advanced only after the current row has been read.
            if (!rs.next()) {
                wasLastEntry = true;
            }
        } catch (Exception e) {
            // An exception from next is only logged, and wasLastEntry then stays false.
            if (D.debugIBO_MAPPING) {
                D.debug("IBO.MAPPING",
                        new StringBuffer().append(this).append(" in resultSet.next(): ").append(e.getMessage())
                                .toString());
            }
        }
        return new RRSReturn(rrs, wasLastEntry, usedLines);
    }

    /**
     * Hands the row to every class in classes, each with its own RawResultSet and row count, and
     * returns them in a map keyed by Class. getRow runs with errors suppressed, so a failing
     * segment is left out of the row instead of aborting the call. Every returned RRSReturn
     * reports wasLastEntry as false.
     */
    public Map getRawResultSet3(ClassMappingService _cms, ResultSet rs, ResultFieldSegment[] rfSegments, List classes,
            Map rsToField, Statement stmt) {
        boolean quit = false;
        boolean firstTurn = true;
        Map rrsMap = new HashMap();
        // Per class, the object id of the first row; it is put only when secureGetObjectId
        // produced one.
        Map keys = new HashMap();
        // Per-class row counts, boxed as Integer.
        Map usedLinesMap = new HashMap();

        // Every listed class starts with an empty set, no key and a count of zero, so the lookups
        // inside the loop never miss.
        Iterator iter = classes.iterator();
        while (iter.hasNext()) {
            Class cc = (Class) iter.next();
            // add RawResultSet for each involved class
            RawResultSet xrrs = new RawResultSet();
            rrsMap.put(cc, xrrs);
            keys.put(cc, null);
            usedLinesMap.put(cc, new Integer(0));
        }

        // The data source of _cms serves the reads for all classes in the list.
        ResultSetInfo rsInfo = rm.lookupDatabaseInfo(_cms.getDataSourceName()).getResultSetInfo();
        do {
            RawResultRow currentRow;
            if (lastSeenRow == null) {
                // true suppresses errors: a failing segment is dropped from the row rather than
                // thrown.
                currentRow = getRow(rsInfo, rs, rsToField, rfSegments, _cms.getStatementCorrectionPolicy(), true, stmt);
                lastSeenRow = currentRow;
            } else {
                currentRow = lastSeenRow;
                lastSeenRow = null;
            }
            // Cleared when any class sees an object id that differs from its first one.
            boolean rowFound = true;
            iter = classes.iterator();
            while (iter.hasNext()) {
                Class cc = (Class) iter.next();
                RawResultSet rrs = (RawResultSet) rrsMap.get(cc);
                // Each class builds ids with its own mapping, so one row may yield different ids
                // for different classes.
                ClassMappingService cms = ms.getClassMapping(cc);
                Object currentKey = keys.get(cc);
                int usedLines = ((Integer) usedLinesMap.get(cc)).intValue();

                // On the first pass every class takes the row.
                if (firstTurn) {
                    rrs.add(currentRow);
                    usedLines++;
                    lastSeenRow = null;
                } else {
                    // getObjectId throws on failure here, unlike the first-pass key, which uses
                    // secureGetObjectId.
                    Object sampleKey = getObjectId(currentRow, cms, true);
                    if (D.debugIBO_MAPPING) {
                        D.debug("IBO.MAPPING",
                                new StringBuffer().append(this).append(" sampleKey is ").append(sampleKey).toString());
                        if (sampleKey != null) {
                            D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" sampleKey class is ")
                                    .append(sampleKey.getClass()).toString());
                        }
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" currentKey is ").append(
                                currentKey).toString());
                        if (currentKey != null) {
                            D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" currentKey class is ")
                                    .append(currentKey.getClass()).toString());
                        }
                    }
                    if (sampleKey == null) {
                        rrs.add(currentRow);
                        usedLines++;
                        lastSeenRow = null;
                    } else if (sampleKey.equals(currentKey)) {
                        if (D.debugIBO_MAPPING) {
                            D.debug("IBO.MAPPING",
                                    new StringBuffer().append(this).append(" sampleKey.equals(currentKey) is true")
                                            .toString());
                        }
                        rrs.add(currentRow);
                        usedLines++;
                        lastSeenRow = null;
                    } else {
                        rowFound = false;
                    }

                    // save data
                    usedLinesMap.put(cc, new Integer(usedLines));
                }
                // First-pass key per class; if it cannot be built, the class keeps no key.
                if (firstTurn && !quit) {
                    currentKey = secureGetObjectId(currentRow, cms, true);
                    if (currentKey != null) {
                        keys.put(cc, currentKey);
                    }
                }
            }
            if (firstTurn) {
                if (!quit) {
                    firstTurn = false;
                }
            }

            if (!quit) {
                try {
                    if (!rs.next()) {
                        quit = true;
                    }
                    // rowFound is never cleared on the first pass, so the loop ends here after the
                    // first row has been taken and the cursor has moved to the next line.
                    if (rowFound) {
                        quit = true;
                    }
                } catch (Exception e) {
                    // A failing next ends the loop and is only logged.
                    quit = true;
                    if (D.debugIBO_MAPPING) {
                        D.debug("IBO.MAPPING",
                                new StringBuffer().append(this).append("  in resultSet.next(): ").append(e.getMessage())
                                        .toString());
                    }
                }
            }
        } while (!quit);

        // build return value
        Map ret = new HashMap();
        iter = classes.iterator();
        while (iter.hasNext()) {
            Class cc = (Class) iter.next();
            RawResultSet rrs = (RawResultSet) rrsMap.get(cc);
            int usedLines = ((Integer) usedLinesMap.get(cc)).intValue();
            // Each class's set is returned with wasLastEntry false, whatever the cursor reported.
            RRSReturn data = new RRSReturn(rrs, false, usedLines);
            ret.put(cc, data);
        }
        return ret;
    }

    /**
     * Builds one RawResultRow from the row under the cursor. It reads every object-attribute
     * segment and stores the value under each of the segment's mapping stacks; other segments are
     * skipped. With suppressErrors false, the first failing segment aborts with [IBO#0007]; with
     * true, that segment is skipped and the rest of the row is still read.
     */
    private RawResultRow getRow(ResultSetInfo rsInfo, ResultSet rs, Map rsToField, ResultFieldSegment[] rfSegments,
            int statementCorrectionPolicy, boolean suppressErrors, Statement stmt) {
        RawResultRow columns = new RawResultRow();
        // Set only on the by-name read path; it is the name reported in the [IBO#0007] message.
        String rsFieldName = null;

        if (D.debugIBO_MAPPING)
            D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" found ").append(rfSegments.length).append(
                    " segments").toString());

        for (int i = 0; i < rfSegments.length; i++) {
            ResultFieldSegment rfs = rfSegments[i];
            if (rfs.isObjectAttribute()) {
                if (D.debugIBO_MAPPING)
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" result field segment is ").append(
                            rfs.getUniqueFieldName()).append(" / ").append(rfs.getFieldName()).append(" / ").append(
                            rfs.getUniqueTableName()).append(" / ").append(rfs.getTableName()).append(" / ").append(
                            rfs.getJavaType()).append(" / ").append(rfs.getSQLType()).append(" / ").append(
                            rfs.getFullSQLFieldName()).toString());

                // Find ResultSetInfo and combine with ResultSetMetaData
                // to find resultset-fields (Table.Column - Information)
                try {
                    // Identity test on the USE_REAL_FIELD_NAME marker map: that marker, or a
                    // driver without extended column names, makes every row search its column by
                    // plain table and field name, with no index cached.
                    if ((rsToField == USE_REAL_FIELD_NAME) || !rsInfo.supportsExtendedColumnName()) {
                        int column = extractColumnNumber(rs, rfs.getTableName(), rfs.getFieldName(),
                                statementCorrectionPolicy);
                        // The column is read once per mapping stack, because the
                        // exchange-operation flag passed to getObject depends on the stack.
                        Iterator iter = rfs.getMappingStacks().iterator();
                        while (iter.hasNext()) {
                            IQLNavigation stack = (IQLNavigation) iter.next();
                            try {
                                Object value = rsInfo.getObject(rs, rfs.getJavaType(), column, rfs.getSQLType(),
                                        hasExchangeOperation(stack), rfs.getTableName(), rfs.getFieldName(), stmt);

                                // wasNull refers to the column just read, so SQL NULL is stored as
                                // null whatever getObject returned.
                                if (rs.wasNull()) {
                                    this.storeColumnValue(columns, stack, null);
                                } else {
                                    this.storeColumnValue(columns, stack, value);
                                }
                            } catch (Exception ex) {
                                // Wrapped with table, field and Java type; the outer catch then
                                // either rethrows it as [IBO#0007] or drops the segment.
                                throw new IBOException(new StringBuffer().append("Invalid value in resultset: ").append(
                                        rfs.getTableName()).append(" / ").append(rfs.getFieldName()).append(" / ")
                                        .append(rfs.getJavaType()).append(". Does your schema match the mapping?")
                                        .toString(), ex);
                            }
                        }
                    } else {
                        // Column index cache on the segment: -1 means not looked up yet, and -2
                        // means the lookup failed, so later rows skip extractColumnNumber and go
                        // straight to the by-name read.
                        if (rfs.getColumnIndex() == -1) {
                            // not yet set
                            try {
                                // Uses the unique table and field names, because this branch is
                                // reached only when the driver supports extended column names.
                                int columnIndex = extractColumnNumber(rs, rfs.getUniqueTableName(), rfs
                                        .getUniqueFieldName(), statementCorrectionPolicy);
                                rfs.setColumnIndex(columnIndex);
                            } catch (Exception e1) {
                                // cannot get column name, ensure that we do not try
                                // again
                                rfs.setColumnIndex(-2);
                            }
                        }
                        // A negative index means a by-name read. The name comes from the rsToField
                        // entry for "table.field", else the unique field name, else the plain
                        // field name. For example, if rsToField maps "ORDERS.ID" to "ID_1",
                        // segment ORDERS/ID is read from column ID_1.
                        if (rfs.getColumnIndex() < 0) {
                            // no column index, look the value up by field name
                            if (rsToField != null) {
                                rsFieldName = (String) rsToField.get(new StringBuffer().append(rfs.getTableName())
                                        .append(".").append(rfs.getFieldName()).toString());
                            } else if (rsInfo.supportsExtendedColumnName()) {
                                rsFieldName = rfs.getUniqueFieldName();
                            }
                            if (rsFieldName == null) {
                                rsFieldName = rfs.getFieldName();
                            }
                            Iterator iter = rfs.getMappingStacks().iterator();
                            while (iter.hasNext()) {
                                IQLNavigation stack = (IQLNavigation) iter.next();
                                try {
                                    Object value = rsInfo.getObject(rs, rfs.getJavaType(), rfs.getTableName(),
                                            rsFieldName, rfs.getSQLType(), hasExchangeOperation(stack), stmt);

                                    if (rs.wasNull()) {
                                        this.storeColumnValue(columns, stack, null);
                                    } else {
                                        this.storeColumnValue(columns, stack, value);
                                    }
                                } catch (Exception ex) {
                                    throw new IBOException(new StringBuffer().append("Invalid value in resultset: ")
                                            .append(rfs.getTableName()).append(" / ").append(rfs.getFieldName())
                                            .append(" / ").append(rfs.getJavaType())
                                            .append(". Does your schema match the mapping?").toString(), ex);
                                }
                            }
                        } else {
                            // Cached-index path: the column number found once for this segment is
                            // reused for every row.
                            Iterator iter = rfs.getMappingStacks().iterator();
                            while (iter.hasNext()) {
                                IQLNavigation stack = (IQLNavigation) iter.next();
                                // An empty stack is only logged; storeColumnValue ignores it, so
                                // the value read for it is discarded.
                                if (D.debugIBO_MAPPING && stack.size() == 0) {
                                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append(
                                            " mapping stack for ").append(rfs.getTableName()).append(" / ").append(
                                            rfs.getFieldName()).append(" not found.").toString());
                                }
                                try {
                                    Object value = rsInfo.getObject(rs, rfs.getJavaType(), rfs.getColumnIndex(), rfs
                                            .getSQLType(), hasExchangeOperation(stack),
                                            rfs.getTableName(), rfs.getFieldName(), stmt);
                                    if (rs.wasNull()) {
                                        this.storeColumnValue(columns, stack, null);
                                    } else {
                                        this.storeColumnValue(columns, stack, value);
                                    }
                                } catch (Exception ex) {
                                    throw new IBOException(new StringBuffer().append("Invalid value in resultset: ")
                                            .append(rfs.getTableName()).append(" / ").append(rfs.getFieldName())
                                            .append(" / ").append(rfs.getJavaType())
                                            .append(". Does your schema match the mapping?").toString(), ex);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // With suppressErrors true the whole segment is dropped, including stacks not
                    // yet stored; values stored before the failure stay in the row.
                    if (!suppressErrors) {
                        throw ExceptionManager
                                .createRuntimeException("IBO.MAPPING", "[IBO#0007]", e, new StringBuffer().append(
                                        "column=").append(rsFieldName).toString());
                    }
                }
            }
        }
        if (D.debugIBO_MAPPING)
            D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" .getRow(): columns=").append(columns).toString());

        return columns;
    }

    /**
     * Returns the item addressed by nav, creating any missing item on the way with a null value.
     * This lets a nested value be stored before, or without, its parent's own column.
     */
    private RowTreeItem getItemForKey(RawResultRow columnTree, IQLNavigation nav) {
        // One step: the item lives directly in the row map, keyed by that step's field.
        if (nav.size() == 1) {
            IQLField f = nav.peek().getIQLField();
            RowTreeItem rti = columnTree.get(f);
            if (rti != null)
                return rti;
            RowTreeItem newItem = new RowTreeItem(f, null);
            columnTree.put(f, newItem);
            return newItem;
        }
        IQLField f = nav.peek().getIQLField();
        // The parent comes from recursing on the navigation pop returns; this step's field is then
        // looked up among the parent's sub mappings.
        RowTreeItem parent = getItemForKey(columnTree, nav.pop());
        RowTreeItem test = parent.getSubMappings().get(f);
        if (test != null)
            return test;
        RowTreeItem newItem = new RowTreeItem(f, null);
        parent.addSubMapping(f, newItem);
        return newItem;
    }

    /**
     * Stores value at the place in the row tree that the navigation names, after normalising it
     * through navFact's select key. A null or empty navigation stores nothing.
     */
    private void storeColumnValue(RawResultRow columnTree, IQLNavigation _nav, Object value) {
        if (_nav == null) {
            return;
        }
        if (_nav.size() == 0)
            return;
        SQLSelectKey selectKey = navFact.getSelectKey(_nav);
        IQLNavigation nav = selectKey.getNormalNavigation();
        // Top-level field: an existing item only has its value replaced, so sub mappings that
        // deeper columns already hung under it are kept.
        if (nav.size() == 1) {
            IQLField key = nav.peek().getIQLField();
            RowTreeItem rti = columnTree.get(key);
            if (rti == null) {
                rti = new RowTreeItem(key, value);
                columnTree.put(key, rti);
            } else {
                rti.setValue(value);
            }
            return;
        }

        // Nested field: the parent chain is found or created, then a new item for the last step is
        // added under it, holding value.
        RowTreeItem item = getItemForKey(columnTree, nav.pop());
        if (item != null) {
            IQLField key = nav.peek().getIQLField();
            RowTreeItem newItem = new RowTreeItem(key, value);
            item.addSubMapping(key, newItem);
        }
    }

    /**
     * Builds a fresh object id for cms and fills it from the row. Returns null when a key mapping
     * has no item or no key value is non-null. Other failures are thrown, and the public wrappers
     * decide whether they surface or become null.
     */
    private Object internalGetObjectId(RawResultRow currentRow, ClassMappingService cms, boolean allowNullInKey)
            throws Exception {
        // checking cms for handling inheritance ...
        allowNullInKey = true;

        // allowNullInKey is set to true just above, so in the loops below only a missing item, not
        // a null value, makes the result null; an all-null key still ends as null through
        // foundValidPk.
        Object key = cms.newObjectIdInstance();
        InheritanceDescriptor ihd = cms.getInheritanceDescriptor();
        // With an inheritance descriptor, the discriminator value decides which class's object id
        // type is created.
        if (ihd != null) {
            RowTreeItem rti = currentRow.get(cms.getInheritanceTypeMapping());
            if (rti != null) {
                if (rti.getValue() == null) {
                    if (D.debugIBO_MAPPING)
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append("  rti value is null!").toString());
                } else {
                    // Example: a row of a subclass read through its base-class mapping names the
                    // subclass, and that subclass's object id instance replaces the one created
                    // above, unless the rule below keeps the mapped class.
                    Class targetPCC = ihd.getInheritanceClassProvider().getClassForId(rti.getValue());
                    if (targetPCC != cms.getPersistenceCapableClass()) {
                        // use the mapped class instead of the discriminated one when
                        // fields are inherited (for object id type 1 only if it is not abstract)
                        if (cms.getObjectIdType() == 1) {
                            if (!Modifier.isAbstract(cms.getPersistenceCapableClass().getModifiers())) {
                                if (cms.isInheritFields()) {
                                    targetPCC = cms.getPersistenceCapableClass();
                                }
                            }
                        } else {
                            if (cms.isInheritFields()) {
                                targetPCC = cms.getPersistenceCapableClass();
                            }
                        }
                    }
                    if (D.debugIBO_MAPPING)
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append(".getObjectId: targetClass=")
                                .append(targetPCC.getName()).toString());
                    key = ms.getClassMapping(targetPCC).newObjectIdInstance();
                }
            }
        }

        // Key fields follow the order of the primary key mappings and are filled one field number
        // at a time.
        Mapping[] mappings = cms.getMappingsForPrimaryKey();
        int mappingCount = mappings.length;
        boolean foundValidPk = false;
        // Datastore identity stores values into the oid by field number; application identity, in
        // the else branch, sets public fields of the id class by name.
        if (key instanceof DatastoreOID) {
            DatastoreOID oid = (DatastoreOID) key;
            for (int i = 0; i < mappingCount; i++) {
                AbstractDatastoreMapping afm = (AbstractDatastoreMapping) mappings[i];
                if (D.debugIBO_MAPPING) {
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append("   mapping=").append(afm).toString());
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append("  currentRow=").append(currentRow)
                            .toString());
                }

                RowTreeItem rti = currentRow.get(afm);
                if (D.debugIBO_MAPPING)
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append("   rti=").append(rti).toString());

                // if mapping is inherited ...
                if (rti == null) {
                    // No item under this exact mapping: take the first primary key entry in the
                    // row that has the same field number and whose class is a superclass or
                    // subclass of the mapping's class.
                    Iterator iter = currentRow.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        Mapping am = (Mapping) entry.getKey();
                        if (am.isPrimaryKey() && (am instanceof AbstractDatastoreMapping)
                                && ((AbstractDatastoreMapping) am).getFieldNumber() == afm.getFieldNumber()
                                && (am.getContainerClass().isAssignableFrom(afm.getContainerClass())
                                        || afm.getContainerClass().isAssignableFrom(am.getContainerClass()))) {
                            // the same key field of a class in the same hierarchy
                            rti = (RowTreeItem) entry.getValue();
                            break;
                        }
                    }
                }

                // A key mapping with no item at all makes the whole id null.
                if ((rti == null) || (allowNullInKey == false && rti.getValue() == null))
                    return null;

                // Null values are stored as well; foundValidPk records whether at least one real
                // value was set.
                oid.setKeyField(afm.getFieldNumber(), rti.getValue());
                if (rti.getValue() != null) {
                    foundValidPk = true;
                }
            }
            if (D.debugIBO_MAPPING)
                D.debug("IBO.MAPPING", new StringBuffer().append(this).append(".getObjectId() datastore-oid created ")
                        .append("oid=").append(key).toString());
        } else {
            // An application id class must yield an instance here; a null id raises [IBO#2019].
            if (key == null)
                throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#2019]",
                        new StringBuffer().append("class=").append(cms.getBaseClass().getName()).append("; oid-type=")
                                .append(cms.getObjectIdType()).toString());

            for (int i = 0; i < mappingCount; i++) {
                AbstractDatastoreMapping afm = (AbstractDatastoreMapping) mappings[i];

                // if mapping is inherited ...
                RowTreeItem rti = currentRow.get(afm);
                if (rti == null) {
                    // test the superclasses up to the last one
                    ClassMappingService workCms = ms.getClassMapping(afm.getContainerClass());
                    do {
                        Class c = workCms.getPersistenceCapableSuperClass();
                        if (c == null) {
                            break;
                        }
                        workCms = ms.getClassMapping(c);
                        afm = (AbstractDatastoreMapping) workCms.getMappingForFieldNumber(afm.getFieldNumber());
                        rti = currentRow.get(afm);
                        if (rti != null) {
                            break;
                        } else {
                            if (D.debugIBO_MAPPING)
                                D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" mapping of superclass ")
                                        .append(c).append(" not found").toString());
                        }
                    } while (true);
                }

                if ((rti == null) || (allowNullInKey == false && rti.getValue() == null))
                    return null;

                // Public field of the id class named after the mapping's field. When there is
                // none, the value is skipped and only logged.
                Field keyField = JDOUtilities.findPublicField(key.getClass(), afm.getFieldName());
                if (D.debugIBO_MAPPING) {
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" PRE SET FIELD").toString());

                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" attempt to set field").toString());
                    D.debug("IBO.MAPPING",
                            new StringBuffer().append(this).append(" object: ").append(key).toString());
                    if (key != null) {
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" object class: ").append(
                                key.getClass()).toString());
                    }
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" field name: ").append(
                            afm.getFieldName()).toString());
                    if (keyField != null) {
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" field type : ").append(
                                keyField.getType()).toString());
                    }
                    Object val = rti.getValue();
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" value: ").append(val).toString());
                    if (val != null) {
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" value class: ").append(
                                val.getClass()).toString());
                    }

                }
                // Logged even when mapping debug is off.
                if (keyField == null) {
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" keyField for ").append(
                            key.getClass()).append(" / ").append(afm.getFieldName()).append(" not found").toString());
                }

                Object val = rti.getValue();
                try {
                    // Only non-null values are set; a null leaves that field at the id class's
                    // default.
                    if (val != null && keyField != null) {
                        keyField.set(key, val);
                        foundValidPk = true;
                    }
                } catch (Exception ex) {
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" key could not be set. Reason ")
                            .append(ex.getMessage()).toString());
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" keyField is ").append(keyField)
                            .toString());
                    D.debug("IBO.MAPPING",
                            new StringBuffer().append(this).append(" key is ").append(key).toString());
                    D.debug("IBO.MAPPING",
                            new StringBuffer().append(this).append(" value is ").append(rti.getValue()).toString());
                    if ((keyField != null) && val != null) {
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append(" key.isAssignableFrom(val)? ")
                                .append(keyField.getType().isAssignableFrom(val.getClass())).toString());
                        // Retry for numbers: a value whose type did not fit is set as an Integer
                        // from intValue, so a Long 42 becomes 42 and a BigDecimal 4.7 becomes 4.
                        // An exception from this second set is not caught here.
                        if (val instanceof Number) {
                            int intValue = ((Number) val).intValue();
                            keyField.set(key, new Integer(intValue));
                            foundValidPk = true;
                        }
                    }
                }// try
            }// for i...
            if (D.debugIBO_MAPPING)
                D.debug("IBO.MAPPING", new StringBuffer().append(this).append(".getObjectId() application-oid created ")
                        .append("oid=").append(key).toString());
        }// else

        // With no non-null key value the id would be empty, so null is returned; getRawResultSet
        // then treats the row as part of the current object.
        if (foundValidPk == false) {
            return null;
        }

        return key;
    }

    /**
     * Stricter variant of internalGetObjectId. Only row entries whose mapping belongs to exactly
     * cms's persistence-capable class are used, a missing item is never searched for under related
     * classes, and reflection failures are left to the callers.
     */
    private Object internalGetObjectId2(RawResultRow _currentRow, ClassMappingService cms, boolean allowNullInKey)
            throws IllegalAccessException, IllegalArgumentException {
        // first create map of realData
        Map realData = new HashMap();
        Iterator iter = _currentRow.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Mapping am = (Mapping) entry.getKey();
            // Entries of superclass or subclass mappings are dropped, so a key read through a
            // base-class mapping does not count for a subclass cms.
            if (!cms.getPersistenceCapableClass().equals(am.getContainerClass())) {
                continue;
            }
            realData.put(entry.getKey(), entry.getValue());
        }
        // No entry of this class at all means no id.
        if (realData.size() == 0) {
            return null;
        }

        allowNullInKey = true;

        // checking cms for handling inheritance ...
        Object key = cms.newObjectIdInstance();
        InheritanceDescriptor ihd = cms.getInheritanceDescriptor();
        if (ihd != null) {
            RowTreeItem rti = (RowTreeItem) realData.get(cms.getInheritanceTypeMapping());
            if (rti != null) {
                if (rti.getValue() == null) {
                    if (D.debugIBO_MAPPING)
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append("  rti value is null!").toString());
                } else {
                    Class targetPCC = ihd.getInheritanceClassProvider().getClassForId(rti.getValue());
                    if (targetPCC != cms.getPersistenceCapableClass()) {
                        // use the mapped class instead of the discriminated one when
                        // fields are inherited (for object id type 1 only if it is not abstract)
                        if (cms.getObjectIdType() == 1) {
                            if (!Modifier.isAbstract(cms.getPersistenceCapableClass().getModifiers())) {
                                if (cms.isInheritFields()) {
                                    targetPCC = cms.getPersistenceCapableClass();
                                }
                            }
                        } else {
                            if (cms.isInheritFields()) {
                                targetPCC = cms.getPersistenceCapableClass();
                            }
                        }
                    }
                    if (D.debugIBO_MAPPING)
                        D.debug("IBO.MAPPING", new StringBuffer().append(this).append(".getObjectId: targetClass=")
                                .append(targetPCC.getName()).toString());
                    key = ms.getClassMapping(targetPCC).newObjectIdInstance();
                }
            }
        }

        // A class without an object id instance yields null here rather than an error.
        if (key == null) {
            return null;
        }

        Mapping[] mappings = cms.getMappingsForPrimaryKey();
        int mappingCount = mappings.length;
        boolean foundValidPk = false;
        if (key instanceof DatastoreOID) {
            DatastoreOID oid = (DatastoreOID) key;
            for (int i = 0; i < mappingCount; i++) {
                AbstractDatastoreMapping afm = (AbstractDatastoreMapping) mappings[i];
                if (D.debugIBO_MAPPING) {
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append("   mapping=").append(afm).toString());
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append("  currentRow=").append(realData)
                            .toString());
                }

                RowTreeItem rti = (RowTreeItem) realData.get(afm);
                if (D.debugIBO_MAPPING)
                    D.debug("IBO.MAPPING", new StringBuffer().append(this).append("   rti=").append(rti).toString());

                // Unlike internalGetObjectId, a missing item is not looked up under related
                // mappings.
                if (rti == null) {
                    return null;
                }

                if (allowNullInKey == false && rti.getValue() == null)
                    return null;

                oid.setKeyField(afm.getFieldNumber(), rti.getValue());
                if (rti.getValue() != null) {
                    foundValidPk = true;
                }
            }
            if (D.debugIBO_MAPPING)
                D.debug("IBO.MAPPING", new StringBuffer().append(this).append(".getObjectId() datastore-oid created ")
                        .append("oid=").append(key).toString());
        } else {
            if (key == null)
                throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#2019]",
                        new StringBuffer().append("class=").append(cms.getBaseClass().getName()).append("; oid-type=")
                                .append(cms.getObjectIdType()).toString());

            for (int i = 0; i < mappingCount; i++) {
                AbstractDatastoreMapping afm = (AbstractDatastoreMapping) mappings[i];

                // The mapping is re-read from cms by field number, and that mapping object is the
                // key looked up in realData.
                afm = (AbstractDatastoreMapping) cms.getMappingForFieldNumber(afm.getFieldNumber());
                RowTreeItem rti = (RowTreeItem) realData.get(afm);

                if (rti == null) {
                    return null;
                }

                if (allowNullInKey == false && rti.getValue() == null)
                    return null;

                // There is no Integer retry here; any reflection failure goes up to getObjectId2,
                // which rethrows it as [IBO#1001], or to secureGetObjectId2, which returns null.
                Field keyField = JDOUtilities.findPublicField(key.getClass(), afm.getFieldName());
                if (rti.getValue() != null) {
                    keyField.set(key, rti.getValue());
                    foundValidPk = true;
                }
            }// for i...
            if (D.debugIBO_MAPPING)
                D.debug("IBO.MAPPING", new StringBuffer().append(this).append(".getObjectId() application-oid created ")
                        .append("oid=").append(key).toString());
        }// else

        if (foundValidPk == false) {
            return null;
        }

        return key;
    }

    /**
     * True only when the navigation's top field is a ValueMapping with an exchange operation; a
     * null or empty navigation, or any other field type, gives false. getRow passes the result to
     * ResultSetInfo.getObject for each stack.
     */
    private boolean hasExchangeOperation(IQLNavigation nav) {
        if (nav == null) {
            return false;
        }
        if (nav.size() == 0) {
            return false;
        }
        IQLField am = nav.peek().getIQLField();
        if (am instanceof ValueMapping) {
            ValueMapping afm = (ValueMapping) am;
            if (afm.getExchangeOperation() == null) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
