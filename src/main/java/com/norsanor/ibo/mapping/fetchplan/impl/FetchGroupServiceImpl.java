/*
 * Builds and caches fetch groups for persistent classes known to the mapping service, and does so
 * lazily: every public lookup except isPostLoad first calls checkRegisteredClasses, which runs
 * createFetchGroups for each class not yet processed. For each class it derives the system groups
 * "default" and "all" from the field mappings and reads user groups from runtime metadata. It
 * resolves the user groups' field paths into IQL navigations with resolveAttribute and flattens
 * nested groups into one element set per group. It also precomputes whether each group, directly
 * or through nested groups, is post-load, and records per-field load fetch groups, including those
 * inherited from the superclass. Shared maps are replaced by fresh copies rather than edited in
 * place.
 */
package com.norsanor.ibo.mapping.fetchplan.impl;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.imports.JavaImportFactory;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFromPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLRelation;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQLParserFactory;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.mapping.fetchplan.JDOFetchGroupDescriptor;
import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.DefaultRuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.FetchGroupMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FetchableMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;
import com.norsanor.parser.jdoql.v1_0.ASTCastExpression;
import com.norsanor.parser.jdoql.v1_0.ASTCompilationUnit;
import com.norsanor.parser.jdoql.v1_0.ASTFieldAccessOrMethodInvocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.jdo.spi.PersistenceCapable;

