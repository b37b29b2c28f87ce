/*
 * Delegates an operation node to the matcher registered for its operator. init looks up that
 * matcher case-insensitively and initialises it with the same node, and evaluate and matches
 * forward to it.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation;

/**
 * Matcher for the node <code>operation</code>
 * 
 */
public class OperationMatcher extends BaseNodeMatcher {
    protected Matcher matcher = null;

    protected String operator;

    public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context) {
        super.init(node, matcherFactory, context);
        if (D.debugIBO_QUERY_MEMORY) {
            D.debug("IBO.QUERY.MEMORY", this + ".init");
        }
        IQLOperation expression = (IQLOperation) node;
        operator = expression.getOperator();
        // When no matcher exists for the operator, init still succeeds; the RuntimeException
        // naming the operator is raised only on the first evaluate or matches call.
        Matcher m = matcherFactory.getMatcherCaseInsensitive(operator);
        if (m != null) {
            m.init(node, matcherFactory, context);
            this.matcher = m;
        }
    }

	public EvalResult evaluate(Object o) {
        if (matcher == null) {
            throw new RuntimeException(operator + " is not a valid operator");
        }
        return matcher.evaluate(o);
	}

    public boolean matches(Object o) {
        if (matcher == null) {
            throw new RuntimeException(operator + " is not a valid operator");
        }
        return matcher.matches(o);
    }

}
