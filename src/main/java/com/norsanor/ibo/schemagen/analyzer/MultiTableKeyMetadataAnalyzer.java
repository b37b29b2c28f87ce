/*
 * Builds table structures for a multi table key. The source field is taken from the table
 * structure cache or created new. A destination field is derived from it and refers back to the
 * source as "TABLE.FIELD". Both fields are wrapped in single-entry table maps and merged by
 * TableStructureConnector into a new map, which is returned. Null metadata gives an empty map, and
 * a destination field already in the cache also gets primary key value 2 in place.
 */
package com.norsanor.ibo.schemagen.analyzer;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiTableKeyMetadata;
import com.norsanor.ibo.schemagen.D;
import com.norsanor.ibo.schemagen.cache.TableStructureCache;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.ibo.schemagen.core.TableStructureConnector;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiTableKeyMetadataAnalyzer {

    private ToolContext context;

    /**
     * Supplies existing field descriptions by schema, table and field name, and the schema map
     * handed to the connector.
     */
    private TableStructureCache tccache;

    public MultiTableKeyMetadataAnalyzer(ToolContext context, TableStructureCache tccache) {
        this.context = context;
        this.tccache = tccache;
    }

    public Map analyseMultiTableKeyMetadata(String schemaName, MultiTableKeyMetadata multiTableKeyMetadata) {

        if (D.debugIBO_SCHEMAGEN) {
            D.debug("IBO.SCHEMAGEN", "analyseMultiTableKeyMetadataMetadata: multiTableKeyMetadata=" + multiTableKeyMetadata);
        }

        if (multiTableKeyMetadata == null) {
            return new HashMap();
        }

        return analyseMetadata(schemaName, multiTableKeyMetadata);
    }

    /**
     * Builds the field descriptions for the source and the destination of a multi table key.
     * The destination field is marked as key field (primary key value 2), takes the JDBC type
     * of the source field and records the source as "TABLE.FIELD" in its multi table keys.
     * Both fields are connected into the returned table structure map.
     */
    private Map analyseMetadata(String schemaName, MultiTableKeyMetadata mtk) {

        if (D.debugIBO_SCHEMAGEN) {
            D.debug("IBO.SCHEMAGEN", "analyseMetadata: before metadata=" + mtk);
        }

        // Source Field
        FieldDescription fdSource = tccache.getField(schemaName, mtk.getDBSourceTable(), mtk.getDBSourceField());
        FieldDescription fdDest = null;
        if (fdSource != null) {
            try {
                fdDest = (FieldDescription) fdSource.clone();
            }
            catch (Exception ex) {
                context.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, "SchemaGen could not clone Field!"));
            }
        }
        else {
            fdSource = new FieldDescription(schemaName, mtk.getDBSourceTable(), mtk.getDBSourceField(), 0, "_MTK_1_");
            fdSource.setTableName(mtk.getDBSourceTable());
        }
        // Serves as the initial table of a freshly built destination and in the debug warning; the
        // destination table set further down replaces it.
        String defaultTableName = fdSource.getDefaultTableName();

        if ((D.debugIBO_SCHEMAGEN) && (defaultTableName != null) && (!defaultTableName.equals(fdSource.getTableName()))) {
            context.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE, "[MTK] DefaultTable:" + defaultTableName + " <> table:" + fdSource.getTableName() + " Field:" + fdSource.getFieldName()));
        }

        // Destination Field
        if (fdDest == null)
            fdDest = new FieldDescription(schemaName, defaultTableName, mtk.getDBDestinationField(), 2, "MTK_X_");
        else {
            fdDest.setFieldName(mtk.getDBDestinationField());
            fdDest.setPrimaryKey(2);
        }

        // Either branch stores the metadata value as it is, so a cached source's JDBC type is
        // overwritten, Integer.MAX_VALUE included, and the destination then copies it.
        int jdbcType = mtk.getSQLType().getType().getValue();
        if (jdbcType == Integer.MAX_VALUE)
            fdSource.setJdbcType(Integer.MAX_VALUE);
        else
            fdSource.setJdbcType(jdbcType);

        fdDest.setTableName(mtk.getDBDestinationTable());
        fdDest.setJdbcType(fdSource.getJdbcType());
        // Example: source table ORDERS with field ID gives "ORDERS.ID", which is appended to the
        // destination's multi table keys.
        String multiTableKey = new StringBuffer().append(fdSource.getTableName()).append(".").append(fdSource.getFieldName()).toString();
        fdDest.getMultiTableKeys().add(multiTableKey);

        // The lookup uses the destination's final table and field name; the cached instance, not
        // fdDest, is marked with primary key 2, so the cache agrees with the returned description.
        FieldDescription fdDestExist = tccache.getField(schemaName, fdDest.getTableName(), fdDest.getFieldName());
        if (fdDestExist != null) {
            if (D.debugIBO_SCHEMAGEN)
                System.out.println(("fdDestExist:" + fdDestExist.getTableName() + ", " + fdDestExist.getFieldName()) + "," + fdDestExist.getPrimaryKey());
            fdDestExist.setPrimaryKey(2);
        }

        Map ftsMap = new HashMap();
        Map srcMap = new HashMap();
        Map destMap = new HashMap();
        List fieldSourceList = new ArrayList();
        List fieldDestList = new ArrayList();

        fieldSourceList.add(fdSource);
        fieldDestList.add(fdDest);

        // Each map holds one table name mapped to a one-element field list; connecting the source
        // first and then the destination merges both into ftsMap.
        srcMap.put(fdSource.getTableName(), fieldSourceList);
        destMap.put(fdDest.getTableName(), fieldDestList);

        TableStructureConnector.connectTableStructures(ftsMap, srcMap, tccache.getSchemaMap());
        TableStructureConnector.connectTableStructures(ftsMap, destMap, tccache.getSchemaMap());

        if (D.debugIBO_SCHEMAGEN) {
            D.debug("IBO.SCHEMAGEN",
                "-[ab 2002-07-01] --MTK-- analyseMetadata: DFG=" +
                fdSource.getDefaultTableName() +
                " SRCTable=" +
                fdSource.getTableName() +
                " SRCField=" +
                fdSource.getFieldName() +
                " SRCTYPE= " +
                fdSource.getJdbcType() +
                " DESTDFG= " +
                fdDest.getDefaultTableName() +
                " DESTTable=" +
                fdDest.getTableName() +
                " DESTField=" +
                fdDest.getFieldName() +
                " DESTTYPE=" +
                fdDest.getJdbcType());
        }

        if (D.debugIBO_SCHEMAGEN) {
            D.debug("IBO.SCHEMAGEN", "analyseMetadata: after");
        }

        return ftsMap;
    }
}
