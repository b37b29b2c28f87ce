package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCastExpression;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;

/**
 * (entry node, means direct IQL tree node -> Matcher equivalent)
 * <p>A classes cast matcher.</p>
 * <p>The desired output is a rt cast on the node we are a child of.</p>
 *
 */
public class CastMatcher extends BaseMatcher {
	
	private Matcher child = null;
	private Class castType;

	/**
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#init(com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode, com.norsanor.ibo.core.services.impl.server.query.memory.MatcherFactory, com.norsanor.ibo.core.services.impl.server.query.memory.IMQContext)
	 */
	public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context) {
		internalInit(context);
		IQLCastExpression castExpression = (IQLCastExpression)node;
		// Only the first child is used; without one, evaluate returns null.
		if(castExpression.getNumChildren() >= 1){
			IQLNode n = castExpression.getChild(0);
			Matcher m = matcherFactory.getMatcher(n);
			if(m != null){
				m.init(n, matcherFactory, context);
				child = m;
			}
		}
		// When the cast type is null, evaluate passes the child's result through unchanged.
		castType = castExpression.getType();
	}
	
	/**
	 * One holder is reused per matcher, so the next evaluate call overwrites a returned result.
	 */
	private EvalResult result = new EvalResult();

	/**
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#evaluate(java.lang.Object)
	 */
	public EvalResult evaluate(Object o) {
		if(child == null){
			return null;
		}
		EvalResult value = child.evaluate(o);
		if(value == null){
			return null;
		}
		if(castType == null){
			return value;
		}
		// scalar result
		result.type = 1;
		// A cast to String is detected by class name and uses toString(); every other type goes
		// through runtimeCast.
		if(castType.getName().equals(String.class.getName())){
			result.value = value.value == null ? null : value.value.toString();
		} else {
			result.value = QueryUtilities.runtimeCast(castType, value.value);
		}
		return result;
	}
}
