/*
 * Prints the class name of the subclass found under classMapping.inheritance.subClass straight to
 * the page writer, followed by its id when one is set.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.InheritanceMetadata;
import com.norsanor.sdp.AbstractTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.io.PrintWriter;

public class ClassInheritanceSubClassTag extends AbstractTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        PrintWriter out = ctx.getWriter();

        InheritanceMetadata.SubClassMetadata subClass = (InheritanceMetadata.SubClassMetadata) ctx.getAttribute("classMapping.inheritance.subClass");
        if (subClass == null) {
            throw new SDPException("Attribute 'classMapping.inheritance.subClass' not found.");
        }
        out.print(subClass.getClassName());
        String id = subClass.getId();
        // A null id prints only the class name; class Foo with id 7 prints Foo (id = 7).
        if (id != null) {
            out.print(" (id = " + id + ")");
        }
        out.flush();
    }
}
