package com.norsanor.ibo.transfer.impl.strategies;

import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;
import com.norsanor.ibo.transfer.impl.TransferStrategy;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

/**
 * This class is an implementation of transfer strategy, that keeps the loaded
 * field values of the instance and then makes the instance transient.
 * 
 */
public class MakeTransientTransferStrategy implements TransferStrategy {

	private StateService stateService;
	private MappingService mappingService;

	/**
	 * Public constructor of the class, that recives naming service during
	 * construction.
	 */
	public MakeTransientTransferStrategy(NamingService namingService) {
		stateService = (StateService) (namingService
				.getService("SERVICE_STATE"));
		mappingService = (MappingService) (namingService
				.getService("MANAGER_MAPPING"));

	}

	/**
	 * Collects the loaded field values and makes the instance transient.
	 * 
	 * @param instance
	 *            the instance to make transient
	 */
	public Map transferFields(PersistenceCapable instance) {

		// Keep values
		Object oid = instance.jdoGetObjectId();
		InstanceManager instanceManager = stateService
				.getInstanceManager(oid);
		ClassMappingService cms = mappingService.getClassMapping(instance);
		// Get the mappings
		Mapping[] mappings = cms.getMappings(true);

		// Collect the loaded field values
		Map values = new HashMap(mappings.length);
		// The loop must finish before makeTransient below, which frees the instance manager the
		// values are read from.
		for (int i = 0; i < mappings.length; i++) {
			Mapping mapping = mappings[i];
			int fieldNumber = mapping.getFieldNumber();

			// As with detaching, unloaded fields are skipped, not fetched, so the returned map may
			// be empty.
			if (instanceManager.isLoaded(fieldNumber)) {
				Object sourceValue = instanceManager.getField(fieldNumber,
						false);
				values.put(mapping, sourceValue);
			}
		}

		// Free the instance manager with making the object transient.
		stateService.makeTransient(instance);
		return values;
	}

	/**
	 * Gets the target instance. This method simply returns the given
	 * instance.
	 */
	public PersistenceCapable getInstance(PersistenceCapable instance) {
		// The instance itself is the target; no copy is made.
		return instance;
	}
}
