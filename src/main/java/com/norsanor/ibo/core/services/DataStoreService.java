/*
 * Contract for writing PersistenceCapable objects to a data store and reading them back by key, by
 * query or by loading fields, plus an execution lock flag that can be set and read.
 */
package com.norsanor.ibo.core.services;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;

import javax.jdo.JDODataStoreException;
import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;

public interface DataStoreService extends Service {
	public void setExecutionLock(boolean executionLock);
	public boolean getExecutionLock();
	
	/**
	 * Write and load operations report datastore failures as JDODataStoreException, while
	 * findByQuery declares the broader JDOException.
	 */
	public void store(PersistenceCapable pc) throws JDODataStoreException;
	public void create(PersistenceCapable pc) throws JDODataStoreException;
	public void remove(PersistenceCapable pc) throws JDODataStoreException;
	public void executeUpdate(PersistenceCapable pc) throws JDODataStoreException;
	public PersistenceCapable findById(Object key,IQLSelectPart select) throws JDODataStoreException;
	public Object findByQuery(String tableName,Object queryObject) throws JDOException;
	public PersistenceCapable loadFields(PersistenceCapable pc,IQLSelectPart select) throws JDODataStoreException;
}
