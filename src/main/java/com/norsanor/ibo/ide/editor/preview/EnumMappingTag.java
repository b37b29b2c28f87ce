/*
 * Publishes the enum factory name and the table, field and SQL type of the EnumMappingMetadata
 * under fieldMapping.mapping for the body, and removes them afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.EnumMappingMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class EnumMappingTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();

        EnumMappingMetadata mapping = (EnumMappingMetadata) ctx.getAttribute("fieldMapping.mapping");
        if (mapping == null) {
            throw new SDPException("Attribute 'fieldMapping.mapping' not found.");
        }
        ctx.setAttribute("fieldMapping.enumMapping.enumFactoryName", mapping.getEnumFactoryName());
        // These three use the fieldMapping.codeMapping keys, the same ones FieldCodeMappingTag
        // sets, so body markup written for code mappings also reads enum mappings. Only the
        // factory name has an enumMapping key.
        ctx.setAttribute("fieldMapping.codeMapping.dbTableName", mapping.getDBTableName());
        ctx.setAttribute("fieldMapping.codeMapping.dbFieldName", mapping.getDBFieldName());
        ctx.setAttribute("fieldMapping.codeMapping.sqlType", mapping.getSQLType());

        evaluateBodyContent();

        ctx.removeAttribute("fieldMapping.enumMapping.enumFactoryName");
        ctx.removeAttribute("fieldMapping.codeMapping.dbTableName");
        ctx.removeAttribute("fieldMapping.codeMapping.dbFieldName");
        ctx.removeAttribute("fieldMapping.codeMapping.sqlType");
    }
}
