/*
 * Shared constants for the enhancer steps: the JDO method-name prefix, the binary names of several
 * javax.jdo.spi types, and Class objects for some of those types. Each Class constant first checks
 * the matching static field in ConstantsHelper and, if it is null, loads the class through
 * ConstantsHelper.classForName and stores it there. A ClassNotFoundException becomes
 * NoClassDefFoundError, so initializing this interface fails when the JDO API is not on the class
 * path. The _NAME strings let steps refer to types by name without loading them.
 */
package com.norsanor.ibo.enhancer.core;

/**
 * In this interface we desribe all the constants which are necessary for
 * all enhancering steps.
 */
public interface Constants {

  public String JDO_METHOD_PREFIX = "jdo";
 
  /**
   * The assignment inside the conditional both caches the loaded class in ConstantsHelper and
   * yields it as this field's value.
   */
  final static Class CLASS_StateManager = ConstantsHelper.stateManagerClass == null ? (ConstantsHelper.stateManagerClass = ConstantsHelper
      .classForName("javax.jdo.spi.StateManager")) : ConstantsHelper.stateManagerClass;

  final static String CLASS_StateManager_NAME = "javax.jdo.spi.StateManager";

  final static Class CLASS_PersistenceCapable = ConstantsHelper.persistenceCapableClass == null ? (ConstantsHelper.persistenceCapableClass = ConstantsHelper
      .classForName("javax.jdo.spi.PersistenceCapable")) : ConstantsHelper.persistenceCapableClass;

  final static Class CLASS_Detachable = ConstantsHelper.detachableClass == null ? (ConstantsHelper.detachableClass = ConstantsHelper
      .classForName("javax.jdo.spi.Detachable")) : ConstantsHelper.detachableClass;

  final static Class CLASS_JDOImplHelper = ConstantsHelper.jdoImplHelperClass == null ? (ConstantsHelper.jdoImplHelperClass = ConstantsHelper
      .classForName("javax.jdo.spi.JDOImplHelper")) : ConstantsHelper.jdoImplHelperClass;

  final static Class CLASS_JDOPermission = ConstantsHelper.jdoPermissionClass == null ? (ConstantsHelper.jdoPermissionClass = ConstantsHelper
      .classForName("javax.jdo.spi.JDOPermission")) : ConstantsHelper.jdoPermissionClass;

  final static String CLASS_JDOPermission_NAME = "javax.jdo.spi.JDOPermission";

  /**
   * Nested interfaces need their '$' binary name for Class.forName, not the dotted source name.
   */
  final static Class CLASS_PC_ObjectIdFieldManager = ConstantsHelper.objectIdFieldManagerClass == null ? (ConstantsHelper.objectIdFieldManagerClass = ConstantsHelper
      .classForName("javax.jdo.spi.PersistenceCapable$ObjectIdFieldManager")) : ConstantsHelper.objectIdFieldManagerClass;

  final static String CLASS_PC_ObjectIdFieldManager_NAME = "javax.jdo.spi.PersistenceCapable$ObjectIdFieldManager";

  final static String CLASS_PC_ObjectIdFieldConsumer_NAME = "javax.jdo.spi.PersistenceCapable$ObjectIdFieldConsumer";

  final static String CLASS_PC_ObjectIdFieldSupplier_NAME = "javax.jdo.spi.PersistenceCapable$ObjectIdFieldSupplier";
}
