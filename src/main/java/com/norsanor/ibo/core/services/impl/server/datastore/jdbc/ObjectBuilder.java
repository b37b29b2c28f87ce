/*
 * Builds persistent instances from the rows of a JDBC query result, binds each one to an instance
 * manager and fills its fields from the selected columns. getObject looks for an instance for an
 * object id in several places, in order: a per-build map, the transactional cache, and the shared
 * cache. If none is found, it creates one of the row's physical class. It then copies the fetched
 * values in through mapping part objects. A MissingFieldsVisitor finds fields that the query's
 * fetch groups ask for but the SQL did not select. A LoadFieldsVisitor then loads any of those
 * still unloaded on the instance with further queries through an exec handler built with this
 * builder.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.LockService;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.ObjectQueryExecHandler;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLContext;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupMetadata;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFromPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPartImpl;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.util.IQLSelectPartCompiler;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.JoinUtilities;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLResultSet;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectKey;
import com.norsanor.ibo.exception.LockException;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.DirectReferenceMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.mapping.fetchplan.JDOFetchGroupDescriptor;
import com.norsanor.ibo.mapping.fetchplan.impl.FetchGroupMetadataImpl;
import com.norsanor.ibo.mapping.impl.AbstractReferenceMapping;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;
import com.norsanor.ibo.state.InstanceCallbacksHelper;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.InstanceManagerFactory;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateService;
import com.norsanor.ibo.state.StateTransition;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.jdo.spi.PersistenceCapable;

/**
 * A helper to build persistent instance from IQL queries.
 */
public class ObjectBuilder 
{
	/**
	 * Walks the select part for one entity navigation and collects the field navigations that the
	 * fetch groups need but the result set did not select. It works on navigations only, never on
	 * instances, and getMissingFields caches its result per select key.
	 */
	private class MissingFieldsVisitor 
	implements IQLSelectPartCompiler.IQLSelectPartVisitor
	{
		private SQLResultSet resultSet;
		private Set missingFields = new HashSet();
		/**
		 * Holds getSelectedFieldNumbers results per entity navigation for the life of this
		 * visitor, which is one getMissingFields call.
		 */
		private Map selectedFieldNumbersCache = new HashMap();
		
		public MissingFieldsVisitor(SQLResultSet resultSet)
		{
			this.resultSet = resultSet;
		}
		
		public Set getMissingFields()
		{
			return missingFields;
		}
		
		public boolean beginCandidate(IQLNavigation candidateNavigation, Object candidate) 
		{
			// The candidate is itself a navigation. A non-null entry means the missing fields for
			// this select key were already stored on the same result set.
			if (resultSet.getMissingNavigations(resultSet.getNavigationFactory().getSelectKey((IQLNavigation) candidate)) != null)
			{
				// missing fields are already computed - return false to skip select
				return false;
			}
			
			return true;
		}

		public boolean beginFetchGroup(IQLNavigation candidateNavigation, Object candidate, IQLFetchGroup fetchGroup) 
		{
			return true;
		}
		
		public boolean beginFetchGroupElement(
				IQLNavigation candidateNavigation, Object candidate, IQLFetchGroupElement fetchGroupElement) 
		{
			return true;
		}

		public void endCandidate(IQLNavigation candidateNavigation, Object candidate) 
		{
		}

		public void endFetchGroup(IQLNavigation candidateNavigation, Object candidate, IQLFetchGroup fetchGroup) 
		{
		}

		public void endFetchGroupElement(IQLNavigation candidateNavigation, Object candidate, IQLFetchGroupElement fetchGroupElement) 
		{
		}

		public Class getCandidateType(Object candidate) 
		{
			return ((IQLNavigation) candidate).getSuccessorClass();
		}

		/**
		 * Returns the navigations to descend into, or null to stop. A selected reference field is
		 * returned so the compiler goes on into the referenced entity. A selected non-reference
		 * field needs nothing more. A field that was not selected is recorded as missing and not
		 * descended into.
		 */
		public Collection select(Object candidate, IQLNavigation navigation) 
		{
			IQLNavigationElement element = navigation.safePeek();
			if (navigation != null && resultSet.isFullyLoadedNavigation(resultSet.getNavigationFactory().getSelectKey(navigation)))
			{
				// this is a field of an object that is already fully loaded
				return null;
			}
			
			if (element instanceof IQLFieldAccess)
			{
				IQLField field = ((IQLFieldAccess) element).getIQLField();
				
				// The lookup uses the candidate, which is the entity owning the field, so fields
				// selected under any cast of that entity count as selected.
				if (getSelectedFieldNumbers((IQLNavigation) candidate).contains(field.getFieldNumberAsInteger()))
				{
					if (field instanceof ReferenceMapping)
					{
						return Arrays.asList(new IQLNavigation[] { navigation });
					}
				}
				else 
				{
					missingFields.add(navigation);
				}
			}
			
			return null;
		}

		/**
		 * Collects the field numbers selected for an entity across its class hierarchy. Starting
		 * at the navigation's successor class, it reads the selected navigations under each cast's
		 * select key, then moves to the persistence-capable superclass. It stops when there is no
		 * superclass or it leaves baseCast. For example, a navigation cast to C, where C extends B
		 * and B extends base A, gathers the fields selected under C, B and A.
		 */
		private Set getSelectedFieldNumbers(IQLNavigation entityNavigation) 
		{
			Set selectedFieldNumbers = (Set) selectedFieldNumbersCache.get(entityNavigation);
			if (selectedFieldNumbers == null)
			{
				selectedFieldNumbers = new HashSet();
				
				Class baseCast;
				// baseCast bounds the walk. For the root navigation it is the query's from-part
				// class; otherwise it is the successor class of the navigation's last element.
				if (entityNavigation.size() == 0)
				{
					baseCast = resultSet.getIql().getFromPart().getBaseClass();
				}
				else
				{
					baseCast = entityNavigation.safePeek().getSuccessorClass();
				}
				
				Class currentCast = entityNavigation.getSuccessorClass();
				do 
				{
					IQLNavigation currentNavigation = resultSet.getIql().getFactory().getNavigation(entityNavigation, currentCast); 
					SQLSelectKey selectKey = resultSet.getNavigationFactory().getSelectKey(currentNavigation);
					List selectedNavigations = resultSet.getSelectedNavigations(selectKey);
					if (selectedNavigations != null)
					{
						for (Iterator it = selectedNavigations.iterator(); it.hasNext();)
						{
							IQLNavigation selectedNavigation = (IQLNavigation) it.next();
							IQLNavigationElement selectedElement = selectedNavigation.safePeek();
							if (selectedElement instanceof IQLFieldAccess)
							{
								selectedFieldNumbers.add(((IQLFieldAccess) selectedElement).getIQLField().getFieldNumberAsInteger());
							}
						}
					}
					
					currentCast = ObjectBuilder.this.mappingService.getClassMapping(currentCast).getPersistenceCapableSuperClass();
				}
				while (currentCast != null && baseCast.isAssignableFrom(currentCast));
				
				// Empty sets are cached as well, so an entity with nothing selected is not walked
				// again.
				selectedFieldNumbersCache.put(entityNavigation, selectedFieldNumbers);
				return selectedFieldNumbers;
			}
			else
			{
				return selectedFieldNumbers;
			}
		}
		
	}

