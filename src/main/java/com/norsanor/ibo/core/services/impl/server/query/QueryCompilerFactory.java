/*
 * Creates query compilers by identifier. A static map ties each identifier to a class name, and
 * each call instantiates that class reflectively, initialises it with the naming service and
 * returns it. Callers therefore get a new compiler on every call, and the method is synchronized
 * on the class.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.NamingService;

import java.util.HashMap;
import java.util.Map;

public class QueryCompilerFactory
{
  /**
   * Identifier for compiler for SQL query language.
   */
  public static final String SQL_92 = "sql_92";

  /**
   * Identifier for compiler for JDOQL query language.
   */
  public static final String JDOQL_1_0 = "jdoql_1_0";
  /**
   * Identifier for compiler for JDOQL query language.
   */
  public static final String JDOQL_1_0_SIMPLE = "jdoql_1_0_simple";

  /**
   * Static method for getting query compilers.
   */
  public static synchronized QueryCompiler getQueryCompiler(
      String id, NamingService ns)
  {
    // An identifier that is not in the map fails with runtime error IBO#3034, and the message
    // names the identifier.
    String qcClassName = (String)queryCompilers.get( id );
    if ( qcClassName == null )
    {
      throw ExceptionManager.createRuntimeException( "IBO.QUERY", "[IBO#3034]",
          new StringBuffer(" compilerId=").append(id).toString() );
    }
    
    QueryCompiler qc = null;
    
    try
    {
      qc = (QueryCompiler)JDOUtilities.newInstance( null, null, qcClassName );
      qc.init(ns);
    }
    catch (Exception e)
    {
      // Any failure while creating or initialising the compiler is wrapped under the same error
      // code with the class name. This includes a class that does not implement QueryCompiler.
      throw ExceptionManager.createRuntimeException(
          "IBO.QUERY", "[IBO#3034]", e, qcClassName );
    }
    
    return qc;
  }

  private static final Map queryCompilers = new HashMap();

  /**
   * Three identifiers are registered here, and adding a compiler means adding an entry to this
   * block.
   */
  static
  {
    queryCompilers.put(JDOQL_1_0_SIMPLE, "com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQL2IQLCompiler2");
    queryCompilers.put(JDOQL_1_0, "com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQL2IQLCompiler");
    queryCompilers.put(SQL_92, "com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLCompiler");
  }

  
  private QueryCompilerFactory()
  {}
  
}
