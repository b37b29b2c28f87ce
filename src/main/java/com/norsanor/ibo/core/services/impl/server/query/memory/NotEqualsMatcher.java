package com.norsanor.ibo.core.services.impl.server.query.memory;

import javax.jdo.spi.PersistenceCapable;

/**
 * Matcher for the operation <code>not equals</code>
 * 
 */
public class NotEqualsMatcher extends EqualsMatcher {
    protected boolean doMatch(Object o1, Object o2) {
        // Two nulls count as equal, so "not equals" is false.
        if ((o1 == null) && (o2 == null)) {
            return false;
        }
        // Two persistent-capable objects are compared by primary key, not by equals().
        if ((o1 instanceof PersistenceCapable) && (o2 instanceof PersistenceCapable)) {
            // reference to other objects by PK
            return !doMatchIdentityByPK(o1, o2);
        }
        if (o1 == null) {
            return o2 == null;
        }
        return !o1.equals(o2);
    }
}
