/*
 * Publishes the runtime class name of the NamingRule under classMapping.namingRule for the body,
 * and removes it afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.NamingRule;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class ClassNamingRuleTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        NamingRule namingRule = (NamingRule) ctx.getAttribute("classMapping.namingRule");
        if (namingRule == null) {
            throw new SDPException("Attribute 'classMapping.namingRule' not found.");
        }

        // getClass() reports the concrete implementation, so a class Rule nested in Outer in
        // package p gives p.Outer$Rule.
        ctx.setAttribute("classMapping.namingRule.className", namingRule.getClass().getName());

        evaluateBodyContent();

        ctx.removeAttribute("classMapping.namingRule.className");
    }
}
