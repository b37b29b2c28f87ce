/*
 * Serves as a select-part visitor that records each candidate object it is handed. For each field
 * access reached on a managed candidate, it passes the field and whether it is loaded to the
 * subclass hook. When that field is a loaded reference, it returns the object ids of the
 * referenced instances, giving the walker the next objects to visit. The candidates set is shared
 * across all calls on one visitor and only grows. The begin hooks accept everything by returning
 * true, the end hooks do nothing, and subclasses supply only the abstract select hook.
 */
package com.norsanor.ibo.transfer.impl.fetchplan;

import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.util.IQLSelectPartCompiler;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.DirectReferenceMapping;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.StateService;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;

public abstract class AbstractFetchPlanVisitor implements IQLSelectPartCompiler.IQLSelectPartVisitor {

	private StateService stateService;
	/**
	 * A HashSet, so a candidate seen in both beginCandidate and select, or seen more than once, is
	 * held once by equality.
	 */
	private Set candidates = new HashSet();

	protected AbstractFetchPlanVisitor(NamingService namingService) {
		stateService = (StateService) namingService.getService("SERVICE_STATE");
	}

	public boolean beginCandidate(IQLNavigation candidateNavigation, Object candidate) {
		candidates.add(candidate);
		return true;
	}

	public boolean beginFetchGroup(IQLNavigation candidateNavigation, Object candidate,
			IQLFetchGroup fetchGroup) {
		return true;
	}

	public boolean beginFetchGroupElement(IQLNavigation candidateNavigation, Object candidate,
			IQLFetchGroupElement fetchGroupElement) {
		return true;
	}

	public void endCandidate(IQLNavigation candidateNavigation, Object candidate) {
	}

	public void endFetchGroup(IQLNavigation candidateNavigation, Object candidate, IQLFetchGroup fetchGroup) {
	}

	public void endFetchGroupElement(IQLNavigation candidateNavigation, Object candidate,
			IQLFetchGroupElement fetchGroupElement) {
	}

	public Class getCandidateType(Object candidate) {
		return stateService.getInstanceManager(candidate).getManagedInstance().getClass();
	}

	public Collection select(Object candidate, IQLNavigation navigation) {
		InstanceManager im = stateService.getInstanceManager(candidate);
		// Objects without an instance manager are neither recorded nor followed, and the method
		// returns null for them.
		if (im != null) {
			candidates.add(candidate);
			IQLNavigationElement element = navigation.safePeek();
			if (element instanceof IQLFieldAccess) {
				IQLField field = ((IQLFieldAccess) element).getIQLField();
				int fieldNumber = field.getFieldNumber();
				boolean isLoaded = im.isLoaded(fieldNumber);
				if (isLoaded) {
					// The hook runs for every field access on a managed candidate, loaded or not,
					// and an unloaded field passes null as the value.
					this.select(im, field, true, im.getField(fieldNumber, false));
				} else {
					this.select(im, field, false, null);
				}
				// Only loaded reference fields yield ids. Unloaded fields, non-reference fields,
				// null values and elements that are not field accesses all fall through to the
				// final null.
				if (isLoaded) {
					if (field instanceof ReferenceMapping) {
						if (field instanceof DirectReferenceMapping) {
							PersistenceCapable pc = (PersistenceCapable) im.getField(fieldNumber, false);
							if (pc != null) {
								return Arrays.asList(new Object[] { pc.jdoGetObjectId() });
							}
						} else if (field instanceof CollectionMapping) {
							Object pcContainer = im.getField(fieldNumber, false);
							if (pcContainer != null) {
								List resultCollection = new LinkedList();
								Iterator it = null;
								// Arrays, Collections and Maps are all walked, and for a Map only
								// its values are taken; for example, a collection holding a, null
								// and b yields the ids of a and b.
								if (pcContainer.getClass().isArray()) {
									it = Arrays.asList((Object[]) pcContainer).iterator();
								} else if (pcContainer instanceof Collection) {
									it = ((Collection) pcContainer).iterator();
								} else if (pcContainer instanceof Map) {
									it = ((Map) pcContainer).values().iterator();
								}
								while (it.hasNext()) {
									// Every non-null element is cast to PersistenceCapable and
									// asked for its object id.
									PersistenceCapable pcElement = (PersistenceCapable) it.next();
									if (pcElement != null) {
										resultCollection.add(pcElement.jdoGetObjectId());
									}
								}
								return resultCollection;
							}
						}
					}
				}
			}
		}
		return null;
	}

	public Set getCandidates() {
		return candidates;
	}

	protected abstract void select(InstanceManager im, IQLField field, boolean isLoaded, Object value);

}
