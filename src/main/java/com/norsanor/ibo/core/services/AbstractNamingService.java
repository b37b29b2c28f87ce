/*
 * Resolves named services through a chain of naming services, each bound to one integer context
 * and linked to a parent delegate. A lookup checks the subclass's service map first. It then
 * checks a class registry, shared by all instances and keyed by context, and creates, initialises
 * and registers an instance on demand; failing both, it passes the request up to the delegate.
 * Registration is stored by the instance whose context matches, walking up the chain. Parents
 * track their children, and close refuses to run while any child is still open.
 */
package com.norsanor.ibo.core.services;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.JDOUtilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.transaction.xa.Xid;

public abstract class AbstractNamingService implements NamingService {
	/**
	 * Naming services that passed this one as their delegate; entries are added by a child's
	 * constructor and removed by its close. Membership is by identity because equals and hashCode
	 * are final and identity-based.
	 */
	private Set children= Collections.synchronizedSet(new HashSet());
	/**
	 * Parent in the chain; null at the top, when the constructor received a delegate of another
	 * type, and after close.
	 */
	private AbstractNamingService delegate= null;
	private Integer context= null;
	/**
	 * Context Integer to a map of service name to implementation class, shared across every
	 * instance and guarded by its own monitor.
	 */
	private static Map serviceClasses= new HashMap();
	
	/**
	 * Callers lock the returned map, so the same map object must come back each time for the same
	 * scope.
	 */
	protected abstract Map getServiceMap();
	
	protected AbstractNamingService(int context,NamingService delegate) {
		this.context= new Integer(context);
		// A delegate that is not an AbstractNamingService is neither stored nor told about this
		// child, so lookups and registrations never reach it.
		if (delegate!=null && delegate instanceof AbstractNamingService) {
			this.delegate= (AbstractNamingService)delegate;
			((AbstractNamingService)delegate).addChild(this);
		}		
	}

