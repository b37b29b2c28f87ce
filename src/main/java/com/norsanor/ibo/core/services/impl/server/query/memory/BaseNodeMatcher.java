/*
 * Builds a matcher tree: each child node of an IQL node becomes an initialized child matcher. The
 * child matchers are kept in node order for subclasses to evaluate.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;

import java.util.ArrayList;
import java.util.List;

/**
 * base class for nodes, that possess children
 * 
 */
public class BaseNodeMatcher extends BaseMatcher {
	
	/** the children */
	protected List children = new ArrayList();

	/**
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#init(com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode, com.norsanor.ibo.core.services.impl.server.query.memory.MatcherFactory, com.norsanor.ibo.core.services.impl.server.query.memory.IMQContext)
	 */
	public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context){
		// The context is stored before any children are built, so getContext is set by the time
		// matching runs.
		internalInit(context);
		for(int i = 0; i < node.getNumChildren(); i++){
			IQLNode n = node.getChild(i);
			Matcher matcher = matcherFactory.getMatcher(n);
			// Nodes for which the factory returns no matcher are skipped, so children may hold
			// fewer entries than the node has children.
			if(matcher != null){
				matcher.init(n, matcherFactory, context);
				children.add(matcher);
			}
		}
	}
	
}
