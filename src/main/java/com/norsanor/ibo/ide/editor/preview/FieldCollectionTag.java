/*
 * Publishes the element type name of the CollectionMetadata under fieldMapping.collection for the
 * body, and removes it afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.CollectionMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class FieldCollectionTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();

        CollectionMetadata collection = (CollectionMetadata) ctx.getAttribute("fieldMapping.collection");
        if (collection == null) {
            throw new SDPException("Attribute 'fieldMapping.collection' not found.");
        }
        // Only the result of getName() is stored, not the element type object itself, so the body
        // works with that value rather than the type.
        ctx.setAttribute("fieldMapping.collection.elementType", collection.getElementType().getName());

        evaluateBodyContent();

        ctx.removeAttribute("fieldMapping.collection.elementType");
    }
}
