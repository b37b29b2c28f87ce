/*
 * Copies the state of a detached or transient object into a managed instance of the current
 * persistence manager. getAttachedInstanceManager finds or creates the managed counterpart and
 * remembers it per source object, so getInstance and transferFields agree on one target.
 * transferFields wraps the source in its own temporary instance manager and copies the lock field.
 * It then copies every dirty or loaded field as a clone, marks the dirty ones and applies read and
 * write state transitions based on the counts. Finally it unhooks the source from its state
 * manager, fires the post-attach callback and returns the source's uncloned values per mapping.
 */
package com.norsanor.ibo.transfer.impl.strategies;

import com.norsanor.ibo.D;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.state.InstanceCallbacksHelper;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.InstanceManagerFactory;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateService;
import com.norsanor.ibo.state.StateTransition;
import com.norsanor.ibo.state.TemporaryObjectId;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.Detachable;
import javax.jdo.spi.PersistenceCapable;

public class AttachCopyTransferStrategy extends AbstractCopyTransferStrategy {

	/**
	 * Keyed by object identity rather than equals, so two distinct sources with equal values get
	 * separate targets; entries last as long as this strategy.
	 */
	private Map instances = new IdentityHashMap();
	private PersistenceManager persistenceManager;
	private StateService stateService;
	private CacheService cacheService;
	private MappingService mappingService;

	public AttachCopyTransferStrategy(NamingService namingService) {
		persistenceManager = namingService.getPersistenceManager();
		stateService = (StateService) namingService.getService("SERVICE_STATE");
		cacheService = (CacheService) namingService.getService("SERVICE_CACHE");
		mappingService = (MappingService) namingService.getService("MANAGER_MAPPING");
	}

