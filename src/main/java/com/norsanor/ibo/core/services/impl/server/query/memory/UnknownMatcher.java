/*
 * Stands in for IQL nodes that the in-memory evaluator cannot handle. init keeps only the node's
 * name, and both matches and evaluate throw a runtime exception with code IBO#1041 that quotes it.
 * A query holding such a node is therefore built without error and fails only when the node is
 * first matched or evaluated.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLUnknown;

/**
 * UnknownMatcher class
 */
public class UnknownMatcher extends BaseMatcher {
	/**
	 * The name of the unknown node, kept only for the exception message.
	 */
	private String navigation;
	
	/* (non-Javadoc)
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.BaseMatcher#init(com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode, com.norsanor.ibo.core.services.impl.server.query.memory.MatcherFactory, com.norsanor.ibo.core.services.impl.server.query.memory.IMQContext)
	 */
	public void init(IQLNode node,MatcherFactory matcherFactory,IMQContext context) {
		internalInit(context);
		navigation=((IQLUnknown)node).getName();
		if (D.debugIBO_QUERY_MEMORY) {
			D.debug("IBO.QUERY.MEMORY",this+".init");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.BaseMatcher#matches(java.lang.Object)
	 */
	public boolean matches(Object o) {
		// Fails even for null input, so a matcher tree containing this node can never complete a
		// match.
		throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC","[IBO#1041]","unexpected expression ["+navigation+"] in In-memory-query");
	}
	
	/* (non-Javadoc)
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.BaseMatcher#evaluate(java.lang.Object)
	 */
	public EvalResult evaluate(Object o) {
		throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC","[IBO#1041]",
				"unexpected expression ["+navigation+"] in In-memory-query");
	}
}
