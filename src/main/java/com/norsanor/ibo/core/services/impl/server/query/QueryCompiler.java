/*
 * Base compiler contract: implementations receive the naming service through init.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.ibo.core.services.NamingService;

public interface QueryCompiler
{

  public void init( NamingService ns );

}
