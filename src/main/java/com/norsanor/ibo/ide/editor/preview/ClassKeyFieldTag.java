/*
 * Publishes the database field name and SQL type of the KeyFieldMetadata under
 * classMapping.keyField as two attributes for the body, and removes them afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.KeyFieldMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class ClassKeyFieldTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        KeyFieldMetadata keyField = (KeyFieldMetadata) ctx.getAttribute("classMapping.keyField");
        if (keyField == null) {
            throw new SDPException("Attribute 'classMapping.keyField' not found.");
        }

        // The database field name goes under the key classMapping.keyField.name, not under a
        // dbFieldName key as in the other tags.
        ctx.setAttribute("classMapping.keyField.name", keyField.getDBFieldName());
        ctx.setAttribute("classMapping.keyField.sqlType", keyField.getSQLType());

        evaluateBodyContent();

        ctx.removeAttribute("classMapping.keyField.name");
        ctx.removeAttribute("classMapping.keyField.sqlType");
    }
}
