/*
 * Creates, initialises and tracks the JDO queries and extents for one service instance. init
 * fetches the configuration and cache services from the naming service, and it must run before the
 * factory methods: most of them read config.getQueryConfiguration(), and each query they return
 * gets init(ns). Most JDOQL creation goes through newQuery0, which builds a JDOQLQueryImpl through
 * QueryFactory and registers it in the shared queries map. getExtend wraps an unregistered query
 * in a DefaultExtent and registers the extent instead. close and releaseAllResources both run
 * __internal_closeQueries, which closes every tracked ExtQuery or DefaultExtent still open and
 * then empties the map.
 */
package com.norsanor.ibo.core.services.impl.server.query;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.QueryService;
import com.norsanor.ibo.core.services.datastore.jdbc.query.ExtQuery;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryFactory;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.DefaultExtent;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.DeleteObjectQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.DirectSQLQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.ResultSetQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.SQLQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.UpdateObjectQueryImpl;
import com.norsanor.ibo.exception.LockException;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.WeakHashMap;

import javax.jdo.Extent;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

public class QueryServiceImpl
	implements QueryService
{

    /**
     * Each entry is keyed by the registered query or extent itself and holds it as its value, so
     * the map keeps a strong reference to every key. Entries stay until closing clears them.
     */
    private WeakHashMap queries;
    private ConfigurationService config;
    private CacheService cacheService;
    private NamingService ns;

    public QueryServiceImpl()
    {
        queries = new WeakHashMap();
    }

    /**
     * Walks the registered values and calls closeAll on each ExtQuery or DefaultExtent that is not
     * yet closed, with a warning when IBO.QUERY debugging is on. Values of any other type are not
     * closed, but the final clear still drops them. A null map makes the call a no-op.
     */
    public void __internal_closeQueries()
    {
        if(queries == null)
            return;
        for(Iterator i = queries.values().iterator(); i.hasNext();)
        {
            Object q = i.next();
            if(((q instanceof ExtQuery)))
            {
                ExtQuery xtq = (ExtQuery)q;
                if(!xtq.isClosed())
                {
                    if(D.debugIBO_QUERY)
                        D.warn("IBO.QUERY", (new StringBuffer()).append(this).append(".close: query was not closed, q = ").append(xtq).toString());
                    xtq.closeAll();
                }
                // An ExtQuery is handled here and is never also tested as a DefaultExtent.
                continue;
            }
            if((q instanceof DefaultExtent))
            {
                DefaultExtent defxt = (DefaultExtent)q;
                if(!defxt.isClosed())
                {
                    if(D.debugIBO_QUERY)
                        D.warn("IBO.QUERY", (new StringBuffer()).append(this).append("close: extent not closed, q=").append(defxt).toString());
                    defxt.closeAll();
                }
            }
        }

        // Clearing after the loop, instead of removing inside it, keeps the map unchanged while
        // its values iterator is in use.
        queries.clear();
    }

    /**
	 * @see com.norsanor.ibo.core.services.QueryService#close()
	 */
    public void close()
    {
        if(D.debugIBO_QUERY)
            D.warn("IBO.QUERY", (new StringBuffer()).append(this).append("close: closing open queries").toString());
        // The only difference from releaseAllResources is this debug message.
        __internal_closeQueries();
    }

    public void releaseAllResources()
    {
        __internal_closeQueries();
    }

    /**
     * Looks up the services under the keys "MANAGER_CONFIG" and "SERVICE_CACHE". A lookup that
     * returns another type fails here with ClassCastException.
     */
    public void init(NamingService namingService)
    {
        config = (ConfigurationService)namingService.getService("MANAGER_CONFIG");
        cacheService = (CacheService)namingService.getService("SERVICE_CACHE");
        ns = namingService;
    }

	/**
	 * @see com.norsanor.ibo.core.services.QueryService#newQuery()
	 */
    public Query newQuery()
    {
        // The query has no candidate class and no filter, and it is registered so that close
        // reaches it.
        return newQuery0(null, null, true);
    }

    /**
	 * @see com.norsanor.ibo.core.services.QueryService#newQuery(java.lang.String, java.lang.Object)
	 */
	public Query newQuery(String language, Object query) {
		
		// Each known language string selects an implementation type. A supplied object of that
		// type is reused, and a null one is replaced by a fresh instance from QueryFactory;
		// init(ns) runs either way. A supplied object of a different type throws
		// ClassCastException, and a null language throws NullPointerException at equals.
		Query q;

        // Example: language "com.norsanor.ibo.query.SQL" with a null query takes the SQL branch
        // below, which builds an SQLQueryImpl from the query configuration, calls init(ns) and
        // registers it.
        if(language.equals("javax.jdo.query.JDOQL"))
        {
            com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLQueryImpl queryImpl = (com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLQueryImpl)query;
            if(queryImpl == null)
                queryImpl = (com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLQueryImpl)QueryFactory.newJDOQLQuery(config.getQueryConfiguration());
            queryImpl.init(ns);
            q = queryImpl;
        } else
        if(language.equals("com.norsanor.ibo.query.SQL"))
        {
            SQLQueryImpl queryImpl = (SQLQueryImpl)query;
            if(queryImpl == null)
                queryImpl = (SQLQueryImpl)QueryFactory.newSQLQuery(config.getQueryConfiguration());
            queryImpl.init(ns);
            q = queryImpl;
        } else
        if(language.equals("com.norsanor.ibo.query.RESULT_SET"))
        {
            ResultSetQueryImpl queryImpl = (ResultSetQueryImpl)query;
            if(queryImpl == null)
                queryImpl = (ResultSetQueryImpl)QueryFactory.newResultSetQuery(config.getQueryConfiguration());
            queryImpl.init(ns);
            q = queryImpl;
        } else
        if(language.equals("com.norsanor.ibo.query.DELETE_OBJECT"))
        {
            DeleteObjectQueryImpl queryImpl = (DeleteObjectQueryImpl)query;
            if(queryImpl == null)
                queryImpl = (DeleteObjectQueryImpl)QueryFactory.newDeleteObjectQuery(config.getQueryConfiguration());
            queryImpl.init(ns);
            q = queryImpl;
        } else
        if(language.equals("com.norsanor.ibo.query.UPDATE_OBJECT"))
        {
            UpdateObjectQueryImpl queryImpl = (UpdateObjectQueryImpl)query;
            if(queryImpl == null)
                queryImpl = (UpdateObjectQueryImpl)QueryFactory.newUpdateObjectQuery(config.getQueryConfiguration());
            queryImpl.init(ns);
            q = queryImpl;
        } else
        if(language.equals("com.norsanor.ibo.query.DIRECT_SQL"))
        {
            DirectSQLQueryImpl queryImpl = (DirectSQLQueryImpl)query;
            if(queryImpl == null)
                queryImpl = (DirectSQLQueryImpl)QueryFactory.newDirectSQLQuery(config.getQueryConfiguration());
            queryImpl.init(ns);
            q = queryImpl;
		} else
			if(query instanceof Query) {
				q = (Query) query;
				try {
					// Invoke the init method on the foreign Query, if it has one.
					Method initMethod = q.getClass().getMethod("init", NamingService.class);
					if(initMethod != null)
						initMethod.invoke(q, new Object[] {ns});
				} catch (Exception ex) {
					// Failures looking up or invoking init are ignored.
				}
				
			} else
				throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3010]", (new StringBuffer()).append("language=").append(language).toString());
				
		// Every branch that does not throw registers its result, foreign queries included. At
		// close, a foreign query that is neither an ExtQuery nor a DefaultExtent is dropped
		// without being closed.
		queries.put(q, q);
        return q;
	}

	/**
	 * @see com.norsanor.ibo.core.services.QueryService#newQuery(java.lang.Class)
	 */
    public Query newQuery(Class cls)
    {
        return newQuery0(cls, null, true);
    }

	/**
	 * @see com.norsanor.ibo.core.services.QueryService#newQuery(java.lang.Class, java.lang.String)
	 */
    public Query newQuery(Class cls, String filter)
    {
        return newQuery0(cls, filter, true);
    }

	/**
	 * @see com.norsanor.ibo.core.services.QueryService#newQuery(java.lang.Class, java.util.Collection)
	 */
    public Query newQuery(Class cls, Collection cln)
    {
        // The candidates are set after the query is registered, and they replace any candidates
        // the factory set.
        Query q = newQuery0(cls, null, true);
        q.setCandidates(cln);
        return q;
    }

	/**
	 * @see com.norsanor.ibo.core.services.QueryService#newQuery(java.lang.Class, java.util.Collection, java.lang.String)
	 */
    public Query newQuery(Class cls, Collection cln, String filter)
    {
        Query q = newQuery0(cls, filter, true);
        q.setCandidates(cln);
        return q;
    }

	/**
	 * @see com.norsanor.ibo.core.services.QueryService#newQuery(java.lang.Object)
	 */
    public Query newQuery(Object compiled)
    {
        // Only the base class, filter, ignoreCache flag and ordering are carried over. The copy
        // gets this service's query configuration and an init(ns) call. Passing anything that is
        // not an AbstractQuery throws ClassCastException.
        JDOQLQueryImpl newQuery = (JDOQLQueryImpl)QueryFactory.newJDOQLQuery(config.getQueryConfiguration());
        newQuery.init(ns);
        // This cast runs after the new query already exists. If it fails, that query is never
        // registered.
        AbstractQuery oldQuery = (AbstractQuery)compiled;
        newQuery.setClass(oldQuery.getBaseClass());
        newQuery.setFilter(oldQuery.getFilter());
        newQuery.setIgnoreCache(oldQuery.getIgnoreCache());
        newQuery.setOrdering(oldQuery.getOrdering());
        queries.put(newQuery, newQuery);
        return newQuery;
    }

	/**
	 * @see com.norsanor.ibo.core.services.QueryService#newQuery(javax.jdo.Extent)
	 */
    public Query newQuery(Extent cln)
    {
        // The extent supplies both the candidate class and the candidate set. This overload does
        // not set includeSubclasses.
        Query q = newQuery0(cln.getCandidateClass(), null, true);
        q.setCandidates(cln);
        return q;
    }

	/**
	 * @see com.norsanor.ibo.core.services.QueryService#newQuery(javax.jdo.Extent, java.lang.String)
	 */
    public Query newQuery(Extent cln, String filter)
    {
        // Copying hasSubclasses makes the query cover subclasses exactly when the extent does.
        JDOQLQueryImpl q = newQuery0(cln.getCandidateClass(), filter, true);
        q.setCandidates(cln);
        q.setIncludeSubclasses(cln.hasSubclasses());
        return q;
    }

    /**
     * Shared JDOQL builder, where resultClass and filter may be null. holdInCache controls
     * registration in queries: the public newQuery overloads pass true and only getExtend passes
     * false.
     */
    private JDOQLQueryImpl newQuery0(Class resultClass, String filter, boolean holdInCache)
    {
        JDOQLQueryImpl query = (JDOQLQueryImpl)QueryFactory.newJDOQLQuery(config.getQueryConfiguration());
        query.init(ns);
        query.setClass(resultClass);
        query.setFilter(filter);
        if(D.debugIBO_QUERY)
        {
            String resultClassName = resultClass != null ? resultClass.getName() : "null";
            D.debug("IBO.QUERY", (new StringBuffer()).append(this).append(".newQuery0(): query=").append(query).append(" created for class=").append(resultClassName).append("; filter=").append(filter).append("holdInCache=").append(holdInCache).toString());
        }
        if(holdInCache)
        {
            if(D.debugIBO_QUERY)
                D.debug("IBO.QUERY", (new StringBuffer()).append(this).append(".newQuery0(): queries=").append(queries).toString());
            queries.put(query, query);
        }
        return query;
    }

	/**
	 * @see com.norsanor.ibo.core.services.QueryService#getExtend(javax.jdo.PersistenceManager, java.lang.Class, boolean)
	 */
    public Extent getExtend(PersistenceManager pm, Class pcc, boolean subclasses)
        throws LockException
    {
        // The inner query is left unregistered. Only the DefaultExtent is registered below, so
        // __internal_closeQueries sees the extent rather than the query.
        JDOQLQueryImpl query = newQuery0(pcc, null, false);
        Extent result = new DefaultExtent(pm, query, pcc, subclasses, cacheService, ns);
        // The query and the extent refer to each other: the extent receives the query in its
        // constructor, and the query takes the extent as its candidates.
        query.setCandidates(result);
        queries.put(result, result);
        return result;
    }
}
