/*
 * Copies the SQL type from key field metadata onto a field description as its JDBC type. It does
 * nothing when either argument is null, and the constructor takes a tool context without keeping
 * any state.
 */
package com.norsanor.ibo.schemagen.analyzer;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.KeyFieldMetadata;
import com.norsanor.ibo.schemagen.core.FieldDescription;
import com.norsanor.tool.ToolContext;

import java.sql.Types;

public class KeyFieldMetadataAnalyzer {
    
    public KeyFieldMetadataAnalyzer(ToolContext context) {
    }

    public void analyseMetadata(FieldDescription desc, KeyFieldMetadata kfmd) {
        if (desc == null) {
            return;
        }
        if (kfmd == null) {
            return;
        }
        // an undefined SQL type (Integer.MAX_VALUE) falls back to INTEGER
        int jdbcType = kfmd.getSQLType().getType().getValue();
        if (jdbcType == Integer.MAX_VALUE) jdbcType = Types.INTEGER;
        desc.setJdbcType(jdbcType);
    }

}
