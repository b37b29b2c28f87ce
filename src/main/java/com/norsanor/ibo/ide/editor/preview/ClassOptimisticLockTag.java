/*
 * Unpacks the OptimisticLockMetadata under classMapping.optimisticLock into provider, table and
 * field name attributes, plus its properties when it has any. It evaluates the body with them set
 * and removes all four keys afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OptimisticLockMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Properties;

public class ClassOptimisticLockTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        OptimisticLockMetadata locking = (OptimisticLockMetadata) ctx.getAttribute("classMapping.optimisticLock");
        if (locking == null) {
            throw new SDPException("Attribute 'classMapping.optimisticLock' not found.");
        }

        // The three name attributes are set from whatever the getters return; only the properties
        // attribute is conditional.
        ctx.setAttribute("classMapping.optimisticLock.providerName", locking.getProviderName());
        ctx.setAttribute("classMapping.optimisticLock.dbTableName", locking.getDBTableName());
        ctx.setAttribute("classMapping.optimisticLock.dbFieldName", locking.getDBFieldName());

        Properties props = locking.getProperties();
        // Zero entries means no attribute at all, the same pattern the inheritance and generator
        // tags use.
        if (props.size() > 0) {
            ctx.setAttribute("classMapping.optimisticLock.properties", props);
        }
        evaluateBodyContent();

        ctx.removeAttribute("classMapping.optimisticLock.providerName");
        ctx.removeAttribute("classMapping.optimisticLock.dbTableName");
        ctx.removeAttribute("classMapping.optimisticLock.dbFieldName");
        ctx.removeAttribute("classMapping.optimisticLock.properties");
    }
}
