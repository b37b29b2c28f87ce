package com.norsanor.ibo.transfer.impl.strategies;

import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.state.InstanceCallbacksHelper;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;
import com.norsanor.ibo.transfer.impl.TransferStrategy;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.spi.Detachable;
import javax.jdo.spi.PersistenceCapable;

/**
 * This class is an implementation of transfer strategy, that detache instances.
 * 
 */
public class DetachTransferStrategy implements TransferStrategy {

	/**
	 * Services are looked up once, in the constructor, under fixed names.
	 */
	private StateService stateService;
	private CacheService cacheService;
	private MappingService mappingService;

	/**
	 * Public constructor of the class, that recives naming service during
	 * construction.
	 */
	public DetachTransferStrategy(NamingService namingService) {
		stateService = (StateService) (namingService
				.getService("SERVICE_STATE"));
		cacheService = (CacheService) (namingService
				.getService("SERVICE_CACHE"));
		mappingService = (MappingService) (namingService
				.getService("MANAGER_MAPPING"));

	}

	/**
	 * Detaches the instance
	 * 
	 * @param instance
	 *            the instance to detach
	 */
	public Map transferFields(PersistenceCapable instance) {
		// The pre-detach callback runs before any field is read, so values it sets are the ones
		// collected.
		InstanceCallbacksHelper.jdoPreDetach(instance);

		// Detach instance and keep values
		Object oid = instance.jdoGetObjectId();
		InstanceManager instanceManager = stateService
				.getInstanceManager(oid);
		ClassMappingService cms = mappingService.getClassMapping(instance);
		// Get the mappings
		Mapping[] mappings = cms.getMappings(true);

		// Collect the loaded field values
		Map values = new HashMap(mappings.length);
		for (int i = 0; i < mappings.length; i++) {
			Mapping mapping = mappings[i];
			int fieldNumber = mapping.getFieldNumber();

			// Only loaded fields go into the map. Unloaded ones are left out rather than fetched,
			// so the map may be empty.
			if (instanceManager.isLoaded(fieldNumber)) {
				Object sourceValue = instanceManager.getField(fieldNumber,
						false);
				values.put(mapping, sourceValue);
			}
		}
		// Field values are collected before the detached state is replaced and the manager is
		// unbound, because reads go through the instance manager.
		if (instance instanceof Detachable) {
			((Detachable) instance).jdoReplaceDetachedState();
		}

		cacheService.evict(instance);
		// Free the instance manager
		stateService.unbindInstanceManager(oid);
		instanceManager.setDefaultFetchGroupFlag((byte) 0);
		instance.jdoReplaceStateManager(null);
		// The object is detached in place, so it is passed as both arguments to the post-detach
		// callback.
		InstanceCallbacksHelper.jdoPostDetach(instance, instance);

		return values;
	}

	/**
	 * Gets the target instance. This method simply returns the detached
	 * instance.
	 */
	public PersistenceCapable getInstance(PersistenceCapable instance) {
		return instance;
	}

}
