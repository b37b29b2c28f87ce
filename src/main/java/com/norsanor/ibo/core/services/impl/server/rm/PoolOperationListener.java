/*
 * Callback notified with a PoolOperationEvent when a connection is closed.
 */
package com.norsanor.ibo.core.services.impl.server.rm;

public interface PoolOperationListener
{
	public void connectionClosed(PoolOperationEvent event);
}
