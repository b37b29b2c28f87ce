/*
 * Base for boolean connectives whose children are matchers; subclasses supply doMatch for one pair
 * of outcomes. With more than two children, the outcomes are folded left to right: each pair's
 * result is wrapped in a StaticMatcher and combined with the next child. Every child is always
 * asked, so there is no short-circuit.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public abstract class LogicalExpressionMatcher extends BaseNodeMatcher {
    /**
     * Holds an intermediate boolean during the fold; only matches is supported.
     */
    private class StaticMatcher implements Matcher {
        private boolean value;

        public StaticMatcher(boolean v) {
            value = v;
        }

        public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context) {
            throw new RuntimeException("method init is not supported");
        }

        public boolean matches(Object o) {
            return value;
        }

        public EvalResult evaluate(Object o) {
            throw new RuntimeException("method evaluate is not supported");
        }
    }

    public LogicalExpressionMatcher() {
    }

    public boolean matches(Object o) {
        if (children.size() == 2) {
            Matcher m1 = (Matcher) children.get(0);
            Matcher m2 = (Matcher) children.get(1);
            boolean res1 = m1.matches(o);
            boolean res2 = m2.matches(o);
            return doMatch(res1, res2);
        } else {
            //use a stack to avoid recursion
            List c1 = new ArrayList(children);
            // Reversing before pushing leaves the first child on top of the stack.
            Collections.reverse(c1);
            Stack stack = new Stack();

            //push all children on stack
            Iterator iter = c1.iterator();
            while (iter.hasNext()) {
                stack.push(iter.next());
            }

            /**
             * now walk down the top of the stack and
             * push all intermediate results on the same stack
             */
            while (!stack.empty()) {
                // Example with children A, B, C: pop A and B and push their result R, then pop R
                // and C. The stack is now empty, so doMatch(R, C) is returned.
                Matcher m1 = (Matcher) stack.pop();
                Matcher m2 = (Matcher) stack.pop();
                boolean res1 = m1.matches(o);
                boolean res2 = m2.matches(o);
                boolean fullRes = doMatch(res1, res2);
                if (stack.empty()) {
                    return fullRes;
                } else {
                    Matcher resM = new StaticMatcher(fullRes);
                    stack.push(resM);
                }
            }
            if (D.debugIBO_DATASTORE)
                D.error("IBO.DATASTORE", new StringBuffer().append(this).append(": this line should not happen").toString());
            return false;
        }
    }

    protected abstract boolean doMatch(boolean res1, boolean res2);

    /**
     * A logical expression yields no value, so using it as an operand gets null.
     */
    public EvalResult evaluate(Object o) {
        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", new StringBuffer().append(this).append(": call to evaluate with ").append(o).toString());
        }
        return null;
    }
}
