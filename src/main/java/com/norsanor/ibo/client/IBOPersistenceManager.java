/*
 * Extends the JDO PersistenceManager with lifecycle calls (init with a client system, resource
 * release, destroy), object invalidation, class registration and access to its client system and
 * configuration.
 */
package com.norsanor.ibo.client;

import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ClientSystem;

import javax.jdo.PersistenceManager;

public interface IBOPersistenceManager
    extends PersistenceManager
{
  void invalidate(Object pPersistentObject);

  ClientSystem getClientSystem();

  ConfigurationService getConfigurationService();

  void init(ClientSystem pClientSystemRt);

  void releaseAllResources();

  void destroy();
  
  void registerClass(Class pClass);
}
