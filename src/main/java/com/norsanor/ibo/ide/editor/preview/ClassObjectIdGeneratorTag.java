/*
 * Publishes the generator class name and, when non-empty, the properties of the
 * ObjectIdGeneratorMetadata under classMapping.objectIdGenerator for the body, and removes both
 * afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Properties;

public class ClassObjectIdGeneratorTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        ObjectIdGeneratorMetadata oidGen = (ObjectIdGeneratorMetadata) ctx.getAttribute("classMapping.objectIdGenerator");
        if (oidGen == null) {
            throw new SDPException("Attribute 'classMapping.objectIdGenerator' not found.");
        }

        ctx.setAttribute("classMapping.objectIdGenerator.className", oidGen.getClassName());

        Properties props = oidGen.getProperties();
        // An empty Properties leaves the attribute absent instead of setting an empty one, so the
        // body can test for presence; the removal below runs either way.
        if (props.size() > 0) {
            ctx.setAttribute("classMapping.objectIdGenerator.properties", props);
        }
        evaluateBodyContent();

        ctx.removeAttribute("classMapping.objectIdGenerator.className");
        ctx.removeAttribute("classMapping.objectIdGenerator.properties");
    }
}
