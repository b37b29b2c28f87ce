/*
 * Resolves a dotted attribute path, one element per call, into an IQLNavigation for a given query;
 * the compiler hands it to QueryUtilities.navigatePath2. init creates a fresh NavigationContext2
 * and clears the accumulated prefix, so it has to run before the first handlePathElement. Each
 * element is resolved in turn: through the factory's lookup of the whole prefix, then through the
 * attributes of an aggregated mapping on top of the current stack, then through the class mapping
 * of the current successor class. Each result replaces the navigation held in the context, and
 * getMappingStack reads it back.
 */
package com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0;

import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.impl.AggregatedMapping;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;

import java.util.Iterator;
import java.util.List;

class IQLSimplePathNavigator implements QueryUtilities.PathNavigator {
	public IQLSimplePathNavigator(IQLQuery iql, MappingService ms) {
		super();
		this.iql = iql;
		this.m_ms = ms;
	}

	public void init(String fullPath) {
		ctx=new NavigationContext2(iql);
		path=null;
		this.fullPath=fullPath;
	}

	/**
	 * Returns 0 to continue with the next path element, -2 if the element cannot be resolved.
	 */
	public int handlePathElement(String pathElement, boolean isLast) {
		// The prefix grows with each call: elements "a" then "b" give "a" and then "a.b", so
		// resolveNavigation always sees the full path so far.
		if (path==null) 
			path=pathElement;
		else
			path=path+"."+pathElement;
		
		JDOQL2IQLFactory iqlFactory=(JDOQL2IQLFactory)iql.getFactory();
		
		IQLNavigation stack=iqlFactory.resolveNavigation(path,false);		
		
		// An unresolved prefix may still name an attribute inside an aggregated mapping that sits
		// on top of the current stack.
		if (stack==null) {
			//aggregated fields
			IQLNavigation nav=ctx.getMappingStack();
			if (nav!=null)
				{
				IQLFieldAccess fa=nav.peek();
				if (fa!=null)
					{
					IQLField am=fa.getIQLField();
					if (am instanceof AggregatedMapping)
						{
						AggregatedMapping aggM=(AggregatedMapping)am;						
						List attributes=aggM.getAttributeMappings();
						Iterator iter=attributes.iterator();
						while (iter.hasNext())
							{
							JDBCFieldMapping hfm=(JDBCFieldMapping) iter.next();
							if (hfm.getFieldName().equals(pathElement)) 
								{
								currentMapping=hfm;
								stack=iqlFactory.getNavigation(ctx.getMappingStack(),currentMapping,false);
								ctx.setMappingStack(stack);
								return 0;
								}							
							}
						// The top is aggregated but no attribute matches, so the element fails
						// without trying the class mapping.
						return -2;
						}
					}
				}
		}
		
		if (stack!=null) {
			ctx.setMappingStack(stack);
			return 0;
		}
		Mapping m = null;
		// A missing attribute or a null current stack both end in the catch and give -2.
		try {
			ClassMappingService cms=m_ms.getClassMapping(ctx.getMappingStack().getSuccessorClass());
			m=cms.getMappingForAttribute(pathElement);			 
		} catch (Exception e) {
			//reflection and cms.get threw an exception
			return -2;
		}
		
		currentMapping=m;
		ctx.setMappingStack(iqlFactory.getNavigation(ctx.getMappingStack(),m,false));			
		return 0;
	}

	public IQLNavigation getMappingStack() {
		if (ctx.getMappingStack()==null) {			
			// The missing stack is only logged; null is still returned.
			System.err.println("unexpected: no mapStack for "+fullPath);
		}		
		return ctx.getMappingStack();
	}
	
	/**
	 * Holds the navigation built so far between calls; init replaces it.
	 */
	private NavigationContext2 ctx;
	/**
	 * Dot-joined prefix of the elements handled so far; null until the first element.
	 */
	private String path;
	
	private Mapping currentMapping;
	
	private String fullPath;
	private MappingService m_ms;
	private IQLQuery iql; 
}
