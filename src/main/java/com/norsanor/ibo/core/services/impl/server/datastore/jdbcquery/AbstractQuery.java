/*
 * Abstract base for JDO query objects that keeps the query's definition: base class, filter,
 * ordering, declared parameters, variables and imports, candidate object IDs, and its own
 * QueryConfiguration, which setters and string-keyed extensions change. init must run with a
 * NamingService before the protected service getters work, and it resets the imports to the
 * defaults. The execute overloads bind values onto the shared QueryParameter objects by position
 * or by name, then call the no-argument execute that subclasses supply. Results registered through
 * addQueryResult are tracked in a map until close or closeAll releases them. deletePersistentAll
 * builds a separate delete query through the persistence manager and hands this query's filter and
 * declarations to it.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.Closeable;
import com.norsanor.ibo.core.services.DataStoreManagerService;
import com.norsanor.ibo.core.services.DataStoreService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ThreadSynchronizationService;
import com.norsanor.ibo.core.services.datastore.jdbc.query.DeleteObjectQuery;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryFactory;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.imports.JavaImportFactory;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.parser.jdoql.v1_0.ParseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.jdo.Extent;
import javax.jdo.FetchPlan;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.spi.PersistenceCapable;

/**
 * Base implementation of JDO Query. Other queries have to be derived from this
 * class.
 *
 */
@SuppressWarnings("unchecked")
public abstract class AbstractQuery implements Query {

	/**
	 * Stays null until init; isInitialized tests only this field, so the service getters that call
	 * checkInitialized fail before init.
	 */
	private NamingService namingService = null;

	private ConfigurationService configurationService;
	private DataStoreService dataStoreService;

	private ThreadSynchronizationService threadSyncService;

	/**
	 * <code>m_fromExtent</code> determines whether the extent was used as the
	 * source of query candidates.
	 */
  private boolean m_fromExtent;
	/**
	 * Starts true and is overwritten by setCandidates(Extent) or setIncludeSubclasses; it is
	 * separate from the includeSubclasses flag that the extension key sets on the configuration.
	 */
	private boolean m_includeSubclasses = true;

	/**
	 * Starts empty, so a query with no declared parameters accepts execute() and a zero-length
	 * array without an error.
	 */
	private QueryParameter[] m_queryParameters = new QueryParameter[0];

  /**
   * Raw declaration string as last given to declareParameters, stored before it is parsed;
   * getDeclaredParameters returns it unchanged.
   */
  private String parameters;
	private QueryVariable[] queryVariables = new QueryVariable[0];
	
	/**
	 * Null until init fills it with the default imports; declareImports later replaces it with an
	 * unmodifiable list.
	 */
	private List queryImports;	
	private String ordering;
    
	/**
	 * Keyed by whatever the subclass passes to addQueryResult; close must be called with that same
	 * key to find the result.
	 */
	private HashMap queryResults = new HashMap();

	private String filter;
	/**
	 * Null means no candidate restriction; otherwise it holds the object IDs, not the objects, of
	 * the given candidates.
	 */
	private Set cdsSet;
	
	private QueryConfiguration queryConfiguration;
	
	/**
	 * Base class of the query, null until setClass; deletePersistentAll passes it to the delete
	 * query.
	 */
	private Class pcc;
	
  /**
   * Set only by setUnmodifiable, and no method clears it again.
   */
  private boolean unmodifiable;

    
    /**
     * Creates a query working on a copy of the given configuration.
     * @param config query configuration to be used.
     */
    public AbstractQuery(QueryConfiguration config) {
        // A given configuration is replaced by what its getClone returns, and a null one by a new
        // default QueryConfiguration; every configuration accessor below works on this object.
        if (config != null) this.queryConfiguration=config.getClone();
            else queryConfiguration=new QueryConfiguration();
    }

