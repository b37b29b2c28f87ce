package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

import java.util.Iterator;

/**
 * <p>the root matcher. As soon as the root matches, the
 * object has passed the filter.</p>
 * <p>It matches the base class of the iql query first and then asks
 * all children.</p>
 * 
 */
public class CompilationUnitMatcher extends BaseNodeMatcher {

	/**
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.BaseNodeMatcher#init(com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode, com.norsanor.ibo.core.services.impl.server.query.memory.MatcherFactory, com.norsanor.ibo.core.services.impl.server.query.memory.IMQContext)
	 */
	public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context){
		super.init(node, matcherFactory, context);
		if(D.debugIBO_QUERY_MEMORY){
		    D.debug("IBO.QUERY.MEMORY",
		    		new StringBuffer().append(this).append(" initialized").toString());
		}
	}
	
	/**
	 * handle the class match and then go to the children
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#matches(java.lang.Object)
	 */
	public boolean matches(Object o) {
		if(o == null){
			return false;
		}
		IQLQuery iql = getContext().getIQLQuery();
		// Objects that are not instances of the base class or a subclass fail before any child is
		// asked.
		if(!iql.getFromPart().getBaseClass().isAssignableFrom(o.getClass())){
			return false;
		}
		// Children are ANDed in order, and evaluation stops at the first failing child; with no
		// children, every instance of the base class matches.
		for(Iterator iter = children.iterator(); iter.hasNext();){
			Matcher m = (Matcher)iter.next();
			boolean result = m.matches(o);
			if(!result){
				return false;
			}
		}
		return true;
	}
	
}
