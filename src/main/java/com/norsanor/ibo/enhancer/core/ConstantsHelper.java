package com.norsanor.ibo.enhancer.core;

/**
 * This class is a helper for accessing java.lang.Class-Objects
 * with Class.forName() from the static-initialize-block of the 
 * Constants-class. The lookup transforms the checked Exception
 * into an Error so the Constants-usage remains simple.
 */
class ConstantsHelper {
  
  /**
   * Caches filled by the Constants initializers; package-private so that interface can assign
   * them.
   */
  static Class stateManagerClass;
  static Class persistenceCapableClass;
  static Class detachableClass;
  static Class jdoImplHelperClass;
  static Class jdoPermissionClass;
  static Class objectIdFieldManagerClass;
  

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
