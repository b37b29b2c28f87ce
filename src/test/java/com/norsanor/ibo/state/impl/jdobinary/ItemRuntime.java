/*
 * Assembles a client naming context for tests of Item. The constructor registers configuration and
 * mapping first and builds Item's class mapping: name is in the default fetch group, tags is a
 * BLOB outside it, and id is the integer primary key. It then registers the thread service and
 * proxy doubles, and initialises and registers the state service last. The doubles share mutable
 * fields with the tests: activeTx answers isActiveTransaction, while cachePuts and loads record
 * call arguments. onLoad must be set before any load reaches the data store.
 */
package com.norsanor.ibo.state.impl.jdobinary;

import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.impl.ConfigurationServiceImpl;
import com.norsanor.ibo.core.services.AbstractNamingService;
import com.norsanor.ibo.core.services.DataStoreManagerService;
import com.norsanor.ibo.core.services.DataStoreService;
import com.norsanor.ibo.core.services.LockService;
import com.norsanor.ibo.core.services.ObjectIdentityService;
import com.norsanor.ibo.core.services.Service;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.generics.ThreadSynchronizationServiceImpl;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.mapping.impl.ClassMappingServiceImpl;
import com.norsanor.ibo.mapping.impl.MappingServiceImpl;
import com.norsanor.ibo.mapping.jdbc.impl.AttributeFieldMapping;
import com.norsanor.ibo.state.impl.StateServiceImpl;
import com.norsanor.ibo.transfer.TransferService;

import java.lang.reflect.Proxy;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.jdo.spi.PersistenceCapable;

/**
 * The client services around Item: the runtime's configuration, mapping, thread and state
 * services, and recording doubles for the transaction, cache, lock and data store services. The
 * data store answers loadFields with the action given in onLoad, as ObjectBuilder fills an
 * instance.
 */
public class ItemRuntime extends AbstractNamingService {

	/**
	 * Tests change this configuration after construction, for example with
	 * setNontransactionalWrite.
	 */
	public final ConfigurationServiceImpl cs = new ConfigurationServiceImpl(null);
	public final MappingServiceImpl ms = new MappingServiceImpl();
	public final StateServiceImpl ss = new StateServiceImpl();
	/**
	 * Read on every isActiveTransaction call, so a test can switch to non-transactional mode at
	 * any point after construction.
	 */
	public boolean activeTx = true;
	/**
	 * Second argument of every CacheService.put call, in call order.
	 */
	public final List cachePuts = new ArrayList();
	/**
	 * Second argument of every loadFields call, in call order; lastLoad casts the last one to
	 * IQLSelectPart.
	 */
	public final List loads = new ArrayList();
	/**
	 * Receives the instance and the select part of each loadFields call; while it is null,
	 * loadFields throws NullPointerException out of the proxy.
	 */
	public BiConsumer onLoad;

	private final Map services = new HashMap();

