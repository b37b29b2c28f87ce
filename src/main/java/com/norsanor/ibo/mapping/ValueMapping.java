/*
 * A datastore mapping and converter that also reads a field's datastore value from an instance
 * through its instance manager.
 */
package com.norsanor.ibo.mapping;

import com.norsanor.ibo.state.InstanceManager;

import javax.jdo.spi.PersistenceCapable;

public interface ValueMapping extends DatastoreMapping, ValueConverter
{
  Object getValueForDataStore(PersistenceCapable pc, InstanceManager im);
}
