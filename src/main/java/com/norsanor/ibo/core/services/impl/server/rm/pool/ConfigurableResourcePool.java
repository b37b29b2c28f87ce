/*
 * ResourcePool that also exposes transactional and non-transactional pool configurations and
 * accepts a new one.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool;

import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.ResourcePool;

public interface ConfigurableResourcePool extends ResourcePool
{
	public IntelliBOPoolConfiguration getTransactionalConfiguration();

	public IntelliBOPoolConfiguration getNonTransactionalConfiguration();

	/**
	 * InternalIBOJDBCPoolHandler throws here before init has built its pool.
	 */
	public void setPoolConfiguration(IntelliBOPoolConfiguration config) throws Exception;
}