	/**
	 * Stores the service only when the context matches this instance; otherwise it forwards up the
	 * chain and throws IBO#1050 once the chain ends. A second registration under the same name
	 * replaces the first.
	 */
	public void registerService(int context, String name, Service s) {
		if (this.context.intValue()==context) {
			if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + ".registerService, context=" + this.context + ", name=" + name);
			Map serviceMap= getServiceMap();
			synchronized (serviceMap) {
				serviceMap.put(name,s);				
			}
		} else {
			if (delegate==null) {
				throw ExceptionManager.createRuntimeException("IBO.CORE","[IBO#1050]",
					"no naming service found for context=" + context);
			}				
			delegate.registerService(context,name,s);
		}			
	}

	/**
	 * Writes into the static registry whichever instance is called; the context argument selects
	 * the inner map, which is created on first use.
	 */
	public void registerServiceClass(int context, String name, Class serviceClass) {
		if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + ".registerServiceClass, context=" + this.context + ", name" + name);
		synchronized (serviceClasses) {
			Integer contextKey= new Integer(context);
			Map serviceClassMap= (Map)serviceClasses.get(contextKey);
			if (serviceClassMap==null) {
				serviceClassMap= new HashMap();
				serviceClasses.put(contextKey, serviceClassMap);
			}
			serviceClassMap.put(name,serviceClass);
		}
	}

	/**
	 * Locks the service map, then briefly the class registry. On a miss it creates the registered
	 * class for this instance's context only, so the next call is served from the map.
	 */
	public Service getService(String name) {
		if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + ".getService, context=" + context + ", name=" + name);
		Map serviceMap= getServiceMap();
		Service s= null;
		
		synchronized (serviceMap) {
			s= (Service)serviceMap.get(name);
			if (s!=null) {
				if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + ".getService, returning " + s);
				return s;
			}
			
			Map serviceClassMap;
			synchronized (serviceClasses) {
				serviceClassMap= (Map)serviceClasses.get(context);
			}
			if (serviceClassMap!=null) {
				Class srvClass;
				synchronized (serviceClasses) {
					srvClass= (Class)serviceClassMap.get(name);
				}
				if (srvClass!=null) {
					s= (Service)JDOUtilities.newInstance(srvClass);
					// The new service resolves its peers through this naming service, so lookups
					// it makes start at this level.
					s.init(this);
					// The context matches here, so the instance goes into this map under the lock
					// already held.
					registerService(context, name, s);
					return s;
				}
			}
		}		
		// Example: a client-level lookup of MANAGER_MAPPING misses the client map and registry,
		// then is answered by the factory level, which registers it in its constructor. At the top
		// of the chain it throws IBO#1052 instead.
		if (delegate==null) {
			throw ExceptionManager.createRuntimeException("IBO.CORE","[IBO#1052]",
				"service is not registered: " + name);
		} else {		
			return delegate.getService(name);
		}
	}

	/**
	 * Affects only this level's services, not the delegate or children; a failing service is
	 * skipped, so the rest still run.
	 */
	public void releaseAllResources() {
		if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + ".releaseAllResources, context=" + context);
		Map serviceMap= getServiceMap();				
		synchronized (serviceMap) {
			for (Iterator it=serviceMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry= (Map.Entry)it.next();
				Service s= (Service)entry.getValue();				
				if (D.debugIBO_NAMING) D.error("IBO.NAMING",this + ": releasing resources for " + entry.getKey());
				try {
					s.releaseAllResources();
				} catch (Exception e) {
					if (D.debugIBO_NAMING) D.error("IBO.NAMING", this + ".releaseAllResources: exception occured during releaseAllResources",e);
				}
			}		
		}
	}

	public void close() {
		if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + ".close: closing NamingService, context=" + context);
		// Throws IBO#1051 before any service is touched, so children must be closed first.
		if (children.size()>0) {
			throw ExceptionManager.createRuntimeException("IBO.NAMING","[IBO#1051]",
				"there are still active children, context=" + context);
		}
		Map serviceMap= getServiceMap();
		synchronized (serviceMap) {
			for (Iterator it=serviceMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry= (Map.Entry)it.next();
				Service s= (Service)entry.getValue();				
				if (D.debugIBO_NAMING) D.error("IBO.NAMING",this + ": closing " + entry.getKey());
				try {
					s.close();
				} catch (Exception e) {
					if (D.debugIBO_NAMING) D.error("IBO.NAMING", this + ".close: exception occured during close",e);
				}
			}		
			serviceMap.clear();
		
			// Detaching from the delegate lets the parent's own close succeed once all its
			// children have done this.
			if (delegate!=null) delegate.removeChild(this);
			delegate= null;
		}
	}
	
	/**
	 * Default for contexts without a persistence manager or transaction id; ClientNamingService
	 * overrides both.
	 */
	public PersistenceManager getPersistenceManager() {
		throw ExceptionManager.createRuntimeException("IBO.CORE","[IBO#1052]",
			"operation not allowed for context=" + context);
	}
	
	public Xid getXid() {
		throw ExceptionManager.createRuntimeException("IBO.CORE","[IBO#1052]",
			"operation not allowed for context=" + context);
	}

	public final boolean equals(Object arg0) {
		return super.equals(arg0);
	}
	
	public final int hashCode() {
		return super.hashCode();
	}
	
	private void addChild(NamingService ns) {
		if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + ".addChild: context=" + context);
		children.add(ns);
	}
	
	private void removeChild(NamingService ns) {
		if (D.debugIBO_NAMING) D.debug("IBO.NAMING",this + ".removeChild: context=" + context);
		children.remove(ns);
	}

	/**
	 * The view is read-only but live, so it reflects later adds and removes.
	 */
	protected Set getChildren() { return Collections.unmodifiableSet(children); }
	protected AbstractNamingService getDelegate() { return delegate; }
}