	/**
	 * Visits the select part over live instances identified by object id. For each candidate it
	 * gathers the fetch group elements whose fields are still unloaded, then loads them in
	 * endCandidate with one extra query per owning object. select returns object ids of referenced
	 * persistent instances, so the compiler can descend through loaded references.
	 */
	private class LoadFieldsVisitor 
	implements IQLSelectPartCompiler.IQLSelectPartVisitor
	{
		private ObjectQueryExecHandler execHandler;
		private IQLSelectPart parentSelectPart;
		private IQLNavigation currentCandidateNavigation;
		private InstanceManager currentInstanceManager;
		private IQLFetchGroupElement currentElement;
		
		/**
		 * These counts cover the current candidate only: beginCandidate resets them, and getObject
		 * reads them after compile returns.
		 */
		private int missingFields = 0;
		private int fetchedFields = 0;
		/**
		 * Maps the object id that owns an unloaded field to the set of fetch group elements to
		 * load for it.
		 */
		Map loadFieldsMap = new HashMap();
		private IQLContext ctx;
		
		public LoadFieldsVisitor(ObjectQueryExecHandler execHandler, IQLSelectPart parentSelectPart, IQLContext ctx) 
		{
			this.execHandler = execHandler;
			this.parentSelectPart = parentSelectPart;
			this.ctx = ctx;
		}

		public int getMissingFields()
		{
			return missingFields;
		}
		
		public int getFetchedFields()
		{
			return fetchedFields;
		}
		
		/**
		 * Caches the candidate's instance manager so select can skip a lookup for fields directly
		 * on it, and clears the state left from a previous candidate.
		 */
		public boolean beginCandidate(IQLNavigation candidateNavigation, Object candidate) 
		{
			currentInstanceManager = stateService.getInstanceManager(candidate);
			currentCandidateNavigation = candidateNavigation;
			fetchedFields = 0;
			missingFields = 0;
			loadFieldsMap.clear();
			
			return true;
		}

		public boolean beginFetchGroup(IQLNavigation candidateNavigation, Object candidate, IQLFetchGroup fetchGroup) 
		{
			return true;
		}
		
		public boolean beginFetchGroupElement(
				IQLNavigation candidateNavigation, Object candidate, IQLFetchGroupElement fetchGroupElement) 
		{
			// addNavigation reads this element to rebuild its navigation, recursion depth and
			// referenced fetch group; endFetchGroupElement clears it again.
			currentElement = fetchGroupElement;
			return true;
		}

		/**
		 * For each owning object collected for this candidate, the gathered elements form an ad
		 * hoc fetch group named IBO.loadFields for the instance's class. execHandler then runs
		 * that group against the managed instance.
		 */
		public void endCandidate(IQLNavigation candidateNavigation, Object candidate) 
		{
			for (Iterator it = loadFieldsMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				Object oid = entry.getKey();
				Set fetchGroupElements = (Set) entry.getValue();
				PersistenceCapable pc = (PersistenceCapable) stateService.getInstanceManager(oid).getManagedInstance();
				IQLFetchGroup fetchGroup = new IQLFetchGroup(pc.getClass(), "IBO.loadFields", fetchGroupElements);
				
				IQLFactory iqlFactory = new IQLFactory(pc.getClass());
				IQLFetchGroupMetadata fetchGroupMetaData = new FetchGroupMetadataImpl(fetchGroup, fetchGroupService);
				
				// -1 is kept as is. Any other limit is reduced by the candidate's depth, so a
				// limit of 3 for a candidate at navigation size 1 leaves 2 for the load query.
				int maximumFetchDepth = parentSelectPart.getMaximumFetchDepth();
				if (maximumFetchDepth != -1)
				{
					maximumFetchDepth = maximumFetchDepth - candidateNavigation.size();
				}
				IQLSelectPart selectPart = new IQLSelectPartImpl(iqlFactory, fetchGroupMetaData, "IBO.loadFields", maximumFetchDepth);
				execHandler.execute(pc, selectPart, ctx);
				// Counts the load queries run, one per owning object, not individual fields.
				fetchedFields++;
			}
		}

		public void endFetchGroup(IQLNavigation candidateNavigation, Object candidate, IQLFetchGroup fetchGroup) 
		{
		}

		public void endFetchGroupElement(IQLNavigation candidateNavigation, Object candidate, IQLFetchGroupElement fetchGroupElement) 
		{
			currentElement = null;
		}

		public Class getCandidateType(Object candidate) 
		{
			InstanceManager oss = stateService.getInstanceManager(candidate);
			return oss.getManagedInstance().getClass();
		}

		/**
		 * For a field access, an unloaded field on the owning instance is counted and possibly
		 * queued. A loaded field returns the object ids to descend into: the referenced instance
		 * for a direct reference, or each persistent element for a collection field. Null or
		 * non-persistent targets give no ids, so the walk stops there.
		 */
		public Collection select(Object candidate, IQLNavigation navigation) 
		{
			IQLNavigationElement element = navigation.safePeek();
			
			if (element instanceof IQLFieldAccess)
			{
				InstanceManager im;
				// When the field sits directly on the current candidate, the cached manager is
				// reused; otherwise candidate is the object id of a nested owner returned earlier
				// by this method.
				if (currentCandidateNavigation.equals(navigation.pop()))
				{
					im = currentInstanceManager;
				}
				else 
				{
					im = stateService.getInstanceManager(candidate);
				}
				
				IQLField field = ((IQLFieldAccess) element).getIQLField();
				int fieldNumber = field.getFieldNumber();
			
				if (!im.isLoaded(fieldNumber))
				{
					missingFields++;
					// With incomplete fetch groups allowed, the field is only counted: getObject
					// sees it as missing, but no load query is built for it.
					if (!allowIncompleteFetchGroups)
					{
						addNavigation(candidate, navigation);
					}
				}
				else 
				{
					if (field instanceof DirectReferenceMapping)
					{
						PersistenceCapable pc = (PersistenceCapable) im.getField(fieldNumber, false);
						
						if (pc != null && pc.jdoIsPersistent())
						{
							return Arrays.asList(new Object[] { pc.jdoGetObjectId() });
						}
					}
					else if (field instanceof CollectionMapping)
					{
						Object pcContainer = im.getField(fieldNumber, false);
						if (pcContainer != null)
						{
							List resultCollection = new LinkedList();
							
							Iterator it = null;
							// Arrays are viewed as lists, and for maps only the values are
							// followed.
							if (pcContainer.getClass().isArray())
							{
								it = Arrays.asList((Object[]) pcContainer).iterator();
							}
							else if (pcContainer instanceof Collection)
							{
								it = ((Collection) pcContainer).iterator();
							}
							else if (pcContainer instanceof Map)
							{
								it = ((Map) pcContainer).values().iterator();
							}
								
							while (it.hasNext())
							{
								PersistenceCapable pc = (PersistenceCapable) it.next();
								if (pc.jdoIsPersistent())
								{
									resultCollection.add(pc.jdoGetObjectId());
								}
							}

							return resultCollection;
						}
					}		
				}
			}
			
			return null;
		}
		
		/**
		 * Rewrites the current fetch group element so it is rooted at the class of the object that
		 * owns the missing field, and queues it under that candidate for endCandidate.
		 */
		private void addNavigation(Object candidate, IQLNavigation navigation) 
		{
			IQLNavigation entityNavigation = navigation.pop();
			
			IQLFactory iqlFactory = new IQLFactory(entityNavigation.getSuccessorClass());
			IQLFromPart fromPart = iqlFactory.getFromPart();
			// The rebuilt navigation drops the path above the owner and keeps the field plus
			// whatever the element navigates beyond it.
			IQLNavigation loadFieldsNavigation = resolveNavigation(navigation, currentElement.getNavigation(), fromPart, iqlFactory);
			
			IQLFetchGroupElement fetchGroupElement = new IQLFetchGroupElement(
					loadFieldsNavigation, 
					resolveRecursionDepth(entityNavigation, currentElement.getRecursionDepth()), 
					currentElement.getReferencedFetchGroup());
			
			
			Set fetchGroupElements = (Set) loadFieldsMap.get(candidate);
			if (fetchGroupElements == null)
			{
				fetchGroupElements = new HashSet();
				loadFieldsMap.put(candidate, fetchGroupElements);
			}
			fetchGroupElements.add(fetchGroupElement);
		}

		/**
		 * Rebuilds elementNavigation under the root of fromPart. It recurses through shorter
		 * prefixes while the prefix, placed after the current candidate, still reaches past
		 * baseNavigation, then appends each remaining last element with its cast. For example,
		 * take a candidate of size 0, a field navigation a.x of size 2 and an element navigation
		 * a.x.y of size 3. The prefix a.x stops the recursion, and the result is root.x.y.
		 */
		private IQLNavigation resolveNavigation(
				IQLNavigation baseNavigation, 
				IQLNavigation elementNavigation, 
				IQLFromPart fromPart, 
				IQLFactory iqlFactory) 
		{
			IQLNavigation parentNavigation;
			if (currentCandidateNavigation.size() + elementNavigation.size() > baseNavigation.size())
			{
				parentNavigation = resolveNavigation(baseNavigation, elementNavigation.pop(), fromPart, iqlFactory);
			}
			else 
			{
				parentNavigation = fromPart.getBaseNavigation();
			}
			return iqlFactory.getNavigation(parentNavigation, elementNavigation.safePeek(), elementNavigation.getCast()); 
		}

		/**
		 * Returns null when the element has no recursion limit or the navigation does not end in a
		 * field access, and keeps the infinite marker as is. Otherwise it returns the limit plus
		 * one, minus how often the navigation's final field appears along it.
		 */
		private Integer resolveRecursionDepth(IQLNavigation navigation, Integer maximumRecursionDepth) 
		{
			if (maximumRecursionDepth != null)
			{
				if (maximumRecursionDepth.equals(IQLFetchGroup.RECURSION_DEPTH_INFINITE))
				{
					return IQLFetchGroup.RECURSION_DEPTH_INFINITE;
				}
				else
				{
					IQLNavigationElement element = navigation.safePeek();
					
					if (element instanceof IQLFieldAccess)
					{
						IQLField field = ((IQLFieldAccess) element).getIQLField();
	
						// For a limit of 2 and an owner navigation root.children.children,
						// children occurs twice, so the new element gets 2 + 1 - 2 = 1.
						int recursionDepth = maximumRecursionDepth.intValue() + 1;
						 
						// every earlier access to the same field consumes one recursion level
						IQLNavigation currentNavigation = navigation;
						do
						{
							IQLNavigationElement currentElement = currentNavigation.safePeek();
							
							currentNavigation = currentNavigation.pop();
							
							if (currentElement instanceof IQLFieldAccess && ((IQLFieldAccess) currentElement).getIQLField().equals(field))
							{
								recursionDepth--;
							}
						}
						while (currentNavigation.size() > 0);
						
						return new Integer(recursionDepth);
					}
				}
			}	
			return null;
		}

	
	}

