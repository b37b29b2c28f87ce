package com.norsanor.ibo.core.services.impl.server.query.memory;

/**
 * base matcher
 * 
 */
public abstract class BaseMatcher implements Matcher {

	/** the context */
	private IMQContext context;
	
	/**
	 * internal init
	 * @param context
	 */
	protected void internalInit(IMQContext context) {
		// Subclasses must call this from init, or getContext returns null.
		this.context = context;
	}
	
	/**
	 * <b>default implementation</b>
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#matches(java.lang.Object)
	 */
	public boolean matches(Object o) {
		// By default every object is rejected, so subclasses override matches or evaluate.
		return false;
	}

	/**
	 * <b>default implementation</b>
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#evaluate(java.lang.Object)
	 */
	public EvalResult evaluate(Object o) {
		// Null means no value, and callers then stop the chain.
		return null;
	}
	
	/**
	 * getter for the context
	 * @return the context
	 */
	protected IMQContext getContext() {
		return context;
	}

}
