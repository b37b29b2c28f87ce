/*
 * Contract to lease, release and close a resource; lease and release return ints.
 */
package com.norsanor.ibo.core.services.impl.server.rm;

public interface CloseableResource
{
	public int leaseResource();

	public int releaseResource();

	public void closeResource() throws Exception;
}