	/**
	 * Object ids whose missing fields are being loaded. getObject skips the load step for an id
	 * already on the stack, which stops a cycle of references from loading the same object again
	 * and again.
	 */
	private Stack oidStack = new Stack();
	/**
	 * Instance managers already found or built during the current build, keyed by object id. A
	 * later row or nested navigation with the same id reuses the manager without cache lookups and
	 * without clearing its fields again.
	 */
	private Map ossInProcess = new HashMap();
	
	private JDBCServiceProvider provider;
	private CacheService cacheService;
	private LockService lockService;
	private MappingService mappingService;
	private FetchGroupService fetchGroupService;
	private StateService stateService;
	private TransactionService transactionService;
	ObjectQueryExecHandler execHandler;
	
	/**
	 * These query configuration flags are read once in the constructor and stay fixed for this
	 * builder's life.
	 */
	private boolean cacheFetchedObjects;
	private boolean useCachedObjects;
	private boolean allowIncompleteFetchGroups;
	/**
	 * Read only by isCheckCompleted; getObject uses its own checkCompleted argument.
	 */
	private boolean checkCompleted;
	
	
	public ObjectBuilder(
			JDBCServiceProvider provider, 
			QueryConfiguration queryConfiguration, 
			boolean checkCompleted)
	{
		this.provider = provider;
		this.cacheService = provider.getCacheService();
		this.lockService = provider.getLockService();
		this.mappingService = provider.getMappingService();
		this.fetchGroupService = provider.getFetchGroupService();
		this.stateService = provider.getStateService();
		this.transactionService = provider.getTransactionService();
		this.useCachedObjects = queryConfiguration.isUseCachedObjects();
		this.cacheFetchedObjects = queryConfiguration.isCacheFetchedObjects();
		this.allowIncompleteFetchGroups = queryConfiguration.isAllowIncompleteFetchGroups();
		// The handler is given this builder; LoadFieldsVisitor runs its extra load queries through
		// it.
		this.execHandler = new ObjectQueryExecHandler(this.provider, this);
		this.checkCompleted = checkCompleted;
	}
	
