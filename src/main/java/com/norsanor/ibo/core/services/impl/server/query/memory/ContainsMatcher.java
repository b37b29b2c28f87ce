package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * <p class="grid">contains matcher</p>
 * <p>if both params are strings, a substring containment is checked.</p>
 * <p>if the second param is a collection, any non-empty one will do.</p>
 * <p>if the first param is a collection, we will look if the second is present in it.</p>
 * 
 */
public class ContainsMatcher extends FunctionMatcher {

	/**
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.FunctionMatcher#internalMatches(java.util.List)
	 */
	protected boolean internalMatches(List args) {
		if(args == null){
			return false;
		}
		List l = args;
		// Exactly two arguments are required, and a missing result or a null value on either side
		// makes this false.
		if(l.size() != 2){
			return false;
		}
		EvalResult _o1 = (EvalResult)l.get(0);
		EvalResult _o2 = (EvalResult)l.get(1);
		if(_o1 == null){
			return false;
		}
		if(_o2 == null){
			return false;
		}
		Object o1 = _o1.value;
		Object o2 = _o2.value;
		if(o1 == null){
			return false;
		}
		if(o2 == null){
			return false;
		}
		// first we try a string containment
		if(o1 instanceof String && o2 instanceof String){
			return ((String)o1).indexOf((String)o2) != -1;
		} else if(o2 instanceof Collection){
			Collection c = (Collection)o2;
			if(D.debugIBO_QUERY_MEMORY){
			    D.debug("IBO.QUERY.MEMORY", 
			    		new StringBuffer().append(this).append(" contains returns ").append(!c.isEmpty()).toString());
			}
			return !c.isEmpty();
		} else if(o1 instanceof Collection){
			Collection c = (Collection)o1;
			if(c.size() == 0){
				return false;
			}
			for(Iterator iter = c.iterator(); iter.hasNext();){
				Object ox = iter.next();
				if(ox != null){
					if(ox.equals(o2)){
						return true;
					}
				} else {
					if(o2 == null){
						return true;
					}
				}
			}
		} else {
		    if(D.debugIBO_QUERY_MEMORY){
		    	D.debug("IBO.QUERY.MEMORY", 
		    			new StringBuffer().append(this).append(" call to contains.matches with unexpeced type - o is ").append(args).toString());
		    }
		    return false;
		}
		return false;
	}
	
	private EvalResult result = new EvalResult();

	/**
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.FunctionMatcher#internalEvaluate(java.util.List)
	 */
	protected EvalResult internalEvaluate(List args) {
		// collection result
		result.type = 3;
		// Evaluate hands back the raw argument list as a collection result in a reused holder.
		result.value = args;
		return result;
	}

}
