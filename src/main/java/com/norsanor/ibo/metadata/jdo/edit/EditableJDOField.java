/*
 * Edits one named field of a JDOClass, whether or not the class already has an entry for it. A
 * field is "specified" when that entry exists. Getters return null until it does. Every setter
 * first calls forceDescription, which creates the entry on demand and fires "specified" false to
 * true. The setter then writes the value and fires its own event. setSpecified(false) and
 * removeDescription drop the entry again. Collection, map and array are copied in from detached
 * wrappers, and getters hand out new snapshots of them.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOArray;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOCollection;
import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOMap;
import com.norsanor.ibo.metadata.jdo.JDONullValue;

public class EditableJDOField extends EditableObject {

	private JDOClass jdoClass;

	private JDOField jdoField;

	/**
	 * This is the name used to create the entry on demand. setName renames the entry but leaves
	 * this value as passed to the constructor.
	 */
	private String fieldName;

	/**
	 * The entry is looked up once here. If the class has none for the name, jdoField stays null
	 * and the field starts unspecified.
	 */
	public EditableJDOField(JDOClass jdoClass, String name) {
		this.jdoClass = jdoClass;
		this.jdoField = jdoClass.getFieldEntry(name);
		this.fieldName = name;
	}

	/**
	 * Acts only on a real change of state. Asking for the current state again does nothing and
	 * fires no event.
	 */
	public void setSpecified(boolean specified) {
		if (specified && !isSpecified()) {
			forceDescription();
		} else if (!specified && isSpecified()) {
			removeDescription();
		}
	}

	public boolean isSpecified() {
		return jdoField != null;
	}

	public void setName(String name) {
		String oldValue = getName();
		// The old value is taken before forceDescription, so it is null when the field was
		// unspecified.
		forceDescription();
		jdoField.setName(name);
		firePropertyChange("name", oldValue, name);
	}

	public String getName() {
		if (isSpecified()) {
			return jdoField.getName();
		}
		return null;
	}

	public void setPersistenceModifier(JDOFieldPersistenceModifier persistenceModifier) {
		JDOFieldPersistenceModifier oldValue = getPersistenceModifier();
		forceDescription();
		jdoField.setPersistenceModifier(persistenceModifier);
		firePropertyChange("persistenceModifier", oldValue, persistenceModifier);
	}

	public JDOFieldPersistenceModifier getPersistenceModifier() {
		if (isSpecified()) {
			return jdoField.getPersistenceModifier();
		} else {
			return null;
		}
	}

	public void setPrimaryKey(Boolean primaryKey) {
		// For example, on an unspecified field "price", setPrimaryKey(TRUE) reads old value null,
		// then adds the "price" entry and fires "specified". It then sets the flag and fires
		// primaryKey null to TRUE.
		Boolean oldValue = getPrimaryKey();
		forceDescription();
		jdoField.setPrimaryKey(primaryKey);
		firePropertyChange("primaryKey", oldValue, primaryKey);
	}

	public Boolean getPrimaryKey() {
		// Null covers both an unspecified field and an entry whose primary-key flag was never set.
		if (isSpecified() && jdoField.hasPrimaryKey()) {
			return new Boolean(jdoField.isPrimaryKey());
		} else {
			return null;
		}
	}

	public void setNullValue(JDONullValue nullValue) {
		JDONullValue oldValue = getNullValue();
		forceDescription();
		jdoField.setNullValue(nullValue);
		firePropertyChange("nullValue", oldValue, nullValue);
	}

	public JDONullValue getNullValue() {
		if (isSpecified() && jdoField.hasNullValue()) {
			return jdoField.getNullValue();
		} else {
			return null;
		}
	}

	public void setDefaultFetchGroup(Boolean defaultFetchGroup) {
		Boolean oldValue = getDefaultFetchGroup();
		forceDescription();
		jdoField.setDefaultFetchGroup(defaultFetchGroup);
		firePropertyChange("defaultFetchGroup", oldValue, defaultFetchGroup);
	}

	public Boolean getDefaultFetchGroup() {
		if (isSpecified()) {
			return jdoField.getDefaultFetchGroup();
		}
		return null;
	}

	public void setEmbedded(Boolean embedded) {
		Boolean oldValue = getEmbedded();
		forceDescription();
		jdoField.setEmbedded(embedded);
		firePropertyChange("embedded", oldValue, embedded);
	}

	public Boolean getEmbedded() {
		if (isSpecified()) {
			return jdoField.getEmbedded();
		}
		return null;
	}

	public void setCollection(EditableJDOCollection collection) {
		// A non-null collection makes the field specified and copies into a collection created on
		// the entry.
		if (collection != null) {
			forceDescription();
			collection.writeTo(jdoField.createCollection());
			firePropertyChange("collection", null, null);
		} else {
			// With null and no entry there is nothing to remove, so no event fires.
			if (isSpecified()) {
				jdoField.removeCollection();
				firePropertyChange("collection", null, null);
			}
		}
	}

	public EditableJDOCollection getCollection() {
		if (isSpecified()) {
			JDOCollection jdoCollection = jdoField.getCollection();
			if (jdoCollection != null) {
				return new EditableJDOCollection(jdoCollection);
			}
		}
		return null;
	}

	public void setMap(EditableJDOMap map) {
		if (map != null) {
			forceDescription();
			map.writeTo(jdoField.createMap());
			firePropertyChange("map", null, null);
		} else {
			if (isSpecified()) {
				jdoField.removeMap();
				firePropertyChange("map", null, null);
			}
		}
	}

	public EditableJDOMap getMap() {
		if (isSpecified()) {
			JDOMap jdoMap = jdoField.getMap();
			if (jdoMap != null) {
				return new EditableJDOMap(jdoMap);
			}
		}
		return null;
	}

	public void setArray(EditableJDOArray array) {
		if (array != null) {
			forceDescription();
			array.writeTo(jdoField.createArray());
			firePropertyChange("array", null, null);
		} else {
			if (isSpecified()) {
				jdoField.removeArray();
				firePropertyChange("array", null, null);
			}
		}
	}

	public EditableJDOArray getArray() {
		if (isSpecified()) {
			JDOArray jdoArray = jdoField.getArray();
			if (jdoArray != null) {
				return new EditableJDOArray(jdoArray);
			}
		}
		return null;
	}

	/**
	 * Does nothing when the entry already exists, so every setter can call it unconditionally. A
	 * failure from addFieldEntry is printed and not rethrown, and jdoField then stays null.
	 */
	protected void forceDescription() {
		if (jdoField == null) {
			try {
				jdoField = jdoClass.addFieldEntry(fieldName);
				firePropertyChange("specified", false, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Removes the entry by its current name, including a name later set through setName.
	 */
	protected void removeDescription() {
		if (jdoField != null) {
			jdoClass.removeFieldEntry(jdoField.getName());
			jdoField = null;
			firePropertyChange("specified", true, false);
		}
	}

	/**
	 * Returns null while the field is unspecified.
	 */
	protected JDOField getJDOField() {
		return jdoField;
	}
}
