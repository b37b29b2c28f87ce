package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.mapping.Mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOHelper;
import javax.jdo.spi.PersistenceCapable;

/**
 * <p>the IQLFieldAccess handle the basic (a.b.c...) fieldAccess in UQL.</p>
 * <p>Thus this visitor is able to compare any (all) fields with all kinds of operators
 * 	and constants.</p>
 * <p>if there is no parent matcher, we use a single part (we are the start of a chain).
 * 	in any other case, we expect the parent matcher to deliver an object that is not
 * 	null, else the field access chain is interrupted.</p>
 * 
 */
public class FieldAccessMatcher extends BaseMatcher {

	private IQLFieldAccess fam;

	private Matcher parentMatcher;

	/**
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.Matcher#init(com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode, com.norsanor.ibo.core.services.impl.server.query.memory.MatcherFactory, com.norsanor.ibo.core.services.impl.server.query.memory.IMQContext)
	 */
	public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context) {
		internalInit(context);
		if (D.debugIBO_QUERY_MEMORY) {
		    D.debug("IBO.QUERY.MEMORY", 
		    		new StringBuffer().append(this).append(".init").toString());
		}
		this.fam = (IQLFieldAccess) node;
		parentMatcher = null;
		if (this.fam == null) {
			return;
		}
		// Child 0, if present, is the preceding part of the path, and its value becomes the object
		// this field is read from.
		if (fam.getNumChildren() > 0) {
			IQLNode n = fam.getChild(0);
			// The parent matcher comes from the shared factory instance, while the matcherFactory
			// argument is only passed on to its init.
			parentMatcher = MatcherFactory.getInstance().getMatcher(n);
			if (parentMatcher != null) {
				parentMatcher.init(n, matcherFactory, context);
			}
		}
	}

	public EvalResult evaluate(Object o) {
		return evaluateFAMValue(o);
	}

	private EvalResult evaluateFAMValue(Object o) {
		if (fam == null || o == null) {
			return null;
		}
		// An EvalResult passed in as the object is returned unchanged, whatever field this matcher
		// names.
		if (o instanceof EvalResult == true) {
			// this result has been already evaluated
			if (D.debugIBO_QUERY_MEMORY) {
			    D.debug("IBO.QUERY.MEMORY", 
			    		new StringBuffer().append(this).append(" found a result").toString());
			}
			return (EvalResult) o;
		}
		EvalResult test = null;
		if (parentMatcher != null) {
			test = parentMatcher.evaluate(o);
			if (test == null) {
				// a test with null as result does not make
				// sense - we quit here with null
				return test;
			}
			if (D.debugIBO_QUERY_MEMORY) {
			    D.debug("IBO.QUERY.MEMORY", 
			    		new StringBuffer().append(this).append(" fam is ").append(fam).toString());
			}
			// Only the parent's value is used here; its type flag is ignored and recomputed from
			// the value read.
			return handleSinglePartFieldAccess(test.value);
		} else {
			return handleSinglePartFieldAccess(o);
		}
	}
	
	private EvalResult handleSinglePartFieldAccess(Object o){
		EvalResult _ret = handleCollection(o, fam.getIQLField());
		// Collections are read element by element and never reach the single-object path below.
		if(_ret != UNHANDLED){
			return _ret;
		}
		Object ret = null;
		// if we do have a PersistenceCapable, use that stuff
		if(o instanceof PersistenceCapable && JDOHelper.isPersistent(o)){
			// get the value of the field via its JDO mapping
			ret = ReflectionUtils.getContentByJDO(o, (Mapping) fam.getIQLField());
		} else {
			// even new transient objects can have unmapped fields
			ret = ReflectionUtils.getContentByReflection(o, fam.getName());
		}
		if (ret == null) {
			// Only the value is reset, so a null field keeps the type flag left by the previous
			// evaluation.
			result.value = null;
			return result;
		}
		if (D.debugIBO_QUERY_MEMORY) {
		    D.debug("IBO.QUERY.MEMORY", 
		    		new StringBuffer().append(this).append("FAMMatcher single part: ").append(fam.getName()).append(" => ").append(ret).toString());
		}
		if(ret instanceof Collection){
			result.value = ret;
			result.type = 3;
		} else {
			result.value = ret;
			result.type = 1;
		}
		return result;
	}
	
	/**
	 * this is a special part to work almost seamlessly with collections (path unification)
	 * @param o the Object
	 * @param name the name to investigate
	 * @return the return value
	 */
	private EvalResult handleCollection(Object o, IQLField name){
		// Nested collections are flattened one level, so [[a, b], [c]] yields three values. Null
		// values are kept, so the result size equals the element count, and every element is read
		// through the JDO mapping.
		if(o instanceof Collection){
			List xret = new ArrayList();
			for(Iterator iter = ((Collection)o).iterator(); iter.hasNext();){
				Object work = iter.next();
				// we have a collection, so this must be a deeper collection situation - expand again !
				if(work instanceof Collection){
					for(Iterator innerIter = ((Collection)work).iterator(); innerIter.hasNext();){
						Object realElem = innerIter.next();
						Object val = ReflectionUtils.getContentByJDO(realElem, (Mapping) name);
						xret.add(val);
					}
				} else {
					Object val = ReflectionUtils.getContentByJDO(work, (Mapping) name);
					xret.add(val);
				}
			}
			result.type = 3;
			result.value = xret;
			return result;
		}
		return UNHANDLED;
	}
	
	/**
	 * This holder is shared by both read paths, so callers get the same instance back on every
	 * call.
	 */
	protected EvalResult result = new EvalResult();
	
	/**
	 * This sentinel is compared only by identity and is never returned from evaluate.
	 */
	protected final static EvalResult UNHANDLED = new EvalResult();

}
