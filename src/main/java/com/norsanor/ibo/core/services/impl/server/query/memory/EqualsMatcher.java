package com.norsanor.ibo.core.services.impl.server.query.memory;

import javax.jdo.spi.PersistenceCapable;

/**
 * equals matcher
 * <p>if both objects are in fact PersistenceCapable instances, we will use the IBO primary
 * 	key to identify if both objects are identical. this has no impact on 'simple' objects.</p>
 * 
 */
public class EqualsMatcher extends RelationalExpressionMatcher {

	/**
	 * equals
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.RelationalExpressionMatcher#doMatch(java.lang.Object, java.lang.Object)
	 */
	protected boolean doMatch(Object o1, Object o2) {
		if(o1 == null && o2 == null){
		    return true;
		}
		// Two PersistenceCapable objects are compared by primary key, not by equals.
		if((o1 instanceof PersistenceCapable) && (o2 instanceof PersistenceCapable)){
			return doMatchIdentityByPK(o1, o2);
		}
		if(o1 == null){
			return o2 == null;
		}
		// This line is reached only when o1 is not null.
		return o1.equals(o2);
	}

}
