/*
 * Unpacks the InheritanceMetadata under classMapping.inheritance, the key ClassMappingTag fills
 * for JDBC mappings, into separate page attributes for the tag body, and removes them once
 * evaluateBodyContent returns. The provider, table and field names are set from whatever the
 * getters return. The subclass list and the properties are set only when they are non-empty.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.InheritanceMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Arrays;
import java.util.Properties;

public class ClassInheritanceTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        InheritanceMetadata inheritance = (InheritanceMetadata) ctx.getAttribute("classMapping.inheritance");
        if (inheritance == null) {
            throw new SDPException("Attribute 'classMapping.inheritance' not found.");
        }

        ctx.setAttribute("classMapping.inheritance.providerName", inheritance.getProviderName());
        ctx.setAttribute("classMapping.inheritance.dbTableName", inheritance.getDBTableName());
        ctx.setAttribute("classMapping.inheritance.dbFieldName", inheritance.getDBFieldName());

        InheritanceMetadata.SubClassMetadata[] subClasses = inheritance.getSubClassMetadata();
        // An empty array leaves the attribute absent, so the body tests for presence rather than
        // list size.
        if (subClasses.length != 0) {
            ctx.setAttribute("classMapping.inheritance.subClasses", Arrays.asList(subClasses));
        }

        Properties props = inheritance.getProperties();
        if (props.size() > 0) {
            ctx.setAttribute("classMapping.inheritance.properties", props);
        }
        evaluateBodyContent();

        // Every key is removed, including the two optional ones that may never have been set.
        ctx.removeAttribute("classMapping.inheritance.providerName");
        ctx.removeAttribute("classMapping.inheritance.dbTableName");
        ctx.removeAttribute("classMapping.inheritance.dbFieldName");
        ctx.removeAttribute("classMapping.inheritance.subClasses");
        ctx.removeAttribute("classMapping.inheritance.properties");
    }
}
