/*
 * A service whose single job is to hand out a DataStoreService.
 */
package com.norsanor.ibo.core.services;

public interface DataStoreManagerService extends Service {
	public DataStoreService getDataStore();
}
