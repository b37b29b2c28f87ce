/*
 * Resolves a declared query variable to its current value. init stores the IQLVariable node.
 * evaluate returns null for a null candidate, returns an EvalResult candidate unchanged, and
 * otherwise looks the variable's name up in the query's JDOQL2IQLFactory. If the variable is
 * declared, its value is read from the matcher context, so the context must hold a value under
 * that name before evaluation. The candidate object is never read as such.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQL2IQLFactory;

/**
 * Variable matcher
 */
public class VariableMatcher extends BaseMatcher {
	private IQLVariable fam;
	
	/* (non-Javadoc)
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.BaseMatcher#init(com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode, com.norsanor.ibo.core.services.impl.server.query.memory.MatcherFactory, com.norsanor.ibo.core.services.impl.server.query.memory.IMQContext)
	 */
	public void init(IQLNode node,MatcherFactory matcherFactory,IMQContext context) {
		internalInit(context);
		if (D.debugIBO_QUERY_MEMORY) {
			D.debug("IBO.QUERY.MEMORY",this+".init");
		}
		fam=(IQLVariable)node;
	}
	
	/* (non-Javadoc)
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.BaseMatcher#evaluate(java.lang.Object)
	 */
	public EvalResult evaluate(Object o) {
		return evaluateFAMValue(o, getContext().getIQLQuery());
	}

	private EvalResult evaluateFAMValue(Object o,IQLQuery iqlQuery) {
		// A matcher that was never initialised, or a null candidate, gives no result.
		if ((fam==null)||(o==null)) {
			return null;
		}
		
		if (o instanceof EvalResult) {
			// an already evaluated result is passed through unchanged
			if (D.debugIBO_QUERY_MEMORY) {
				D.debug("IBO.QUERY.MEMORY",this+" found a result");
			}
			return (EvalResult)o;
		}
		
		if (D.debugIBO_QUERY_MEMORY) {
			D.debug("IBO.QUERY.MEMORY",this+" fam is "+fam);
		}
		return handleSinglePartFieldAccess(iqlQuery);
	}

	/**
	 * single part field access: resolves the variable from the query context
	 * @param iqlQuery
	 * @return the variable's value, or null if it is no declared variable
	 */
	private EvalResult handleSinglePartFieldAccess(IQLQuery iqlQuery) {
		String name=fam.getName();
		
		// The query's factory must be a JDOQL2IQLFactory, since only it answers whether a name is
		// a declared variable.
		JDOQL2IQLFactory navFact=(JDOQL2IQLFactory)iqlQuery.getFactory();
		EvalResult _ret=checkVariable(name,navFact);
		// UNHANDLED is compared by reference, so an undeclared name and a declared variable with a
		// null value both give null here.
		if (_ret!=UNHANDLED) {
			return _ret;
		}
		
		return null;
	}
	/**
	 * The context value is cast to EvalResult, so variables must be stored in the context as
	 * EvalResult objects.
	 */
	private EvalResult checkVariable(String name,JDOQL2IQLFactory navFact) {
		if (navFact.containsVariable(name)) {
			Object ch=getContext().getValue(name);
			return (EvalResult)ch;
		}
		return UNHANDLED;
	}

	protected EvalResult result=new EvalResult();

	/**
	 * Sentinel meaning "not a declared variable". It is compared only by identity and its fields
	 * are never read.
	 */
	protected static final EvalResult UNHANDLED=new EvalResult();
}
