/*
 * Stands in for query nodes without an in-memory implementation: init keeps the node, and both
 * matches and evaluate throw a RuntimeException that names it, so using such a node fails at
 * evaluation time.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;

/**
 * Used for unsupported query types
 * 
 */
public class NotSupportedMatcher extends BaseMatcher {
    private IQLNode node;

    public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context) {
        internalInit(context);
        this.node = node;
    }

    /**
     * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#matches(java.lang.Object)
     */
    public boolean matches(Object o) {
        throw new RuntimeException("not supported type: " + node);
    }

	public EvalResult evaluate(Object o) {
		throw new RuntimeException("not supported type: " + node);
	}

}
