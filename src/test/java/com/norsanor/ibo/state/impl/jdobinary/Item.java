/*
 * Hand-written persistent class in the shape the JDO enhancer produces, used as test data for the
 * binary state code. Its getters and setters either go through the StateManager or touch the
 * fields directly, depending on jdoFlags and the mediation flags of each field. Without a
 * StateManager, jdoDetachedState holds the detached object id, version, loaded BitSet and modified
 * BitSet. The StateManager calls the provide, replace and copy methods with absolute field numbers
 * 0 to 2, and the ItemId methods move the id key field between the object and its identity.
 */
package com.norsanor.ibo.state.impl.jdobinary;

import java.util.BitSet;
import java.util.List;

import javax.jdo.JDODetachedFieldAccessException;
import javax.jdo.PersistenceManager;
import javax.jdo.spi.Detachable;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * A persistent class in the form the enhancer gives it (see JdoGetSetUtils20 and the ES_* steps):
 * field 0 "name" is in the default fetch group, field 1 "tags" is not, field 2 "id" is the primary
 * key of the application identity ItemId.
 */
public class Item implements PersistenceCapable, Detachable {

	private String name;
	private List tags;
	private int id;

	protected transient StateManager jdoStateManager;
	protected transient byte jdoFlags;
	protected Object[] jdoDetachedState;

	private static final int jdoInheritedFieldCount = 0;
	/**
	 * Field numbers come from these array positions. With jdoInheritedFieldCount 0 they are also
	 * the absolute numbers: name 0, tags 1, id 2.
	 */
	private static final String[] jdoFieldNames = {"name", "tags", "id"};
	private static final Class[] jdoFieldTypes = {String.class, List.class, int.class};
	/**
	 * Bits of the JDO PersistenceCapable constants: name 5 is CHECK_READ and CHECK_WRITE, tags 10
	 * is MEDIATE_READ and MEDIATE_WRITE, id 8 is MEDIATE_WRITE only.
	 */
	private static final byte[] jdoFieldFlags = {5, 10, 8};

	static {
		// Runs when the class is initialised. It registers the metadata arrays and a prototype
		// instance with JDOImplHelper, with null as the persistent superclass.
		JDOImplHelper.registerClass(Item.class, jdoFieldNames, jdoFieldTypes, jdoFieldFlags, null, new Item());
	}

	public Item() {
	}

	public Item(int id, String name, List tags) {
		this.id = id;
		this.name = name;
		this.tags = tags;
	}

	public String getName() {
		// A checked read asks the StateManager only when jdoFlags is positive (LOAD_REQUIRED) and
		// the field is not loaded. With READ_OK or READ_WRITE_OK flags the field is read directly.
		if (jdoFlags > 0 && jdoStateManager != null && !jdoStateManager.isLoaded(this, jdoInheritedFieldCount + 0)) {
			return jdoStateManager.getStringField(this, jdoInheritedFieldCount + 0, name);
		}
		// Only has an effect when detached; the read fails if bit 0 of the loaded BitSet is clear.
		checkDetachedRead(0);
		return name;
	}

	public void setName(String value) {
		// A checked write goes through the StateManager unless the flags are READ_WRITE_OK (0).
		// The StateManager then stores the value, so the field is not assigned here.
		if (jdoFlags != 0 && jdoStateManager != null) {
			jdoStateManager.setStringField(this, jdoInheritedFieldCount + 0, name, value);
			return;
		}
		name = value;
		markDetachedDirty(0);
	}

	public List getTags() {
		// tags is mediated, so it asks the StateManager whenever the field is not loaded, whatever
		// jdoFlags holds.
		if (jdoStateManager != null && !jdoStateManager.isLoaded(this, jdoInheritedFieldCount + 1)) {
			return (List) jdoStateManager.getObjectField(this, jdoInheritedFieldCount + 1, tags);
		}
		checkDetachedRead(1);
		return tags;
	}

	public void setTags(List value) {
		if (jdoStateManager != null) {
			jdoStateManager.setObjectField(this, jdoInheritedFieldCount + 1, tags, value);
		} else {
			tags = value;
		}
		// Marking dirty only takes effect when detached, which needs a null StateManager, so after
		// a StateManager call this is a no-op.
		markDetachedDirty(1);
	}

	/**
	 * id is read directly with no check; its write mediation does not apply, since no setter
	 * exists.
	 */
	public int getId() {
		return id;
	}

	private void checkDetachedRead(int field) {
		// jdoDetachedState[2] is the loaded-fields BitSet. The message takes the field name from
		// jdoFieldNames at the same index.
		if (jdoIsDetached() && !((BitSet) jdoDetachedState[2]).get(field)) {
			throw new JDODetachedFieldAccessException("field " + jdoFieldNames[field] + " is not loaded");
		}
	}

	private void markDetachedDirty(int field) {
		// jdoDetachedState[3] is the modified-fields BitSet. Detached changes are recorded there
		// so they can be applied when the object is attached again.
		if (jdoIsDetached()) {
			((BitSet) jdoDetachedState[3]).set(field);
		}
	}

	public PersistenceManager jdoGetPersistenceManager() {
		return jdoStateManager == null ? null : jdoStateManager.getPersistenceManager(this);
	}

	/**
	 * Synchronized so two threads cannot swap managers at once. A current manager decides on the
	 * replacement through replacingStateManager. A first manager is taken as given and sets
	 * LOAD_REQUIRED, so checked reads go through it.
	 */
	public synchronized void jdoReplaceStateManager(StateManager sm) {
		if (jdoStateManager != null) {
			jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
		} else {
			jdoStateManager = sm;
			jdoFlags = LOAD_REQUIRED;
		}
	}

