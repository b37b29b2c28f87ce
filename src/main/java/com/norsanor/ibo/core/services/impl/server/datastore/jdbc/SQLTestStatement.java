/*
 * Builds a SELECT that tests whether a parent object and a child object are joined by a one-to-one
 * mapping. The constructor joins the parent's default table as t1 with the child's table as t2 on
 * the mapping's reference field pairs. It then limits both sides to the primary-key values read
 * from the two objects. The SQL text and four parallel arrays are stored in fields, and the
 * getters return those fields directly, so all work happens once, during construction.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.core.services.impl.server.query.memory.ReflectionUtils;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jdo.spi.PersistenceCapable;

class SQLTestStatement {

    private String sql;
    private ClassMappingService srcCms;
    /**
     * These four arrays are parallel: index i gives the JDBC type, value, table and column for the
     * i-th "?" in the SQL, parent keys first and child keys after.
     */
    private int[] typesArray;
    private Object[] paramsArray;
    private String[] tablesArray;
    private String[] fieldsArray;

    public String toSQL() {
        return sql;
    }

    /**
     * @return the srcCms
     */
    public ClassMappingService getSrcCms() {
        return srcCms;
    }

    /**
     * @return the typesArray
     */
    public int[] getTypes() {
        return typesArray;
    }

    /**
     * @return the paramsArray
     */
    public Object[] getParams() {
        return paramsArray;
    }

    /**
     * @return the tablesArray
     */
    public String[] getTables() {
        return tablesArray;
    }

    /**
     * @return the fieldsArray
     */
    public String[] getFields() {
        return fieldsArray;
    }

    /**
     * Uses the mapping service for both class mappings. Every primary-key mapping of either class
     * must be a JDBCFieldMapping, or the cast below throws ClassCastException.
     */
    public SQLTestStatement(
            PersistenceCapable parent,
            PersistenceCapable child,
            MappingService ms,
            OneToOneMapping m) {
        List types = new ArrayList();
        List params = new ArrayList();
        List tables = new ArrayList();
        List fields = new ArrayList();
        srcCms = ms.getClassMapping(parent);
        String fromTable = srcCms.getDefaultTable();
        ClassMappingService destCms = ms.getClassMapping(child);
        String toTable = destCms.getDefaultTable();
        // When the child's mapping does not inherit fields, the nearest persistence-capable
        // superclass whose mapping does inherit fields supplies t2's table. If no such superclass
        // exists, the child's own default table stays.
        if (!destCms.isInheritFields()) {
            String tmpTableName = null;
            ClassMappingService xcms;
            // The step reads the superclass from the mapping fetched in the previous pass, so the
            // walk climbs one level at a time and stops when no further superclass is returned.
            for (Class c = destCms.getPersistenceCapableSuperClass(); c != null; c = xcms
                    .getPersistenceCapableSuperClass()) {
                xcms = ms.getClassMapping(c);
                if (xcms.isInheritFields()) {
                    tmpTableName = xcms.getDefaultTable();
                    break;
                }
            }
            if (tmpTableName != null) {
                toTable = tmpTableName;
            }
        }
        StringBuffer refSegment = new StringBuffer();
        OneToOneMapping.OneToOneReference[] refs = m.getReferences();
        // Each reference adds one join condition, for example "t1.a = t2.b AND t1.c = t2.d" for
        // two references.
        for (int i = 0; i < refs.length; i++) {
            if (refSegment.length() > 0) {
                refSegment.append(" AND ");
            }
            OneToOneMapping.OneToOneReference ref = refs[i];
            refSegment.append("t1." + ref.getFromField() + " = t2."
                    + ref.getToField());
        }
        StringBuffer fromSegment = new StringBuffer();
        fromSegment.append(fromTable + " t1").append(", ");
        fromSegment.append(toTable + " t2");
        StringBuffer parentSegment = new StringBuffer();
        StringBuffer retSegment = new StringBuffer();
        // The parent's key columns form both the select list and the parent filter, so a matching
        // row returns the parent's key columns.
        Mapping[] pkmaps = srcCms.getMappingsForPrimaryKey();
        for (int i = 0; i < pkmaps.length; i++) {
            if (parentSegment.length() > 0) {
                parentSegment.append(" AND ");
            }
            if (retSegment.length() > 0) {
                retSegment.append(", ");
            }
            JDBCFieldMapping am = (JDBCFieldMapping) pkmaps[i];
            Object o = ReflectionUtils.getContentByJDO(parent, am);
            String fieldName = "t1." + am.getTableFieldName();
            retSegment.append(fieldName);
            // A null key value is matched with IS NULL and adds no parameter, so the parameter
            // lists hold exactly one entry per "?".
            if (o == null) {
                parentSegment.append(fieldName).append(" IS NULL");
            } else {
                // The value is converted to its datastore form first, so the type check in
                // getDatabaseType sees the converted object and the parameter is bound in that
                // form.
                Object dbv = am.convertToDataStore(o);
                int type = getDatabaseType(am, dbv);
                types.add(new Integer(type));
                tables.add(am.getTableName());
                fields.add(am.getTableFieldName());
                params.add(dbv);
                parentSegment.append(fieldName).append(" = ?");
            }
        }
        StringBuffer childSegment = new StringBuffer();
        // Mirrors the parent loop with alias t2, but adds no select column, so the result row
        // holds only t1 key columns.
        Mapping[] pkmaps2 = destCms.getMappingsForPrimaryKey();
        for (int i = 0; i < pkmaps2.length; i++) {
            if (childSegment.length() > 0) {
                childSegment.append(" AND ");
            }
            JDBCFieldMapping am = (JDBCFieldMapping) pkmaps2[i];
            Object o = ReflectionUtils.getContentByJDO(child, am);
            String fieldName = "t2." + am.getTableFieldName();
            if (o == null) {
                childSegment.append(fieldName).append(" IS NULL");
            } else {
                Object dbv = am.convertToDataStore(o);
                int type = getDatabaseType(am, dbv);
                types.add(new Integer(type));
                tables.add(am.getTableName());
                fields.add(am.getTableFieldName());
                params.add(dbv);
                childSegment.append(fieldName).append(" = ?");
            }
        }
        // Parent placeholders come before child placeholders in the text, which matches the order
        // the parameters were collected. The three segments are joined with AND, so each must hold
        // at least one condition. For example, parent key id=5 and a null child key id give
        // "SELECT t1.id FROM P t1, C t2 WHERE <refs> AND t1.id = ? AND t2.id IS NULL " with params
        // [5].
        StringBuffer realStatement = new StringBuffer();
        realStatement.append("SELECT ");
        realStatement.append(retSegment).append(" ");
        realStatement.append("FROM ");
        realStatement.append(fromSegment).append(" ");
        realStatement.append("WHERE ");
        realStatement.append(refSegment).append(" ");
        realStatement.append("AND ");
        realStatement.append(parentSegment).append(" ");
        realStatement.append("AND ");
        realStatement.append(childSegment).append(" ");
        sql = realStatement.toString();
        // Unboxes the collected Integer types into a primitive array in collection order.
        typesArray = new int[types.size()];
        Iterator titer = types.iterator();
        int i = 0;
        while (titer.hasNext()) {
            int itype = ((Integer) titer.next()).intValue();
            typesArray[i] = itype;
            i++;
        }
        paramsArray = new Object[params.size()];
        Iterator piter = params.iterator();
        i = 0;
        while (piter.hasNext()) {
            paramsArray[i] = piter.next();
            i++;
        }
        // toArray with an empty String array returns a String[] sized to the list.
        tablesArray = (String[]) tables.toArray(new String[0]);
        fieldsArray = (String[]) fields.toArray(new String[0]);
    }

    /**
     * Returns the mapping's declared SQL type, except that a declared Integer.MAX_VALUE becomes
     * Types.INTEGER when the converted value is an Integer. For example, Integer.MAX_VALUE with
     * the value 7 gives Types.INTEGER, and Integer.MAX_VALUE with a String stays
     * Integer.MAX_VALUE.
     */
    private int getDatabaseType(JDBCFieldMapping am, Object dbv) {
        int type = am.getTableSQLType();
        if (type == Integer.MAX_VALUE) {
            if (dbv instanceof Integer) {
                type = Types.INTEGER;
            }
        }
        return type;
    }
}
