/*
 * Provides a JDO StateManager that refuses every callback: each interface method calls denyAction,
 * which throws a runtime exception built by ExceptionManager with code IBO#2008 under the
 * IBO.STATE category. instance() hands out one shared object, and an instance holding it as state
 * manager gets that exception from any callback routed to it. This covers reads, writes, flag
 * queries and identity lookups alike. The values returned after each denyAction call are never
 * produced; they are there only because the compiler cannot tell that denyAction always throws.
 */
package com.norsanor.ibo.state.impl.jdobinary;

import com.norsanor.exception.ExceptionManager;

import java.util.BitSet;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.Detachable;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Neither reading nor writing actions are allowed on the managed instance in this state.
 */
public final class DummyStateManager implements StateManager {

  /**
   * Lazily created shared manager; instance() is the only method that assigns it.
   */
  private static DummyStateManager shared = null;

  /**
   * Synchronized so that concurrent first calls cannot create two managers; every later call
   * returns the stored object.
   */
  public synchronized static DummyStateManager instance() {

    if (shared != null) {
      return shared;
    }

    shared = new DummyStateManager();

    return shared;
  }

  /**
   * Detachment callbacks for loaded-field lists and detached state are refused like every other
   * callback.
   */
  public void providedLoadedFieldList(Detachable instance, final BitSet fieldList) {
    denyAction("providedLoadedFieldList");
  }

  public BitSet replacingLoadedFieldList(Detachable instance) {
    denyAction("replacingLoadedFieldList");
    return null;
  }

  /**
   * getVersion is refused, so no version object is reported for the instance.
   */
  public Object getVersion(PersistenceCapable instance) {
    denyAction("getVersion");
    return null;
  }

  public Object[] replacingDetachedState(Detachable instance, Object[] state) {
    denyAction("replacingDetachedState");
    return null;
  }

  /**
   * Because replacingFlags is refused, an instance cannot obtain its flags byte from this manager.
   */
  public byte replacingFlags(PersistenceCapable instance) {
    denyAction("replacingFlags");
    return 0;
  }

  /**
   * Under the JDO contract, an instance that already has a manager asks that manager through this
   * method before swapping it, so while this manager is installed such a swap throws.
   */
  public StateManager replacingStateManager(PersistenceCapable instance,
      StateManager sm) {
    denyAction("replacingStateManager");
    return null;
  }

  /**
   * The lifecycle queries throw instead of reporting false, so a caller cannot mistake this
   * manager for a real transient state.
   */
  public boolean isDirty(PersistenceCapable instance) {
    denyAction("isDirty");
    return false;
  }

  public boolean isTransactional(PersistenceCapable instance) {
    denyAction("isTransactional");
    return false;
  }

  public boolean isPersistent(PersistenceCapable instance) {
    denyAction("isPersistent");
    return false;
  }

  public boolean isNew(PersistenceCapable instance) {
    denyAction("isNew");
    return false;
  }

  public boolean isDeleted(PersistenceCapable instance) {
    denyAction("isDeleted");
    return false;
  }

  public boolean isDetached(PersistenceCapable instance) {
    denyAction("isDetached");
    return false;
  }

  /**
   * No persistence manager is exposed; the call throws.
   */
  public PersistenceManager getPersistenceManager(PersistenceCapable instance) {
    denyAction("getPersistenceManager");
    return null;
  }

  /**
   * Both makeDirty overloads, by field name and by field number, are refused.
   */
  public void makeDirty(PersistenceCapable instance, String fieldName) {
    denyAction("makeDirty");
  }

  public void makeDirty(PersistenceCapable instance, int fieldNumber) {
    denyAction("makeDirty");
  }

  /**
   * Identity lookups throw as well, so neither the object id nor the transactional id can be read
   * through this manager.
   */
  public Object getObjectId(PersistenceCapable instance) {
    denyAction("getObjectId");
    return null;
  }

  public Object getTransactionalObjectId(PersistenceCapable instance) {
    denyAction("getTransactionalObjectId");
    return null;
  }

  /**
   * isLoaded throws, so an instance cannot even learn whether a field is loaded.
   */
  public boolean isLoaded(PersistenceCapable instance, int fieldNumber) {
    denyAction("isLoaded");
    return false;
  }

  /**
   * Because preSerialize is refused, any serialization path that consults the state manager fails.
   */
  public void preSerialize(PersistenceCapable instance) {
    denyAction("preSerialize");
  }

  /**
   * Every getXField method ignores currentValue and throws; the false, 0 and null returns are
   * placeholders for the compiler only.
   */
  public boolean getBooleanField(PersistenceCapable instance, int fieldNumber,
      boolean currentValue) {
    denyAction("getBooleanField");
    return false;
  }

  public char getCharField(PersistenceCapable instance, int fieldNumber, char currentValue) {
    denyAction("getCharField");
    return 0;
  }

  public byte getByteField(PersistenceCapable instance, int fieldNumber, byte currentValue) {
    denyAction("getByteField");
    return 0;
  }

