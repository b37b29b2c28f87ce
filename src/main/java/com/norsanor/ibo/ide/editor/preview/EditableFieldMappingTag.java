/*
 * Publishes the field name, persistence modifier, table name, database field name and SQL type of
 * the FieldMetadata under fieldMapping.mapping.editableFieldMapping as child keys of that name. It
 * evaluates the body and removes the five attributes afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class EditableFieldMappingTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();

        // This key is distinct from fieldMapping.mapping, which the aggregated, enum, code and
        // direct tags cast to their own types.
        FieldMetadata mapping = (FieldMetadata) ctx.getAttribute("fieldMapping.mapping.editableFieldMapping");
        if (mapping == null) {
            throw new SDPException("Attribute 'fieldMapping.mapping.editableFieldMapping' not found.");
        }
        ctx.setAttribute("fieldMapping.mapping.editableFieldMapping.fieldName", mapping.getFieldName());
        ctx.setAttribute("fieldMapping.mapping.editableFieldMapping.persistenceModifier", mapping.getPersistenceModifier());
        ctx.setAttribute("fieldMapping.mapping.editableFieldMapping.dbTableName", mapping.getDbTableName());
        ctx.setAttribute("fieldMapping.mapping.editableFieldMapping.dbFieldName", mapping.getDbFieldName());
        ctx.setAttribute("fieldMapping.mapping.editableFieldMapping.sqlType", mapping.getSQLType());

        evaluateBodyContent();

        // The removal list mirrors the five keys set above, so a key added there must be added
        // here too.
        ctx.removeAttribute("fieldMapping.mapping.editableFieldMapping.fieldName");
        ctx.removeAttribute("fieldMapping.mapping.editableFieldMapping.persistenceModifier");
        ctx.removeAttribute("fieldMapping.mapping.editableFieldMapping.dbTableName");
        ctx.removeAttribute("fieldMapping.mapping.editableFieldMapping.dbFieldName");
        ctx.removeAttribute("fieldMapping.mapping.editableFieldMapping.sqlType");
    }
}
