/*
 * Splits the MultiTableKeyMetadata under classMapping.multiTableKey into source and destination
 * table and field names, the SQL type and a foreign-key flag. It publishes them for the body and
 * removes them afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiTableKeyMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class ClassMultiTableKeyTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        MultiTableKeyMetadata key = (MultiTableKeyMetadata) ctx.getAttribute("classMapping.multiTableKey");
        if (key == null) {
            throw new SDPException("Attribute 'classMapping.multiTableKey' not found.");
        }

        ctx.setAttribute("classMapping.multiTableKey.dbSourceTable", key.getDBSourceTable());
        ctx.setAttribute("classMapping.multiTableKey.dbSourceField", key.getDBSourceField());
        ctx.setAttribute("classMapping.multiTableKey.dbDestinationTable", key.getDBDestinationTable());
        ctx.setAttribute("classMapping.multiTableKey.dbDestinationField", key.getDBDestinationField());
        ctx.setAttribute("classMapping.multiTableKey.sqlType", key.getSQLType());
        // The flag is set only when true, as Boolean.TRUE. A key that is not a foreign key leaves
        // the attribute absent, so the body tests for presence instead of reading false.
        if (key.isForeignKey()) {
            ctx.setAttribute("classMapping.multiTableKey.foreignKey", Boolean.TRUE);
        }
        evaluateBodyContent();

        ctx.removeAttribute("classMapping.multiTableKey.dbSourceTable");
        ctx.removeAttribute("classMapping.multiTableKey.dbSourceField");
        ctx.removeAttribute("classMapping.multiTableKey.dbDestinationTable");
        ctx.removeAttribute("classMapping.multiTableKey.dbDestinationField");
        ctx.removeAttribute("classMapping.multiTableKey.sqlType");
        // This is removed unconditionally, whether or not the flag was set above.
        ctx.removeAttribute("classMapping.multiTableKey.foreignKey");
    }
}