    /**
     * Initializtion of query object.
     * @param namingService
     */
	public void init(NamingService namingService) {
		// Must be stored first, because getDefaultImports at the end of init reads it when
		// registered classes are to be imported.
		this.namingService = namingService;
		
		configurationService = (ConfigurationService)
			namingService.getService("MANAGER_CONFIG");

		threadSyncService = (ThreadSynchronizationService)
			namingService.getService("SERVICE_THREAD");
				
		DataStoreManagerService dsms = (DataStoreManagerService)
			namingService.getService("SERVICE_DSMS");
        // The data store is fetched once here, and getDataStoreService returns this reference
        // afterwards.
        dataStoreService = dsms.getDataStore();    
        
        // Any imports set before init are replaced by the defaults, so declareImports has to
        // follow init for its declarations to remain.
        queryImports = getDefaultImports();
	}

    /**
     * Return information about query modification option.
     * @return <code>true</code> if query is not modifiable, <code>false</code>
     * otherwise.
     */
    public boolean isUnmodifiable() {
		return unmodifiable;
	}

    /**
     * Sets query as unmodifiable.
     */
    public void setUnmodifiable() {
		unmodifiable=true;
	}

    /**
     * Checks whether query is in modifiable.
     */
    protected void checkIsModifiable() {
        // Guards setClass, setFilter, setOrdering, declareParameters and setUnique; declareImports
        // and declareVariables make the same check inline with the same error code.
        if (unmodifiable) {
        	throw ExceptionManager.createRuntimeException("IBO.QUERY","[IBO#3041]","");
		}        
    }
	
	/**
	 * @see javax.jdo.Query#execute(java.lang.Object)
	 */
	public Object execute(Object parameter) {
		// Wraps the single argument, so execute(null) still passes a one-element array and needs
		// exactly one declared parameter.
		return executeWithArray(new Object[] {parameter});
	}
	
	/**
	 * @see javax.jdo.Query#execute(java.lang.Object, java.lang.Object)
	 */
	public Object execute(Object parameter1, Object parameter2) {
		return executeWithArray(new Object[] {parameter1, parameter2});
	}
	
	/**
	 * @see javax.jdo.Query#execute(java.lang.Object, java.lang.Object,
	 *      java.lang.Object)
	 */
	public Object execute(Object parameter1, Object parameter2, Object parameter3) {
		return executeWithArray(new Object[] {parameter1, parameter2, parameter3});
	}
	
	/**
	 * @see javax.jdo.Query#executeWithMap(java.util.Map)
	 */
	public Object executeWithMap(Map parameterMap) {
		// Only the counts are compared, not the names: with parameters a and b declared, the map
		// {a=1, c=2} passes this check and b is then set to null.
		QueryParameter[] params = getQueryParameters();
		if (parameterMap.size() != params.length) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC","[IBO#3008]","used="+params.length+"; provided="+parameterMap.size());
		}
		
		for (int i=0; i<params.length; i++) {
			Object value = parameterMap.get(params[i].getParameterName());
			// A null or missing value is assigned as null, as executeWithArray does.
			params[i].setValue(value);
		}
		
		// The bound values stay on the QueryParameter objects after execution until the next
		// binding overwrites them.
		return execute();
	}
	