	/**
	 * Close this object builder.
	 */
	public void close()
	{
	}

	/**
	 * Sets each selected field the instance lacks and returns how many it set. Dirty fields are
	 * never touched. A loaded reference field still goes through createIQL, but its value is not
	 * stored again. For example, an unloaded string field adds 1, while a loaded, clean reference
	 * runs createIQL and adds 0.
	 */
	private int fetchFields(InstanceManager oss, Collection navigations, SQLSelectKey selectKey, ResultSetUtilities.RawResultSet rrs, SQLResultSet resultSet)
	{
		String inverseFieldName = null;
		  		
		// For a nested entity, the reference that reached it may name an inverse field; that field
		// is skipped below.
		if (selectKey.getNavigation().size() > 0)
		{
			IQLField preceedingMapping = selectKey.getNavigation().peek().getIQLField();
			if (preceedingMapping instanceof AbstractReferenceMapping)
			{
				inverseFieldName = ((AbstractReferenceMapping) preceedingMapping).getInverseField();
			}
		}
		        
		if (D.debugIBO_DATASTORE_JDBC) 
		{
			D.debug("IBO.DATASTORE.JDBC", "ObjectBuilder.getFields():");
			for (Iterator it = navigations.iterator(); it.hasNext(); )
			{
				D.debug("IBO.DATASTORE.JDBC", "\t" + it.next());
			}
		}		

		int fetchedFields = 0;
		for (Iterator it = navigations.iterator(); it.hasNext(); )
		{
			IQLNavigation navigation = (IQLNavigation) it.next();
			IQLNavigationElement navigationElement = navigation.safePeek();
			
			if (navigationElement instanceof IQLFieldAccess)
			{
				Mapping mapping = (Mapping) ((IQLFieldAccess) navigationElement).getIQLField();
				int fieldNumber = mapping.getFieldNumber();
				boolean isLoaded = oss.isLoaded(fieldNumber);
				boolean isDirty = isLoaded && oss.isDirty(fieldNumber);
				boolean isReferenceMapping = mapping instanceof ReferenceMapping;
				
				// A) don't overwrite an existing field,
				if ((!isLoaded || isReferenceMapping) && !isDirty)
				{
					// B) of course don't load an inverse field
					if (!(isReferenceMapping) || !(inverseFieldName != null && inverseFieldName.equals(mapping.getFieldName())))
					{
						MappingPartObject po = MappingFactory.getInstance().getMappingPartObject(mapping);
						SQLSelectKey navKey = resultSet.getNavigationFactory().getSelectKey(navigation);
						// The raw rows are made current for the createIQL call and removed right
						// after; push and pop must stay paired.
						resultSet.pushRrsList(rrs);
						po.createIQL(oss, navKey, provider, resultSet);
						resultSet.popRrsList();
					
						Object value = resultSet.getValueIQL(navKey);
						
						if (!isLoaded)
						{
							oss.setField(fieldNumber, value, false);
							fetchedFields++;
						}
					}
				}
			}
		}
		
		return fetchedFields;
	}
	