  public short getShortField(PersistenceCapable instance, int fieldNumber,
      short currentValue) {
    denyAction("getShortField");
    return 0;
  }

  public int getIntField(PersistenceCapable instance, int fieldNumber, int currentValue) {
    denyAction("getIntField");
    return 0;
  }

  public long getLongField(PersistenceCapable instance, int fieldNumber, long currentValue) {
    denyAction("getLongField");
    return 0;
  }

  public float getFloatField(PersistenceCapable instance, int fieldNumber,
      float currentValue) {
    denyAction("getFloatField");
    return 0;
  }

  public double getDoubleField(PersistenceCapable instance, int fieldNumber,
      double currentValue) {
    denyAction("getDoubleField");
    return 0;
  }

  public String getStringField(PersistenceCapable instance, int fieldNumber,
      String currentValue) {
    denyAction("getStringField");
    return null;
  }

  public Object getObjectField(PersistenceCapable instance, int fieldNumber,
      Object currentValue) {
    denyAction("getObjectField");
    return null;
  }

  /**
   * Every setXField method throws before currentValue or newValue is used, so no write is
   * recorded.
   */
  public void setBooleanField(PersistenceCapable instance, int fieldNumber,
      boolean currentValue, boolean newValue) {
    denyAction("setBooleanField");
  }

  public void setCharField(PersistenceCapable instance, int fieldNumber, char currentValue,
      char newValue) {
    denyAction("setCharField");
  }

  public void setByteField(PersistenceCapable instance, int fieldNumber, byte currentValue,
      byte newValue) {
    denyAction("setByteField");
  }

  public void setShortField(PersistenceCapable instance, int fieldNumber,
      short currentValue, short newValue) {
    denyAction("setShortField");
  }

  public void setIntField(PersistenceCapable instance, int fieldNumber, int currentValue,
      int newValue) {
    denyAction("setIntField");
  }

  public void setLongField(PersistenceCapable instance, int fieldNumber, long currentValue,
      long newValue) {
    denyAction("setLongField");
  }

  public void setFloatField(PersistenceCapable instance, int fieldNumber,
      float currentValue, float newValue) {
    denyAction("setFloatField");
  }

  public void setDoubleField(PersistenceCapable instance, int fieldNumber,
      double currentValue, double newValue) {
    denyAction("setDoubleField");
  }

  public void setStringField(PersistenceCapable instance, int fieldNumber,
      String currentValue, String newValue) {
    denyAction("setStringField");
  }

  public void setObjectField(PersistenceCapable instance, int fieldNumber,
      Object currentValue, Object newValue) {
    denyAction("setObjectField");
  }

  /**
   * The providedXField methods, through which field values are handed to a manager, are refused
   * for every field type.
   */
  public void providedBooleanField(PersistenceCapable instance, int fieldNumber,
      boolean newValue) {
    denyAction("providedBooleanField");
  }

  public void providedCharField(PersistenceCapable instance, int fieldNumber, char newValue) {
    denyAction("providedCharField");
  }

  public void providedByteField(PersistenceCapable instance, int fieldNumber, byte newValue) {
    denyAction("providedByteField");
  }

  public void providedShortField(PersistenceCapable instance, int fieldNumber, short newValue) {
    denyAction("providedShortField");
  }

  public void providedIntField(PersistenceCapable instance, int fieldNumber, int newValue) {
    denyAction("providedIntField");
  }

  public void providedLongField(PersistenceCapable instance, int fieldNumber, long newValue) {
    denyAction("providedLongField");
  }

  public void providedFloatField(PersistenceCapable instance, int fieldNumber, float newValue) {
    denyAction("providedFloatField");
  }

  public void providedDoubleField(PersistenceCapable instance, int fieldNumber, double newValue) {
    denyAction("providedDoubleField");
  }

  public void providedStringField(PersistenceCapable instance, int fieldNumber, String newValue) {
    denyAction("providedStringField");
  }

  public void providedObjectField(PersistenceCapable instance, int fieldNumber, Object newValue) {
    denyAction("providedObjectField");
  }

  /**
   * The replacingXField methods would supply new field values; each one throws, so no field of the
   * instance can be replaced through this manager.
   */
  public boolean replacingBooleanField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingBooleanField");
    return false;
  }

  public char replacingCharField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingCharField");
    return 0;
  }

  public byte replacingByteField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingByteField");
    return 0;
  }

  public short replacingShortField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingShortField");
    return 0;
  }

  public int replacingIntField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingIntField");
    return 0;
  }

  public long replacingLongField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingLongField");
    return 0;
  }

  public float replacingFloatField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingFloatField");
    return 0;
  }

  public double replacingDoubleField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingDoubleField");
    return 0;
  }

  public String replacingStringField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingStringField");
    return null;
  }

  public Object replacingObjectField(PersistenceCapable instance, int fieldNumber) {
    denyAction("replacingObjectField");
    return null;
  }

  /**
   * Every public method ends here, so the exception always reaches whoever called the manager.
   */
  private void denyAction(final String action) {
    throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#2008]", "");
  }

}
