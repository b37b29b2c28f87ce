/*
 * Implements the startsWith function on top of FunctionMatcher. As a match it takes two evaluated
 * arguments, the text first and the prefix second, and tests whether the text starts with the
 * prefix. As an evaluation it returns the argument list as a type 3 result.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;

import java.util.List;

/**
 * StartsWithMatcher class
 */
public class StartsWithMatcher extends FunctionMatcher {

	/* (non-Javadoc)
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.FunctionMatcher#internalMatches(java.util.List)
	 */
	protected boolean internalMatches(List o) {
		List results = o;
		if (results.size() != 2) {
			return false;
		}
		EvalResult _v1 = (EvalResult) results.get(0);
		if (_v1 == null) {
			return false;
		}
		EvalResult _v2 = (EvalResult) results.get(1);
		if (_v2 == null) {
			return false;
		}
		// A value that is not a String causes a ClassCastException, and a null prefix makes
		// startsWith throw. Both are caught and turned into false.
		try {
			String v1 = (String) _v1.value;
			String v2 = (String) _v2.value;
			if (v1 == null) {
				return false;
			}
			return v1.startsWith(v2);
		} catch (Exception ex) {
			if (D.debugIBO_DATASTORE) {
				D.error("IBO.DATASTORE",
						this + " error in startsWith: " + ex.getMessage(),
						ex);
			}
			return false;
		}
	}

	/**
	 * A single instance is reused, so every evaluate call overwrites the result returned by the
	 * previous one.
	 */
	private EvalResult result=new EvalResult();

	/* (non-Javadoc)
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.FunctionMatcher#internalEvaluate(java.util.List)
	 */
	protected EvalResult internalEvaluate(List o) {
		// the evaluated arguments are returned as the result value
		result.type=3;
		result.value=o;
		return result;
	}
}
