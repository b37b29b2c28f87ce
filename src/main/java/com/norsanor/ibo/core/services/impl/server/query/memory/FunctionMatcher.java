package com.norsanor.ibo.core.services.impl.server.query.memory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>base class for any kind of function (e.g. concat('a', 'b') = 'ab'</p>
 * <p>has N children, that give their value to the internal parts.</p>
 * 
 */
public abstract class FunctionMatcher extends BaseNodeMatcher {

	/**
	 * <p>asks all children (same as the rest of the class).</p>
	 * <p>Then the arguments are delegated to the subclass, that handles this stuff.</p>
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#evaluate(java.lang.Object)
	 */
	public EvalResult evaluate(Object o) {
		// internal children cycle
		Iterator iter = children.iterator();
		// Every child is evaluated in order, and null results stay in the list so that positions
		// match the function arguments.
		List args = new ArrayList();
		while(iter.hasNext()){
			Matcher m = (Matcher)iter.next();
			EvalResult res = m.evaluate(o);
			args.add(res);
		}
		// Child results may be reused holders, so subclasses read them before the next evaluation.
		return internalEvaluate(args);
	}
	
	/**
	 * <p>asks all children.</p>
	 * <p>Then the arguments are delegated to the subclass, that handles this stuff.</p>
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#matches(java.lang.Object)
	 */
	public boolean matches(Object o) {
		// internal children cycle
		Iterator iter = children.iterator();
		// Matches also evaluates the children instead of asking their matches.
		List args = new ArrayList();
		while(iter.hasNext()){
			Matcher m = (Matcher)iter.next();
			EvalResult res = m.evaluate(o);
			args.add(res);
		}
		return internalMatches(args);
	}
	
	/**
	 * the internal matches
	 * @param args the arguments of the function matcher
	 * @return the result
	 */
	protected abstract boolean internalMatches(List args);
	
	/**
	 * the internal evaluate
	 * @param args
	 * @return
	 */
	protected abstract EvalResult internalEvaluate(List args);
	
}
