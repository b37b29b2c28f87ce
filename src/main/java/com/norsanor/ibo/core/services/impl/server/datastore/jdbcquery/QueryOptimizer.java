/*
 * Converts a parsed JDOQL filter tree into an IQL tree for the JDBC query layer. transform runs
 * three passes in a fixed order. First it repeatedly splices parenthesised sub-expression nodes
 * into their parents. Then it walks the tree once to register the query's declared variables and
 * parameter positions, and to bind each variable passed as the single argument of a contains-style
 * call. Finally it converts node by node through getIQLElementForJDOQL. Dotted names are resolved
 * by two QueryUtilities.PathNavigator implementations that advance an IQLNavigation one path
 * element at a time, starting at the FROM part's base navigation held in NavigationContext2;
 * variable bindings stored in the query's JDOQL2IQLFactory by one step are read back by later
 * navigations.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCastExpression;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLClass;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLEmbeddedSQL;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNamedPath;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLThis;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLUnknown;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQL2IQLFactory;
import com.norsanor.ibo.mapping.AggregatedMapping;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ValueMapping;
import com.norsanor.ibo.mapping.impl.AbstractEnum;
import com.norsanor.parser.jdoql.v1_0.ASTCastExpression;
import com.norsanor.parser.jdoql.v1_0.ASTCompilationUnit;
import com.norsanor.parser.jdoql.v1_0.ASTEmbeddedSQL;
import com.norsanor.parser.jdoql.v1_0.ASTExpression;
import com.norsanor.parser.jdoql.v1_0.ASTFieldAccessOrMethodInvocation;
import com.norsanor.parser.jdoql.v1_0.ASTLiteral;
import com.norsanor.parser.jdoql.v1_0.ASTSubExpression;
import com.norsanor.parser.jdoql.v1_0.ASTThis;
import com.norsanor.parser.jdoql.v1_0.Node;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jdo.Query;

public class QueryOptimizer
{
    private static final boolean DEBUG_NAVIGATION = false;
    
    private AbstractQuery query;
    private IQLQuery iql;
    private MappingService ms;
    /**
     * Passed as ignoreProblems to the conversion. The constructor sets it to true and nothing
     * shown changes it, so a failed attribute lookup during field navigation yields -2 instead of
     * an IBO#3032 exception.
     */
    private boolean ssExtEnabled;
    
    public QueryOptimizer(AbstractQuery query, IQLQuery iql, MappingService ms)
    {
        this.query = query;
        this.iql = iql;
        this.ms = ms;

        ssExtEnabled = true;
    }
    
    /**
     * The cast of the result is valid because a compilation-unit root is dispatched to
     * createIQLCompilationUnit, which returns an IQLCompilationUnit.
     */
    public IQLCompilationUnit transform(ASTCompilationUnit root)
    {
        // One pass leaves a sub-expression that sits directly inside another sub-expression in
        // place, because it is added to the parent after only its own children were processed.
        // Passes therefore repeat until one reports no change; for example ((a)) takes two
        // changing passes and a third that finds nothing.
        while (removeSubExpressions(root)) {}
        
        // Must run before conversion: it stores each bound variable's navigation in the factory,
        // so a field access through that variable resolves even when it comes earlier in the tree
        // than the contains call that binds it.
        populateContext(root, query, iql, ms);
        
        return (IQLCompilationUnit)getIQLElementForJDOQL(root, query, iql, ms, ssExtEnabled);
    }
    
    // flattens sub-expression nodes into their parent; returns true if anything was replaced
    private boolean removeSubExpressions(Node node)
    {
        // Builds the new child sequence. Each sub-expression child is replaced by its own
        // children, in order, and every other child is kept after its subtree has been processed;
        // for example children [x, S] where S holds y and z become [x, y, z].
        List newNodes = new LinkedList();
        boolean changed = false;
        for(int i = 0; i < node.jjtGetNumChildren(); i++)
        {
            Node n = node.jjtGetChild(i);
            if (n instanceof ASTSubExpression)
            {
                for(int j = 0; j < n.jjtGetNumChildren(); j++)
                {
                    Node n2 = n.jjtGetChild(j);
                    // The result is not needed here: a sub-expression child already marks the
                    // parent as changed, and a sub-expression nested directly in it is flattened
                    // on the next pass.
                    removeSubExpressions(n2);
                    newNodes.add(n2);
                }
                changed = true;
            }
            else
            {
                changed |= removeSubExpressions(n);
                newNodes.add(n);
            }
        }
        
        // Children are rewritten only when something was spliced. Positions from 0 onward receive
        // the new sequence in order, which can be longer than the old one, and refreshChilds is
        // called on the node afterwards.
        if(changed)
        {
            int i = 0;
            Iterator iter = newNodes.iterator();
            while(iter.hasNext())
            {
                Node n = (Node)iter.next();
                node.jjtAddChild(n, i);
                i++;
            }
            node.refreshChilds();
        }
        
        return changed;
    }
    
    /**
     * Maps each declared parameter name to its zero-based position in query.getQueryParameters();
     * for example parameters declared as (a, b) give a to 0 and b to 1. It is filled when
     * populateContext reaches the compilation unit.
     */
    private Map parameters = new HashMap();
    
	/**
	 * Walks the tree depth-first, visiting a parent before its children. It returns at once for a
	 * null node or a null query, so without a query nothing is registered.
	 */
	private void populateContext(Node root, AbstractQuery query, IQLQuery iql, MappingService ms)
	{
	    if(root == null)
	        return;
	    
		if(query == null)
	        return;

		// The factory must be a JDOQL2IQLFactory; it is the store for the variable bindings that
		// later navigations read.
		JDOQL2IQLFactory navFact = (JDOQL2IQLFactory)iql.getFactory();

		// Only the root registers declarations. Each variable is stored with a null navigation so
		// that containsVariable already reports it before any binding exists.
		if(root instanceof ASTCompilationUnit)
		{
		 	QueryVariable qv[] = query.getQueryVariables();
	        for(int k=0;k<qv.length;k++)
	        	navFact.storeVariable(qv[k].getVariableName(), (IQLNavigation)null);

	        QueryParameter qp[] = query.getQueryParameters();
	        for(int k=0;k<qp.length;k++)
	        {
                if(D.debugIBO_QUERY)
                    D.debug("IBO.QUERY", this+": put "+new Integer(k)+" with key "+qp[k].getParameterName());
	            parameters.put(qp[k].getParameterName(), new Integer(k));
	        }
		}
		
        if(root instanceof ASTFieldAccessOrMethodInvocation)
        {
            ASTFieldAccessOrMethodInvocation fieldAccess = (ASTFieldAccessOrMethodInvocation)root;
            if(fieldAccess.isMethodInvocation())
            {
                String path = fieldAccess.getPath();
                Node args[] = fieldAccess.getArguments();
				// Matches any method whose name contains the text contains and that has exactly
				// one argument. For example, items.contains(v), where v is a declared variable,
				// binds v to the navigation along the call's path.
				if(fieldAccess.getName().indexOf("contains")!=-1 && (args != null) && (args.length == 1))
                {
                    Node n0 = args[0];
                    String name = null;
                    if(n0 instanceof ASTFieldAccessOrMethodInvocation)
                    {
                        ASTFieldAccessOrMethodInvocation fam = (ASTFieldAccessOrMethodInvocation)n0;
						name = fam.getName();
					}

	                // An argument that is not a plain field access, or a name that is not a
	                // declared variable, is skipped. A navigation that returns null leaves the
	                // earlier binding as it was.
	                if(name != null && navFact.containsVariable(name))
					{
						IQLVariableNavigator navi = new IQLVariableNavigator(iql, name, ms, query);
						IQLNavigation nav = QueryUtilities.navigatePath2(path, navi);
						if(nav != null)
							navFact.storeVariable(name, nav);
		                
					}
	            }
            }
        }
        
        if(root != null)
        {
        	// Recursion into every child means bindings inside nested expressions and operands are
        	// found as well.
        	int numChildren = root.jjtGetNumChildren();
        	for(int i=0;i<numChildren;i++)
        		populateContext(root.jjtGetChild(i), query, iql, ms);
        }
	}
	
    /**
     * Dispatches on the AST node class and recurses through the builders below; a field-access
     * node becomes a method call or a plain access depending on isMethodInvocation. Sub-expression
     * nodes have no branch and reach the RuntimeException, so the tree must be flattened first, as
     * transform does.
     */
    public static IQLNode getIQLElementForJDOQL(Node input, AbstractQuery query, IQLQuery iql, MappingService ms,boolean ignoreProblems)
    {
        if(input instanceof ASTCastExpression)
            return createIQLCast((ASTCastExpression)input, query, iql, ms, ignoreProblems);
        else if(input instanceof ASTCompilationUnit)
            return createIQLCompilationUnit((ASTCompilationUnit)input, query, iql, ms, ignoreProblems);
        else if(input instanceof ASTEmbeddedSQL)
            return createIQLEmbeddedSQL((ASTEmbeddedSQL)input);
        else if(input instanceof ASTExpression)
            return createIQLExpression((ASTExpression)input, query, iql, ms, ignoreProblems);
        else if(input instanceof ASTFieldAccessOrMethodInvocation)
        {
            ASTFieldAccessOrMethodInvocation fam = (ASTFieldAccessOrMethodInvocation)input;
            if(fam.isMethodInvocation())
                return createIQLMethodCall(fam, query, iql, ms, ignoreProblems);
            else
                return createIQLFieldAccess(fam, query, iql, ms, ignoreProblems);
        }
        else if(input instanceof ASTLiteral)
            return createIQLLiteral((ASTLiteral)input);
        else if(input instanceof ASTThis)
            return createIQLThis((ASTThis)input);
        else
            throw new RuntimeException("unsupported AST node type: "+input);
    }
    
    private static IQLThis createIQLThis(ASTThis node)
    {
        return new IQLThis();
    }

    private static IQLLiteral createIQLLiteral(ASTLiteral literal)
    {
        return new IQLLiteral(literal.getLiteralAsString(), literal.getType());
    }
    
    /**
     * Turns a map from key to Java type name into a map from key to resolved Class. A null input
     * yields an empty map, and any name that QueryUtilities.resolveJavaType cannot resolve throws
     * IBO#3035.
     */
    private static Map buildCastMap(Map input, Query query)
    {
        Map ret = new HashMap();
        if(input != null)
        {
            Iterator iter = input.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                String value = (String)entry.getValue();
                
                Class cl = QueryUtilities.resolveJavaType(query, value);
                if (cl == null)
                    throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3035]", value);
                ret.put(key, cl);
            }
        }
        
        return ret;
    }
    
    /**
     * When the dotted name does not navigate, fallbacks are tried in order. A Java type resolvable
     * in the query becomes an IQLClass, and an enum constant known to AbstractEnum becomes an enum
     * literal.
     */
    private static IQLNode createIQLFieldAccess(ASTFieldAccessOrMethodInvocation fam, AbstractQuery query, IQLQuery iql, MappingService ms, boolean ignoreProblems)
	{
        IQLNavigationPathNavigator navi = new IQLNavigationPathNavigator(iql, ms, ignoreProblems, buildCastMap(fam.getCastMap(), query), query);
        IQLNavigation stack = QueryUtilities.navigatePath2(fam.getName(), navi);
        
        if(stack == null)
        {
            Class c = QueryUtilities.resolveJavaType(query, fam.getName());
            if(c != null)
                return new IQLClass(c);

            Object realValue = AbstractEnum.getInstance(fam.getName());
            if(realValue != null)
                return new IQLLiteral(realValue, IQLLiteral.TYPE_ENUM);
        }

		// Reached only when no fallback matched. The name becomes IQLUnknown unless
		// MappingUtils.isFrimMode holds for the FROM base class and its candidate classes, in
		// which case IBO#1041 is thrown.
		if(stack == null)
        {
	        Class baseClass = iql.getFromPart().getBaseClass();
	        ClassMappingService cms = ms.getClassMapping(baseClass);
	        Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(cms);
	        if(MappingUtils.isFrimMode(baseClass, candidateClasses))
	            throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#1041]", "unknown query element " + fam.getName() + " is not supported for FRIM mode");
	        return new IQLUnknown(fam.getName());
        }
        
        // The top of the navigation is the node for the last path element. If it has no children
        // yet, the navigation returned by pop is converted by createIQLForNavigation and attached
        // as its child, so each earlier path element ends up nested under the next one.
        IQLNode ret = stack.safePeek();        
        
        if(ret.getNumChildren() == 0 && stack != null && stack.size() > 0)
        {
            IQLNavigation nav = stack.pop();
            IQLNode n = createIQLForNavigation(nav, query, iql, ms, ignoreProblems);
            if (n != null)
                ret.addChild(n);            
        }
        
        // Only a field access carries the navigation; a parameter or variable on top is returned
        // without it.
        if (ret instanceof IQLFieldAccess)
            ((IQLFieldAccess)ret).setNavigation(stack);

        return ret;
	}
    
    /**
     * Used for the target of a method call. Unlike the AST variant, it has no FRIM handling.
     */
    private static IQLNode createIQLFieldAccess(String name, Map castMap, AbstractQuery query, IQLQuery iql, MappingService ms, boolean ignoreProblems)
    {
        // Uses the same fallbacks as the AST variant, but the last one always returns IQLUnknown.
        // The raw cast map is passed on so buildIQLFromStack can resolve it for the top element.
        IQLNavigationPathNavigator navi = new IQLNavigationPathNavigator(iql, ms, ignoreProblems, buildCastMap(castMap, query), query);
        IQLNavigation stack = QueryUtilities.navigatePath2(name, navi);
        
        if(stack == null)
        {
            Class c = QueryUtilities.resolveJavaType(query, name);
            if(c != null)
                return new IQLClass(c);
            
            Object realValue = AbstractEnum.getInstance(name);
            if(realValue != null)
                return new IQLLiteral(realValue, IQLLiteral.TYPE_ENUM);

            return new IQLUnknown(name);
        }
        
        IQLNode ret = buildIQLFromStack(castMap, query, iql, ms, ignoreProblems, stack);

        if (ret instanceof IQLFieldAccess)
            ((IQLFieldAccess)ret).setNavigation(stack);
        
        return ret;
    }
    
    /**
     * Unlike the AST variant, this stores the resolved cast map on a field-access top element as
     * well as the navigation. It converts the popped navigation even when the top already has
     * children, but attaches it only if the top has none.
     */
    public static IQLNode buildIQLFromStack(Map castMap, AbstractQuery query, IQLQuery iql, MappingService ms, boolean ignoreProblems, IQLNavigation stack)
    {
        IQLNavigationElement ret = stack.safePeek();
        if (ret instanceof IQLFieldAccess)
        {
        	((IQLFieldAccess)ret).setCastMap(buildCastMap(query, castMap));
        	((IQLFieldAccess)ret).setNavigation(stack);
        }
        
        if(stack != null && stack.size() > 0)
        {
            IQLNavigation nav = stack.pop();
            IQLNode n = createIQLForNavigation(nav, query, iql, ms, ignoreProblems);
            if (n != null && ret.getNumChildren() == 0)
                ret.addChild(n);            
        }
        
        return ret;
    }

    /**
     * Performs the same conversion as the other buildCastMap overload with the arguments swapped:
     * names are resolved through QueryUtilities.resolveJavaType, any unresolvable name throws
     * IBO#3035, and a null map gives an empty result.
     */
    private static Map buildCastMap(Query query, Map castMap)
    {
        Map ret = new HashMap();
        if(castMap != null)
        {
	        Iterator iter = castMap.entrySet().iterator();
	        while(iter.hasNext())
	        {
	            Map.Entry entry = (Map.Entry)iter.next();
	            String nav = (String)entry.getKey();
	            String clazz = (String)entry.getValue();
	            Class cl = QueryUtilities.resolveJavaType(query, clazz);
	            
	            if(cl == null)
	                throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3035]", clazz);

	            ret.put(nav, cl);
	        }
        }
        return ret;
    }

	/**
	 * Recursively turns a navigation into a chain of elements, where each top element receives the
	 * conversion of the popped navigation as its only child unless it already has one. It returns
	 * null for a null navigation, and an empty navigation yields its safePeek element without
	 * children.
	 */
	private static IQLNode createIQLForNavigation(IQLNavigation navigation, AbstractQuery query, IQLQuery iql, MappingService ms, boolean ignoreProblems)
	{
	    if (navigation == null)
	        return null;
	    
	    IQLNavigationElement element = navigation.safePeek();
        
        if(navigation.size() > 0)
        {
            IQLNavigation nav = navigation.pop();
            IQLNode n = createIQLForNavigation(nav, query, iql, ms, ignoreProblems);
            
            if(n != null && element.getNumChildren() == 0)            
                element.addChild(n);
        }
        
	    return element;
	}
	
	/**
	 * A call whose first argument is a plain name equal to a declared query variable is a variable
	 * binding, not an operation, whatever the method name. It becomes an IQLNamedPath over the
	 * call's path, navigated by IQLVariableNavigator, and the arguments are not converted.
	 */
	private static IQLNode createIQLMethodCall(ASTFieldAccessOrMethodInvocation fam, AbstractQuery query, IQLQuery iql, MappingService ms, boolean ignoreProblems)
	{
		// check stays true only for a non-empty argument array whose first element is a field
		// access or method invocation.
		boolean check = true;
		Node args[] = fam.getArguments();
		if(args == null)
			check = false;
		if(check && args.length==0)
			check = false;
		if(check && !(args[0] instanceof ASTFieldAccessOrMethodInvocation))
			check = false;
		if(check)
		{
	        QueryVariable qv[] = query.getQueryVariables();
	        for(int k=0;k<qv.length;k++)
	        {
	            if(qv[k].getVariableName().equals(((ASTFieldAccessOrMethodInvocation)args[0]).getName()))
	            {
	                IQLVariableNavigator navi = new IQLVariableNavigator(iql, qv[k].getVariableName(), ms, query);
	                IQLNavigation stack = QueryUtilities.navigatePath2(fam.getPath(), navi);
	                return new IQLNamedPath(fam.getPath(), qv[k].getVariableName(), stack);
	            }
	            
	        }
		}
		
		// The operation name is the text after the last dot. For example, a.b.startsWith gives
		// startsWith with a target built from fam.getPath(), while a bare name such as f keeps its
		// full name and gets no target child.
		String name = fam.getName();
		boolean addFieldAccess = true;
		int idx = name.lastIndexOf('.');
		if(idx != -1)
			name = name.substring(idx+1);
		else
			addFieldAccess = false;
			 
		
		IQLOperation ret = new IQLOperation(name);
		
		if(addFieldAccess)
		{
	        IQLNode field = createIQLFieldAccess(fam.getPath(), fam.getCastMap(), query, iql, ms, ignoreProblems);
	        ret.addChild(field);
		}
		
        // Each argument is converted recursively and follows the target child in its original
        // order; a null array adds no arguments.
        Node[] arguments = fam.getArguments();

        if(arguments != null)
        {
	        for(int i=0;i<arguments.length;i++)
	        {
	            Node arg = arguments[i];
	            ret.addChild(getIQLElementForJDOQL(arg, query, iql, ms, ignoreProblems));
	        }
        }

        return ret;				
	}
	
	/**
	 * The operator string of the AST expression names the IQL operation, and its operands become
	 * children through handleChildren.
	 */
	private static IQLNode createIQLExpression(ASTExpression expr, AbstractQuery query, IQLQuery iql, MappingService ms, boolean ignoreProblems)
	{
		IQLOperation ret = new IQLOperation(expr.getOperator());
		
		handleChildren(ret, expr, query, iql, ms, ignoreProblems);
		
		return ret;
	}
	
    private static IQLEmbeddedSQL createIQLEmbeddedSQL(ASTEmbeddedSQL sql)
    {
        return new IQLEmbeddedSQL(sql.getSQL());
    }
    
	private static IQLCompilationUnit createIQLCompilationUnit(ASTCompilationUnit unit, AbstractQuery query, IQLQuery iql, MappingService ms, boolean ignoreProblems)
	{
		IQLCompilationUnit ret = new IQLCompilationUnit();
		
		handleChildren(ret, unit, query, iql, ms, ignoreProblems);
        
		return ret;
	}
	
	/**
	 * The target type name must resolve through QueryUtilities.resolveJavaType, or IBO#3037 is
	 * thrown before any child is converted.
	 */
	private static IQLCastExpression createIQLCast(ASTCastExpression cast, AbstractQuery query, IQLQuery iql, MappingService ms, boolean ignoreProblems)
	{
		Class type = QueryUtilities.resolveJavaType(query, cast.getTypeAsString());
		
		if(type == null)
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3037]", cast.getTypeAsString());

		IQLCastExpression ret = new IQLCastExpression(type);
		
		handleChildren(ret, cast, query, iql, ms, ignoreProblems);
		
		return ret;
	}
	
	// named paths (variable bindings) are added before all other children
	private static void handleChildren(IQLNode iqlElement, Node astElement, AbstractQuery query, IQLQuery iql, MappingService ms, boolean ignoreProblems)
	{
		// Every child is converted first, then added in two groups, keeping the relative order
		// within each group. For example, converted children [x, p, y], where p is an
		// IQLNamedPath, are added as [p, x, y].
		int count = astElement.jjtGetNumChildren();
        
		List variables = new LinkedList();
		List other = new LinkedList();
		
        for(int i = 0; i < count; i++)
        {
            Node astChild = astElement.jjtGetChild(i);
            IQLNode iqlChild = getIQLElementForJDOQL(astChild, query, iql, ms, ignoreProblems);
            if(iqlChild instanceof IQLNamedPath)
                variables.add(iqlChild);
            else
                other.add(iqlChild);
        }
        
        Iterator iter = variables.iterator();
        while(iter.hasNext())
        	iqlElement.addChild((IQLNode)iter.next());

        Iterator otherIter = other.iterator();
        while(otherIter.hasNext())
        	iqlElement.addChild((IQLNode)otherIter.next());
	}
    
	/**
	 * Resolves the dotted path of one field access, one element per handlePathElement call after
	 * init has reset it. The current navigation lives in ctx and is read through getMappingStack.
	 * handlePathElement returns 0 after a normal step, -1 once the element has become a query
	 * parameter, and -2 when the element cannot be resolved.
	 */
	private static class IQLNavigationPathNavigator implements QueryUtilities.PathNavigator
	{
        private NavigationContext2 ctx;
        private String path;
        private Mapping currentMapping;
        private String fullPath;
        
        private MappingService m_ms;

        private IQLQuery iql;
        private boolean ignoreProblems;

        /**
         * Maps navigation full names, or variable names, to the Class to narrow to; the values
         * were already resolved by buildCastMap.
         */
        private Map castMap;
        private AbstractQuery query;
        
        public IQLNavigationPathNavigator(IQLQuery iql, MappingService ms, boolean ignoreProblems, Map castMap, AbstractQuery query)
        {
            m_ms = ms;
            
            this.iql = iql;
            this.ignoreProblems = ignoreProblems;
            this.castMap = castMap;
            this.query = query;
        }
        
        /**
         * Must be called before the first element of each path. It starts a fresh context at the
         * FROM base navigation and clears the accumulated prefix.
         */
        public void init(String fullPath)
        {
        	this.ctx = new NavigationContext2(iql);
            this.path = null;
            this.fullPath = fullPath;
        }

        public int handlePathElement(String pathElement, boolean isLast)
        {

        	// path accumulates the prefix seen so far, so for a.b.c the third call resolves the
        	// prefix a.b.c, not c alone.
        	if (path == null)
        		path = pathElement;
        	else
        		path = path + "." + pathElement;
        	
        	IQLNavigation parentStack = ctx.getMappingStack();
        	JDOQL2IQLFactory navFact = (JDOQL2IQLFactory)iql.getFactory();
	        // A non-null result means the factory already knows a navigation for this prefix; this
	        // selects the cast branch rather than the push branch further down.
	        IQLNavigation stack = navFact.resolveNavigation(path, true);

        	// A prefix that resolved to an unnamed navigation while the current one is named is
        	// fetched again under the current one's name.
        	if(stack != null && stack.getName() == null && parentStack.getName() != null)
        		stack = navFact.getNavigation(stack, parentStack.getName());
			// A variable name switches the current navigation to the variable's stored navigation
			// and narrows it by any cast given for that variable; the prefix lookup above is then
			// not used.
			IQLNavigation variableStack = navFact.lookupVariable(pathElement);
			if(variableStack != null)
			{
				ctx.setMappingStack(variableStack);
				onNavigate__Variable(ctx, pathElement);
				return 0;
			}
			
            IQLNavigation currentStack = ctx.getMappingStack();
            // While a parameter is on top, later elements leave the navigation unchanged. When the
            // top field is an AggregatedMapping, the element must match one of its attribute
            // mappings by field name and is pushed; a name that matches none gives -2.
            if (currentStack.size() > 0)
            {
            	IQLNavigationElement elem = currentStack.safePeek();
            	if(elem instanceof IQLParameter)
            		return 0;
                IQLField am = extractTOS(currentStack);
                if(am instanceof AggregatedMapping)
                {
                    AggregatedMapping aggM = (AggregatedMapping)am;
                    List attributes = aggM.getAttributeMappings();
                    Iterator iter = attributes.iterator();
                    while(iter.hasNext())
                    {
                        ValueMapping hfm = (ValueMapping)iter.next();
                        if(hfm.getFieldName().equals(pathElement))
                        {
                            currentMapping = hfm;
                            ctx.setMappingStack(navFact.getNavigation(ctx.getMappingStack(), currentMapping, true));
                            return 0;
                        }
                    }
                    return -2;
                }
            }

            // Reached only when the prefix is unknown and the element is a registered parameter. A
            // declared type that does not resolve throws IBO#3037, while an undeclared parameter
            // or a null query leaves the class null.
            if(stack == null && navFact.containsParameter(pathElement))
            {
            	Class clazz = null;
            	if(query != null)
            	{
            		QueryParameter params[] = query.getQueryParameters();
            		if(params != null)
            		{
            			for(int i=0;i<params.length;i++)
            			{
            				QueryParameter qp = params[i];
            				if(qp.getParameterName().equals(pathElement))
            				{
            					String typeName = qp.getParameterTypeName();
            					clazz = QueryUtilities.resolveJavaType(query, typeName);
            					if(clazz == null)
            						throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3037]", typeName);
            					break;
            				}
            			}
            				
            		}
            	}
            	IQLParameter param = new IQLParameter(pathElement, this.fullPath, clazz);
            	IQLNavigation nav = navFact.getNavigation(param);
            	ctx.setMappingStack(nav);
            	return -1;
            }

            Mapping m = null;
            try
            {
                // The element is looked up on the successor class of the current navigation, the
                // class the path has reached so far. Any exception becomes -2 when ignoreProblems
                // is set, and otherwise becomes IBO#3032 naming that class and the field.
                ClassMappingService cms = m_ms.getClassMapping(ctx.getMappingStack().getSuccessorClass());
                m = cms.getMappingForAttribute(pathElement);
            }
            catch(Exception e)
            {
                if(ignoreProblems)
                    return -2;
                
				throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3032]", " class=" + D.getClassName(ctx.getMappingStack().getSuccessorClass())
                    + "; field=" + pathElement);
            }
            currentMapping = m;

            // A known prefix that has a cast entry under its full name is replaced by the same
            // navigation narrowed to the cast class; a null cast class leaves the navigation
            // unchanged.
            if(stack != null && castMap.containsKey(stack.fullName()))
            {
            	Class successor = (Class)castMap.get(stack.fullName());
            	if(successor != null)
            	{
            		stack = navFact.getNavigation(stack, successor);
            		ctx.setMappingStack(stack);
            	}
            }
            else
            {
            	// Otherwise the mapping is pushed onto the current navigation. It is not pushed
            	// when the top already refers to the same field, either directly or through a
            	// variable's navigation, so the element is not added twice.
            	if(ctx.getMappingStack() != null && ctx.getMappingStack().size() != 0)
            	{
            		IQLField am = null;
	                IQLNavigationElement elem = ctx.getMappingStack().safePeek();
	                if(elem instanceof IQLFieldAccess)
	                	am = ((IQLFieldAccess)elem).getIQLField();
	                else if(elem instanceof IQLVariable)
	                {
	                	IQLNavigation nav = ((IQLVariable)elem).getNavigation();
	                	am = nav.peek().getIQLField();
	                }
                    
                    if(!am.equals(m))
                         ctx.setMappingStack(navFact.getNavigation(ctx.getMappingStack(), m, true));
                }
                else
                    ctx.setMappingStack(navFact.getNavigation(ctx.getMappingStack(), m, true));
            	
	            // After the push, a cast given for the new full name narrows the navigation in the
	            // same way.
	            IQLNavigation localStack = ctx.getMappingStack();
            	// check for cast
            	if(localStack != null && localStack.size() > 0 && castMap.containsKey(localStack.fullName()))
            	{
                	Class successor = (Class)castMap.get(localStack.fullName());
                	if(successor != null)
                	{
                		localStack = navFact.getNavigation(localStack, successor);
                		ctx.setMappingStack(localStack);
                	}
            		
            	}
            }
        
            return 0;
        }
		/**
		 * Returns the field of the top element only when that element is an IQLFieldAccess, and
		 * null otherwise, so the aggregated-mapping check is skipped for other element kinds.
		 */
		private IQLField extractTOS(IQLNavigation currentStack)
		{
			IQLNavigationElement elem = currentStack.safePeek();
			IQLField am = null;
			if(elem instanceof IQLFieldAccess)
				am = ((IQLFieldAccess)elem).getIQLField();
			return am;
		}

        public IQLNavigation getMappingStack()
        {
            if(ctx.getMappingStack() == null) {}
            return ctx.getMappingStack();
        }

        /**
         * Narrows the variable's navigation to its successor class, or to the cast class for the
         * variable name when that class is assignable to the successor class. For example, a
         * successor Base with a cast to Sub, where Sub extends Base, uses Sub, while a cast to an
         * unrelated class is ignored. An empty navigation is left as it is.
         */
        private void onNavigate__Variable(NavigationContext2 ctx, String variableName)
        {
            IQLNavigation stack = ctx.getMappingStack();
            if(stack.size() > 0)
            {
                Class c = stack.safePeek().getSuccessorClass();
                if(castMap.containsKey(variableName))
                {
                	Object o = castMap.get(variableName);
                	if(!(o instanceof Class)) {}
                	Class workC = (Class)castMap.get(variableName);
                	if(workC != null)
                        if(c.isAssignableFrom(workC))
                            c = workC;
                }
                if(c != null)
                {
                	stack = ctx.m_iql.getFactory().getNavigation(stack, c);
                	ctx.setMappingStack(stack);
                }
             }
        }
	}

	/**
	 * Builds the navigation that binds the variable name to a collection path. Elements before the
	 * last either set the starting navigation, when the element is the first resolvable one or a
	 * stored variable, or push a mapping. The last element creates an IQLVariable and stores it in
	 * the factory under the variable name. handlePathElement returns 0 in every case.
	 */
	private static class IQLVariableNavigator implements QueryUtilities.PathNavigator
	{
        private NavigationContext2 ctx;
        /**
         * True until an element has resolved to a known navigation, so only the first such element
         * replaces the starting navigation.
         */
        private boolean firstTurn;

        private String navPointName;
        private String name;
        private IQLQuery iql;
        private MappingService ms;
        private AbstractQuery query;
        
        public IQLVariableNavigator(IQLQuery iql, String name, MappingService ms, AbstractQuery query)
        {
        	this.iql = iql;
        	this.name = name;
        	this.ms = ms;
        	this.query = query;
        }
        
        public void init(String fullPath)
        {
            this.ctx = new NavigationContext2(iql);
            this.firstTurn = true;
            this.navPointName = null;
        }

        public int handlePathElement(String pathElement, boolean isLast)
        {
        	if(isLast)
        	{
        		navPointName = name;
        	}
        	else
        	{
	        	JDOQL2IQLFactory navFact = (JDOQL2IQLFactory)iql.getFactory();
	        	IQLNavigation stack = navFact.resolveNavigation(pathElement, true);
	        	// An unknown element that names a variable switches to that variable's stored
	        	// navigation. This check runs for every element but the last, unlike the firstTurn
	        	// branch.
	        	if(stack == null && navFact.containsVariable(pathElement))
	        	{
	        		stack = navFact.lookupVariable(pathElement);
	    			ctx.setMappingStack(stack);
	    			return 0;
	        	}
	        	
	        	if(stack != null && firstTurn)
	        	{
	        		firstTurn = false;
	        		ctx.setMappingStack(stack);
	        		return 0;
	        	}
        	}
        	
        	// Elements not handled above are looked up as attributes of the class reached so far;
        	// a null mapping leaves the navigation unchanged.
        	ClassMappingService cms = ms.getClassMapping(ctx.getMappingStack().getSuccessorClass());
        	Mapping m = cms.getMappingForAttribute(pathElement);
        	
        	if(name != null)
        	{
        		if(isLast)
        			navPointName = name;
        	}
        	
            if(m != null)
            {
            	String resolvedName = name;
            	if(ctx.getMappingStack().getName() == null && navPointName != null)
            		resolvedName = navPointName;
            	
            	JDOQL2IQLFactory navFact = (JDOQL2IQLFactory)iql.getFactory();
        		// The variable's declared type is resolved by name. An unresolvable type throws
        		// IBO#3037, while an undeclared name or a null query leaves the class null.
        		Class clazz = null;
        		if(query != null)
        		{
        			QueryVariable vars[] = query.getQueryVariables();
        			if(vars != null)
        			{
        				for(int i=0;i<vars.length;i++)
        				{
        					QueryVariable var = vars[i];
        					if(var.getVariableName().equals(resolvedName))
        					{
        						String typeName = var.getVariableTypeName();
		            			clazz = QueryUtilities.resolveJavaType(query, typeName);
		            			if(clazz == null)
		            				throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3037]", typeName);
		            			break;
        					}
        				}
        			}
        		}
            	// Only the last element creates the variable. Its navigation is stored under the
            	// variable name, and setFullNavigation receives what lookupVariable returns for
            	// that name afterwards.
            	if(isLast)
            	{
            		IQLNavigation nav = navFact.getNavigation(ctx.getMappingStack(), m, resolvedName);
            		IQLVariable var = new IQLVariable(name, nav, clazz);
            		ctx.setMappingStack(navFact.getNavigation(var));
            		navFact.storeVariable(name, ctx.getMappingStack());
            		
            		var.setFullNavigation(navFact.lookupVariable(name));
            	}
            	else
            		ctx.setMappingStack(navFact.getNavigation(ctx.getMappingStack(), m, true));
            }
            
            return 0;
        }

        public IQLNavigation getMappingStack()
        {
            return ctx.getMappingStack();
        }
	}
	
    /**
     * Holds the navigation that one path walk has reached; init starts it at the FROM part's base
     * navigation, so every walk begins from the same point.
     */
    private static class NavigationContext2
    {
        public NavigationContext2(IQLQuery iql)
        {
        	// m_iql is assigned before init because init reads the FROM part through it.
        	m_iql = iql;
        	init();
        }
        
        private IQLQuery m_iql;
        
        private IQLNavigation m_mapStack;
        
        private void init()
        {
        	m_mapStack = m_iql.getFromPart().getBaseNavigation();
        }
        
        public void setMappingStack(IQLNavigation value)
        {
            m_mapStack = value;
        }
        
        public IQLNavigation getMappingStack()
        {
        	return m_mapStack;
        }
    }
    	
}
