package com.norsanor.ibo.core.services.impl.server.query.memory;

/**
 * Matcher for the node <code>not</code>. This matcher has one child.
 * 
 */
public class NotMatcher extends BaseNodeMatcher {
    public boolean matches(Object o) {
        // Any child count other than one yields false. It is not negated.
        if (children.size() != 1) {
            return false;
        }
        Matcher m1 = (Matcher) children.get(0);
        return !m1.matches(o);
    }
}