	public void jdoProvideField(int field) {
		switch (field) {
			// Each case hands the current value to the StateManager through the typed provided
			// method that matches the field's type.
			case 0: jdoStateManager.providedStringField(this, field, name); break;
			case 1: jdoStateManager.providedObjectField(this, field, tags); break;
			case 2: jdoStateManager.providedIntField(this, field, id); break;
			// A number outside 0 to 2 is rejected and not ignored.
			default: throw new IllegalArgumentException("Field number not supported: " + field);
		}
	}

	public void jdoProvideFields(int[] fields) {
		// Fields are provided in array order; an unsupported number stops the loop partway with
		// fields already provided.
		for (int i = 0; i < fields.length; i++) {
			jdoProvideField(fields[i]);
		}
	}

	public void jdoReplaceField(int field) {
		switch (field) {
			// The StateManager supplies the new value, which is assigned to the field with no
			// checks.
			case 0: name = jdoStateManager.replacingStringField(this, field); break;
			case 1: tags = (List) jdoStateManager.replacingObjectField(this, field); break;
			case 2: id = jdoStateManager.replacingIntField(this, field); break;
			default: throw new IllegalArgumentException("Field number not supported: " + field);
		}
	}

	public void jdoReplaceFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) {
			jdoReplaceField(fields[i]);
		}
	}

	public void jdoReplaceFlags() {
		if (jdoStateManager != null) {
			// The StateManager decides the new flags; without one, the flags stay as they are.
			jdoFlags = jdoStateManager.replacingFlags(this);
		}
	}

	public void jdoCopyFields(Object other, int[] fields) {
		// The cast fails for anything other than an Item. tags then refers to the same List as the
		// source.
		Item source = (Item) other;
		for (int i = 0; i < fields.length; i++) {
			switch (fields[i]) {
				case 0: name = source.name; break;
				case 1: tags = source.tags; break;
				case 2: id = source.id; break;
				default: throw new IllegalArgumentException("Field number not supported: " + fields[i]);
			}
		}
	}

	public void jdoMakeDirty(String fieldName) {
		if (jdoStateManager != null) {
			jdoStateManager.makeDirty(this, fieldName);
		}
	}

	public Object jdoGetObjectId() {
		if (jdoStateManager != null) {
			return jdoStateManager.getObjectId(this);
		}
		// When detached, index 0 of the detached state is the object id. An Item that is neither
		// managed nor detached has none.
		return jdoIsDetached() ? jdoDetachedState[0] : null;
	}

	public Object jdoGetTransactionalObjectId() {
		return jdoStateManager == null ? null : jdoStateManager.getTransactionalObjectId(this);
	}

	public Object jdoGetVersion() {
		if (jdoStateManager != null) {
			return jdoStateManager.getVersion(this);
		}
		// When detached, index 1 of the detached state is the version.
		return jdoIsDetached() ? jdoDetachedState[1] : null;
	}

	public boolean jdoIsDirty() {
		// These state checks answer false for an object with no StateManager, including a detached
		// one.
		return jdoStateManager != null && jdoStateManager.isDirty(this);
	}

	public boolean jdoIsTransactional() {
		return jdoStateManager != null && jdoStateManager.isTransactional(this);
	}

	public boolean jdoIsPersistent() {
		return jdoStateManager != null && jdoStateManager.isPersistent(this);
	}

	public boolean jdoIsNew() {
		return jdoStateManager != null && jdoStateManager.isNew(this);
	}

	public boolean jdoIsDeleted() {
		return jdoStateManager != null && jdoStateManager.isDeleted(this);
	}

	public boolean jdoIsDetached() {
		// Detached means no StateManager and a detached state array present.
		return jdoStateManager == null && jdoDetachedState != null;
	}

	public PersistenceCapable jdoNewInstance(StateManager sm) {
		Item item = new Item();
		// The new instance gets the manager directly, without jdoReplaceStateManager, and starts
		// as LOAD_REQUIRED.
		item.jdoStateManager = sm;
		item.jdoFlags = LOAD_REQUIRED;
		return item;
	}

	public PersistenceCapable jdoNewInstance(StateManager sm, Object oid) {
		Item item = (Item) jdoNewInstance(sm);
		// Copies the key from the ItemId so the new instance carries the identity it was created
		// for. Any other oid type fails the cast.
		item.id = ((ItemId) oid).id;
		return item;
	}

	public Object jdoNewObjectIdInstance() {
		return new ItemId();
	}

	public Object jdoNewObjectIdInstance(Object key) {
		// The key must be a String; any other type fails with ClassCastException.
		return new ItemId((String) key);
	}

	public void jdoCopyKeyFieldsToObjectId(Object oid) {
		((ItemId) oid).id = id;
	}

	public void jdoCopyKeyFieldsToObjectId(ObjectIdFieldSupplier supplier, Object oid) {
		((ItemId) oid).id = supplier.fetchIntField(jdoInheritedFieldCount + 2);
	}

	public void jdoCopyKeyFieldsFromObjectId(ObjectIdFieldConsumer consumer, Object oid) {
		// Hands the id from the ItemId to the consumer under field number 2.
		consumer.storeIntField(jdoInheritedFieldCount + 2, ((ItemId) oid).id);
	}

	public void jdoReplaceDetachedState() {
		// Replacing the detached state needs a StateManager, which returns the new array from the
		// current one.
		if (jdoStateManager == null) {
			throw new IllegalStateException("State manager is null");
		}
		jdoDetachedState = jdoStateManager.replacingDetachedState(this, jdoDetachedState);
	}
}
