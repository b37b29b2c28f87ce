/*
 * Publishes the table name, field name and SQL type of the DirectMappingMetadata under
 * fieldMapping.mapping as fieldMapping.directMapping attributes. It evaluates the body and removes
 * the three attributes afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.DirectMappingMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class FieldDirectMappingTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();

        // Because the fieldMapping.mapping key is shared, the cast throws ClassCastException when
        // the current mapping is not a DirectMappingMetadata. A missing attribute gives
        // SDPException instead.
        DirectMappingMetadata mapping = (DirectMappingMetadata) ctx.getAttribute("fieldMapping.mapping");
        if (mapping == null) {
            throw new SDPException("Attribute 'fieldMapping.mapping' not found.");
        }
        ctx.setAttribute("fieldMapping.directMapping.dbTableName", mapping.getDBTableName());
        ctx.setAttribute("fieldMapping.directMapping.dbFieldName", mapping.getDBFieldName());
        ctx.setAttribute("fieldMapping.directMapping.sqlType", mapping.getSQLType());

        evaluateBodyContent();

        ctx.removeAttribute("fieldMapping.directMapping.dbTableName");
        ctx.removeAttribute("fieldMapping.directMapping.dbFieldName");
        ctx.removeAttribute("fieldMapping.directMapping.sqlType");
    }
}