	/**
	 * @see javax.jdo.Query#executeWithArray(java.lang.Object[])
	 */
	public Object executeWithArray(Object[] parameterArray) {
		QueryParameter[] params = getQueryParameters();
		// The array length must equal the declared parameter count; with two declared and three
		// given, IBO#3008 reports used=2; provided=3.
		if (parameterArray.length != params.length) {
			throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC","[IBO#3008]","used="+params.length+"; provided="+parameterArray.length);
		}
		
		for (int i=0; i<params.length; i++) {
			// Binding is positional in declaration order: after declareParameters("String a, int
			// b"), the array {"x", 5} sets a to "x" and b to 5.
			params[i].setValue(parameterArray[i]);
		}
		
		return execute();
	}
	
    /**
     * @see javax.jdo.Query#setClass(java.lang.Class)
     */
    public void setClass(Class pcc) {
        checkIsModifiable();
        // No null check is made; a null class is stored and later handed to the delete query as
        // is.
        this.pcc=pcc;
    }

    /**
     * @return Returns the baseClass.
     */
    public Class getBaseClass() {
        return pcc;
    }

    /**
     * These accessor pairs read and write the query's own configuration directly and carry no
     * modifiability check, so they still work after setUnmodifiable.
     */
    public void setUseCachedObjects(boolean useCachedObjects) {
        queryConfiguration.setUseCachedObjects(useCachedObjects);
    }

    public boolean isUseCachedObjects() {
        return queryConfiguration.isUseCachedObjects();
    }

    public void setCacheFetchedObjects(boolean cacheFetchedObjects) {
        queryConfiguration.setCacheFetchedObjects(cacheFetchedObjects);
    }

    public boolean isCacheFetchedObjects() {
        return queryConfiguration.isCacheFetchedObjects();
    }

    public void setUseCacheOnly(boolean useCacheOnly) {
        queryConfiguration.setUseCacheOnly(useCacheOnly);
    }

    public boolean isUseCacheOnly() {
        return queryConfiguration.isUseCacheOnly();
    }

    public void setFetchAll(boolean fetchAll) {
        queryConfiguration.setFetchAll(fetchAll);
    }

    public boolean isFetchAll() {
        return queryConfiguration.isFetchAll();
    }

    public void setOptimizationHint(int optHint) {
    	queryConfiguration.setOptimizationHint(optHint);
    }

    public int getOptimizationHint() {
        return queryConfiguration.getOptimizationHint();
    }

    /**
     * Writes the same configuration field as the resultsetType and sqlResultSetType extension
     * keys.
     */
    public void setResultSetCoreType(int coreType) {
        queryConfiguration.setResultsetType(coreType);
    }

    public int getResultSetCoreType() {
        return queryConfiguration.getResultsetType();
    }

    /**
	 * @see javax.jdo.Query#setCandidates(javax.jdo.Extent)
	 */
	public void setCandidates(Extent cds) {
        // Only the extent's subclass flag is taken over; the candidate class is not copied to the
        // base class, and the candidate ID set is left as it was.
        m_includeSubclasses = cds.hasSubclasses();
		// Nothing resets this flag, so once an extent has been given, isQueryFromExtent stays
		// true.
		m_fromExtent = true;
	}

    /**
     * Informs about candidate specification.
     * @return <code>true</code> if query is from extent,
     * <code>false</code> otherwise.
     * @see #setCandidates(Extent).
     */
	public boolean isQueryFromExtent() {
		return m_fromExtent;
	}

	/**
	 * @see javax.jdo.Query#setCandidates(java.util.Collection)
	 */
	public void setCandidates(Collection cds) {
		// Replaces any earlier set. Each element is cast to PersistenceCapable, so any other
		// element throws ClassCastException, and objects sharing one object ID collapse into one
		// entry. An empty collection yields an empty set, which excludes every object.
		cdsSet = new HashSet();
		Iterator it = cds.iterator();
		while (it.hasNext()) {
			PersistenceCapable pc = (PersistenceCapable)it.next();
			cdsSet.add(pc.jdoGetObjectId());
		}
	}
	
    /**
     * Returns information about inclusion of an object into the query.
     * @param oid OID of evaluated object.
     * @return <code>true</code> if specified object is allowed in query,
     * <code>false</code> otherwise.
     */
    public boolean isCandidate(Object oid) {
		// With candidates {id1, id2}, isCandidate(id3) is false; with no candidate set given,
		// every OID counts as a candidate.
		if (cdsSet != null) return cdsSet.contains(oid);
		return true;
	}

    /**
     * Informs about specification of candidate objects.
     * @return <code>true</code> if some objects are specified as
     * candidates for the query, <code>false</code> otherwise.
     */
    public boolean hasCandidates() {
		// True even for an empty candidate collection, since only the existence of the set is
		// tested.
		return cdsSet != null;
	}

	/**
	 * @see javax.jdo.Query#setFilter(java.lang.String)
	 */
	public void setFilter(String filter) {
        checkIsModifiable();
		this.filter = filter;
	}

    /**
     * @return Returns the filter.
     */
    public String getFilter() {
        return filter;
    }

    /**
     * Creates or gets a persistent manager associated with the query.
     * @return persistent manager.
     */
    public PersistenceManager getPersistenceManager() {
    	// Obtained from the naming service on every call rather than kept in a field; this needs
    	// init to have run.
    	return namingService.getPersistenceManager();
    }

    /**
     * @see javax.jdo.Query#compile()
     */
    public void compile() {
    }
	
	/**
	 * @see javax.jdo.Query#setIgnoreCache(boolean)
	 */
	public void setIgnoreCache(boolean ignoreCache) {
		queryConfiguration.setIgnoreCache(ignoreCache);
    }

    /**
     * @see javax.jdo.Query#getIgnoreCache()
     */
    public boolean getIgnoreCache() {
        return queryConfiguration.isIgnoreCache();
    }

    public void setAllowIncompleteFetchGroups(boolean allowIncompleteFetchGroups) {
        queryConfiguration.setAllowIncompleteFetchGroups(allowIncompleteFetchGroups);
    }

    public boolean isAllowIncompleteFetchGroups() {
        return queryConfiguration.isAllowIncompleteFetchGroups();
    }
	
    /**
     * Puts result to hash map of query results saved by query.
     * @param key object used to store result.
     * @param res storing result object.
     */
    protected void addQueryResult(Object key, Object res) {
        // Only when debugging is on is res dereferenced here, to log its hash code.
        if (D.debugIBO_QUERY) D.debug("IBO.QUERY",
                "Adding result set, hash code "+Integer.toHexString(res.hashCode())+"."); 
        // A second result under the same key replaces the first in the map, and the first is then
        // not reached by close or closeAll.
        queryResults.put(key, res);
    }

    /**
     * Allows closing only one query.
     * @param queryResult result to be closed.
     */
    public void close(Object queryResult) {
        if (D.debugIBO_QUERY) D.debug("IBO.QUERY",
                "Closing result set, hash code "+Integer.toHexString(
                        queryResult.hashCode())+"."); 
        // An unknown key makes get return null, so internalClose throws IBO#3027 and the removal
        // below is never reached.
        internalClose(queryResults.get(queryResult));
		queryResults.remove(queryResult);
    }

    private void internalClose(Object queryResult) {
        // Only results implementing the project's Closeable interface are closed; any other
        // non-null object throws IBO#3027 naming its class, and null throws with its own message.
        if (queryResult instanceof Closeable) ((Closeable)queryResult).close();
            else if (queryResult != null) throw ExceptionManager.createRuntimeException("IBO.QUERY","[IBO#3027]","class="+queryResult.getClass().getName());
            else throw ExceptionManager.createRuntimeException("IBO.QUERY","[IBO#3027]","query result must not be null");
    }
	
    /**
     * @see javax.jdo.Query#closeAll()
     */
    public void closeAll() {
		// Iterates over a shallow copy of the map so that removing entries from queryResults does
		// not disturb the iterator; if one close throws, the remaining entries stay tracked.
		Map tmp = (Map)queryResults.clone();
        Iterator it = tmp.keySet().iterator();
        
        if (D.debugIBO_QUERY) D.debug("IBO.QUERY",
                "Closing all queries."); 
        
        while (it.hasNext()) {
            Object qRes = it.next();
            internalClose(queryResults.get(qRes));
            queryResults.remove(qRes);
        }
        tmp.clear();
        tmp = null;
    }
	
    /**
     * Informs whether this query was already closed.
     * @return <code>true</code> if the query is closed, <code>false</code>
     * otherwise.
     */
    public boolean isClosed() {
		// Closed means no tracked results, so a new query that has never produced a result also
		// reports true.
		return queryResults.size()==0;
	}

    /**
     * @see javax.jdo.Query#setOrdering(java.lang.String)
     */
    public void setOrdering(String ordering) {
        checkIsModifiable();
        this.ordering = ordering;
    }

    /**
     * @return Returns the ordering.
     */
    public String getOrdering() {
        return ordering;
    }
    
    /**
     * Creates new instance of QueryOrderElement, which represents
     * query ordering.
     * @return Instance of parsed query ordering.
     */
    public QueryOrderElement[] getOrderElements() {
    	// A new parser is created and the ordering string is parsed again on every call; nothing
    	// parsed is cached.
    	QueryOrderParser qop = new QueryOrderParser();
        return qop.execute(ordering);
    }

    private List getDefaultImports() {
    	JavaImportFactory javaImportFactory = JavaImportFactory.getInstance();
    	
    	// When registered classes are to be imported, one import per class known to the mapping
    	// service comes first, followed by the factory's default declarations.
    	if(queryConfiguration.isImportRegisteredClasses()) {
    		List defaultImports = new ArrayList();
    		Class[] classes = 
				  ((MappingService)namingService.getService("MANAGER_MAPPING")).
				  getRegisteredClasses();
    		
    		for(int i = 0; i < classes.length; i++) {
    			defaultImports.add(javaImportFactory.createImport(classes[i]));
    		}
    		
    		defaultImports.addAll(javaImportFactory.
    	    		getDefaultImportDeclarations());
    		
    		return defaultImports;
    	}
    	
    	// Without that option the factory's default list is returned directly, with no copy made
    	// here.
    	return javaImportFactory.getDefaultImportDeclarations();
    }
    
    /**
     * @see javax.jdo.Query#declareImports(java.lang.String)
     */
    public void declareImports(String imports) {
    	// Performs the same modifiability test as checkIsModifiable, throwing IBO#3041 when the
    	// query is locked.
    	if(!unmodifiable) {	    	
	    	List declaredImports = new ArrayList();
	      
	        // Declarations are split on semicolons, and the factory builds each import; for
	        // "import a.B; import c.D" two imports are created, and the defaults are appended
	        // after them.
	        StringTokenizer st = new StringTokenizer(imports,";");
	        while (st.hasMoreTokens()) declaredImports.add(JavaImportFactory.getInstance().createImport(st.nextToken()));
	        
	        declaredImports.addAll(getDefaultImports());
	        // Wrapped so that callers of getQueryImports cannot add to it, though setQueryImports
	        // can still replace the whole list.
	        queryImports = Collections.unmodifiableList(declaredImports);
    	}
    	else {
    		throw ExceptionManager.createRuntimeException("IBO.QUERY","[IBO#3041]","");
    	}	  
    }

    /**
     * @see javax.jdo.Query#declareVariables(java.lang.String)
     */
    public void declareVariables(String variables) {

    	if(!unmodifiable) {
    	    
	        ArrayList al = new ArrayList();
			// Declarations are split on semicolons, and each is parsed by the QueryVariable
			// constructor; the first ParseException aborts with IBO#3011, and because the field is
			// assigned only after the loop, the earlier variables stay in place.
			StringTokenizer st = new StringTokenizer(variables,";");
			try {
				while (st.hasMoreTokens()) {
					al.add(new QueryVariable(st.nextToken()));
				}
			}
			catch (ParseException ex) {
				throw ExceptionManager.createRuntimeException("IBO.QUERY","[IBO#3011]",ex,null);
			}
			// An empty declaration string yields no tokens and so an empty variable array.
			queryVariables = new QueryVariable[al.size()];
			al.toArray(queryVariables);
    	}
    	else {
    		throw ExceptionManager.createRuntimeException("IBO.QUERY","[IBO#3041]","");
    	}    
    }

    /**
     * @see #declareVariables(String)
     */
    public QueryVariable[] getQueryVariables() {
        return queryVariables;
    }

    /**
     * Set the parameter declaration for the query.
     * @param parameters parameter definition as defined in the JDO specification.
     * @see javax.jdo.Query#declareParameters(String).
     */
    public void declareParameters(String parameters) {
        checkIsModifiable();
        this.parameters = parameters;
      ArrayList al = new ArrayList();
		// Parameters are split on commas, unlike variables and imports, which use semicolons;
		// "String a, int b" gives the tokens "String a" and " int b".
		StringTokenizer st = new StringTokenizer(parameters,",");
        QueryParameter qp;
        
		while (st.hasMoreTokens()) {
            qp = new QueryParameter(st.nextToken());
			al.add(qp);
		} 
        // New QueryParameter objects replace the old ones, so values bound before redeclaring are
        // lost.
        m_queryParameters = new QueryParameter[al.size()];
        al.toArray(m_queryParameters);
    }

    /**
     * Gets the query parameters.
     * @return Query parameter definitions
     */
    public QueryParameter[] getQueryParameters() {
        return m_queryParameters;
    }

    /**
     * @param query_parameters The query_parameters to set.
     */
    public void setQueryParameters(QueryParameter[] query_parameters) {
        // Stores the given array itself and skips the modifiability check; copyFilter uses this to
        // share this query's parameter objects with the delete query.
        m_queryParameters = query_parameters;
    }

    /**
     * @param query_variables The query_variables to set.
     */
    public void setQueryVariables(QueryVariable[] query_variables) {
        this.queryVariables = query_variables;
    }

    /**
     * @return The parameters.
     */
    public String getDeclaredParameters() {
        return parameters;
    }

    /**
     * @return Returns the queryImports.
     */
    public List getQueryImports() {
        // Returns the stored list itself, which after declareImports is the unmodifiable wrapper.
        return queryImports;
    }

    /**
     * @param queryImports The queryImports to set.
     */
    public void setQueryImports(List queryImports) {
        this.queryImports = queryImports;
    }

    /**
     * @return Returns the m_includeSubclasses.
     */
    public boolean isIncludeSubclasses() {
        return m_includeSubclasses;
    }

    /**
     * Sets flag determining whether specified class is included by the
     * query.
     * @param includeSubclasses inclusion flag.
     * @see javax.jdo.Extent#hasSubclasses()
     */
    public void setIncludeSubclasses(boolean includeSubclasses) {
        // Not guarded by checkIsModifiable, so the flag can still change on a locked query.
        this.m_includeSubclasses = includeSubclasses;
    }

    /** 
     * Returns fetch plan used by the query.
     * @return Returns the fetchPlan.
     */
    public FetchPlan getFetchPlan() {
        return queryConfiguration.getFetchPlan();
    }
    
    /**
     * Returns configuration of query.
     * @return configuration of query.
     */
    public QueryConfiguration getQueryConfiguration() {
    	return queryConfiguration;
    }
    
	/**
	 * @return Returns the namingService.
	 */
	protected NamingService getNamingService() {
		return namingService;
	}
	
	/**
	 * @return Returns the dataStoreService.
	 */
	protected DataStoreService getDataStoreService() {
        // Before init this throws a plain RuntimeException instead of returning null.
        checkInitialized();
		return dataStoreService;
	}
	
	/**
	 * @return <code>true</code> if the query has been initialized.
	 */
	protected boolean isInitialized() {
		return namingService != null;
	}
	
	/**
	 * @return Returns the thread synchronization service.
	 */
	protected ThreadSynchronizationService getThreadSynchronizationService() {
        checkInitialized();
		return threadSyncService;
	}
	
	/**
	 * @return Returns the configurationService.
	 */
	protected ConfigurationService getConfigurationService() {
        checkInitialized();

		return configurationService;
	}
	
	/**
	 * @see javax.jdo.Query#setUnique(boolean)
	 */
	public void setUnique(boolean unique) {
		// The only configuration setter here that checks modifiability; the unique extension key
		// sets the same flag without this check.
		checkIsModifiable();
        queryConfiguration.setUnique(unique);
	}
	
	public long deletePersistentAll() {

        // A separate delete query is built that receives the base class, the filter and its
        // declarations; the candidates of this query are not handed to it. The row count comes
        // back as an Integer and is widened to long.
        DeleteObjectQuery doq = QueryFactory.newDeleteObjectQuery(null);
        // Only the base class is copied; this query's ordering and configuration do not reach the
        // delete query.
        doq.setClass(pcc);
        PersistenceManager pm=getPersistenceManager();
        // The returned query must be an AbstractQuery, since copyFilter casts it; any other Query
        // type throws ClassCastException.
        Query q=pm.newQuery("com.norsanor.ibo.query.DELETE_OBJECT", doq);
        copyFilter((AbstractQuery)q);
	    // The delete query's result is cast to Integer, so any other result type throws
	    // ClassCastException here.
	    Integer rows=(Integer)q.execute();  
        return rows.longValue();
        
	}	

	public long deletePersistentAll(Object[] parameters) {

        DeleteObjectQuery doq = QueryFactory.newDeleteObjectQuery(null);
        doq.setClass(pcc);
        PersistenceManager pm=getPersistenceManager();
        Query q=pm.newQuery("com.norsanor.ibo.query.DELETE_OBJECT", doq);
        copyFilter((AbstractQuery)q);
	    // The count check runs against the copied parameter array, so the values must match this
	    // query's declared parameters in number and order, and they are written into the shared
	    // parameter objects.
	    Integer rows=(Integer)q.executeWithArray(parameters);  
        return rows.longValue();
        
	}

	public long deletePersistentAll(Map parameters) {

        DeleteObjectQuery doq = QueryFactory.newDeleteObjectQuery(null);
        doq.setClass(pcc);
        PersistenceManager pm=getPersistenceManager();
        Query q=pm.newQuery("com.norsanor.ibo.query.DELETE_OBJECT", doq);
        copyFilter((AbstractQuery)q);
	    // Binding is by name against the copied parameters, with the same size-only check as
	    // executeWithMap.
	    Integer rows=(Integer)q.executeWithMap(parameters);  
        return rows.longValue();
	}

	/**
	 * Hands the filter and its declarations to the delete query of deletePersistentAll. Runs after
	 * the delete query's init, which would replace the imports.
	 */
	private void copyFilter(AbstractQuery q) {
		// The parameter array, variable array and import list are passed by reference, so both
		// queries share the same objects.
		q.setFilter(getFilter());
		q.setQueryParameters(getQueryParameters());
		q.setQueryVariables(getQueryVariables());
		q.setQueryImports(getQueryImports());
	}
	
	/**
	 * @see javax.jdo.Query#setExtensions(Map)
	 */
	public void setExtensions(final Map extensions) {
		// Entries go to addExtension in the map's iteration order; entries whose key is not a
		// String are skipped, and a message is logged only when debugging is on.
		final Iterator it = extensions.entrySet().iterator();
		while(it.hasNext()) {
			final Map.Entry extension = (Map.Entry)it.next();
			if(extension.getKey() instanceof String) {
				addExtension(
					(String)extension.getKey(), 
					extension.getValue());
			}
			else {
				if(D.debugIBO_QUERY) 
					D.info("IBO.QUERY",
						"Failed to set extension - unknown key specified.");
			}
		}
	}
	
	/**
	 * @see javax.jdo.Query#addExtension(String, Object)
	 */
	public void addExtension(final String key, final Object value) {
		// Each key is accepted only with its expected value type; a mismatch, such as aliasing
		// given the String "true", falls through like an unknown key and is ignored.
		if("com.norsanor.ibo.query.option.aliasing".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setAliasing(((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.allowIncompleteFetchGroups".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setAllowIncompleteFetchGroups(
				((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.autoOrder".equals(key)
			&& value instanceof Integer) {
			queryConfiguration.setAutoOrder(
				((Integer)value).intValue());
			return;
		}
		if("com.norsanor.ibo.query.option.cacheFetchedObjects".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setCacheFetchedObjects(
				((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.fetchAll".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setFetchAll(((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.fetchHint".equals(key)
			&& value instanceof Integer) {
			queryConfiguration.setFetchHint(((Integer)value).intValue());
			return;
		}
		if("com.norsanor.ibo.query.option.fetchSize".equals(key)
			&& value instanceof Integer) {
			queryConfiguration.setFetchSize(((Integer)value).intValue());
			return;
		}
		if("com.norsanor.ibo.query.option.ignoreCache".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setIgnoreCache(((Boolean)value).booleanValue());
			return;
		}
		// Affects only later calls to getDefaultImports, from init or declareImports, not the
		// imports already held.
		if("com.norsanor.ibo.query.option.importRegisteredClasses".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setImportRegisteredClasses(
				((Boolean)value).booleanValue());
			return;
		}
		// Sets the configuration's flag, not the m_includeSubclasses field that
		// isIncludeSubclasses returns.
		if("com.norsanor.ibo.query.option.includeSubclasses".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setIncludeSubclasses(
				((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.loadFieldsApplyFetchPlan".equals(key)
			&& value instanceof Integer) {
			queryConfiguration.setLoadFieldsApplyFetchplan(
				((Integer)value).intValue());
			return;
		}
		if("com.norsanor.ibo.query.option.lookupNavigations".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setLookupNavigations(
				((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.checkCompleteLoad".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setCheckCompleteLoad(
				((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.maximumJoinDepth".equals(key)
			&& value instanceof Integer) {
			queryConfiguration.setMaximumJoinDepth(
				((Integer)value).intValue());
			return;
		}
		if("com.norsanor.ibo.query.option.optHint".equals(key)
			&& value instanceof Integer) {
			queryConfiguration.setOptimizationHint(
				((Integer)value).intValue());
			return;
		}
		// This key and sqlResultSetType both write the same resultset type on the configuration.
		if("com.norsanor.ibo.query.option.resultsetType".equals(key)
			&& value instanceof Integer) {
			queryConfiguration.setResultsetType(
				((Integer)value).intValue());
			return;
		}
		if("com.norsanor.ibo.query.option.splitFrimRelations".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setSplitFrimRelations(
				((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.sqlFetchClause".equals(key)
			&& value instanceof String) {
			queryConfiguration.setSQLFetchClause(
				(String)value);
			return;
		}
		if("com.norsanor.ibo.query.option.sqlHint".equals(key)
			&& value instanceof String) {
			queryConfiguration.setSQLHint(
				(String)value);
			return;
		}
		if("com.norsanor.ibo.query.option.sqlOptimizeForClause".equals(key)
			&& value instanceof String) {
			queryConfiguration.setSQLOptimizeForClause(
				(String)value);
			return;
		}
		if("com.norsanor.ibo.query.option.sqlResultSetType".equals(key)
			&& value instanceof Integer) {
			queryConfiguration.setResultsetType(
				((Integer)value).intValue());
			return;
		}
		// Unlike setUnique, this path sets the flag even on an unmodifiable query.
		if("com.norsanor.ibo.query.option.unique".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setUnique(((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.useCachedObjects".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setUseCachedObjects(
				((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.useCacheOnly".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setUseCacheOnly(
				((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.useDistinct".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setUseDistinct(
				((Boolean)value).booleanValue());
			return;
		}
		if("com.norsanor.ibo.query.option.useFetchGroup".equals(key)
			&& value instanceof Integer) {
			queryConfiguration.setUseFetchGroup(
				((Integer)value).intValue());
			return;
		}
		if("com.norsanor.ibo.query.option.useQueryOptimizer".equals(key)
			&& value instanceof Boolean) {
			queryConfiguration.setUseQueryOptimizer(
				((Boolean)value).booleanValue());
			return;
		}
		// Reached for unknown keys and for known keys with the wrong value type; the message is
		// logged only when debugging is on.
		if(D.debugIBO_QUERY) D.info("IBO.QUERY",
				"Failed to set extension - unknown key specified.");
	}

	/**
	 * @see javax.jdo.Query#setGrouping(String)
	 */
	public void setGrouping(String group) {
		// This setter and the four that follow throw IBO#1041 whatever the query's state.
		throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
			"[IBO#1041]", "This JDO 2.0 specific " +
			"feature is not supported yet.");
	}
	
	/**
	 * @see javax.jdo.Query#setRange(String)
	 */
	public void setRange(String fromInclToExcl) {
		throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
			"[IBO#1041]", "This JDO 2.0 specific " +
			"feature is not supported yet.");
	}
	
	/**
	 * @see javax.jdo.Query#setRange(long, long)
	 */
	public void setRange(long fromIncl, long toExcl) {
		throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
			"[IBO#1041]", "This JDO 2.0 specific " +
			"feature is not supported yet.");
	}
	
	/**
	 * @see javax.jdo.Query#setResult(String)
	 */
	public void setResult(String data) {
		throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
			"[IBO#1041]", "This JDO 2.0 specific " +
			"feature is not supported yet.");
	}
	
	/**
	 * @see javax.jdo.Query#setResultClass(Class)
	 */
	public void setResultClass(Class cls) {
		throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
			"[IBO#1041]", "This JDO 2.0 specific " +
			"feature is not supported yet.");
	}

	/**
	 * Throws a plain RuntimeException rather than one built by ExceptionManager, so it carries no
	 * IBO code.
	 */
	private void checkInitialized() {
        if (!isInitialized()) {
            throw new RuntimeException("Query is not initialized!");
        }	    
	}
}
