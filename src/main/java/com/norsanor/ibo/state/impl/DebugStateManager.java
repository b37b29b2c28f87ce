/*
 * Wraps a JDO StateManager and forwards every StateManager call to a delegate, passing arguments
 * and results through unchanged. Before forwarding, each method calls action, which throws when
 * the wrapper has no object id and, when D.debugIBO_STATE is on, logs the method name, the id and
 * a stack trace. The delegate comes from setStateManager or replacingStateManager and must be set
 * before any other call, because forwarding uses it directly. The wrapper keeps no state but the
 * id and the delegate, and the instance returned by sharedInstance is built without an id.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.Detachable;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public final class DebugStateManager implements StateManager {
   /**
    * The delegate that receives every forwarded call; replacingStateManager never stores another
    * DebugStateManager here.
    */
   private StateManager stateManager = null;
   /**
    * Object id of the watched instance; it appears in each debug message, and while it is null
    * action rejects every call.
    */
   private Object oid = null;
   
   /**
    * Built with the no-argument constructor, so its id stays null and every StateManager method
    * called on it throws from action.
    */
   private static DebugStateManager shared = new DebugStateManager();
   
   /**
    * Gets the shared state manager singelton for debug purposes.
    * @return the state manager.
    */
   public static DebugStateManager sharedInstance() {
      return shared;
   }
   
   /** Default consutructor. */
   
   public DebugStateManager() {
   }
   
   /**
    * @param oid objectId of the IBO
    */
   public DebugStateManager (Object oid) {
      // The id is set only here and no setter changes it later, so only instances made through
      // this constructor pass the check in action.
      this.oid = oid;
   }
   
   /**
    * Sets the wrapped state manager.
    * @param stateManager orign state manager
    */
   public void setStateManager (StateManager stateManager) {
      // Unlike replacingStateManager, this stores whatever state manager it is given, including
      // another DebugStateManager.
      this.stateManager = stateManager;
   }
   
   private void action (String methodName) {
      // Checked on every forwarded call; ExceptionManager builds the exception with code
      // [IBO#2008] and no message details.
      if (oid == null) throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#2008]", null);

      // The new Exception only records the caller's stack for the debug log and is never thrown.
      if (D.debugIBO_STATE) {
         D.debug("IBO.STATE", "action on closed StateManager in method "+methodName+", oid: "+oid, new Exception ());
      }
   }

   public StateManager replacingStateManager (PersistenceCapable pc, StateManager sm) {
      action ("replacingStateManager");

      // Storing a DebugStateManager as the delegate would chain wrappers, and storing this wrapper
      // itself would make every forwarded call recurse into itself, so such an sm leaves the
      // delegate as it was. A null sm does replace the delegate, since null is not an instance of
      // any type.
      if (!(sm instanceof DebugStateManager)) stateManager = sm;

      // Returning this rather than sm keeps the wrapper installed as the instance's state manager,
      // unless sm is null, in which case the wrapper is removed along with the delegate.
      return sm == null ? null : this;
   }
   
   public Object[] replacingDetachedState (Detachable pc, Object[] fields) {
      action ("replacingDetachedState");

      return stateManager.replacingDetachedState(pc, fields);
   }
   
   /**
    * Like the other queries below, this answers from the delegate, so the result reflects the
    * delegate's view of pc and not any state kept here.
    */
   public Object getVersion(PersistenceCapable pc) {
       action("getVersion");
   
      return stateManager.getVersion(pc);
   }

   public final byte replacingFlags (PersistenceCapable pc) {
      action ("replacingFlags");

      // The flags byte for pc comes straight from the delegate; the wrapper does not change it.
      return stateManager.replacingFlags(pc);
   }

   public boolean isDirty (PersistenceCapable pc) {
      action ("isDirty");

      return stateManager.isDirty(pc);
   }

   public boolean isTransactional (PersistenceCapable pc) {
      action ("isTransactional");

      return stateManager.isTransactional(pc);
   }

   public boolean isPersistent (PersistenceCapable pc) {
      action ("isPersistent");

      return stateManager.isPersistent(pc);
   }

   public boolean isNew (PersistenceCapable pc) {
      action ("isNew");

      return stateManager.isNew(pc);
   }

   public boolean isDeleted (PersistenceCapable pc) {
      action ("isDeleted");

      return stateManager.isDeleted(pc);
   }

   public PersistenceManager getPersistenceManager (PersistenceCapable pc) {
      action ("getPersistenceManager");

      return stateManager.getPersistenceManager(pc);
   }

   public void makeDirty (PersistenceCapable pc, String fieldName) {
      action ("makeDirty");

      // Only the delegate marks the field dirty; the wrapper records nothing about fieldName.
      stateManager.makeDirty(pc, fieldName);
   }

   public Object getObjectId (PersistenceCapable pc) {
      action ("getObjectId");

      return stateManager.getObjectId(pc);
   }

   public Object getTransactionalObjectId(PersistenceCapable pc) {
      action ("getTransactionalObjectId");

      return stateManager.getTransactionalObjectId(pc);
   }

   public boolean isLoaded(PersistenceCapable pc, int field) {
      action ("isLoaded");

      return stateManager.isLoaded(pc, field);
   }
   
   public void preSerialize (PersistenceCapable pc) {
      action ("preSerialize");

      stateManager.preSerialize(pc);
   }
   
   /**
    * The get*Field methods below run when a field of pc is read, with the value currently held in
    * the instance as curVal. Each returns whatever value the delegate decides the read should
    * yield for that absolute field number.
    */
   public boolean getBooleanField (PersistenceCapable pc, int field, boolean curVal) {
      action ("getBooleanField");

      return stateManager.getBooleanField(pc, field, curVal);
   }
   public char getCharField(PersistenceCapable pc, int field, char curVal) {
      action ("getCharField");

      return stateManager.getCharField(pc, field, curVal);
   }
   public byte getByteField(PersistenceCapable pc, int field, byte curVal) {
      action ("getByteField");

      return stateManager.getByteField(pc, field, curVal);
   }
   public short getShortField(PersistenceCapable pc, int field, short curVal) {
      action ("getShortField");

      return stateManager.getShortField(pc, field, curVal);
   }
   public int getIntField(PersistenceCapable pc, int field, int curVal) {
      action ("getIntField");

      return stateManager.getIntField(pc, field, curVal);
   }
   public long getLongField(PersistenceCapable pc, int field, long curVal) {
      action ("getLongField");

      return stateManager.getLongField(pc, field, curVal);
   }
   public float getFloatField(PersistenceCapable pc, int field, float curVal) {
      action ("getFloatField");

      return stateManager.getFloatField(pc, field, curVal);
   }
   public double getDoubleField(PersistenceCapable pc, int field, double curVal) {
      action ("getDoubleField");

      return stateManager.getDoubleField(pc, field, curVal);
   }
   public String getStringField(PersistenceCapable pc, int field, String curVal) {
      action ("getStringField");

      return stateManager.getStringField(pc, field, curVal);
   }
   public Object getObjectField(PersistenceCapable pc, int field, Object curVal) {
      action ("getObjectField");

      return stateManager.getObjectField(pc, field, curVal);
   }

   /**
    * The set*Field methods below report a write to a field with both the current and the new
    * value, and the delegate decides what happens with newVal.
    */
   public void setBooleanField(PersistenceCapable pc, int field, boolean curVal, boolean newVal) {
      action ("setBooleanField");

      stateManager.setBooleanField(pc, field, curVal, newVal);
   }
   public void setCharField(PersistenceCapable pc, int field, char curVal, char newVal) {
      action ("setCharField");

      stateManager.setCharField(pc, field, curVal, newVal);
   }
   public void setByteField(PersistenceCapable pc, int field, byte curVal, byte newVal) {
      action ("setByteField");

      stateManager.setByteField(pc, field, curVal, newVal);
   }
   public void setShortField(PersistenceCapable pc, int field, short curVal, short newVal) {
      action ("setShortField");

      stateManager.setShortField(pc, field, curVal, newVal);
   }
   public void setIntField(PersistenceCapable pc, int field, int curVal, int newVal) {
      action ("setIntField");

      stateManager.setIntField(pc, field, curVal, newVal);
   }
   public void setLongField(PersistenceCapable pc, int field, long curVal, long newVal) {
      action ("setLongField");

      stateManager.setLongField(pc, field, curVal, newVal);
   }
   public void setFloatField(PersistenceCapable pc, int field, float curVal, float newVal) {
      action ("setFloatField");

      stateManager.setFloatField(pc, field, curVal, newVal);
   }
   public void setDoubleField(PersistenceCapable pc, int field, double curVal, double newVal) {
      action ("setDoubleField");

      stateManager.setDoubleField(pc, field, curVal, newVal);
   }
   public void setStringField(PersistenceCapable pc, int field, String curVal, String newVal) {
      action ("setStringField");

      stateManager.setStringField(pc, field, curVal, newVal);
   }
   public void setObjectField(PersistenceCapable pc, int field, Object curVal, Object newVal) {
      action ("setObjectField");

      stateManager.setObjectField(pc, field, curVal, newVal);
   }

   /**
    * The provided*Field methods below receive the field values pc hands back when asked to provide
    * its fields, and pass them to the delegate unchanged.
    */
   public void providedBooleanField(PersistenceCapable pc, int field, boolean newVal) {
      action ("providedBooleanField");

      stateManager.providedBooleanField(pc, field, newVal);
   }
   public void providedCharField(PersistenceCapable pc, int field, char newVal) {
      action ("providedCharField");

      stateManager.providedCharField(pc, field, newVal);
   }
   public void providedByteField(PersistenceCapable pc, int field, byte newVal) {
      action ("providedByteField");

      stateManager.providedByteField(pc, field, newVal);
   }
   public void providedShortField(PersistenceCapable pc, int field, short newVal) {
      action ("providedShortField");

      stateManager.providedShortField(pc, field, newVal);
   }
   public void providedIntField(PersistenceCapable pc, int field, int newVal) {
      action ("providedIntField");

      stateManager.providedIntField(pc, field, newVal);
   }
   public void providedLongField(PersistenceCapable pc, int field, long newVal) {
      action ("providedLongField");

      stateManager.providedLongField(pc, field, newVal);
   }
   public void providedFloatField(PersistenceCapable pc, int field, float newVal) {
      action ("providedFloatField");

      stateManager.providedFloatField(pc, field, newVal);
   }
   public void providedDoubleField(PersistenceCapable pc, int field, double newVal) {
      action ("providedDoubleField");

      stateManager.providedDoubleField(pc, field, newVal);
   }
   public void providedStringField(PersistenceCapable pc, int field, String newVal) {
      action ("providedStringField");

      stateManager.providedStringField(pc, field, newVal);
   }
   public void providedObjectField(PersistenceCapable pc, int field, Object newVal) {
      action ("providedObjectField");

      stateManager.providedObjectField(pc, field, newVal);
   }

   /**
    * The replacing*Field methods below supply the value pc stores into a field when asked to
    * replace its fields, and that value comes only from the delegate.
    */
   public boolean replacingBooleanField(PersistenceCapable pc, int field) {
      action ("replacingBooleanField");

      return stateManager.replacingBooleanField(pc, field);
   }
   public char replacingCharField(PersistenceCapable pc, int field) {
      action ("replacingCharField");

      return stateManager.replacingCharField(pc, field);
   }
   public byte replacingByteField(PersistenceCapable pc, int field) {
      action ("replacingByteField");

      return stateManager.replacingByteField(pc, field);
   }
   public short replacingShortField(PersistenceCapable pc, int field) {
      action ("replacingShortField");

      return stateManager.replacingShortField(pc, field);
   }
   public int replacingIntField(PersistenceCapable pc, int field) {
      action ("replacingIntField");

      return stateManager.replacingIntField(pc, field);
   }
   public long replacingLongField(PersistenceCapable pc, int field) {
      action ("replacingLongField");

      return stateManager.replacingLongField(pc, field);
   }
   public float replacingFloatField(PersistenceCapable pc, int field) {
      action ("replacingFloatField");

      return stateManager.replacingFloatField(pc, field);
   }
   public double replacingDoubleField(PersistenceCapable pc, int field) {
      action ("replacingDoubleField");

      return stateManager.replacingDoubleField(pc, field);
   }
   public String replacingStringField(PersistenceCapable pc, int field) {
      action ("replacingStringField");

      return stateManager.replacingStringField(pc, field);
   }
   public Object replacingObjectField(PersistenceCapable pc, int field) {
      action ("replacingObjectField");

      // As in every forwarding method here, action runs first, so a wrapper without an id throws
      // before the delegate is asked.
      return stateManager.replacingObjectField(pc, field);
   }
}