	/**
	 * Returns the managed instance for oid, built from the raw rows rrs. It returns null when the
	 * row's inheritance type is absent, null, or names a class outside baseClass. A deleted cached
	 * instance is returned as is, with no field transfer.
	 */
	public PersistenceCapable getObject(Object oid, ResultSetUtilities.RawResultSet rrs, Class baseClass, SQLSelectKey selectKey, SQLResultSet resultSet, boolean checkCompleted) 
	{	
        ResultSetUtilities.RawResultRow zeroFieldMap = rrs.get(0);
        int fetchedKeyFields = 0;

        // find the physical type of the object
		PersistenceCapable pc;
		Class pcc;
		// An id already handled in this build skips cache lookup and creation and keeps the state
		// recorded then.
		InstanceManager oss = (InstanceManager) ossInProcess.get(oid);
		State state = null;
		if (oss != null)
		{
			pc = (PersistenceCapable) oss.getManagedInstance();
			pcc = pc.getClass();
			state = oss.getState();
		}
		else
		{
			pc = cacheService.get(oid);
			if (pc != null)
			{
				oss = stateService.getInstanceManager(pc.jdoGetObjectId());
				state = oss.getState();
			}
			
			// A shared cache hit replaces the transactional one only when there is no bound
			// manager or the manager is hollow.
			if (useCachedObjects && (oss == null || oss.getState() == State.HOLLOW))
			{
				PersistenceCapable pcFromShared = cacheService.getShared(oid);
				if (pcFromShared != null)
				{
					pc = pcFromShared;
				}
			}
			
			if (pc != null) // found in transactional or shared cache
			{
				// the state manager is already bound - use it as first candidate
				oss = stateService.getInstanceManager(pc.jdoGetObjectId());
				// Without useCachedObjects, a found instance that is not hollow and not dirty has its
				// fields cleared and is made hollow. This lets the datastore values below replace what
				// it held.
				if (!useCachedObjects && oss.getState() != State.HOLLOW && !pc.jdoIsDirty())
				{
					oss.clearFields();
					oss.setState(State.HOLLOW);
				}
				// Deleted instances return here, before they join the in-process map.
				if (pc.jdoIsDeleted())
               {
					return pc;
               }
				pcc = pc.getClass();
			}
			else 	
			{
			    // class mapping of the given base class
			    ClassMappingService baseClassCms = mappingService.getClassMapping(baseClass);
			    
				// inheritance descriptor of the base class
				InheritanceDescriptor ihd = baseClassCms.getInheritanceDescriptor();
				
				// With no inheritance descriptor, the base class is the physical class; otherwise
				// the type column in the first row picks it.
				if (ihd == null)
				{
					pcc = baseClass;
				}
				else
				{
					pcc = getPCClass(ihd, baseClassCms, zeroFieldMap);
				}
						
				if (pcc == null || !(baseClass.isAssignableFrom(pcc)))
				{
					return null;
				}
					
				if (Modifier.isAbstract(pcc.getModifiers()))
				{
					throw ExceptionManager.createRuntimeException(
						"IBO.QUERY.JDBC", 
						"[IBO#0006]", 
						"cannot build instance of an abstract class: " + pcc.getName());	
				}
					
				// create a new PC instance and bind it to the state service
					
				InstanceManagerFactory imf = stateService.getInstanceManagerFacory(pcc);
				// The new instance is bound as hollow under oid, so the state transition below
				// runs only if fields are fetched.
				oss = imf.newManagedInstance(this.provider.getNamingService().getPersistenceManager(), pcc);
								
				oss.setObjectId(oid);
				pc = (PersistenceCapable) oss.getManagedInstance();
				state = State.HOLLOW;
				oss.setState(state);
				stateService.bindInstanceManager(oid, oss);
				
			}
				
			// mark the oss as in process
			ossInProcess.put(oid, oss);
		}

			
		// transfer all avaliable field data into object
		SQLSelectKey[] selected = resultSet.getSelectedKeys();
		// Every selected key of the whole result set that ends in a field access is passed to its
		// mapping part object, with these raw rows current.
		if (selected != null)
		{
			for (int i = 0; i < selected.length; i++)
			{
				IQLNavigation nav = selected[i].getNavigation();
				IQLNavigationElement navigationElement = nav.safePeek();
				if (navigationElement instanceof IQLFieldAccess)
				{
					Mapping mapping = (Mapping) ((IQLFieldAccess) navigationElement).getIQLField();
					MappingPartObject po = MappingFactory.getInstance().getMappingPartObject(mapping);
					resultSet.pushRrsList(rrs);
					po.createFromDatastore(oss, selected[i], provider, resultSet);
					resultSet.popRrsList();
				}
			}
		}
		
		// get the list of all fields that were fetched
		// but are not existent in the current internal detach state		
		List selectedNavigations = getSelectedNavigations(selectKey.getNavigation(), pcc, resultSet.getIql(), resultSet);
		// Only navigations selected for pcc and its superclasses up to the navigation's class are
		// set here, direct fields before relations.
		int fetchedFields = fetchFields(oss, selectedNavigations, selectKey, rrs, resultSet);

		// Each bound fetch group is checked for two things: whether it is the default fetch group,
		// which sets the flag below, and whether it asks for the postLoad callback.
		Set fetchGroups = resultSet.getFetchGroups(selectKey);
		boolean isDefaultFetchGroup = false;
		boolean isPostLoad = false;
		List fetchGroupNames = new LinkedList();
		if (fetchGroups != null)
		{
			for (Iterator it = fetchGroups.iterator(); it.hasNext();)
			{
				IQLFetchGroup fetchGroup = (IQLFetchGroup) it.next();
				String fetchGroupName = fetchGroup.getName();
				
				fetchGroupNames.add(fetchGroupName);
				
				JDOFetchGroupDescriptor jdoFetchGroupDescriptor = fetchGroupService.getJDOFetchGroupDescriptor(pcc, fetchGroupName);
				if (jdoFetchGroupDescriptor.isDefaultFetchGroup())
				{
					isDefaultFetchGroup = true;
				}
				
				if (fetchGroupService.isPostLoad(pcc, fetchGroupName))
				{
					isPostLoad = true;
				}
			}
		}
		
		// Missing fields are computed on the navigation cast to the physical class, so the fetch
		// groups of that subclass are included.
		int missingFields = getMissingFields(resultSet, resultSet.getIql().getFactory().getNavigation(
				selectKey.getNavigation(), pcc), fetchGroupNames).size();
		
		// Extra loading runs only when something is missing and this id is not already loading
		// further up the call chain.
		if (missingFields > 0 && !(oidStack.contains(oid)))
		{
			oidStack.push(oid);
			LoadFieldsVisitor visitor = new LoadFieldsVisitor(execHandler, resultSet.getIql().getSelectPart(), resultSet.getIql().getContext());
			IQLSelectPartCompiler selectPartCompiler = new IQLSelectPartCompiler();
			IQLNavigation castedNavigation = resultSet.getIql().getFactory().getNavigation(selectKey.getNavigation(), pcc);
			
			// The compile starts from the casted navigation with oid as its only candidate, so
			// LoadFieldsVisitor checks this instance's loaded flags.
			selectPartCompiler.compile(resultSet.getIql().getSelectPart(), visitor, fetchGroupNames, castedNavigation, Arrays.asList(new Object[] { oid }), new HashMap());
		
			// The visitor's count, taken from the live instance, replaces the navigation-based
			// count.
			missingFields = visitor.getMissingFields();
			fetchedFields += visitor.getFetchedFields();
			
			oidStack.pop();
		}
		
		if (fetchedFields > 0)
		{
			// READ_OK is set only when a default fetch group was selected and either incomplete
			// groups are disallowed or nothing is missing; otherwise the flag is LOAD_REQUIRED.
			// The flag is left alone when no field was fetched.
			if (isDefaultFetchGroup && (!allowIncompleteFetchGroups || missingFields == 0))
			{
				oss.setDefaultFetchGroupFlag(PersistenceCapable.READ_OK);
			}
			//No default fetch group -- or transactional instances
			else
			{
				oss.setDefaultFetchGroupFlag(PersistenceCapable.LOAD_REQUIRED);
			}
			checkCompleteLoad(selectKey, resultSet, checkCompleted);
		}
			
			
        // change the state unless a hollow instance got no fields
		if (state != State.HOLLOW || fetchedFields > 0)
		{
			// Skipped only for an instance that started hollow and got no field. An active
			// transaction selects the transactional read transition; otherwise the optimistic one
			// is used.
			if (transactionService.isActiveTransaction())
			{
				oss.stateTransition(StateTransition.READ_FIELD_TRANSACTION);
			}
			else
			{
				oss.stateTransition(StateTransition.READ_FIELD_OPTIMISTIC);		
			}
		}
		
        // postLoad runs only for an instance that was hollow at entry, when a selected group asks
        // for it and at least one field was loaded.
        if (isPostLoad && (fetchedKeyFields + fetchedFields) > 0 && state == State.HOLLOW)
        {
            InstanceCallbacksHelper.jdoPostLoad(pc);
        }

		if (cacheFetchedObjects)
		{
			// When configured, every returned instance is put in the cache, including one reused
			// from the in-process map.
			cacheService.put(pc, 0);
		}
		
		try 
		{
			// A lock failure is rethrown as a runtime exception with code IBO#3023, after the
			// instance was already filled.
			lockService.lockObject(pc, pcc.getName(), false);
		}
		catch (LockException e)
		{
			throw ExceptionManager.createRuntimeException(
			"IBO.QUERY.JDBC", 
			"[IBO#3023]",
			e,
			null);	
		}
		
        // The in-process map is cleared only at a root-level build with no load pending, so nested
        // navigations and load queries keep reusing managers.
        if (oidStack.size() == 0 && selectKey.getNavigation().size() == 0)
        {
            ossInProcess.clear();
        }

        return pc;
	}

	
	/**
	 * The completeness check runs only when the caller asks for it and the query context yields a
	 * configuration with the check enabled. Any exception while reading the configuration simply
	 * disables the check.
	 */
	private void checkCompleteLoad(SQLSelectKey selectKey, SQLResultSet resultSet, boolean checkCompleted)
	{
		QueryConfiguration conf = null;
		try
		{
			conf = resultSet.getIql().getContext().getConfiguration();
		}
		catch (Exception ex)
		{
			conf = null;
		}
		
		if (checkCompleted && conf != null && conf.isCheckCompleteLoad())
		{
			resultSet.checkCompleteLoad(selectKey, allowIncompleteFetchGroups);
		}
	}
	
	
	/**
	 * Resolves the physical class from the inheritance type value in the first row. A missing
	 * column entry or a null value gives null, which getObject turns into a null result. A value
	 * the class provider cannot map throws IBO#0006.
	 */
	private Class getPCClass(InheritanceDescriptor ihd, ClassMappingService baseClassCms, ResultSetUtilities.RawResultRow zeroFieldMap)
	{	
		Class pcc = null;
        RowTreeItem rti = zeroFieldMap.get(baseClassCms.getInheritanceTypeMapping());
        
        if (rti == null)
            return null;
        
        Object rtiValue = rti.getValue();
           		
        
        if (rtiValue != null)
        {
            pcc = ihd.getInheritanceClassProvider().getClassForId(rtiValue);
            
			if (D.debugIBO_DATASTORE_JDBC) 
			{
				D.debug("IBO.DATASTORE.JDBC", "" + this + " getObject(): baseClass " + pcc);
			}
            
            if (pcc == null)
            {
        		throw ExceptionManager.createRuntimeException(
    			"IBO.QUERY.JDBC", 
    			"[IBO#0006]", 
    			"the inheritance class provider did not resolve the given value (" + rtiValue + ") to a class");	
            }
		}
		
		return pcc;
	}
	
