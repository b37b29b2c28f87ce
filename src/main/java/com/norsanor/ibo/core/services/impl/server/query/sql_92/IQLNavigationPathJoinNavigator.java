/*
 * Walks navigation stacks for the SQL compiler, using the mapping at the top of each stack to
 * decide whether a join is needed and to record the nav point reached for later WHERE processing.
 * init3 must run first: it creates a fresh NavigationContext that starts at the query's base
 * navigation. Each handleStack call then overwrites the context's mapping stack and nav point, so
 * the context carries state from one stack to the next. Value mappings move the context to their
 * owning navigation and aggregated mappings to their base stack. Reference mappings hand the
 * context to the parent compiler's createJoinIfNeeded, parameter tops are skipped, and anything
 * else throws.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.ValueMapping;
import com.norsanor.ibo.mapping.jdbc.impl.AggregatedMapping;

import java.util.Map;

/**
 * path-navigator for <code>JOIN</code> processing along a navigation path:
 * <ul>
 *  <li>check for join creation
 *  <li>create the necessary <code>SQLNavPoints</code> for post <code>WHERE</code> processing
 * </ul>
 */
class IQLNavigationPathJoinNavigator implements QueryUtilities.PathNavigator3 
{
  /**
   * Shared walk state; it stays null until init3 runs, so handleStack must not be called before
   * init3.
   */
  private NavigationContext ctx;
  private IntermediateQuery intermediateQuery;
  /**
   * Keyed by a navigation path's full name; only its keys are consulted, through containsKey, and
   * it may be null.
   */
  private Map castMap;
  /**
   * Compiler that decides on and builds the joins for reference navigations.
   */
  private IQL2SQLCompiler parent;
  
  /**
   * intra package constructor
   * @param intermediateQuery defines the current navigation context
   * @param castMap defines navigation mapping cast's using the <code>path fullName</code>
   * @param parent the compiler creating the joins
   */
  public IQLNavigationPathJoinNavigator(
      IntermediateQuery intermediateQuery,
      Map castMap, 
      IQL2SQLCompiler parent)
  {
    this.intermediateQuery = intermediateQuery;
    this.castMap = castMap;
    this.parent = parent;
  }
  
   public void init3() 
   {
     // Resets the walk so nothing from an earlier walk survives: the new context starts at the
     // query's base navigation and its join-key nav point.
     ctx = new NavigationContext(intermediateQuery);
   }
   
   public void handleStack(IQLNavigation stack)
   {
     // The stack is stored before its top is inspected, so even a parameter top, which returns
     // early, leaves the context on this stack.
     ctx.setMappingStack(stack);
     Mapping m = null;
     IQLNavigationElement elem = stack.safePeek();
     if (elem instanceof IQLFieldAccess)
     {
         m =  (Mapping) ((IQLFieldAccess)elem).getIQLField();
     }
     else if (elem instanceof IQLVariable)
     {
         // For a variable, the mapping comes from the top of the variable's own navigation, not
         // from the stack being walked.
         IQLNavigation nav = ((IQLVariable)elem).getNavigation();
         m =   (Mapping) nav.peek().getIQLField();
     }
     else if (elem instanceof IQLParameter)
     {
         // Parameters carry no mapping, so no join and no nav point are produced for them.
         return;
     } 
     else
     {
         // This is only logged; m stays null and falls through to onNavigate__Error, which throws
         // the unknown-mapping exception.
         System.err.println("unexpected TOS in IQLNavigationPathJoinNavigator#handleStack " + (elem == null ? null : elem.getClass()));
     }
     
     // ValueMapping is tested before AggregatedMapping and ReferenceMapping, so a mapping that is
     // an instance of more than one of these takes the first matching branch.
     if (m instanceof ValueMapping)
     {
         onNavigate__Value(ctx);
     }
     else if (m instanceof AggregatedMapping)
     {
         onNavigate__Aggregated(ctx);
     }     
     else if (m instanceof ReferenceMapping)
     {
         onNavigate__Reference(ctx, m);
     }     
     else 
     {
         onNavigate__Error(m);
     }
   }
  