	public ItemRuntime() {
		super(CONTEXT_CLIENT, null);
		registerService(CONTEXT_CLIENT, "MANAGER_CONFIG", cs);
		registerService(CONTEXT_CLIENT, "MANAGER_MAPPING", ms);
		// ms is initialised with this context after both managers are registered, and before
		// Item's mapping is built and added to it.
		ms.init(this);
		ClassMappingServiceImpl item = new ClassMappingServiceImpl();
		item.init(ms, cs);
		item.setPersistenceCapableClass(Item.class);
		item.setDefaultTable("ITEM");
		item.setObjectIdType(1);
		item.setObjectIdClass(ItemId.class);
		// Field numbers 0 to 2 are the indexes the instance manager takes in getField, setField
		// and isDirty; only name is in the default fetch group, so tags needs a load of its own.
		item.addMapping(field(0, "name", String.class, "NAME", Types.VARCHAR, true));
		item.addMapping(field(1, "tags", List.class, "TAGS", Types.BLOB, false));
		// The primary key field supplies the value that makePersistent turns into an ItemId, as
		// the first test checks with ItemId(5).
		AttributeFieldMapping id = field(2, "id", int.class, "ID", Types.INTEGER, false);
		id.setPrimaryKey(true);
		item.addMapping(id);
		ms.addClassMapping(item);

		ThreadSynchronizationServiceImpl thread = new ThreadSynchronizationServiceImpl();
		thread.init(this);
		registerService(CONTEXT_CLIENT, "SERVICE_THREAD", thread);
		// isActiveTransaction reads activeTx at call time; every other transaction method answers
		// null, or false or 0 through proxy.
		registerService(CONTEXT_CLIENT, "SERVICE_TRANSACTION", (Service) proxy(TransactionService.class, (name, args) ->
				"isActiveTransaction".equals(name) ? Boolean.valueOf(activeTx) : null));
		// Only put is recorded; every other cache call does nothing.
		registerService(CONTEXT_CLIENT, "SERVICE_CACHE", (Service) proxy(CacheService.class, (name, args) -> {
			if ("put".equals(name))
				cachePuts.add(args[1]);
			return null;
		}));
		// These four doubles answer every call with null, or false or 0 when the method returns
		// boolean or int.
		registerService(CONTEXT_CLIENT, "SERVICE_LOCK", (Service) proxy(LockService.class, (name, args) -> null));
		registerService(CONTEXT_CLIENT, "MANAGER_FETCHGROUP", (Service) proxy(FetchGroupService.class, (name, args) -> null));
		registerService(CONTEXT_CLIENT, "SERVICE_OBJECTIDENTITY", (Service) proxy(ObjectIdentityService.class, (name, args) -> null));
		registerService(CONTEXT_CLIENT, "SERVICE_TRANSFER", (Service) proxy(TransferService.class, (name, args) -> null));
		// The data store is not registered itself; it is reachable only through getDataStore on
		// the manager double below.
		final DataStoreService dss = (DataStoreService) proxy(DataStoreService.class, (name, args) -> {
			if ("loadFields".equals(name)) {
				loads.add(args[1]);
				onLoad.accept(args[0], args[1]);
			}
			return null;
		});
		registerService(CONTEXT_CLIENT, "SERVICE_DSMS", (Service) proxy(DataStoreManagerService.class, (name, args) ->
				"getDataStore".equals(name) ? dss : null));
		ss.init(this);
		registerService(CONTEXT_CLIENT, "SERVICE_STATE", ss);
	}

	protected Map getServiceMap() {
		return services;
	}

	public javax.jdo.PersistenceManager getPersistenceManager() {
		return null;
	}

	/**
	 * Returns what ss holds for the instance's own object id, so the instance must already be
	 * bound there; a non-PersistenceCapable argument fails the cast.
	 */
	public JDOInstanceManager manager(Object pc) {
		return (JDOInstanceManager) ss.getInstanceManager(((PersistenceCapable) pc).jdoGetObjectId());
	}

	/**
	 * Throws IndexOutOfBoundsException when no loadFields call has been recorded yet.
	 */
	public IQLSelectPart lastLoad() {
		return (IQLSelectPart) loads.get(loads.size() - 1);
	}

	/**
	 * Builds one attribute mapping in table ITEM with identical user and class types; dfg decides
	 * membership in the default fetch group.
	 */
	private static AttributeFieldMapping field(int number, String name, Class type, String column, int sqlType, boolean dfg) {
		AttributeFieldMapping m = new AttributeFieldMapping();
		m.setFieldNumber(number);
		m.setFieldName(name);
		m.setUserFieldType(type);
		m.setClassFieldType(type);
		m.setContainerClass(Item.class);
		m.setTableName("ITEM");
		m.setTableFieldName(column);
		m.setTableSQLType(sqlType);
		m.setDefaultFetchGroup(dfg);
		return m;
	}

	interface Answer {
		Object answer(String method, Object[] args);
	}

	/**
	 * A null answer for a method returning primitive boolean or int becomes false or 0, since a
	 * proxy handing back null for a primitive return throws NullPointerException; other primitive
	 * return types get no such default.
	 */
	private static Object proxy(Class iface, Answer answer) {
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, (p, m, a) -> {
			// a is null for methods without parameters, so answers index args only for methods
			// known to take them.
			Object result = answer.answer(m.getName(), a);
			if (result == null && m.getReturnType() == boolean.class)
				return Boolean.FALSE;
			if (result == null && m.getReturnType() == int.class)
				return Integer.valueOf(0);
			return result;
		});
	}

	/** The mapping of an Item field. */
	public Mapping mapping(int field) {
		// field is the number given in the constructor: 0 for name, 1 for tags, 2 for id.
		return ms.getClassMapping(Item.class).getMappingForFieldNumber(field);
	}
}