	private InstanceManager getAttachedInstanceManager(PersistenceCapable instance) {
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "getAttachedInstanceManager() for " + instance.getClass().getName() +
					", oid=" + instance.jdoGetObjectId());
		}
		// Lookup order is this strategy's own map, then the state service by object id, then a
		// newly created managed instance.
		InstanceManager attachedInstanceManager = (InstanceManager) instances.get(instance);
		if (attachedInstanceManager == null) {
			Object oid = instance.jdoGetObjectId();
			if (D.debugIBO_TRANSFER) {
				D.debug("IBO.TRANSFER", "did not find attached instance, creating it (oid=" + oid + ")");
			}
			if (oid != null) {
				attachedInstanceManager = stateService.getInstanceManager(oid);
			}
			if (attachedInstanceManager == null) {
				if (D.debugIBO_TRANSFER) {
					D.debug("IBO.TRANSFER", "instance is not available from state service");
				}
				Class instanceClass = instance.getClass();
				attachedInstanceManager = stateService.getInstanceManagerFacory(instanceClass).
						newManagedInstance(persistenceManager, instanceClass);
				// A source with an id becomes a hollow instance under that id; one without an id
				// gets a fresh TemporaryObjectId and starts transient.
				if (oid != null) {
					if (D.debugIBO_TRANSFER) {
						D.debug("IBO.TRANSFER", "creating hollow instance with oid=" + oid);
					}
					attachedInstanceManager.setObjectId(oid);
					attachedInstanceManager.setState(State.HOLLOW);
				} else {
					oid = new TemporaryObjectId(instanceClass);
					if (D.debugIBO_TRANSFER) {
						D.debug("IBO.TRANSFER", "creating transient instance with oid=" + oid);
					}
					attachedInstanceManager.setObjectId(oid);
					attachedInstanceManager.setState(State.TRANSIENT);
				}
				// Binding under the oid lets later state-service lookups by that id find the new
				// instance.
				stateService.bindInstanceManager(oid, attachedInstanceManager);
			}
			// cache
			cacheService.put((PersistenceCapable) attachedInstanceManager.getManagedInstance(), 0);
			// enroll
			instances.put(instance, attachedInstanceManager);
		}
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "end getAttachedInstanceManager()");
		}
		return attachedInstanceManager;
	}

	public PersistenceCapable getInstance(PersistenceCapable source) {
		return (PersistenceCapable) getAttachedInstanceManager(source).getManagedInstance();
	}

	public Map transferFields(PersistenceCapable source) {
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "transferFields() for " + source.getClass().getName() +
					", oid=" + source.jdoGetObjectId());
		}
		// The pre-attach callback runs on the source before any of its state is read.
		InstanceCallbacksHelper.jdoPreAttach(source);
		Class sourceClass = source.getClass();
		InstanceManagerFactory imf = stateService.getInstanceManagerFacory(sourceClass);
		InstanceManager detachedInstanceManager = imf.newInstanceManager(persistenceManager, source);
		detachedInstanceManager.setDefaultFetchGroupFlag((byte) 0);
		detachedInstanceManager.setState(State.TRANSIENT);
		// Under JDO this hands the source's detached state to its state manager, and it comes
		// before the field loop so that the loaded and dirty checks there can reflect it.
		if (source instanceof Detachable) {
			if (D.debugIBO_TRANSFER) {
				D.debug("IBO.TRANSFER", "replacing detached object state fields for " +
						source.getClass().getName() + ", oid=" + source.jdoGetObjectId());
			}
			((Detachable) source).jdoReplaceDetachedState();
		}
		InstanceManager attachedInstanceManager = getAttachedInstanceManager(source);
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "state of attached instance (before transfer)=" + attachedInstanceManager.getState());
		}
		ClassMappingService cms = mappingService.getClassMapping(source);
		Mapping lockMapping = cms.getLockMapping();
		// The lock field is copied up front, whatever its loaded or dirty flags say.
		if (lockMapping != null) {
			int fieldNumber = lockMapping.getFieldNumber();
			attachedInstanceManager.setField(fieldNumber,
					super.clone(lockMapping, detachedInstanceManager.getField(fieldNumber, false)), false);
		}
		Mapping[] mappings = cms.getMappings(true);
		Map values = new HashMap(mappings.length);
		int loadedFields = 0;
		int dirtyFields = 0;
		for (int i = 0; i < mappings.length; i++) {
			Mapping mapping = mappings[i];
			int fieldNumber = mapping.getFieldNumber();
			boolean isDetachedFieldLoaded = detachedInstanceManager.isLoaded(fieldNumber);
			boolean isDetachedFieldDirty = detachedInstanceManager.isDirty(fieldNumber);
			if (D.debugIBO_TRANSFER) {
				D.debug("IBO.TRANSFER", "field=" + mapping.getFieldName() + ", isLoaded=" +
						isDetachedFieldLoaded + ", isDirty=" + isDetachedFieldDirty);
			}
			// For a dirty field, the original value is written first and then replaced by the
			// current value in the next block, before the field is marked dirty.
			if (isDetachedFieldDirty) {
				Object initialValue = detachedInstanceManager.getOriginalField(fieldNumber, false);
				Object targetValue = super.clone(mapping, initialValue);
				if (D.debugIBO_TRANSFER) {
					D.debug("IBO.TRANSFER", "transferring initial value: " + initialValue + " -> " + targetValue);
				}
				attachedInstanceManager.setField(fieldNumber, super.clone(mapping, targetValue), false);
			}
			if (isDetachedFieldDirty || isDetachedFieldLoaded) {
				Object currentValue = detachedInstanceManager.getField(fieldNumber, false);
				// The map keeps the source's own value, not the clone written to the target.
				values.put(mapping, currentValue);
				Object targetValue = super.clone(mapping, currentValue);
				if (D.debugIBO_TRANSFER) {
					D.debug("IBO.TRANSFER", "transferring current value: " + currentValue + " -> " + targetValue);
				}
				attachedInstanceManager.setField(fieldNumber, targetValue, false);
				if (isDetachedFieldDirty) {
					if (D.debugIBO_TRANSFER) {
						D.debug("IBO.TRANSFER", "setting field dirty");
					}
					attachedInstanceManager.setDirty(fieldNumber);
				}
			}
			if (isDetachedFieldLoaded) {
				loadedFields++;
			}
			if (isDetachedFieldDirty) {
				dirtyFields++;
			}
		}
		// Example: one loaded clean field, one loaded dirty field and one untouched field give
		// loadedFields 2 and dirtyFields 1. So the read transition fires, then the write
		// transition, and the returned map holds two entries.
		if (loadedFields > 0) {
			if (D.debugIBO_TRANSFER) {
				D.debug("IBO.TRANSFER", "loaded fields=" + loadedFields);
			}
			attachedInstanceManager.stateTransition(StateTransition.READ_FIELD_TRANSACTION);
		}
		if (dirtyFields > 0) {
			if (D.debugIBO_TRANSFER) {
				D.debug("IBO.TRANSFER", "dirty fields=" + dirtyFields);
			}
			attachedInstanceManager.stateTransition(StateTransition.WRITE_FIELD_TRANSACTION);
		}
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "state of attached instance (after transfer)=" + attachedInstanceManager.getState());
		}
		// After copying, the source is cut from its state manager, and the post-attach callback
		// receives the managed target first and the source second.
		source.jdoReplaceStateManager(null);
		InstanceCallbacksHelper.jdoPostAttach((PersistenceCapable) attachedInstanceManager.getManagedInstance(), source);
		if (D.debugIBO_TRANSFER) {
			D.debug("IBO.TRANSFER", "end transferFields()");
		}
		return values;
	}

}