	/**
	 * Gathers the selected navigations for pcc and for each persistence-capable superclass still
	 * assignable to the navigation's class. The result lists non-reference fields ahead of
	 * reference fields, each group in the order gathered.
	 */
	private List getSelectedNavigations(IQLNavigation navigation, Class pcc, IQLQuery iql, SQLResultSet resultSet) 
	{
		List navigations = new LinkedList();
		
		Class baseClass = navigation.getSuccessorClass();
		
		Class currentClass = pcc;
		ClassMappingService cms = null;
		do 
		{
			IQLNavigation subClassNavigation = iql.getFactory().getNavigation(navigation, currentClass);
			SQLSelectKey selectKey = resultSet.getNavigationFactory().getSelectKey(subClassNavigation);
			List subClassNavigations = resultSet.getSelectedNavigations(selectKey);
			if (subClassNavigations != null)
			{
				navigations.addAll(subClassNavigations);
			}
			
			cms = mappingService.getClassMapping(currentClass);
			currentClass = cms.getPersistenceCapableSuperClass();
		}
		while (currentClass != null && baseClass.isAssignableFrom(currentClass));
		
		// direct fields first, then relations
		{
			 List workNav = new ArrayList();
			  List direct = new LinkedList();
			  List rels = new LinkedList();
			  Iterator navIter = navigations.iterator();

			  while (navIter.hasNext())
			  {
				  IQLNavigation nav = (IQLNavigation) navIter.next();
				  IQLField f = JoinUtilities.getJoinPart(nav);

				  if (f instanceof ReferenceMapping)
				  {
					  rels.add(nav);
				  }
				  else
				  {
					  direct.add(nav);
				  }
			  }

			  workNav.addAll(direct);
			  workNav.addAll(rels);
			  navigations = workNav;	
		}
		return navigations;
	}
	
