/*
 * Tests whether the first of two string arguments ends with the second. Evaluating instead returns
 * the raw argument list as a collection result.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;

import java.util.List;

/**
 * handles the endsWith iql function
 * 
 */
public class EndsWithMatcher extends FunctionMatcher {

	/**
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.FunctionMatcher#internalMatches(java.util.List)
	 */
	protected boolean internalMatches(List args) {
		List results = args;
		// Anything other than exactly two arguments fails the match.
		if(results.size() != 2){
			return false;
		}
		EvalResult _v1 = (EvalResult)results.get(0);
		if(_v1 == null){
			return false;
		}
		EvalResult _v2 = (EvalResult)results.get(1);
		if(_v2 == null){
			return false;
		}
		// A non-string value makes the cast throw, and the catch turns that into a non-match.
		try {
			String v1 = (String)_v1.value;
			String v2 = (String)_v2.value;
			if(v1 == null){
			    return false;
			}
			// A null suffix makes endsWith throw NullPointerException, which is also caught below;
			// e.g. "report.pdf" with ".pdf" matches.
			return v1.endsWith(v2);
		} catch(Exception ex){
			if(D.debugIBO_DATASTORE){
		    	D.error("IBO.DATASTORE", 
		    			new StringBuffer().append(this).append(" error in endsWith: ").append(ex.getMessage()).toString(), ex);
		    }
		    return false;
		}
	}
	
	private EvalResult result = new EvalResult();

	/**
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.FunctionMatcher#internalEvaluate(java.util.List)
	 */
	protected EvalResult internalEvaluate(List args) {
		// collection result
		result.type = 3;
		result.value = args;
		return result;
	}

}
