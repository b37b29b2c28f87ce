/*
 * Publishes the table, field, SQL type and, when non-empty, the codes of the CodeMappingMetadata
 * under fieldMapping.mapping for the body, and removes all four attributes afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.CodeMappingMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Properties;

public class FieldCodeMappingTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();

        // The cast throws ClassCastException if fieldMapping.mapping holds a mapping object that
        // is not a CodeMappingMetadata.
        CodeMappingMetadata mapping = (CodeMappingMetadata) ctx.getAttribute("fieldMapping.mapping");
        if (mapping == null) {
            throw new SDPException("Attribute 'fieldMapping.mapping' not found.");
        }
        ctx.setAttribute("fieldMapping.codeMapping.dbTableName", mapping.getDBTableName());
        ctx.setAttribute("fieldMapping.codeMapping.dbFieldName", mapping.getDBFieldName());
        ctx.setAttribute("fieldMapping.codeMapping.sqlType", mapping.getSQLType());

        Properties codes = mapping.getCodes();
        // An empty code set leaves fieldMapping.codeMapping.codes absent. The other three keys are
        // shared with EnumMappingTag.
        if (codes.size() > 0) {
            ctx.setAttribute("fieldMapping.codeMapping.codes", codes);
        }
        evaluateBodyContent();

        ctx.removeAttribute("fieldMapping.codeMapping.dbTableName");
        ctx.removeAttribute("fieldMapping.codeMapping.dbFieldName");
        ctx.removeAttribute("fieldMapping.codeMapping.sqlType");
        ctx.removeAttribute("fieldMapping.codeMapping.codes");
    }
}
