/*
 * Wraps a JDOClass so edits go straight into it while each simple setter fires a property-change
 * event. The event carries the value read just before the write and the new value. Optional
 * attributes come back as null when unset, so callers can tell "unset" from a value. Version and
 * fetch groups are handed out as new wrappers on every get. Setting them copies the wrapper's
 * content into the class or removes it.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.JDOVersion;

public class EditableJDOClass extends EditableObject {
	private JDOClass jdoClass;
	
	public EditableJDOClass(JDOClass jdoClass) {
		this.jdoClass = jdoClass;
	}
	
	public void setName(String name) {
		String oldValue = getName();
		jdoClass.setName(name);
		firePropertyChange("name", oldValue, name);
	}
	
	public String getName() {
		return jdoClass.getName();
	}
	
	public void setIdentityType(JDOIdentityType identityType) {
		JDOIdentityType oldValue = getIdentityType();
		jdoClass.setIdentityType(identityType);
		firePropertyChange("identityType", oldValue, identityType);
	}
	
	public JDOIdentityType getIdentityType() {
		// A null return means the class has no identity type set. It does not mean some default
		// value.
		if (jdoClass.hasIdentityType()) {
			return jdoClass.getIdentityType();
		}
		return null;
	}
	
	public void setObjectIdClass(String objectIdClass) {
		String oldValue = getObjectIdClass();
		jdoClass.setObjectIdClass(objectIdClass);
		firePropertyChange("objectIdClass", oldValue, objectIdClass);
	}
	
	public String getObjectIdClass() {
		return jdoClass.getObjectIdClass();
	}
	
	public void setRequiresExtent(Boolean requiresExtent) {
		Boolean oldValue = getRequiresExtent();
		jdoClass.setRequiresExtent(requiresExtent);
		firePropertyChange("requiresExtent", oldValue, requiresExtent);
	}
	
	public Boolean getRequiresExtent() {
		if (jdoClass.hasRequiresExtent()) {
			// A fresh Boolean is built on each call, and null stands for an unset attribute.
			return new Boolean(jdoClass.isRequiresExtent());
		}
		return null;
	}
	
	public void setDetachable(Boolean detachable) {
		Boolean oldValue = getDetachable();
		jdoClass.setDetachable(detachable);
		firePropertyChange("detachable", oldValue, detachable);
	}
	
	public Boolean getDetachable() {
		if (jdoClass.hasDetachable()) {
			return new Boolean(jdoClass.isDetachable());
		}
		return null;
	}
	
	public void setPersistenceCapableSuperclass(String persistenceCapableSuperclass) {
		String oldValue = getPersistenceCapableSuperclass();
		jdoClass.setPersistenceCapableSuperclass(persistenceCapableSuperclass);
		firePropertyChange("persistenceCapableSuperclass", oldValue, persistenceCapableSuperclass);
	}
	
	public String getPersistenceCapableSuperclass() {
		return jdoClass.getPersistenceCapableSuperclass();
	}
	
	protected JDOClass getJDOClass() {
		return jdoClass;
	}
	
	public void setVersion(EditableJDOVersion version) {
		// The version's content is copied into an entry made by createVersion, and the wrapper
		// itself is not kept. The event has null old and new values, so listeners learn only that
		// something changed.
		if (version != null) {
			version.writeTo(jdoClass.createVersion());
			firePropertyChange("version", null, null);
		} else {
			jdoClass.removeVersion();
			firePropertyChange("version", null, null);
		}
	}
	
	public EditableJDOVersion getVersion() {
		// Each call wraps the current version anew, so two calls return distinct objects.
		JDOVersion jdoVersion = jdoClass.getVersion();
		if (jdoVersion != null) {
			return new EditableJDOVersion(jdoVersion);
		} else {
			return null;
		}
	}
	
	public void setFetchGroups(EditableFetchGroupList fetchGroups) {
		if (fetchGroups != null) {
			// The class is passed in as the fetch-group container, and its existing groups are
			// replaced by the list's contents.
			fetchGroups.writeTo(jdoClass);
			firePropertyChange("fetchGroups", null, null);
		} else if (jdoClass != null) {
			jdoClass.removeFetchGroups();
			firePropertyChange("fetchGroups", null, null);
		}
	}
	
	public EditableFetchGroupList getFetchGroups() {
		if (jdoClass != null) {
			return new EditableFetchGroupList(jdoClass);
		} else {
			return new EditableFetchGroupList();
		}
	}
	
}
