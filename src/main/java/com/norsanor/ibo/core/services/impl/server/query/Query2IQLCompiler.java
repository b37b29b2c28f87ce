/*
 * Compiler contract that turns a query object, given a context, into an IQLQuery.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

public interface Query2IQLCompiler extends QueryCompiler
{
  /**
   * Compile a query.
   */
  public IQLQuery compile( Object query, Object context );
}
