/*
 * A service that finds class mappings by instance, class or object id, accepts new ones, and lists
 * the registered classes. Lookups may throw JDODataStoreException.
 */
package com.norsanor.ibo.mapping;

import com.norsanor.ibo.core.services.Service;

import javax.jdo.JDODataStoreException;
import javax.jdo.spi.PersistenceCapable;

public interface MappingService extends Service
{
  ClassMappingService getClassMapping(PersistenceCapable pc) throws JDODataStoreException;

  ClassMappingService getClassMapping(Class cls) throws JDODataStoreException;

  ClassMappingService getClassMappingForObjectId(Object oid) throws JDODataStoreException;

  void addClassMapping(ClassMappingService classMapping) throws JDODataStoreException;

  Class[] getRegisteredClasses();
}