   /**
    * Always throws [IBO#3017]; the message names the mapping class when there is one.
    */
   private void onNavigate__Error(Mapping m)
  {
    if (m != null)
    throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3017]", "mapping=" + m.getClass().getName() );
    else
    throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3017]", "unknown mapping");
  }
  
    private void onNavigate__Reference(
    NavigationContext ctx, Mapping m)
    {
      // The previous nav point is kept only when its stack has the same name as the current stack,
      // with two null names counting as the same; otherwise the context's nav point becomes null.
      ctx.setCurrentNavPoint(ensureUniqueNavPoint(ctx.getMappingStack(), ctx.getCurrentNavPoint()));

      handleSuccessorCMS(ctx, m);
      // A nav point whose stack is not equal to the current stack is dropped even when the names
      // match, so createJoinIfNeeded sees either a nav point for exactly this stack or null.
      if (ctx.getCurrentNavPoint() != null && !ctx.getCurrentNavPoint().getMappingStack().equals(ctx.getMappingStack()))
        ctx.setCurrentNavPoint(null);

      parent.createJoinIfNeeded(ctx);
      
      // intermediate navigation point for order by processing
      intermediateQuery.getSQLNavigationFactory().getNavPoint(ctx.getMappingStack(), m.getSuccessorClass(), false);      
      
    }
    
    /**
     * Returns true only when the stack's full name is a cast key and the mapping's successor class
     * is the same class as, or a superclass of, the stack's successor class; for example, Object
     * against String gives true.
     */
    private boolean handleSuccessorCMS(
    NavigationContext ctx, Mapping am) 
    {
      if (ctx.getMappingStack() != null)
      {
        String fullName = ctx.getMappingStack().fullName();
        if (castMap != null && castMap.containsKey(fullName))
        {
          Class successorClass = am.getSuccessorClass();
          Class workClass = ctx.getMappingStack().getSuccessorClass();
          if (
              (successorClass != null && workClass != null) 
              && (successorClass.isAssignableFrom(workClass))
              )
          {
            return true;
          }
        }
      }
      
      return false;
    }

  private void onNavigate__Value(NavigationContext ctx
      ) 
  {
    // Values need no join of their own: the context moves to the nav point of the join key for the
    // navigation returned by pop, using that navigation's allow-null flag.
    IQL2SQLNavigationFactory fact = intermediateQuery.getSQLNavigationFactory();
    IQLNavigation nav = ctx.getMappingStack().pop();
    ctx.setCurrentNavPoint(fact.getNavPoint(fact.getJoinKey(nav, nav.isAllowNull()), true));
  }

  private void onNavigate__Aggregated(NavigationContext ctx
    ) 
    {
      // Aggregated fields resolve against the base stack the navigation factory derives from the
      // current stack; the nav point for that stack and its successor class becomes current.
      IQLNavigation nav = 
        intermediateQuery.getSQLNavigationFactory().getBaseStack(ctx.getMappingStack());
      IQLNavPoint np = intermediateQuery.getSQLNavigationFactory().getNavPoint(nav, nav.getSuccessorClass(), false);
      ctx.setCurrentNavPoint(np);
    }
 
 
  // drops the current nav point if its path name differs from the given stack's name
  private IQLNavPoint ensureUniqueNavPoint(IQLNavigation mapStack,
      IQLNavPoint currentNav) 
  {
    // Outcomes: null and null keep the nav point, null and non-null drop it, equal strings keep
    // it, different strings drop it; for example, names "a.b" and "a.c" return null.
    if (currentNav != null)
    {
      IQLNavigation tmpStack = currentNav.getMappingStack();
      String name1 = tmpStack.getName();
      String name2 = mapStack.getName();
      if (name1 == null)
      {
        if (name2 != null)
          currentNav = null;
      }
      else
      {
        if (name2 == null)
        {
          if (name1 != null)
            currentNav = null;
        }
        else
        {
          if (!name1.equals(name2))
            currentNav = null;
        }
      }
    }
    return currentNav;
  }
  
}
