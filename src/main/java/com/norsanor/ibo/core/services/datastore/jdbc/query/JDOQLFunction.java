package com.norsanor.ibo.core.services.datastore.jdbc.query;

import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;

import java.util.List;

/**
 * JDOQL function interface.
 *
 */
public interface JDOQLFunction {
  /**
   * Return the function name.
   *
   * @return a string representing the function name.
   */
  String getName();

  /**
   * This implies that the left side of the condition is a column or so.
   *
   * @param fm filter mananger.
   * @param cms class mapping service.
   * @param leftTerm resolved column name or exspassion.
   * @param args the arguments list.
   * @param navPoint navigation point.
   * @return the result of the execution.
   */
  JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm, final ClassMappingService cms,
      final String leftTerm, final IQLNavPoint navPoint, final List args);

  /**
   * This implies that the left side of the condition is a column or so.
   *
   * @param fm filter mananger.
   * @param cms class mapping service.
   * @param m mapping.
   * @param args the arguments list.
   * @param navPoint navigation point.
   * @return the result of the execution.
   */
  JDOQLFunctionResult prepareFunction(final JDOQLFilterManager fm, final ClassMappingService cms,
      final Mapping m, final IQLNavPoint navPoint, final List args);
}
