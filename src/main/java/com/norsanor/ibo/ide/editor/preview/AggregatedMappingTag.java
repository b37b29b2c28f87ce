/*
 * Exposes an AggregatedMappingMetadata found under fieldMapping.mapping to the tag body. It
 * publishes the element type and, when there is any, the field metadata as page attributes, calls
 * evaluateBodyContent, then removes both attributes.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.AggregatedMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Arrays;

public class AggregatedMappingTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        // The enum, code and direct mapping tags read this same fieldMapping.mapping key, so this
        // cast throws ClassCastException if another metadata type is stored there.
        AggregatedMappingMetadata mapping = (AggregatedMappingMetadata) ctx.getAttribute("fieldMapping.mapping");
        if (mapping == null) {
            throw new SDPException("Attribute 'fieldMapping.mapping' not found.");
        }

        ctx.setAttribute("fieldMapping.aggregatedMapping.elementType", mapping.getElementType());

        FieldMetadata[] fields = mapping.getFieldMetadata();
        if (fields.length != 0) {
            ctx.setAttribute("fieldMapping.aggregatedMapping.fields", Arrays.asList(fields));
        }

        evaluateBodyContent();

        ctx.removeAttribute("fieldMapping.aggregatedMapping.elementType");
        ctx.removeAttribute("fieldMapping.aggregatedMapping.fields");
    }
}
