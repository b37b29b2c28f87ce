/*
 * Tests whether the value produced by an expression is an instance of a class named in the IQL
 * tree. init expects a node with exactly two children: child 0 is the expression, which gets its
 * own matcher, and child 1 must be an IQLClass that supplies the Class. matches evaluates child 0
 * against the candidate. For a collection value it succeeds if any element is an instance.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLClass;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;

import java.util.Collection;
import java.util.Iterator;

public class InstanceofMatcher implements Matcher {
    private Matcher m1 = null;
    private Class clazz;
    private int numChildren;

    public InstanceofMatcher() {
    }

    /**
     * A null evaluation result or null value fails, since null is no instance. Example: the value
     * ["a", 3] tested against Integer matches through its second element.
     */
    public boolean matches(Object o) {
        if (numChildren != 2) {
            throw new RuntimeException("unexpected: not two children in instanceof-matcher");
        }
        EvalResult real = m1.evaluate(o);
        if (real == null) {
            return false;
        }
        if (real.value == null) {
            return false;
        }

        Object realVal = real.value;
        Class c = clazz;

        if (realVal instanceof Collection) {
            Iterator iter = ((Collection) realVal).iterator();
            while (iter.hasNext()) {
                Object collVal = iter.next();
                if (c.isInstance(collVal)) {
                    return true;
                }
            }
            return false;
        } else {
            return c.isInstance(realVal);
        }


    }

    public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context) {
        // numChildren is reset to -1 first, so after a failed init, matches throws rather than
        // using stale state.
        numChildren = -1;
        if (node.getNumChildren() != 2) {
            throw new RuntimeException("unexpected: not two children in instanceof-matcher");
        }
        numChildren = 2;
        IQLNode n2 = node.getChild(1);
        if (n2 == null) {
            throw new RuntimeException("unexpected: invalid type information");
        }
        boolean valid = false;
        if (n2 instanceof IQLClass) {
            IQLClass fam = (IQLClass) n2;
            clazz = fam.getClazz();
            valid = true;
        }
        if (!valid) {
            throw new RuntimeException("unexpected: invalid type information");
        }
        IQLNode n1 = node.getChild(0);

        m1 = MatcherFactory.getInstance().getMatcher(n1);
        m1.init(n1, matcherFactory, context);
    }

    /**
     * An instanceof test yields no value, so using it as an operand gets null.
     */
    public EvalResult evaluate(Object o) {
        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", new StringBuffer().append(this).append(": call to evaluate with ").append(o).toString());
        }
        return null;
    }
}