public class FetchGroupServiceImpl
    implements FetchGroupService
{
	/**
	 * Set by init from the naming service; every registration step reads class mappings through
	 * it.
	 */
	private MappingService mappingService;
	/**
	 * Maps an entity Class to a map from group name to JDOFetchGroupDescriptor, holding system,
	 * inherited and metadata-defined descriptors.
	 */
	private Map         fetchGroupDescriptors;
	/**
	 * Maps a FetchGroupKey of entity and name to its IQLFetchGroup; replaced by a new unmodifiable
	 * map each time a class is processed.
	 */
	private Map         fetchGroups;
	/**
	 * Maps a field Mapping to the name of its load fetch group, covering both declared and
	 * inherited entries.
	 */
	private Map         loadFetchGroups;
	/**
	 * Maps a FetchGroupKey to a Boolean telling whether the group, or any group nested in it, is
	 * post-load.
	 */
	private Map         postLoadMap = new HashMap();
	/**
	 * Classes already processed; checkRegisteredClasses compares its size with the mapping
	 * service's registry.
	 */
	private Set         registeredEntities;

	/**
	 * Must run before any lookup, since checkRegisteredClasses reads mappingService; the empty
	 * immutable maps make the first lookup process every class registered by then.
	 */
	public void init(NamingService namingService)
	{
		this.mappingService        = (MappingService)namingService.getService("MANAGER_MAPPING");
		this.fetchGroupDescriptors = new HashMap();
		this.loadFetchGroups       = Collections.EMPTY_MAP;
		this.fetchGroups           = Collections.EMPTY_MAP;
		this.registeredEntities    = Collections.EMPTY_SET;
	}

	/**
	 * After this call, lookups need init again, because checkRegisteredClasses dereferences
	 * mappingService.
	 */
	public void releaseAllResources()
	{
		this.mappingService        = null;
		this.fetchGroupDescriptors = new HashMap();
		this.loadFetchGroups       = Collections.EMPTY_MAP;
		this.fetchGroups           = Collections.EMPTY_MAP;
	}

	/**
	 * Returns the combined map from FetchGroupKey to IQLFetchGroup for all classes processed so
	 * far.
	 */
	public Map getFetchGroups()
	{
		checkRegisteredClasses();
		
		return fetchGroups;
	}

	/**
	 * Returns null for an unknown class and name pair; the miss is logged only when IBO.FETCHGROUP
	 * debugging is on.
	 */
	public IQLFetchGroup getFetchGroup(Class entity, String name)
	{
		checkRegisteredClasses();
		FetchGroupKey fgk = new FetchGroupKey(entity, name);
		IQLFetchGroup ifg = (IQLFetchGroup)fetchGroups.get(fgk);
		if (ifg == null && D.debugIBO_FETCHGROUP)
		{
			D.debug("IBO.FETCHGROUP", new StringBuffer("fetchgroup \"").append(name).append("\" is not known for class ").append(entity.getName()).toString());
		}

		return ifg;
	}

	/**
	 * Returns the load fetch group name declared for this field mapping or inherited for it from
	 * the superclass, or null when there is none.
	 */
	public String getFetchGroup(Mapping mapping)
	{
		checkRegisteredClasses();

		return (String)loadFetchGroups.get(mapping);
	}

	public JDOFetchGroupDescriptor getJDOFetchGroupDescriptor(Class entity, String name)
	{
		checkRegisteredClasses();

		return getJDOFetchGroupDescriptor0(entity, name);
	}

	/**
	 * Unlike the public variant, it does not trigger registration, so createFetchGroups can call
	 * it while the service is still being built. It returns null when either the class or the name
	 * is unknown.
	 */
	private JDOFetchGroupDescriptor getJDOFetchGroupDescriptor0(Class entity, String name)
	{
		JDOFetchGroupDescriptor fgd  = null;
		Map          fetchGroups = (Map)fetchGroupDescriptors.get(entity);
		if (fetchGroups != null)
		{
			fgd = (JDOFetchGroupDescriptor)fetchGroups.get(name);
		}

		return fgd;
	}

	/**
	 * Synchronized, so only one thread processes classes at a time. The loop repeats until the
	 * number of processed classes equals the registry size, so classes that appear in the registry
	 * during a pass are handled on a later pass.
	 */
	private synchronized void checkRegisteredClasses()
	{
		while (registeredEntities.size() != mappingService.getRegisteredClasses().length)
		{
			HashSet tmp = new HashSet(Arrays.asList(mappingService.getRegisteredClasses()));
			// Leaves only unprocessed classes; for example, a registry of {A, B, C} with {A}
			// processed leaves {B, C}.
			tmp.removeAll(registeredEntities);
			for (Iterator iter = tmp.iterator(); iter.hasNext(); )
			{
				Class entity = (Class)iter.next();
				createFetchGroups(entity);
			}
		}
	}

	/**
	 * Order matters here. The superclass is processed first because createUserFetchGroups and
	 * inheritLoadFetchGroups read its descriptors and load groups. Also, createSystemFetchGroups
	 * must store this class's descriptor map before createUserFetchGroups copies it.
	 */
	private void createFetchGroups(Class entity)
	{
		Class superEntity = mappingService.getClassMapping(entity).getPersistenceCapableSuperClass();
		if (superEntity != null && !registeredEntities.contains(superEntity))
		{
			// register the super entity first
			createFetchGroups(superEntity);
		}

		// read meta data information for entity
		RuntimeMetadataProvider mp  = new DefaultRuntimeMetadataProvider(entity.getClassLoader());
		ClassMappingMetadata    cmm = null;
		try
		{
			cmm = mp.getClassMappingMetadata(entity);
		}
		catch (Exception e)
		{
			// Any failure while reading the metadata is rethrown as IBO#0014, naming the class and
			// the cause.
			throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0014]", e, "class="+entity.getName()+"; msg="+e.getMessage());
		}
		if (cmm == null)
		{
			// A class with no mapping metadata cannot get user groups, so it fails with IBO#0015.
			throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0015]", "class="+entity.getName());
		}

		IQLFactory     iqlFactory = new IQLFactory(entity);
		IQLFromPart    fromPart   = iqlFactory.getFromPart();
		Map            fgs        = new HashMap();
		// System groups go in first, so a user group with the same name, such as a user "default",
		// replaces the system one under the same key.
		fgs.putAll(createSystemFetchGroups(entity, fromPart, iqlFactory));
		fgs.putAll(createUserFetchGroups(entity, fgs, cmm, fromPart, iqlFactory));

		// calculate post load
		Map myPostLoadMap = new HashMap(this.postLoadMap);
		// At this point fgs holds only this class's groups, so post-load flags are computed just
		// for them and added to a copy of the existing flags.
		myPostLoadMap.putAll(initPostLoadMap(fgs));
		this.postLoadMap = myPostLoadMap;
		
		// add new fetch groups to fetch groups of this service. We need fetchgroups from entity and
		// superentities for next entity (e.g. if next entity is subentity from entity)
		fgs.putAll(fetchGroups);
		// The merged map is published as a new unmodifiable map, so callers holding the previous
		// map see it unchanged.
		this.fetchGroups = Collections.unmodifiableMap(fgs);

		// create loadfetchgroups (inherit fg defined for persistent field in super classes)
		Map lfgs = new HashMap(this.loadFetchGroups);
		// Inherited entries go in first, so a load fetch group declared on this class replaces an
		// inherited one for the same mapping.
		lfgs.putAll(inheritLoadFetchGroups(entity));
		// now add loadfetchgroup from current class
		lfgs.putAll(createLoadFetchGroups(entity, cmm));
		this.loadFetchGroups = Collections.unmodifiableMap(lfgs);

		// The class is marked processed only after all maps are published; checkRegisteredClasses
		// counts on this set growing, or it would keep looping.
		Set re = new HashSet(this.registeredEntities);
		re.add(entity);
		this.registeredEntities = re;
	}

	/**
	 * Builds descriptors in order of precedence: first this class's system descriptors, then user
	 * descriptors inherited from the superclass, then groups from this class's metadata. It stores
	 * them and resolves each descriptor's fields into IQL elements. It returns one IQLFetchGroup
	 * per user-defined descriptor, with nested groups flattened; the fetchGroups argument holds
	 * the system groups just built for this class.
	 */
	private Map createUserFetchGroups(Class entity, Map fetchGroups, ClassMappingMetadata cmm, IQLFromPart fromPart, IQLFactory iqlFactory)
	{
		// inherit descriptors for user fetch groups from super classes
		Map fetchGroupDescriptor = new HashMap((Map)this.fetchGroupDescriptors.get(entity));
		Class superEntity = mappingService.getClassMapping(entity).getPersistenceCapableSuperClass();
		if (superEntity != null)
		{
			Map inheritFGDs = (Map)fetchGroupDescriptors.get(superEntity);
			// The superclass was processed first, so its descriptor map exists here.
			for (Iterator iter = inheritFGDs.entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry   entry = (Map.Entry)iter.next();
				String      name  = (String)entry.getKey();
				JDOFetchGroupDescriptorImpl fgd   = (JDOFetchGroupDescriptorImpl)entry.getValue();
				if (fgd.isUserDefined())
				{
					fetchGroupDescriptor.put(name, fgd);
				}
			}
		}

		// get all fetchgroups from meta data source
		FetchGroupMetadata[] fgmds = cmm.getFetchGroupMetadata();
		if (fgmds != null)
		{
			for (int i=0; i < fgmds.length; i++)
			{
				FetchGroupMetadata fgmd        = fgmds[i];
				String             fetchGroup  = fgmd.getName();

				// A missing postLoad flag counts as false.
				Boolean isPostLoad = fgmd.getPostLoad();
				if (isPostLoad == null)
				{
					isPostLoad = new Boolean(false);
				}

				Map fields                 = new HashMap();
				Set nestedFetchs           = new HashSet();
				FetchableMetadata[] fetchs = fgmd.getFetchableMetadata();
				if (fetchs != null)
				{
					for (int k=0; k < fetchs.length; k++)
					{
						FetchableMetadata fm = fetchs[k];
						if (fm instanceof FieldMetadata)
						{
							String field         = ((FieldMetadata)fm).getFieldName();
							int    recursionDepth= ((FieldMetadata)fm).getRecursionDepth();
							// A depth of 0 in the metadata means unset and maps to the default
							// depth; any other value, such as 3, is kept as given.
							if (recursionDepth != 0)
							{
								fields.put(field, new Integer(recursionDepth));
							}
							else
							{
								fields.put(field, IQLFetchGroup.RECURSION_DEPTH_DEFAULT);
							}
						}
						if (fm instanceof FetchGroupMetadata)
						{
							// Nested groups are recorded by name only; they are resolved later in
							// getFieldsForFetchGroup.
							nestedFetchs.add(((FetchGroupMetadata)fm).getName());
						}
					}
				}

				// Only a group named exactly "default" is flagged as the default group; every
				// metadata group is marked user-defined by the final true.
				boolean isDefaultFetchGroup = fetchGroup.equals("default");
				fetchGroupDescriptor.put(fetchGroup, new JDOFetchGroupDescriptorImpl(fetchGroup, fields, nestedFetchs, isDefaultFetchGroup, isPostLoad, true));
			}
		}

		// save descriptors
		Map fgds = new HashMap(this.fetchGroupDescriptors);
		fgds.put(entity, fetchGroupDescriptor);
		this.fetchGroupDescriptors = fgds;

		// Holds the default import declarations plus one import for every registered class;
		// resolveAttribute resolves cast type names in field paths against this list.
		List imports = new ArrayList(JavaImportFactory.getInstance().getDefaultImportDeclarations());
		Class[] registeredClasses = mappingService.getRegisteredClasses();
		for (int i = 0; i < registeredClasses.length; i++)
		{
			imports.add(JavaImportFactory.getInstance().createImport(registeredClasses[i]));
		}

		// Starts with the element sets of this class's system groups, keyed by name; the next loop
		// replaces the entry for every descriptor name, including "default" and "all".
		Map myfields = new HashMap();
		for (Iterator iter = fetchGroups.values().iterator(); iter.hasNext(); )
		{
			IQLFetchGroup ifg = (IQLFetchGroup)iter.next();
			myfields.put(ifg.getName(), ifg.getFetchGroupElements());
		}

		for (Iterator iter = fetchGroupDescriptor.entrySet().iterator(); iter.hasNext(); )
		{
			Map.Entry              entry             = (Map.Entry)iter.next();
			String                 fgName            = (String)entry.getKey();
			JDOFetchGroupDescriptor fgd               = (JDOFetchGroupDescriptor)entry.getValue();
			Set                    fetchGroupElements= new HashSet();
			for (Iterator iterator = fgd.getFields().entrySet().iterator(); iterator.hasNext(); )
			{
				Map.Entry entry2         = (Map.Entry)iterator.next();
				String    fieldName      = (String)entry2.getKey();
				Integer   recursionDepth = (Integer)entry2.getValue();
					// Each field name is a path resolved from the class's base navigation with
					// null disallowed; the last navigation element decides whether the field is
					// included.
					IQLNavigation nav = resolveAttribute(fieldName, Boolean.FALSE, imports, fromPart.getBaseNavigation(), iqlFactory);
					IQLNavigationElement iqlNavElement = nav.safePeek();
					if (iqlNavElement instanceof IQLFieldAccess)
					{
						Mapping iqlField = (Mapping)((IQLFieldAccess)iqlNavElement).getIQLField();
						// As in system groups, transactional and primary-key fields are left out.
						if (!iqlField.isTransactional() && !iqlField.isPrimaryKey())
						{
							IQLFetchGroupElement element;
							// References carry the recursion depth and the group name so the
							// referenced object can be fetched to that depth; plain fields need
							// only the navigation.
							if (iqlField instanceof ReferenceMapping)
							{
								element = new IQLFetchGroupElement(nav, recursionDepth, fgName);
								Class depClass = nav.getSuccessorClass();
								if (PersistenceCapable.class.isAssignableFrom(depClass))
								{
									// make sure the mapping of the referenced class is available
									mappingService.getClassMapping(depClass);
								}
							}
							else
							{
								element = new IQLFetchGroupElement(nav);
							}

							fetchGroupElements.add(element);
						}
					}
			}

			// Descriptors without fields, such as IBO.dynamic, get an empty set, so nesting them
			// resolves without error.
			myfields.put(fgName, fetchGroupElements);
		}

		// create iql fetchgroups
		Map systemFetchGroups = new HashMap();
		for (Iterator iter = fetchGroupDescriptor.values().iterator(); iter.hasNext(); )
		{
			JDOFetchGroupDescriptorImpl fgd  = (JDOFetchGroupDescriptorImpl)iter.next();
			// Only user-defined descriptors yield IQL groups here, including those inherited from
			// the superclass, which are rebuilt against this class; system groups come from
			// createSystemFetchGroups.
			if (fgd.isUserDefined())
			{
				String             fgName= fgd.getName();
				// A fresh handled set per group confines cycle detection to that group's own
				// nesting tree.
				Set fetchGroupElementSet = getFieldsForFetchGroup(fgName, fetchGroupDescriptor, myfields, new HashSet());
				IQLFetchGroup fg     = new IQLFetchGroup(entity, fgName, fetchGroupElementSet);
				FetchGroupKey fgk    = new FetchGroupKey(entity, fgName);
				systemFetchGroups.put(fgk, fg);
			}
		}
		return systemFetchGroups;
	}

	/**
	 * For each group key, walks the group and its nested groups breadth first, within the same
	 * class, and stops at the first post-load descriptor. For example, if A nests B, B nests C and
	 * C is post-load, then A, B and C all map to true.
	 */
	private Map initPostLoadMap(Map fgs)
	{
		Map fetchGroupPostLoad = new HashMap();
		for (Iterator iter = fgs.keySet().iterator(); iter.hasNext(); )
		{
			FetchGroupKey fgk    = (FetchGroupKey)iter.next();
			Class         entity = fgk.getEntity();
			// no need to search for specified fetch group. we can handled it like intermediate
			// object list
			JDOFetchGroupDescriptor fgd    = getJDOFetchGroupDescriptor0(entity, fgk.getName());

			// calculate boolean whether a postLoad exist or not
			Set                     handled= new HashSet();
			List                    ll     = new LinkedList();
			// The handled set keeps cyclic nesting, such as A nesting B and B nesting A, from
			// queueing a descriptor twice.
			handled.add(fgd);
			ll.add(fgd);
			boolean                 isPostLoad = false;
			while (true)
			{
				JDOFetchGroupDescriptor fgd2  = (JDOFetchGroupDescriptor)ll.remove(0);
				// An unknown group yields a null descriptor that adds nothing; the list is then
				// empty and the flag stays false.
				if (fgd2 != null)
				{
					if (fgd2.isPostLoad())
					{
						isPostLoad = true;
					}
					else
					{
						Set nestFGs   = fgd2.getNestedFetchGroups();
						for (Iterator iter2 = nestFGs.iterator(); iter2.hasNext(); )
						{
							String name3 = (String)iter2.next();
							JDOFetchGroupDescriptor fgd3 = getJDOFetchGroupDescriptor0(entity, name3);
							// Nested names with no descriptor for this class are ignored.
							if (fgd3 != null)
							{
								if (handled.add(fgd3))
								{
									ll.add(fgd3);
								}
							}
						}
					}
				}
				if (isPostLoad || ll.isEmpty())
				{
					break;
				}
			}
			fetchGroupPostLoad.put(fgk, new Boolean(isPostLoad));
		}
		return fetchGroupPostLoad;
	}
	/**
	 * resolve all fields for specified fetchgroup. use map with fields and nested fetch groups
	 */
	private Set getFieldsForFetchGroup(String fgName, Map fetchGroupDescriptor, Map fields, Set handled)
	{
		Set set = new HashSet();
		// handled holds the names on the current recursion path. A name already on it returns an
		// empty set, which breaks cycles. Removing the name at the end lets the same group be
		// reached again along another branch: if A nests B and C and both nest D, D's elements are
		// added twice into the same set.
		if (handled.add(fgName))
		{
			Set j = (Set)fields.get(fgName);
			if (j == null)
			{
				// Every group name reached, including nested names, must have an element set in
				// fields.
				throw new RuntimeException("fetch group " + fgName + " cannot be resolved.");
			}
			for (Iterator iter = j.iterator(); iter.hasNext(); )
			{
				IQLFetchGroupElement entry = (IQLFetchGroupElement)iter.next();
				set.add(entry);
			}

			JDOFetchGroupDescriptor nextfgd = (JDOFetchGroupDescriptor)fetchGroupDescriptor.get(fgName);
			if (nextfgd != null)
			{
				Set              nestedFetchGroups= nextfgd.getNestedFetchGroups();
				if (nestedFetchGroups != null)
				{
					for (Iterator iter = nestedFetchGroups.iterator(); iter.hasNext(); )
					{
						String name2 = (String)iter.next();
						Set    s2    = getFieldsForFetchGroup(name2, fetchGroupDescriptor, fields, handled);
						set.addAll(s2);
					}
				}
			}

			handled.remove(fgName);
		}
		
		return set;
	}

	/**
	 * Builds "default" from the default-fetch-group mappings with infinite recursion and "all"
	 * from getMappings(true) with the default recursion depth. It adds empty descriptors for
	 * IBO.dynamic and IBO.loadFields and stores these as this class's descriptor map, replacing
	 * any earlier one, so it must run before createUserFetchGroups.
	 */
	private Map createSystemFetchGroups(Class entity, IQLFromPart fromPart, IQLFactory iqlFactory)
	{
		Map     systemFetchGroups        = new HashMap();
		Map     jdoFetchGroupDescriptors = new HashMap();

		ClassMappingService cms      = mappingService.getClassMapping(entity);
		Mapping[] dfgFields= cms.getMappingsForDefaultFetchGroup();
		createSystemFetchGroup(iqlFactory, fromPart, "default", Arrays.asList(dfgFields), IQLFetchGroup.RECURSION_DEPTH_INFINITE, true, systemFetchGroups, jdoFetchGroupDescriptors);
		
		Mapping[] allFields = cms.getMappings(true);
		createSystemFetchGroup(iqlFactory, fromPart, "all",     Arrays.asList(allFields), IQLFetchGroup.RECURSION_DEPTH_DEFAULT, false, systemFetchGroups, jdoFetchGroupDescriptors);

		// create descriptors for the dynamic fetchgroups
		jdoFetchGroupDescriptors.put("IBO.dynamic",   new JDOFetchGroupDescriptorImpl("IBO.dynamic",   Collections.EMPTY_MAP, Collections.EMPTY_SET, false, false, false));
		jdoFetchGroupDescriptors.put("IBO.loadFields",   new JDOFetchGroupDescriptorImpl("IBO.loadFields",   Collections.EMPTY_MAP, Collections.EMPTY_SET, false, false, false));

		// save descriptors
		Map fgds = new HashMap(this.fetchGroupDescriptors);
		fgds.put(entity, jdoFetchGroupDescriptors);
		this.fetchGroupDescriptors = fgds;
		
		return systemFetchGroups;
	}

	private void createSystemFetchGroup(IQLFactory iqlFactory, IQLFromPart fromPart, String fetchGroupName, List fetchGroupfields, Integer defaultRecursionDepth, boolean isDefaultFetchGroup, Map systemFetchGroups, Map jdoFetchGroupDescriptors)
	{
		// The base class of the from part is the entity the group is keyed under.
		Class entity                  = fromPart.getBaseClass();

		Set   fetchGroupElements      = new HashSet();
		Map   jdoDescriptorFields     = new HashMap();
		for (Iterator iter = fetchGroupfields.iterator(); iter.hasNext(); )
		{
			Mapping iqlField = (Mapping)iter.next();
			// Transactional fields, primary-key fields and fields with a negative field number are
			// skipped.
			if (!iqlField.isTransactional() && !iqlField.isPrimaryKey() && iqlField.getFieldNumber() >= 0)
			{
				IQLNavigation    navigation = iqlFactory.getNavigation(fromPart.getBaseNavigation(), iqlField, false);
				IQLFetchGroupElement element;
				// References carry the group's recursion depth and name; the referenced class's
				// mapping is requested so it is available when the group is used.
				if (iqlField instanceof ReferenceMapping)
				{
					element = new IQLFetchGroupElement(navigation, defaultRecursionDepth, fetchGroupName);
					Class depClass = navigation.getSuccessorClass();
					if (PersistenceCapable.class.isAssignableFrom(depClass))
					{
						// make sure the mapping of the referenced class is available
						mappingService.getClassMapping(depClass);
					}
				}
				else
				{
					element = new IQLFetchGroupElement(navigation);
				}

				fetchGroupElements.add(element);
				if (iqlField.getFieldNumber() >= 0)
				{
					// The descriptor records each field by name with the element's recursion
					// depth, mirroring the IQL group.
					jdoDescriptorFields.put(iqlField.getFieldName(), element.getRecursionDepth());
				}
			}
		}

		IQLFetchGroup fg       = new IQLFetchGroup(entity, fetchGroupName, fetchGroupElements);
		FetchGroupKey fgk      = new FetchGroupKey(entity, fetchGroupName);
		systemFetchGroups.put(fgk, fg);

		boolean isPostLoad     = isDefaultFetchGroup; // if it is default fetch group, it is a postload too.
		jdoFetchGroupDescriptors.put(fetchGroupName, new JDOFetchGroupDescriptorImpl(fetchGroupName, jdoDescriptorFields, Collections.EMPTY_SET, isDefaultFetchGroup, isPostLoad, false));
	}

	/**
	 * Takes the load-group entries whose mapping is declared directly on the superclass and rekeys
	 * them by the subclass's corresponding mapping, so getFetchGroup finds them from the subclass
	 * mapping.
	 */
	private Map inheritLoadFetchGroups(Class entity)
	{
		Class superEntity     = mappingService.getClassMapping(entity).getPersistenceCapableSuperClass();
		Map fgs               = new HashMap();
		if (superEntity != null)
		{
			ClassMappingService superCMS = mappingService.getClassMapping(superEntity);
			// add fetchgroup of super entity with mapping from subclass
			for (Iterator iter = loadFetchGroups.entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry   entry = (Map.Entry)iter.next();
				Mapping     iqlField= (Mapping)entry.getKey();
				String      fg    = (String)entry.getValue();

				if (iqlField.getContainerClass().equals(superEntity))
				{
					fgs.put(superCMS.getMappingForSubClass(iqlField, entity), fg);
				}
			}
		}
		
		return fgs;
	}

	private Map createLoadFetchGroups(Class entity, ClassMappingMetadata cmm)
	{
		Map loadFetchGroups = new HashMap();
		// Reads the field's JDO metadata for each mapping and keeps its load fetch group name when
		// one is set.
		Mapping[] mappings  = mappingService.getClassMapping(entity).getMappings(false);
		for (int i=0; i < mappings.length; i++)
		{
			Mapping mapping = mappings[i];
			try
			{
				FieldMappingMetadata fmm     = cmm.getFieldMappingMetadata(mapping.getFieldName());
				JDOField             jdoField= fmm.getJDOMetadata();
				if (jdoField != null)
				{
					String               lfg     = jdoField.getLoadFetchGroup();
					if (lfg != null)
					{
						loadFetchGroups.put(mapping, lfg);
					}
				}
			}
			catch (Exception e)
			{
				// Any failure during the metadata lookup is rethrown as IBO#0016 naming the class.
				throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#0016]", e, entity.getName());
			}
		}

		return loadFetchGroups;
	}

	/**
	 * resolve IQLNavigation for a fieldpath
	 * 
	 * @param userExpression dot separated path of fieldnames
	 */
	public IQLNavigation resolveAttribute(String userExpression, Boolean isAllowNull, List imports, IQLNavigation baseNavigation, IQLFactory iqlFactory)
	{
		StringTokenizer nods;
		Map             castMap = null;
		// check if it complex filterexpression
		ASTCompilationUnit filterAST = JDOQLParserFactory.parseJDOQL(userExpression);
		if (filterAST.jjtGetNumChildren() == 1 && filterAST.jjtGetChild(0) instanceof ASTFieldAccessOrMethodInvocation)
		{
			ASTFieldAccessOrMethodInvocation astFAM = (ASTFieldAccessOrMethodInvocation)filterAST.jjtGetChild(0);
			nods   = new StringTokenizer(astFAM.getName(), ".");
			castMap= astFAM.getCastMap();
		}
		else if (filterAST.jjtGetNumChildren() == 1 && filterAST.jjtGetChild(0) instanceof ASTCastExpression && filterAST.jjtGetChild(0).jjtGetNumChildren() == 1 && filterAST.jjtGetChild(0).jjtGetChild(0) instanceof ASTFieldAccessOrMethodInvocation)
		{
			ASTCastExpression           astCast = (ASTCastExpression)filterAST.jjtGetChild(0);
			ASTFieldAccessOrMethodInvocation astFAM = (ASTFieldAccessOrMethodInvocation)astCast.jjtGetChild(0);
			nods   = new StringTokenizer(astFAM.getName(), ".");
			castMap= new HashMap();
			// A cast around the whole path is keyed by the full path name, so it applies at the
			// last step.
			castMap.put(astFAM.getName(), astCast.getTypeAsString());
		}
		else
		{
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3036]", userExpression+", class="+baseNavigation.getSuccessorClass().getName());
		}
		IQLNavigation      n        = null;
		StringBuffer           path = null;
		// When there are no tokens, n stays null.
		int c = nods.countTokens();
		if (c > 0)
		{
			n = baseNavigation;
			for (int i = 0; i < c; i++)
			{
				Class cls                   = n.getSuccessorClass();
				String fieldTokenName       = nods.nextToken();
				// Any text after '#' in a token is dropped before the lookup; for example,
				// "owner#x" looks up owner.
				int typeDelimiterIndex      = fieldTokenName.indexOf("#");
				if (typeDelimiterIndex != -1)
				{
					StringTokenizer nods2 = new StringTokenizer(fieldTokenName, "#");
					fieldTokenName        = nods2.nextToken();
				}
				ClassMappingService cms     = mappingService.getClassMapping(cls);
				IQLField    iqlField        = cms.getMappingForAttribute(fieldTokenName);
				// is field transient or temporary transient we throw an exception
				if (iqlField.getPersistenceModifier() != 0)
				{
					throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3036]", "field "+iqlField.getFieldName()+" is not persistent");
				}
				Class                   depClass        = iqlField.getSuccessorClass();
				
				// path grows one token per step, from "address" to "address.city". Each prefix is
				// looked up in castMap, so a cast applies at the matching step.
				if (path == null)
				{
					path = new StringBuffer();
				}
				else
				{
					path.append('.');
				}
				path.append(fieldTokenName);
				String castedClassName2 = (String)castMap.get(path.toString());
				if (castedClassName2 == null)
				{
					cls                 = depClass;
				}
				else
				{
					// A cast class must resolve through the imports and be a subtype of the
					// declared field type; otherwise IBO#3037 is thrown.
					cls                 = QueryUtilities.resolveJavaType(imports, castedClassName2);
					if (cls == null)
					{
						throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3037]", "the cast to "+castedClassName2+" cannot be resolved");
					}
					if (!depClass.isAssignableFrom(cls))
					{
						throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3037]", depClass.getName()+" is not assignable from "+cls.getName());
					}
				}
				
				// Every token except the last must be a reference, since navigation continues from
				// its target class.
				if (i < c - 1 && !(iqlField instanceof ReferenceMapping))
				{
					throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3036]", iqlField.getFieldName()+" is not a reference or currently not supported.");
				}

				// an optional input param overrides the allownull spec in the relation.
				boolean allowNull;
				if (isAllowNull != null)
				{
					allowNull = isAllowNull.booleanValue();
				}
				else if (iqlField instanceof IQLRelation)
				{
					allowNull = ((IQLRelation)iqlField).isAllowNull();
				}
				else
				{
					allowNull = false;
				}

				// Each step extends the previous navigation, using the cast class when there is
				// one and reusing the previous navigation's name.
				n = iqlFactory.getNavigation(n, iqlField, cls, allowNull, n.getName());
			}
		}

		return n;
	}

	/**
	 * Reads the precomputed flags without triggering registration; an unknown class and name pair
	 * yields false.
	 */
	public boolean isPostLoad(Class entity, String name)
	{
		Boolean b = (Boolean)postLoadMap.get(new FetchGroupKey(entity, name));
		boolean result = false;
		if (b != null)
		{
			result = b.booleanValue();
		}
		
		return result;
	}

	public void close()
	{
		
	}
}