	/**
	 * Get all missing fields for the given navigation.
	 * This method takes into account all fetch groups associated with all typecasts of the base navigation.
	 */
	private Set getMissingFields(SQLResultSet resultSet, IQLNavigation navigation, Collection fetchGroupNames)
	{
		// Cached per select key on the result set, so each entity navigation is walked once per
		// result set however many rows it builds.
		Set missingFields = resultSet.getMissingNavigations(resultSet.getNavigationFactory().getSelectKey(navigation));
		if (missingFields != null)
		{
			return missingFields;
		}
		
		MissingFieldsVisitor visitor = new MissingFieldsVisitor(resultSet);
		IQLSelectPartCompiler selectPartCompiler = new IQLSelectPartCompiler();
		// The navigation is both the start and the only candidate; candidates of this visitor are
		// navigations, not objects.
		selectPartCompiler.compile(resultSet.getIql().getSelectPart(), visitor, fetchGroupNames, navigation, Arrays.asList(new IQLNavigation[] { navigation }), new HashMap());

		missingFields = new HashSet(visitor.getMissingFields());
		resultSet.setMissingNavigations(resultSet.getNavigationFactory().getSelectKey(navigation), missingFields);
	
		return missingFields;
	}

    
	
	/**
	 * Returns the flag given to the constructor; getObject does not read it.
	 */
	public boolean isCheckCompleted() {
		return checkCompleted;
	}

}
