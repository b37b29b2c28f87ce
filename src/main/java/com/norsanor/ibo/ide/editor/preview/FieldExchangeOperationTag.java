/*
 * Publishes the class name and, when it has entries, the properties of the
 * ExchangeOperationMetadata under fieldMapping.exchangeOperation for the body, and removes both
 * afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ExchangeOperationMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Properties;

public class FieldExchangeOperationTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        ExchangeOperationMetadata exop = (ExchangeOperationMetadata) ctx.getAttribute("fieldMapping.exchangeOperation");
        if (exop == null) {
            throw new SDPException("Attribute 'fieldMapping.exchangeOperation' not found.");
        }

        ctx.setAttribute("fieldMapping.exchangeOperation.className", exop.getClassName());

        Properties props = exop.getProperties();
        // An empty Properties sets no attribute, so the body tests for presence; the removal below
        // clears the key whether or not it was set.
        if (props.size() > 0) {
            ctx.setAttribute("fieldMapping.exchangeOperation.properties", props);
        }
        evaluateBodyContent();

        ctx.removeAttribute("fieldMapping.exchangeOperation.className");
        ctx.removeAttribute("fieldMapping.exchangeOperation.properties");
    }
}
