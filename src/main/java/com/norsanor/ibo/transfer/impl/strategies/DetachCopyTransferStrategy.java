/*
 * Builds a detached copy of a persistent, undeleted, not yet detached instance, the reverse of the
 * attach strategy. getDetachedInstanceManager creates the copy once per source object, giving it
 * the source's object id, plus the state and default fetch group flag taken from the source's
 * manager in the state service. transferFields copies the lock field and then each loaded field as
 * a clone into the copy. It lets the copy record its detached state, unhooks it from its state
 * manager and fires the post-detach callback. It returns the attached side's uncloned values per
 * mapping.
 */
package com.norsanor.ibo.transfer.impl.strategies;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.state.InstanceCallbacksHelper;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.Detachable;
import javax.jdo.spi.PersistenceCapable;

public class DetachCopyTransferStrategy extends AbstractCopyTransferStrategy {

	/**
	 * Keyed by object identity, so repeated calls for one source reuse the same copy.
	 */
	private Map	instances = new IdentityHashMap();
	private PersistenceManager persistenceManager;
	private StateService stateService;
	private MappingService mappingService;

	public DetachCopyTransferStrategy(
			NamingService namingService) {
		persistenceManager = namingService.getPersistenceManager();
		stateService = (StateService) namingService.getService("SERVICE_STATE");
		mappingService = (MappingService) namingService.getService("MANAGER_MAPPING");
	}

	private InstanceManager getDetachedInstanceManager(PersistenceCapable instance) {
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "getDetachedInstanceManager() for " + instance.getClass().getName() +
					", oid=" + instance.jdoGetObjectId());
		}
		InstanceManager detachedInstanceManager = (InstanceManager) instances.get(instance);
		if (detachedInstanceManager == null) {
			Object oid = instance.jdoGetObjectId();
			if (D.debugIBO_TRANSFER) {
				D.debug("IBO.TRANSFER", "did not find detached instance, creating it (oid=" + oid + ")");
			}
			Class instanceClass = instance.getClass();
			detachedInstanceManager = stateService.getInstanceManagerFacory(instanceClass).
					newManagedInstance(persistenceManager, instanceClass);
			detachedInstanceManager.setObjectId(oid);
			// The source's manager, found by object id, gives the copy its state and default fetch
			// group flag, so the copy starts out matching it.
			InstanceManager attachedInstanceManager = stateService.getInstanceManager(oid);
			if (D.debugIBO_TRANSFER) {
				D.debug("IBO.TRANSFER", "setting state to " + attachedInstanceManager.getState());
			}
			detachedInstanceManager.setState(attachedInstanceManager.getState());
			detachedInstanceManager.setDefaultFetchGroupFlag(attachedInstanceManager.getDefaultFetchGroupFlag());
			instances.put(instance, detachedInstanceManager);
		}
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "end getDetachedInstanceManager()");
		}
		return detachedInstanceManager;
	}

	public Map transferFields(PersistenceCapable instance) {
		// Transient, deleted or already detached input is refused with a runtime exception
		// carrying the three flags and the instance.
		if (! instance.jdoIsPersistent() || instance.jdoIsDeleted() || instance.jdoIsDetached()) {
			throw ExceptionManager.createRuntimeException("IBO.TRANSFER", "[IBO#2200]",
					"isPersistent=" + instance.jdoIsPersistent() + ", isDeleted=" + instance.jdoIsDeleted() +
					", isDetached=" + instance.jdoIsDetached(), instance);
		}
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "transferFields() for " + instance.getClass().getName() +
					", oid=" + instance.jdoGetObjectId());
		}
		InstanceCallbacksHelper.jdoPreDetach(instance);
		// The attached manager is looked up by object id in the state service rather than taken
		// from the instance itself.
		InstanceManager attachedInstanceManager = stateService.getInstanceManager(instance.jdoGetObjectId());
		InstanceManager detachedInstanceManager = getDetachedInstanceManager(instance);
		ClassMappingService cms = mappingService.getClassMapping(instance);
		Mapping[] mappings = cms.getMappings(true);
		Mapping lockMapping = cms.getLockMapping();
		if (lockMapping != null) {
			int fieldNumber = lockMapping.getFieldNumber();
			detachedInstanceManager.setField(fieldNumber,
					super.clone(lockMapping, attachedInstanceManager.getField(fieldNumber, false)), false);
		}
		Map values = new HashMap(mappings.length);
		for (int i = 0; i < mappings.length; i++) {
			Mapping mapping = mappings[i];
			int fieldNumber = mapping.getFieldNumber();
			boolean isAttachedFieldLoaded = attachedInstanceManager.isLoaded(fieldNumber);
			if (D.debugIBO_TRANSFER) {
				D.debug("IBO.TRANSFER", "field=" + mapping.getFieldName() + ", isLoaded=" + isAttachedFieldLoaded);
			}
			// Unloaded fields are skipped: they stay unset on the copy and get no map entry. For
			// example, mappings a (loaded) and b (not loaded) give a copy with only a set and a
			// map holding only a.
			if (isAttachedFieldLoaded) {
				Object currentValue = attachedInstanceManager.getField(fieldNumber, false);
				Object targetValue = super.clone(mapping, currentValue);
				if (D.debugIBO_TRANSFER) {
					D.debug("IBO.TRANSFER", "transferring current value: " + currentValue + " -> " + targetValue);
				}
				detachedInstanceManager.setField(fieldNumber, targetValue, false);
				values.put(mapping, currentValue);
			}
		}
		PersistenceCapable detachedInstance =
			(PersistenceCapable) detachedInstanceManager.getManagedInstance();
		// The detached state is replaced only after all fields are copied, and before the state
		// manager is cleared.
		if (detachedInstance instanceof Detachable) {
			if (D.debugIBO_TRANSFER) {
				D.debug("IBO.TRANSFER", "replacing detached object state fields for " +
						detachedInstance.getClass().getName() + ", oid=" + detachedInstance.jdoGetObjectId());
			}
			((Detachable)detachedInstance).jdoReplaceDetachedState();
		}
		detachedInstance.jdoReplaceStateManager(null);
		// The callback receives the detached copy first and the source second.
		InstanceCallbacksHelper.jdoPostDetach(detachedInstance, instance);
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "end transferFields()");
		}
		return values;
	}

	/**
	 * Calling this before transferFields creates the copy with no fields set; a later
	 * transferFields for the same source fills that same object.
	 */
	public PersistenceCapable getInstance(PersistenceCapable instance) {
		return (PersistenceCapable) getDetachedInstanceManager(instance).getManagedInstance();
	}

}
