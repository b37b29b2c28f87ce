/*
 * Implements the upper function for in-memory queries. Only evaluation is supported: it takes a
 * single String argument and returns it in upper case as a type 1 result. Matching directly on
 * upper always fails.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;

import java.util.List;

/**
 * Matcher for the upper function
 */
public class UpperMatcher extends FunctionMatcher {

	/* (non-Javadoc)
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.FunctionMatcher#internalMatches(java.util.List)
	 */
	protected boolean internalMatches(List o) {
		if (D.debugIBO_DATASTORE) {
			D.debug("IBO.DATASTORE",this+" call to upper.matches - o is "+o);
		}
		// upper yields a value and not a condition, so it can only be used inside a comparison.
		return false;
	}

	/**
	 * A single instance is reused, so each evaluate call overwrites the previous result.
	 */
	private EvalResult evalResult=new EvalResult();

	/* (non-Javadoc)
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.FunctionMatcher#internalEvaluate(java.util.List)
	 */
	protected EvalResult internalEvaluate(List o) {
		List results=o;
		// Any argument count other than one gives no result.
		if (results.size()!=1) {
			return null;
		}
		try {
			EvalResult value=(EvalResult)results.get(0);	
			if (value==null) {
				evalResult.type=1;
				evalResult.value=null;
				return evalResult;
			} else if (value.type==3) {
				return value;
			}
			// A value that is not a String throws a ClassCastException, which is caught below, and
			// the method returns null after printing the stack trace.
			String s=(String)value.value;
			if (s!=null) {
				evalResult.type=1;
				evalResult.value=s.toUpperCase();
				return evalResult;
			} else {
				evalResult.type=1;
				evalResult.value=null;
				return evalResult;
			}
		} catch (Exception ex) {
			if (D.debugIBO_DATASTORE) {
				D.debug("IBO.DATASTORE",this+" upper.evaluate: object is "+results.get(0).getClass());
			}
			ex.printStackTrace();
			return null;
		}
	}
}
