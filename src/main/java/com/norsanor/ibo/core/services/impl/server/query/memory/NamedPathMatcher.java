/*
 * Resolves a dotted navigation path such as a.b against a candidate object for in-memory query
 * matching. It walks the path's components with a shared cursor, currentIdx. matches() reads the
 * first component itself, then advances the cursor and calls evaluate(). evaluate() chooses
 * multi-part or single-part access, depending on whether components remain after the cursor, and
 * stores the outcome in the context under the path's name. Every access method writes into one
 * reused EvalResult. matches() judges that result by its type: a non-empty collection under type 3
 * matches, type 2 never matches, and type 1 is passed to a method-call matcher.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNamedPath;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.mapping.Mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Checks access to a named path 'a.b.c'
 * 
 */
public class NamedPathMatcher extends BaseMatcher {
    private IQLNamedPath namedPath;

    private List nameComponents;

    /**
     * The cursor must be back at its starting value after each matches() call, which is why every
     * push is paired with a pop.
     */
    private int currentIdx;// used for traversing name components

    private Matcher methodCallMatcher;// used for method call: name.Size() > 0

    private boolean modeReference = false;

    /**
     * The navigation is copied to a list once here, and the cursor starts at the first component;
     * later calls index into this list with currentIdx.
     */
    public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context) {
        internalInit(context);
        this.namedPath = (IQLNamedPath) node;
        nameComponents = namedPath.getNavigation().asList();
        currentIdx = 0;
    }

    /**
     * One instance is overwritten and returned by every evaluation, so a caller that keeps an
     * earlier result sees it change on the next call.
     */
    private EvalResult result=new EvalResult();
   
    /** Evaluate expression */
    public EvalResult evaluate(Object o) {
        EvalResult ret = evaluateNamedPath(o);
        // Storing the result under the path's name lets other matchers read it from the context;
        // matches() removes this key before it evaluates again.
        getContext().setValue(namedPath.getName(), ret);
        return ret;
    }

    /** Evaluate expression */
    private EvalResult evaluateNamedPath(Object o) {
       
        // if we don't have anything to work on
        if (namedPath == null) {
            return null;
        }
        // no object for investigation
        if (o == null) {
            return null;
        }
        if (modeReference) {
            return result;
        }
        // A value that is already an evaluation result is returned unchanged rather than navigated
        // again.
        if (o instanceof EvalResult) {
            return (EvalResult)o;
        }
        // Multi-part access applies only while the cursor is not yet on the last component.
        boolean multiPart = isMultiPart();
        if (multiPart) {
            // this is a helper function to handle the access of the first object in a fam
            return handleMultiPartFieldAccess(o, getContext().getIQLQuery());
        }
        return handleSinglePartFieldAccess( o, getContext().getIQLQuery());
    }

    /**
     * The cursor moves only when more components remain, so at the last component push and pop do
     * nothing and the index cannot run past the list.
     */
    private void push(boolean multiPart) {
        if (multiPart) {
            currentIdx++;
        }
    }

    private void pop(boolean multiPart) {
        if (multiPart) {
            currentIdx--;
        }
    }

    /**
     * Resolves the component under the cursor. A query parameter yields its value, and a variable
     * is read through the first element of its navigation. Anything else is read as a field of o,
     * and a non-empty collection value is then read one step deeper.
     */
    private EvalResult handleMultiPartFieldAccess(Object o, IQLQuery iqlQuery) {
        
        if (o == null) {
            return null;
        }
        IQLNavigationElement el = (IQLNavigationElement) nameComponents.get(currentIdx);
        String evalPart = el.getName();
        IQLFactory navFact = iqlQuery.getFactory();
        // Parameters take precedence over variables and fields; a QueryParameter is unwrapped to
        // its value, and a collection-valued parameter is marked type 3.
        if (navFact.containsParameter(evalPart)) {
            Object ret = navFact.lookupParameter(evalPart);
            if (ret instanceof QueryParameter) {
                result.type = 2;
                result.value=((QueryParameter)ret).getValue();
                return result;
            }
            if (ret instanceof Collection) {
                result.type = 3;
                result.value=ret;
                return result;
            }
            result.type = 2;
            result.value=ret;
            return result;
        } else if (navFact.containsVariable(evalPart)) {
            IQLNavigationElement realEl = null;
            IQLNavigation np = navFact.lookupVariable(evalPart);
            if (np != null) {
                realEl = np.peek();
            }            
            Object o2 = ReflectionUtils.getContentByJDO(o, (Mapping) ((IQLFieldAccess) realEl).getIQLField());
            result.type = 3;
            result.value=o2;
            return result;
        }
        
        // When the value is null, only the value is reset and the type keeps whatever the previous
        // evaluation left.
        Object ret = ReflectionUtils.getContentByJDO(o, (Mapping) ((IQLFieldAccess) el).getIQLField());
        if (ret == null) {
            result.value=null;
            return result;
        }
        // if it's a collection then we have to investigate further
        if (ret instanceof Collection) {
            // An empty collection is kept as it is, so matches() later sees size 0 and reports no
            // match.
            if (ret == null || ((Collection) ret).isEmpty()) {
                result.value=ret;
            }
            else {
                List childrenResults = new ArrayList();
                // get into all content objects of the subpath
                // all results have to be merged
                Collection c = (Collection) ret;
                // The cursor steps to the next component so that the same field is read from every
                // element; one entry is collected per element without flattening, and the cursor
                // is restored afterwards.
                boolean multiPart = isMultiPart();
                push(multiPart);
                el = (IQLNavigationElement) nameComponents.get(currentIdx);
                Iterator iter = c.iterator();
                while (iter.hasNext()) {
                    Object x = iter.next();
                    Object value = ReflectionUtils.getContentByJDO(x, (Mapping) ((IQLFieldAccess) el).getIQLField());
                    childrenResults.add(value);
                }
                pop( multiPart);
                result.value=childrenResults;
            }
            result.type = 3;
        }
        else {
            result.value=ret;
            result.type = 2;

        }
        return result;
    }

    private EvalResult handleSinglePartFieldAccess(Object o, IQLQuery iqlQuery) {
        // A collection input means an earlier step already produced several objects; at cursor 0
        // it is the path's own value and is returned as is.
        if ((o != null) && (o instanceof Collection)) {
            IQLNavigationElement el = (IQLNavigationElement) nameComponents.get(currentIdx);
            String name = el.getName();
            if (currentIdx > 0) {
                // the path has already collected a collection as result
                // the contents of all elements are merged into one collection
                List values = new ArrayList();
                Iterator iter = ((Collection) o).iterator();
                while (iter.hasNext()) {
                    Object work = iter.next();
                    Object val;
                    if (el instanceof IQLFieldAccess) {
                        val = ReflectionUtils.getContentByJDO(work, (Mapping) ((IQLFieldAccess) el).getIQLField());
                    }
                    else
                    if (el instanceof IQLVariable) {
                        val = ReflectionUtils.getContentByJDO(work, (Mapping) ((IQLVariable) el).getNavigation().peek().getIQLField());
                    }
                    else {
                        System.err.println("check no field access "+el.getClass());
                        // Falls back to reading the content by the component's name when the
                        // element is neither a field access nor a variable.
                        val = ReflectionUtils.getContent(work, name);
                    }
                    // Only collection values are merged into the combined list; a non-collection
                    // value from an element is dropped.
                    if (val instanceof Collection) {
                        values.addAll((Collection) val);
                    }
                }
                result.type = 3;
                result.value=values;
                return result;
            }
            else {
                // this is direct access to a collection
                result.type = 3;
                result.value=o;
                return result;

            }
        }
        // For a single object, a parameter named like the component wins first and is returned as
        // type 1.
        IQLFactory navFact = iqlQuery.getFactory();
        IQLNavigationElement el = (IQLNavigationElement) nameComponents.get(currentIdx);
        String name = el.getName();

        if (navFact.containsParameter(name)) {
            result.type = 1;
            result.value=navFact.lookupParameter(name);
            if (result.value instanceof QueryParameter) {
                result.value=((QueryParameter)result.value).getValue();
            }
            return result;
        }
        Object ret = null;
        boolean handled = false;
        // If reading through the variable's field throws, handled stays false and the component's
        // own field is read instead.
        if (navFact.containsVariable(name)) {
            IQLNavigationElement realEl = null;
            IQLNavigation nav = navFact.lookupVariable(name);
            if (nav != null) {
                realEl = nav.peek();
            }
            try {
                ret = ReflectionUtils.getContentByJDO(o, (Mapping) ((IQLFieldAccess) realEl).getIQLField());
                if (ret == null) {
                    result.value=null;
                    return result;
                }
                handled = true;
            }
            catch (Exception ex) {
                handled = false;
            }
        }
        if ((!handled)) {

            ret = ReflectionUtils.getContentByJDO(o, (Mapping) ((IQLFieldAccess) el).getIQLField());
            if (ret == null) {
                result.value=null;
                return result;
            }

        }
        // A collection value becomes type 3 so that matches() tests it for emptiness; any other
        // value becomes type 1 for the method-call check.
        if (ret instanceof Collection) {
            result.value=ret;
            result.type = 3;
        }
        else {
            result.value=ret;
            result.type = 1;

        }
        return result;
    }

    /**
     * Trace for a.b: at cursor 0 it reads a from o, pushes to cursor 1, and evaluate() then takes
     * single-part access. If a is a collection, that access reads b from every element and
     * flattens the results. The cursor is popped back to 0, and the match holds if the merged list
     * is non-empty.
     */
    public boolean matches(Object o) {
        IMQContext ctx = getContext();
        // The stored result of the previous evaluation is dropped so that a stale value cannot be
        // picked up for this object.
        ctx.removeKey(namedPath.getName());        
        IQLNavigationElement el = (IQLNavigationElement) nameComponents.get(currentIdx);
        String name = el.getName();
        Object value = null;
        // try to find a matching value in the context
        if (ctx.containsKey(name)) {
            // variable is defined in the context
            EvalResult res = (EvalResult) ctx.getValue(name);
            // A value the context already holds under the component's name replaces reading the
            // field from o.
            value = res.value;
        }
        else
        if (el instanceof IQLFieldAccess) {
            value = ReflectionUtils.getContentByJDO(o, (Mapping) ((IQLFieldAccess) el).getIQLField());
        }
        else
        if (el instanceof IQLVariable) {
                // A variable is read through the first element of its navigation; any element
                // other than a field access is rejected with an exception.
                IQLNavigationElement elem=((IQLVariable) el).getNavigation().peek();
                if (elem instanceof IQLFieldAccess)
                    value = ReflectionUtils.getContentByJDO(o, (Mapping)((IQLFieldAccess) elem).getIQLField());
                else throw new RuntimeException("check this call(2) "+elem.getClass()+o+" / "+name);
        }else
            
        throw new RuntimeException("check this call(1) "+el.getClass()+o+" / "+name);
        boolean multiPart = isMultiPart();
        push(multiPart);
        EvalResult er = evaluate(value);
        pop(multiPart);
        if (er == null) {
            return false;
        }
        // A null collection under type 3 does not match.
        if (er.type == 3) {
            Collection coll = (Collection) er.value;
            if (coll == null) {
                return false;
            }
            return coll.size() > 0;
        }
        else
        if (er.type == 2) {
            // A type 2 value never matches.
            return false;
        }        
        else
        if (er.type == 1) {
            // method call
            boolean retMultiPart = isMultiPart();
            // A type 1 value matches only when a method-call matcher is present and accepts it;
            // otherwise the result is false.
            push(retMultiPart);
            boolean retValue = false;
            if (methodCallMatcher != null) {
                retValue = methodCallMatcher.matches(er.value);
            }
            pop(retMultiPart);
            return retValue;
        }
        return false;
    }

    /**
     * For a.b.c, with three components, the last index is 2, so this returns true at cursor 0 or 1
     * and false at cursor 2; a single-component path is never multi-part.
     */
    private boolean isMultiPart() {
        boolean multiPart = nameComponents.size() > 1;
        if (!multiPart) {
            return false;
        }
        else {
            int maxSize = nameComponents.size() - 1;
            multiPart &= (currentIdx < maxSize);
            return multiPart;
        }
    }
}
